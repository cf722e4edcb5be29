/*
 * Outcome of a verification: three fixed states, or an error carrying a message.
 */
package com.mirevex.gallery.data.repository

sealed class VerifyResult {
    data object Verified : VerifyResult()
    data object Invalid : VerifyResult()
    data object Expired : VerifyResult()
    data class Error(val message: String) : VerifyResult()
}
