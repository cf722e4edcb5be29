/*
 * Builds one instance of each data object for tests that run without the app's Hilt graph, using
 * the same AppModule providers and constructors. Properties initialise top to bottom, so each
 * object comes after the ones passed to it. One client wrapper, one preferences DataStore and one
 * database are shared by everything below. waitFor polls the Robolectric main looper until a
 * condition holds.
 */
package com.mirevex.gallery

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.mirevex.gallery.data.local.CartDataStore
import com.mirevex.gallery.data.local.DeviceIdProvider
import com.mirevex.gallery.data.local.FavoritesDataStore
import com.mirevex.gallery.data.local.MusicPreferences
import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.data.repository.CartRepository
import com.mirevex.gallery.data.repository.CouponRepository
import com.mirevex.gallery.data.repository.CustomerRepository
import com.mirevex.gallery.data.repository.FavoritesRepository
import com.mirevex.gallery.data.repository.NewsletterBroadcastRepository
import com.mirevex.gallery.data.repository.NewsletterSubscribeRepository
import com.mirevex.gallery.data.repository.NotificationRepository
import com.mirevex.gallery.data.repository.OrderNotificationRepository
import com.mirevex.gallery.data.repository.OrderRepository
import com.mirevex.gallery.data.repository.OtpRepository
import com.mirevex.gallery.data.repository.PostalLookupRepository
import com.mirevex.gallery.data.repository.SaleRepository
import com.mirevex.gallery.data.repository.ShippingNotificationRepository
import com.mirevex.gallery.di.AppModule
import org.robolectric.Shadows.shadowOf

/**
 * The app's data objects wired as AppModule and the @Inject constructors wire them, one of each,
 * for tests below the screens. Use with a plain Application (@Config(application = ...)), so that
 * MireVexApp's own graph does not open the same DataStore file.
 */
class TestGraph(val context: Context = ApplicationProvider.getApplicationContext()) {
    /**
     * One instance, passed to every repository below that takes a client.
     */
    val client = AppModule.provideSupabaseClientWrapper()
    /**
     * The single DataStore shared by SessionManager, MusicPreferences, DeviceIdProvider,
     * FavoritesDataStore and CartDataStore.
     */
    val dataStore = AppModule.providePreferencesDataStore(context)
    val database = AppModule.provideGalleryDatabase(context)
    val artworkDao = AppModule.provideArtworkDao(database)
    /**
     * Must stay above AuthRepository, SaleRepository and NewsletterBroadcastRepository, which are
     * given it.
     */
    val sessionManager = SessionManager(dataStore)
    val musicPreferences = MusicPreferences(dataStore)
    val deviceIdProvider = DeviceIdProvider(dataStore)
    val authRepository = AuthRepository(client, sessionManager)
    val artworkRepository = ArtworkRepository(client, artworkDao)
    val saleRepository = SaleRepository(client, sessionManager)
    val couponRepository = CouponRepository(client)
    val customerRepository = CustomerRepository(client)
    val favoritesRepository = FavoritesRepository(client)
    /**
     * FavoritesDataStore and CartDataStore each take the DataStore and their own repository, so
     * they must stay below both.
     */
    val favoritesDataStore = FavoritesDataStore(dataStore, favoritesRepository)
    val cartRepository = CartRepository(client)
    val cartDataStore = CartDataStore(dataStore, cartRepository)
    val otpRepository = OtpRepository(client)
    val notificationRepository = NotificationRepository(client)
    val orderRepository = OrderRepository()
    val orderNotificationRepository = OrderNotificationRepository()
    val postalLookupRepository = PostalLookupRepository()
    val newsletterSubscribeRepository = NewsletterSubscribeRepository(deviceIdProvider)
    val newsletterBroadcastRepository = NewsletterBroadcastRepository(sessionManager)
    val shippingNotificationRepository = ShippingNotificationRepository()
}

/** Runs the main looper until [condition] holds (view models post their results there), or fails after [timeoutMs]. */
fun waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    // The deadline is fixed once, so time spent in idle() and in the condition counts against it.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs the tasks already posted to the paused main looper, where view models deliver their
        // results, before the condition reads them.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition that holds on the last round still passes;
        // past the deadline, check throws IllegalStateException with "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        // With the default 30 000 ms and 20 ms pauses, the loop makes at most about 1 500 rounds.
        Thread.sleep(20)
    }
}
