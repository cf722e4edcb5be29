/*
 * Outcome of sendCode, either Sent or Error with a message.
 */
package com.mirevex.gallery.data.repository

sealed class OtpResult {
    data object Sent : OtpResult()
    data class Error(val message: String) : OtpResult()
}
