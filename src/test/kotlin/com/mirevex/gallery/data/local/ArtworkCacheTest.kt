/*
 * Checks the artwork DAO against an in-memory Room database. Rows are cleared and replaced, listed
 * by display order without the hidden one, counted, found by id and deleted.
 */
package com.mirevex.gallery.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ArtworkCacheTest {
    /**
     * allowMainThreadQueries lets runBlocking call the DAO on the test thread; each test gets a
     * fresh database, which close() shuts.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), GalleryDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.artworkDao()

    @After
    fun close() = db.close()

    @Test
    fun replaceAllThenReadBackByOrderAndIdThenDelete() = runBlocking {
        // deleteAll must remove "old", or getCount below would be 4.
        dao.insertAll(listOf(ArtworkEntity(id = "old", title = "Old")))
        dao.deleteAll()
        dao.insertAll(
            listOf(
                ArtworkEntity(id = "b", title = "Second", displayOrder = 2),
                ArtworkEntity(id = "a", title = "First", displayOrder = 1),
                ArtworkEntity(id = "h", title = "Hidden", status = "hidden"),
            )
        )
        // Comes back a, b by displayOrder 1 then 2, although b was inserted first; h is left out
        // of the list but still counts among the 3 rows.
        assertEquals(listOf("a", "b"), dao.getAllArtworksList().map { it.id })
        assertEquals(3, dao.getCount())
        assertEquals("Second", dao.getArtworkById("b")?.title)
        dao.deleteById("b")
        assertNull(dao.getArtworkById("b"))
        assertEquals(listOf("a"), dao.getAllArtworksList().map { it.id })
    }
}
