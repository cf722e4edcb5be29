// Stand-in for the Supabase backend: the edge functions under /functions/v1 that the app calls
// (admin login and password change, orders, order/shipping mails, newsletter).
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/** Reads a body field by its snake_case name or the camelCase form of it. */
private fun JsonObject.field(snake: String): String? =
    str(snake) ?: str(snake.replace(Regex("_([a-z])")) { it.groupValues[1].uppercase() })

private fun round2(d: Double) = Math.round(d * 100) / 100.0

private fun shippingCostFor(zone: String): Double? = when (zone.lowercase()) {
    "taiwan" -> 0.0
    "asia" -> 800.0
    "world" -> 1100.0
    else -> null
}

private class Fail(val status: HttpStatusCode, val reason: String) : Exception(reason)

internal fun Route.functionRoutes(server: StandInServer) {
    val db = server.db
    val passwordFailures = ConcurrentHashMap<String, MutableList<Long>>()
    val subscribeAttempts = ConcurrentHashMap<String, MutableList<Long>>()

    /** Counts [key] in [log] and tells whether it went over [max] within [windowSeconds]. */
    fun overLimit(log: ConcurrentHashMap<String, MutableList<Long>>, key: String, max: Int, windowSeconds: Long): Boolean {
        val now = Tokens.now()
        val times = log.getOrPut(key) { mutableListOf() }
        synchronized(times) {
            times.removeAll { it <= now - windowSeconds }
            return times.size >= max
        }
    }

    fun record(log: ConcurrentHashMap<String, MutableList<Long>>, key: String) {
        val times = log.getOrPut(key) { mutableListOf() }
        synchronized(times) { times += Tokens.now() }
    }

    fun adminOf(call: ApplicationCall): Principal {
        val token = call.bearer() ?: throw Fail(HttpStatusCode.Unauthorized, "missing_token")
        val p = (Tokens.check(token) as? TokenCheck.Valid)?.principal ?: throw Fail(HttpStatusCode.Unauthorized, "invalid_token")
        if (!p.isAdmin) throw Fail(HttpStatusCode.Forbidden, "not_admin")
        return p
    }

    suspend fun ApplicationCall.body(): JsonObject = receiveJson() as? JsonObject ?: throw Fail(HttpStatusCode.BadRequest, "invalid_json")

    // ---- admin-login / admin-change-password ----

    post("/functions/v1/admin-login") {
        val body = call.receiveJson() as? JsonObject ?: obj()
        val admin = db.rows("admin_users").firstOrNull { it.str("username") == body.str("username")?.trim() }
        if (admin == null || !Tokens.verifyPassword(body.str("password").orEmpty(), admin.str("password_hash")!!)) {
            return@post call.respondJson(obj("ok" to false, "error" to "invalid_credentials"), HttpStatusCode.Unauthorized)
        }
        val ttl = server.adminTokenTtlSeconds
        call.respondJson(
            obj(
                "ok" to true, "user_id" to admin.str("id"), "role" to admin.str("role"),
                "token" to adminToken(admin, ttl), "expires_at" to Instant.ofEpochSecond(Tokens.now() + ttl).toString(),
            )
        )
    }

    post("/functions/v1/admin-change-password") {
        val body = call.receiveJson() as? JsonObject ?: obj()
        val username = body.str("username")?.trim().orEmpty()
        val current = body.str("current_password").orEmpty()
        val next = body.str("new_password").orEmpty()
        suspend fun fail(status: HttpStatusCode, error: String) = call.respondJson(obj("ok" to false, "error" to error), status)
        if (overLimit(passwordFailures, username, 5, 15 * 60)) return@post fail(HttpStatusCode.TooManyRequests, "rate_limited")
        val admin = db.rows("admin_users").firstOrNull { it.str("username") == username }
        if (admin == null || !Tokens.verifyPassword(current, admin.str("password_hash")!!)) {
            record(passwordFailures, username)
            return@post fail(HttpStatusCode.Unauthorized, "invalid_credentials")
        }
        if (next.length < 8) return@post fail(HttpStatusCode.BadRequest, "password_too_short")
        if (next == current) return@post fail(HttpStatusCode.BadRequest, "same_password")
        server.update("admin_users", admin.str("id")!!, obj("password_hash" to Tokens.hashPassword(next)))
        call.respondJson(obj("ok" to true))
    }

    // ---- order-update (and the older mark-order-paid / mark-order-shipped contract) ----

    /** Sales of one order (or one legacy sale) that [action] applies to; returns the rows changed. */
    fun applyOrderAction(action: String, orderId: String?, saleId: String?, tracking: String?, carrier: String?): List<JsonObject> {
        if (orderId.isNullOrBlank() && saleId.isNullOrBlank()) throw Fail(HttpStatusCode.BadRequest, "missing_order_id")
        val ofOrder = { r: JsonObject -> if (!orderId.isNullOrBlank()) r.str("order_id") == orderId else r.str("id") == saleId }
        val changed = when (action) {
            "paid" -> db.update("sales", { ofOrder(it) && it.str("status") == "pending" }, obj("status" to "completed"))
            "shipped" -> {
                if (tracking.isNullOrBlank()) throw Fail(HttpStatusCode.BadRequest, "missing_tracking_number")
                db.update(
                    "sales",
                    { ofOrder(it) && it.str("status") == "completed" && it.str("shipping_status") == "not_shipped" },
                    obj("shipping_status" to "shipped", "tracking_number" to tracking, "tracking_carrier" to carrier, "shipped_at" to nowIso()),
                )
            }
            else -> throw Fail(HttpStatusCode.BadRequest, "invalid_action")
        }
        if (changed.isEmpty()) throw Fail(HttpStatusCode.NotFound, "no_rows_matched")
        return changed
    }

    post("/functions/v1/order-update") {
        try {
            adminOf(call)
            val b = call.body()
            val changed = applyOrderAction(
                b.field("action").orEmpty(), b.field("order_id"), b.field("sale_id"),
                b.field("tracking_number"), b.field("tracking_carrier"),
            )
            call.respondJson(obj("ok" to true, "updated_count" to changed.size))
        } catch (f: Fail) {
            // The app shows the body of a failed call as its reason code.
            call.respondText(f.reason, ContentType.Text.Plain, f.status)
        }
    }

    for (action in listOf("paid", "shipped")) post("/functions/v1/mark-order-$action") {
        try {
            adminOf(call)
            val b = call.body()
            val changed = applyOrderAction(action, b.str("order_id"), b.str("sale_id"), b.str("tracking_number"), b.str("tracking_carrier"))
            call.respondJson(obj("ok" to true, "updated_count" to changed.size))
        } catch (f: Fail) {
            call.respondJson(obj("ok" to false, "reason" to f.reason), f.status)
        }
    }

    // ---- create-order ----

    post("/functions/v1/create-order") {
        try {
            val b = call.body()
            val email = b.field("customer_email")?.trim()?.lowercase().orEmpty()
            val items = (b["items"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonObject)?.field("artwork_id") }
            val couponCode = b.field("coupon_code")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            val result = synchronized(db) {
                if (items.isEmpty()) throw Fail(HttpStatusCode.BadRequest, "empty_cart")
                if (!isEmail(email)) throw Fail(HttpStatusCode.BadRequest, "missing_customer_email")
                val artworks = items.distinct().map { id ->
                    val a = db.rows("artworks").firstOrNull { it.str("id") == id } ?: throw Fail(HttpStatusCode.Conflict, "artwork_unavailable")
                    when (a.str("status")) {
                        "available" -> a
                        "sold" -> throw Fail(HttpStatusCode.Conflict, "artwork_already_sold")
                        else -> throw Fail(HttpStatusCode.Conflict, "artwork_unavailable")
                    }
                }
                val currency = artworks.first().str("currency") ?: "TWD"
                val asked = b.field("currency")?.takeIf { it.isNotBlank() }
                if (artworks.any { it.str("currency") != currency } || (asked != null && !asked.equals(currency, true))) {
                    throw Fail(HttpStatusCode.BadRequest, "currency_mismatch")
                }
                val subtotal = artworks.sumOf { it.num("price") }
                val coupon = couponCode?.let { code -> db.rows("coupons").firstOrNull { it.str("code") == code } ?: throw Fail(HttpStatusCode.BadRequest, "coupon_not_found") }
                val discount = coupon?.let { c ->
                    val now = Instant.now()
                    fun instant(key: String) = c.str(key)?.let { runCatching { Instant.parse(it) }.getOrNull() }
                    when {
                        c.str("is_active") != "true" -> throw Fail(HttpStatusCode.BadRequest, "coupon_inactive")
                        instant("valid_from")?.isAfter(now) == true -> throw Fail(HttpStatusCode.BadRequest, "coupon_not_yet_valid")
                        instant("valid_until")?.isBefore(now) == true -> throw Fail(HttpStatusCode.BadRequest, "coupon_expired")
                        c.num("max_uses") > 0 && c.num("current_uses") >= c.num("max_uses") -> throw Fail(HttpStatusCode.BadRequest, "coupon_exhausted")
                        c.num("min_purchase") > 0 && subtotal < c.num("min_purchase") -> throw Fail(HttpStatusCode.BadRequest, "coupon_min_purchase_not_met")
                    }
                    round2(if (c.str("discount_type") == "fixed") minOf(c.num("discount_value"), subtotal) else subtotal * c.num("discount_value") / 100.0)
                } ?: 0.0
                val zone = b.field("shipping_zone")?.lowercase() ?: "taiwan"
                val shipping = shippingCostFor(zone) ?: b.field("shipping_cost")?.toDoubleOrNull() ?: 0.0
                val total = round2(subtotal + shipping - discount)
                val orderId = uuid()
                val now = nowIso()
                val payment = b.field("stripe_payment_id")?.takeIf { it.isNotBlank() } ?: "BANK_TRANSFER"
                val customerFields = listOf(
                    "shipping_address", "address", "floor_apt", "city", "state", "postal_code", "country", "country_iso",
                ).associateWith { b.field(it).orEmpty() }
                artworks.forEachIndexed { i, a ->
                    // The order's shipping cost and discount sit on its first row, so the rows add up to the total.
                    val rowShipping = if (i == 0) shipping else 0.0
                    val rowDiscount = if (i == 0) discount else 0.0
                    db.insert("sales", JsonObject(obj(
                        "order_id" to orderId, "artwork_id" to a.str("id"), "artwork_title" to a.str("title"),
                        "amount" to a.num("price"), "currency" to currency, "shipping_cost" to rowShipping,
                        "shipping_zone" to zone, "discount_amount" to rowDiscount, "coupon_code" to coupon?.str("code"),
                        "total_amount" to round2(a.num("price") + rowShipping - rowDiscount),
                        "status" to "pending", "shipping_status" to "not_shipped", "payment_intent_id" to payment,
                        "stripe_payment_id" to payment, "customer_email" to email,
                        "customer_name" to b.field("customer_name").orEmpty(), "customer_phone" to b.field("customer_phone").orEmpty(),
                        "created_at" to now,
                    ) + customerFields.mapValues { el(it.value) }))
                    db.update("artworks", { it.str("id") == a.str("id") }, obj("status" to "sold"))
                }
                coupon?.let { c -> db.update("coupons", { it.str("id") == c.str("id") }, obj("current_uses" to c.num("current_uses").toInt() + 1)) }
                val customer = db.rows("customers").firstOrNull { it.str("email") == email }
                val details = customerFields + mapOf("name" to b.field("customer_name").orEmpty(), "phone" to b.field("customer_phone").orEmpty())
                if (customer == null) {
                    db.insert("customers", JsonObject(details.mapValues { el(it.value) } + obj(
                        "email" to email, "total_purchases" to artworks.size, "total_spent" to total, "last_purchase_at" to now,
                    )))
                } else {
                    db.update("customers", { it.str("id") == customer.str("id") }, JsonObject(details.mapValues { el(it.value) } + obj(
                        "total_purchases" to customer.num("total_purchases").toInt() + artworks.size,
                        "total_spent" to round2(customer.num("total_spent") + total), "last_purchase_at" to now,
                    )))
                }
                obj("ok" to true, "order_id" to orderId, "subtotal" to subtotal, "shipping_cost" to shipping, "discount" to discount, "total" to total)
            }
            call.respondJson(result)
        } catch (f: Fail) {
            call.respondJson(obj("ok" to false, "error" to f.reason), f.status)
        }
    }

    // ---- order placed / shipping mails ----

    post("/functions/v1/send-order-notification") {
        try {
            val b = call.body()
            val orderId = b.str("order_id").orEmpty()
            val sales = db.rows("sales").filter { it.str("order_id") == orderId }
            if (sales.isEmpty()) throw Fail(HttpStatusCode.NotFound, "order_not_found")
            val to = sales.first().str("customer_email")!!
            val zh = b.str("language") != "en"
            val lines = (b["items"] as? JsonArray).orEmpty().map { it.jsonObject }.joinToString("\n") { item ->
                "- ${(if (zh) item.str("title_zh") else null) ?: item.str("title")}: ${b.str("currency")} ${item.str("price")}"
            }
            val summary = "$lines\nSubtotal: ${b.str("subtotal")}\nShipping: ${b.str("shipping_cost")}\nDiscount: ${b.str("discount")}\n" +
                "Total: ${b.str("currency")} ${b.str("total")}\nPayment: ${b.str("payment_method")}\nShip to: ${b.str("shipping_address")}"
            server.mail(to, if (zh) "訂單已收到 #$orderId" else "Order received #$orderId", "Dear ${b.str("customer_name")},\n$summary")
            val artist = db.rows("artist_profile").firstOrNull()?.str("email")
            artist?.let { server.mail(it, "New order #$orderId", "From ${b.str("customer_name")} <$to>, ${b.str("customer_phone")}\n$summary") }
            call.respondJson(obj("ok" to true, "sent" to if (artist != null) 2 else 1))
        } catch (f: Fail) {
            call.respondJson(obj("ok" to false, "error" to f.reason), f.status)
        }
    }

    post("/functions/v1/send-shipping-notification") {
        try {
            adminOf(call)
            val b = call.body()
            val orderId = b.str("order_id").orEmpty()
            val shipped = db.rows("sales").filter { (it.str("order_id") == orderId || it.str("id") == orderId) && it.str("shipping_status") in setOf("shipped", "delivered") }
            if (shipped.isEmpty()) throw Fail(HttpStatusCode.NotFound, "order_not_shipped")
            val to = b.str("customer_email")?.trim()
            if (to.isNullOrEmpty()) return@post call.respondJson(obj("ok" to true, "skipped" to true, "reason" to "no_customer_email"))
            val items = (b["items"] as? JsonArray).orEmpty().joinToString("\n") { "- ${it.jsonObject.str("title")}" }
            server.mail(
                to, "Your order has shipped #$orderId",
                "Dear ${b.str("customer_name")},\n$items\nCarrier: ${b.str("carrier")}\nTracking number: ${b.str("tracking_number")}\n" +
                    "Track: ${b.str("tracking_url")}\nShipped at: ${b.str("shipped_at")}",
            )
            call.respondJson(obj("ok" to true, "sent" to true))
        } catch (f: Fail) {
            call.respondJson(obj("ok" to false, "error" to f.reason), f.status)
        }
    }

    // ---- newsletter ----

    post("/functions/v1/newsletter-subscribe") {
        val b = call.receiveJson() as? JsonObject ?: obj()
        val email = b.str("email")?.trim()?.lowercase().orEmpty()
        if (!isEmail(email)) return@post call.respondJson(obj("ok" to false, "error" to "invalid_email"), HttpStatusCode.BadRequest)
        if (overLimit(subscribeAttempts, email, 3, 10 * 60)) {
            return@post call.respondJson(obj("ok" to false, "error" to "rate_limited"), HttpStatusCode.TooManyRequests)
        }
        record(subscribeAttempts, email)
        val lang = if (b.str("language") == "en") "en" else "zh"
        val existing = db.rows("newsletter_subscribers").firstOrNull { it.str("email") == email }
        if (existing?.str("confirmed") == "true") {
            return@post call.respondJson(obj("ok" to true, "pending_confirmation" to false, "already_confirmed" to true))
        }
        val token = server.auth.newRefreshToken()
        if (existing == null) db.insert("newsletter_subscribers", obj("email" to email, "language" to lang, "device_id" to b.str("device_id"), "confirm_token" to token))
        else db.update("newsletter_subscribers", { it.str("id") == existing.str("id") }, obj("language" to lang, "confirm_token" to token))
        val link = "${server.baseUrl}/functions/v1/newsletter-confirm?token=$token"
        server.mail(
            email, if (lang == "zh") "請確認訂閱電子報" else "Please confirm your newsletter subscription",
            (if (lang == "zh") "點選連結確認訂閱：" else "Open this link to confirm: ") + link,
        )
        call.respondJson(obj("ok" to true, "pending_confirmation" to true, "already_confirmed" to false))
    }

    get("/functions/v1/newsletter-confirm") {
        val token = call.request.queryParameters["token"]
        val done = token != null && db.update(
            "newsletter_subscribers", { it.str("confirm_token") == token && it.str("confirmed") != "true" },
            obj("confirmed" to true, "confirmed_at" to nowIso()),
        ).isNotEmpty()
        call.respondText(if (done) "Subscription confirmed." else "Link invalid or already used.", ContentType.Text.Plain,
            if (done) HttpStatusCode.OK else HttpStatusCode.NotFound)
    }

    post("/functions/v1/notify-subscribers") {
        try {
            adminOf(call)
            val b = call.body()
            val artworkId = b.str("artwork_id").orEmpty()
            val dryRun = b.str("dry_run") == "true"
            val artwork = db.rows("artworks").firstOrNull { it.str("id") == artworkId } ?: throw Fail(HttpStatusCode.NotFound, "artwork_not_found")
            val confirmed = db.rows("newsletter_subscribers").filter { it.str("confirmed") == "true" }
            val alreadySent = db.rows("newsletter_sends").filter { it.str("artwork_id") == artworkId }.mapNotNull { it.str("email") }.toSet()
            val eligible = confirmed.filter { it.str("email") !in alreadySent }
            val base = obj("ok" to true, "dry_run" to dryRun, "artwork_title" to artwork.str("title"),
                "total_confirmed" to confirmed.size, "eligible_count" to eligible.size)
            if (dryRun) return@post call.respondJson(base)
            for (s in eligible) {
                val zh = s.str("language") != "en"
                val title = (if (zh) artwork.str("title_zh")?.takeIf { it.isNotBlank() } else null) ?: artwork.str("title")
                server.mail(
                    s.str("email")!!, if (zh) "新作品：$title" else "New artwork: $title",
                    "$title\n${artwork.str("dimensions")}  ${artwork.str("currency")} ${artwork.str("price")}\n${artwork.str("image_url")}",
                )
                db.insert("newsletter_sends", obj("artwork_id" to artworkId, "email" to s.str("email")))
            }
            call.respondJson(JsonObject(base + obj("sent" to eligible.size, "failed" to 0, "total_attempted" to eligible.size)))
        } catch (f: Fail) {
            call.respondJson(obj("ok" to false, "reason" to f.reason), f.status)
        }
    }
}
