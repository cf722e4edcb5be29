/*
 * Both public calls share the private call, which posts a NotifySubscribersRequest to
 * notify-subscribers. The resulting Result is folded into a sealed outcome. The admin token is
 * read from SessionManager on each call, not cached. Counts in the Ok outcomes are nullable and
 * are copied from the response unchanged.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.SessionManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Tells confirmed newsletter subscribers about a new artwork through the notify-subscribers
 * function, with the admin token as bearer. A dry run only counts who would be mailed.
 */
@Singleton
class NewsletterBroadcastRepository @Inject constructor(
    private val sessionManager: SessionManager,
) {
    /**
     * eligibleCount and totalConfirmed come straight from the response fields eligible_count and
     * total_confirmed.
     */
    sealed class DryRunOutcome {
        data class Ok(val eligibleCount: Int?, val totalConfirmed: Int?) : DryRunOutcome()
        data class Failed(val reason: String?) : DryRunOutcome()
    }

    sealed class BroadcastOutcome {
        data class Ok(val sent: Int?, val failed: Int?) : BroadcastOutcome()
        data class Failed(val reason: String?) : BroadcastOutcome()
    }

    /**
     * The same request as broadcast, with dryRun set to true.
     */
    suspend fun dryRun(artworkId: String): DryRunOutcome =
        call(artworkId, dryRun = true).fold(
            onSuccess = { DryRunOutcome.Ok(it.eligible_count, it.total_confirmed) },
            onFailure = { DryRunOutcome.Failed(it.message) },
        )

    suspend fun broadcast(artworkId: String): BroadcastOutcome =
        call(artworkId, dryRun = false).fold(
            onSuccess = { BroadcastOutcome.Ok(it.sent, it.failed) },
            onFailure = { BroadcastOutcome.Failed(it.message) },
        )

    /** Fails with the server's reason, or http_<status> when the reply can't be read. */
    private suspend fun call(artworkId: String, dryRun: Boolean): Result<NotifySubscribersResponse> =
        withContext(Dispatchers.IO) {
            try {
                val json = EdgeFunctions.json
                // first() takes the current value and stops collecting. If it is null, post sends
                // the anon key as bearer instead.
                val token = sessionManager.adminToken.first()
                val body = json.encodeToString(NotifySubscribersRequest.serializer(), NotifySubscribersRequest(artworkId, dryRun))
                val (code, text) = EdgeFunctions.post("notify-subscribers", body, token)
                // An unreadable reply becomes null instead of throwing, so a non-JSON error page
                // with status 502 still fails as http_502.
                val resp = runCatching { json.decodeFromString(NotifySubscribersResponse.serializer(), text) }.getOrNull()
                if (resp == null || !resp.ok) Result.failure(Exception(resp?.reason ?: "http_$code"))
                else Result.success(resp)
            } catch (e: Exception) {
                // Network errors and a cancelled coroutine also end up as failures here.
                Result.failure(e)
            }
        }
}
