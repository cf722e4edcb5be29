/*
 * Defines the Room database for the artwork table at schema version 1, and exposes that table's
 * DAO.
 */
package com.mirevex.gallery.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Room データベース。
 */
@Database(
    entities = [ArtworkEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(AppTypeConverters::class)
abstract class GalleryDatabase : RoomDatabase() {
    /**
     * Room generates this accessor's implementation.
     */
    abstract fun artworkDao(): ArtworkDao
}
