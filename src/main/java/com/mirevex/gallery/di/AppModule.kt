/*
 * Each @Singleton provider runs once per application component, so every consumer shares one
 * Supabase client, one DataStore and one database. The DAO and Context providers are unscoped and
 * run on each injection. They still draw on the single database and the application context.
 */
package com.mirevex.gallery.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.mirevex.gallery.BuildConfig
import com.mirevex.gallery.data.local.ArtworkDao
import com.mirevex.gallery.data.local.GalleryDatabase
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * App-wide bindings that no @Inject constructor gives: the Supabase client, the one preferences
 * DataStore every data store shares, the Room cache, and a plain Context.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * The client is built from the Supabase URL and anon key compiled into BuildConfig.
     */
    @Provides
    @Singleton
    fun provideSupabaseClientWrapper(): SupabaseClientWrapper =
        SupabaseClientWrapper(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY)

    /**
     * Backed by the file named settings. DataStore does not allow two active instances over one
     * file in a process, which is why this single instance is shared.
     */
    @Provides
    @Singleton
    fun providePreferencesDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    /**
     * Opens the Room database file gallery.db under the app's database directory.
     */
    @Provides
    @Singleton
    fun provideGalleryDatabase(@ApplicationContext context: Context): GalleryDatabase =
        Room.databaseBuilder(context, GalleryDatabase::class.java, "gallery.db").build()

    /**
     * Unscoped, so each injection calls artworkDao() on the shared database again.
     */
    @Provides
    fun provideArtworkDao(database: GalleryDatabase): ArtworkDao = database.artworkDao()

    /** RealtimeNotificationService and MusicPlayerManager take an unqualified Context. */
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context
}
