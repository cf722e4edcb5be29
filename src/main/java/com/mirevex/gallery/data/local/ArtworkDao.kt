/*
 * Runs Room queries on the artworks table. The list reads skip rows whose status is 'hidden' and
 * sort by display_order, then by artwork_date with the newest first. Writes overwrite any row that
 * has the same id.
 */
package com.mirevex.gallery.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ArtworkDao {
    /**
     * Room re-emits the whole filtered list each time the artworks table changes.
     */
    @Query("SELECT * FROM artworks WHERE status != 'hidden' ORDER BY display_order ASC, artwork_date DESC")
    fun getAllArtworks(): Flow<List<ArtworkEntity>>

    @Query("SELECT * FROM artworks WHERE status != 'hidden' ORDER BY display_order ASC, artwork_date DESC")
    suspend fun getAllArtworksList(): List<ArtworkEntity>

    @Query("SELECT * FROM artworks WHERE id = :id LIMIT 1")
    suspend fun getArtworkById(id: String): ArtworkEntity?

    @Query("SELECT * FROM artworks WHERE status = :status ORDER BY display_order ASC, artwork_date DESC")
    suspend fun getArtworksByStatus(status: String): List<ArtworkEntity>

    /**
     * Counts hidden rows too, unlike the list queries.
     */
    @Query("SELECT COUNT(*) FROM artworks")
    suspend fun getCount(): Int

    /**
     * REPLACE swaps out an existing row with the same id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(artworks: List<ArtworkEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(artwork: ArtworkEntity)

    @Query("DELETE FROM artworks WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM artworks")
    suspend fun deleteAll()
}
