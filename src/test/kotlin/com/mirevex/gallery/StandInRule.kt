package com.mirevex.gallery

import androidx.core.content.FileProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.lang.reflect.Modifier
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.StandardOpenOption
import java.util.prefs.Preferences
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.rules.ExternalResource
import stubs.StandInServer

/**
 * Starts the stand-in server (stubs/) with its seed before a test and stops it after. Its port is
 * the one the app's BuildConfig names, so test runs on one machine take turns through a file lock.
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer
    private var lock: FileLock? = null

    override fun before() {
        val file = File(System.getProperty("java.io.tmpdir"), "mirevex-standin.lock")
        lock = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock()
        // supabase-kt on the JVM keeps its session in java.util.prefs: each test starts signed out.
        Preferences.userRoot().run { childrenNames().forEach { node(it).removeNode() }; clear(); flush() }
        // Each test is a new start of the app: WorkManager's process-wide instance goes with the last one.
        WorkManagerImpl::class.java.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && it.type == WorkManagerImpl::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // FileProvider keeps the paths of the first app's data folder; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        server = runCatching { StandInServer(port = java.net.URI(BuildConfig.SUPABASE_URL).port).start() }
            .onFailure { lock?.channel()?.close() }.getOrThrow()
    }

    /** Places an order at the stand-in's create-order function, as the app's OrderRepository does; returns its order id. */
    fun order(name: String, email: String, vararg artworkIds: String, coupon: String? = null): String {
        val body = buildJsonObject {
            put("customer_name", name); put("customer_email", email); put("customer_phone", "+886912000111")
            coupon?.let { put("coupon_code", it) }
            putJsonArray("items") { artworkIds.forEach { id -> addJsonObject { put("artwork_id", id) } } }
            put("shipping_cost", 0.0); put("currency", "TWD"); put("shipping_zone", "taiwan")
            put("shipping_address", "No. 1, Section 1, Da'an Road, Da'an District, Taipei City 106")
            put("postal_code", "106"); put("country", "Taiwan"); put("country_iso", "TW")
        }
        val conn = URL("${server.baseUrl}/functions/v1/create-order").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        return Json.parseToJsonElement(conn.inputStream.bufferedReader().readText()).jsonObject["order_id"]!!.jsonPrimitive.content
    }

    override fun after() {
        server.stop()
        lock?.channel()?.close()
    }
}
