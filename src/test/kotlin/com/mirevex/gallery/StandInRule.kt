package com.mirevex.gallery

import org.junit.rules.ExternalResource
import stubs.StandInServer

/** Starts the stand-in server (stubs/) with its seed before a test and stops it after. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer().start()
    }

    override fun after() = server.stop()
}
