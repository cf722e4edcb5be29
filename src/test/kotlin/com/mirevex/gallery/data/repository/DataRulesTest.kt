/*
 * Runs the repositories from TestGraph against the server that StandInRule starts for each test.
 * The tests cover the Room fallback while the server is down, duplicate favourites and the
 * server's refusal codes for orders. They also cover wrong and expired OTP codes, logout after a
 * 401 with an expired admin token, and image replacement in storage. The tests stop, restart and
 * edit the server through standIn.server, and read its rows and outbox to see what the
 * repositories left behind.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import io.github.jan.supabase.auth.auth
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The data layer's rules and error paths, against the stand-in, through the repositories as AppModule builds them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataRulesTest {
    @get:Rule val standIn = StandInRule()
    /**
     * Lazy so the graph is built inside the test, after the rule's before() has cleared the saved
     * session and caches; JUnit creates the test object before its rules run.
     */
    private val g by lazy { TestGraph() }

    private val mountain = "a1000000-0000-4000-8000-000000000001"
    private val harbour = "a1000000-0000-4000-8000-000000000002"
    private val temple = "a1000000-0000-4000-8000-000000000003" // sold in the seed
    private val welcome10 = "c0000000-0000-4000-8000-000000000001"
    private val email = "mei@example.com"

    private fun order(artworkId: String, coupon: String? = null) = OrderInput(
        customerName = "Mei Chen", customerEmail = email, customerPhone = "0912345678",
        items = listOf(OrderItem(artworkId)), shippingCost = 0.0, currency = "TWD", shippingZone = "taiwan",
        address = "1 Heping E Rd, Da'an District, Taipei City 106", line1 = "1 Heping E Rd", line2 = "",
        city = "Taipei City", state = "Da'an District", postalCode = "106", country = "Taiwan", countryIso = "TW",
        couponCode = coupon,
    )

    /**
     * The newest mail to email in the server's outbox, cut to the six characters after "Your code
     * is "; last throws if none was sent.
     */
    private fun lastCode() = standIn.server.outbox.last { it.to == email }.body.substringAfter("Your code is ").take(6)

    /**
     * single fails unless exactly one row has that id; a missing column gives null.
     */
    private fun row(table: String, id: String, column: String) =
        standIn.server.rows(table).single { it["id"]?.jsonPrimitive?.content == id }[column]?.jsonPrimitive?.content

    /** As AuthRepository.login does, once the client has loaded any session it kept from an earlier run. */
    private suspend fun signIn(adminToken: String) = g.client.client.auth.run { awaitInitialization(); importAuthToken(adminToken) }

    /**
     * Returns the HTTP status without reading the body; HttpURLConnection reports a 404 as a code
     * rather than throwing.
     */
    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }

    @Test
    fun artworksComeFromTheRoomCacheWhileTheServerIsDown() = runBlocking {
        standIn.server.stop()
        assertTrue(g.artworkRepository.getAllArtworks().first().isFailure) // nothing cached yet
        standIn.server.start()
        // Being online once fills the Room cache with all 6 artworks; after the second stop, the
        // same ids come back from Room in the same order.
        val online = g.artworkRepository.getAllArtworks().first().getOrThrow()
        assertEquals(6, online.size)
        standIn.server.stop()
        assertEquals(online.map { it.id }, g.artworkRepository.getAllArtworks().first().getOrThrow().map { it.id })
    }

    @Test
    fun aDuplicateFavouriteIsTakenAsSuccessOtherFailuresAreNot() = runBlocking {
        assertTrue(g.favoritesRepository.addFavorite("device-1", mountain).isSuccess)
        // The second add of the same device and artwork still reports success, and the table keeps
        // a single row.
        assertTrue(g.favoritesRepository.addFavorite("device-1", mountain).isSuccess)
        assertEquals(1, standIn.server.rows("user_favorites").size)
        standIn.server.stop()
        // A failure that is not a duplicate, here a closed server, stays a failure.
        assertTrue(g.favoritesRepository.addFavorite("device-1", harbour).isFailure)
    }

    @Test
    fun ordersForASoldArtworkOrWithASpentCouponAreRefusedWithTheServersCode() = runBlocking {
        assertEquals("artwork_already_sold", g.orderRepository.createOrder(order(temple)).exceptionOrNull()?.message)
        // With 3 uses and max_uses 4, one more order may use the coupon and the next is refused.
        standIn.server.update("coupons", welcome10, buildJsonObject { put("max_uses", JsonPrimitive(4)) }) // 3 used
        assertTrue(g.orderRepository.createOrder(order(mountain, "WELCOME10")).isSuccess)
        assertEquals("coupon_exhausted", g.orderRepository.createOrder(order(harbour, "WELCOME10")).exceptionOrNull()?.message)
        // The refused order leaves harbour available.
        assertEquals("available", row("artworks", harbour, "status"))
    }

    @Test
    fun otpVerifyTellsAWrongCodeFromAnExpiredOne() = runBlocking {
        assertEquals(OtpResult.Sent, g.otpRepository.sendCode(email))
        assertEquals(VerifyResult.Invalid, g.otpRepository.verifyCode(email, "000000"))
        // A negative time to live makes the next code expired as soon as it is issued, so the
        // right code must give Expired, not Invalid.
        standIn.server.otpTtlSeconds = -1
        g.otpRepository.sendCode(email)
        assertEquals(VerifyResult.Expired, g.otpRepository.verifyCode(email, lastCode()))
    }

    @Test
    fun aPostgrest401WithAnExpiredAdminTokenLogsTheAdminOut() = runBlocking {
        val expired = standIn.server.issueAdminToken(-60)
        // The session and the client both hold the expired token, so the sales request carries it,
        // and the 401 must clear adminToken and the logged-in state.
        g.sessionManager.login("ad000000-0000-4000-8000-000000000001", "admin", "admin", expired)
        signIn(expired)
        assertTrue(g.saleRepository.getAllSales().first().isFailure)
        assertNull(g.sessionManager.adminToken.first())
        assertFalse(g.authRepository.isLoggedIn.first())
    }

    @Test
    fun aReplacedArtworkImageLeavesNoOldFileInStorage() = runBlocking {
        signIn(standIn.server.issueAdminToken())
        val artwork = g.artworkRepository.getArtworkById(mountain).first().getOrThrow()
        // The steps run as upload, then point the row at the new file, then delete the old one, so
        // the artwork always refers to a stored file; afterwards the old URL answers 404.
        val newUrl = g.artworkRepository.uploadArtworkImage(byteArrayOf(1, 2, 3), "new.png").getOrThrow()
        g.artworkRepository.updateArtwork(artwork.copy(imageUrl = newUrl)).getOrThrow()
        g.artworkRepository.deleteArtworkImage(artwork.imageUrl).getOrThrow()
        assertEquals(newUrl, row("artworks", mountain, "image_url"))
        assertEquals(200, status(newUrl))
        assertEquals(404, status(artwork.imageUrl))
    }
}
