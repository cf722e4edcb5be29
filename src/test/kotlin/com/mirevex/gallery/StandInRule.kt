package com.mirevex.gallery

import androidx.core.content.FileProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.lang.reflect.Modifier
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.StandardOpenOption
import java.util.prefs.Preferences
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

    override fun after() {
        server.stop()
        lock?.channel()?.close()
    }
}
