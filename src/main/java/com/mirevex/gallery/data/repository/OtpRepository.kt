/*
 * Sends and checks email one-time codes through the Supabase auth client, and returns result
 * values instead of throwing. sendCode asks the server to email a code, and verifyCode then checks
 * that code for the same address. Both trim and lowercase the email, so differences in case or
 * spacing still match across the two calls.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.exceptions.RestException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OtpRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper
) {

    /**
     * Gửi mã OTP tới email.
     */
    suspend fun sendCode(email: String): OtpResult {
        return try {
            supabaseClient.client.auth.signInWith(OTP) {
                this.email = email.trim().lowercase()
                // An address with no account gets a new user instead of a failure.
                createUser = true
            }
            OtpResult.Sent
        } catch (e: RestException) {
            // RestException is caught before the general Exception, so server-reported errors are
            // handled here first.
            OtpResult.Error(e.message ?: "Failed to send code")
        } catch (e: Exception) {
            OtpResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Xác nhận mã OTP.
     */
    suspend fun verifyCode(email: String, code: String): VerifyResult {
        return try {
            supabaseClient.client.auth.verifyEmailOtp(
                type = OtpType.Email.EMAIL,
                email = email.trim().lowercase(),
                token = code.trim()
            )
            VerifyResult.Verified
        } catch (e: RestException) {
            when {
                // Checks run in order, so "Token has expired" maps to Expired even though it also
                // contains "token".
                e.message?.contains("expired", ignoreCase = true) == true -> VerifyResult.Expired
                e.message?.contains("invalid", ignoreCase = true) == true ||
                        e.message?.contains("incorrect", ignoreCase = true) == true ||
                        e.message?.contains("token", ignoreCase = true) == true -> VerifyResult.Invalid
                else -> VerifyResult.Error("Verification failed")
            }
        } catch (e: Exception) {
            // Failures other than RestException, such as connection errors, land here.
            VerifyResult.Error(e.message ?: "Network error")
        }
    }
}
