/*
 * Sends one order's shipping notification in the background: the companion's buildRequest packs
 * the order fields into WorkManager input data, and doWork reads them back on each attempt. doWork
 * validates the inputs, looks up artwork titles, reads the admin token, builds a
 * ShippingNotificationPayload and passes it to the repository. The repository's outcome decides
 * the Result: success, a retry with exponential backoff, or failure once MAX_ATTEMPTS is reached.
 * The KEY_ constants are the contract between both halves.
 */
package com.mirevex.gallery.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.ShippedItemPayload
import com.mirevex.gallery.data.repository.ShippingNotificationPayload
import com.mirevex.gallery.data.repository.ShippingNotificationRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Background delivery of "your order has shipped" emails.
 *
 * The worker reads its inputs from WorkManager's [Data] (set by
 * [buildRequest]), so retries re-use the same inputs.
 *
 * **Tokens:** the admin token is read from [SessionManager] at run time,
 * not at enqueue time.
 */
@HiltWorker
class ShippingNotificationWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val shippingNotificationRepository: ShippingNotificationRepository,
    private val artworkRepository: ArtworkRepository,
    private val sessionManager: SessionManager,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing order id, carrier name or tracking number returns failure, not retry, because
        // later attempts would read the same input data.
        val orderId = inputData.getString(KEY_ORDER_ID)
            ?: return Result.failure()
        // Name and email default to empty strings rather than failing.
        val customerName = inputData.getString(KEY_CUSTOMER_NAME).orEmpty()
        val customerEmail = inputData.getString(KEY_CUSTOMER_EMAIL).orEmpty()
        val carrierName = inputData.getString(KEY_CARRIER_NAME)
            ?: return Result.failure()
        val trackingNumber = inputData.getString(KEY_TRACKING_NUMBER)
            ?: return Result.failure()
        val artworkIdsCsv = inputData.getString(KEY_ARTWORK_IDS_CSV).orEmpty()

        // The blank-email check runs before the carrier is parsed, so an unknown carrier with no
        // email still succeeds.
        if (customerEmail.isBlank()) {
            // Nothing to send; treat as success.
            return Result.success()
        }

        // An unrecognised stored carrier name is permanent, so it also fails without retrying.
        val carrier = Carrier.fromStoredName(carrierName)
            ?: return Result.failure()

        // For example "a1, b2,,a1" gives {"a1", "b2"}. Blanks are dropped, duplicates collapse,
        // and toSet keeps first-seen order.
        val artworkIds = artworkIdsCsv
            .split(',')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()

        // Titles looked up in one query; any failure falls back to no titles.
        val titlesById = if (artworkIds.isEmpty()) {
            emptyMap()
        } else {
            // Only the first value from the flow is used. A thrown exception and a null result
            // both give empty titles rather than failing the job.
            runCatching {
                artworkRepository.getArtworksByIds(artworkIds).first().getOrNull()
                    ?.associate { it.id to it.title }
                    ?: emptyMap()
            }.getOrDefault(emptyMap())
        }

        // Each distinct id gives one item, and ids without a found title become "Artwork".
        val items = artworkIds.map { id ->
            ShippedItemPayload(title = titlesById[id] ?: "Artwork")
        }

        // An exception here gives a null token, and notify is still called with it.
        val adminToken = runCatching {
            sessionManager.adminToken.first()
        }.getOrNull()

        // shippedAtIso is taken at the current attempt, so a retried run reports its own time, not
        // the enqueue time.
        val payload = ShippingNotificationPayload(
            orderId = orderId,
            customerName = customerName,
            customerEmail = customerEmail,
            carrierName = carrier.displayName,
            trackingNumber = trackingNumber,
            trackingUrl = carrier.trackingUrl(trackingNumber),
            items = items,
            shippedAtIso = Instant.now().toString(),
        )

        val outcome = shippingNotificationRepository.notify(payload, adminToken)
        // Sent and Skipped both end the work successfully. Only Failed can lead to a retry.
        return when (outcome) {
            is ShippingNotificationRepository.Outcome.Sent,
            ShippingNotificationRepository.Outcome.Skipped -> Result.success()
            is ShippingNotificationRepository.Outcome.Failed -> {
                // Cap retries; after the last attempt report the error.
                // runAttemptCount is 0 on the first run, so the fifth run is the last.
                if (runAttemptCount + 1 < MAX_ATTEMPTS) {
                    // WorkManager waits by the backoff set in buildRequest before rerunning,
                    // roughly doubling from 30 seconds.
                    Result.retry()
                } else {
                    // The output data exposes the repository's failure message under
                    // KEY_LAST_ERROR to observers of the work.
                    Result.failure(
                        Data.Builder()
                            .putString(KEY_LAST_ERROR, outcome.message)
                            .build(),
                    )
                }
            }
        }
    }

    companion object {
        /**
         * This counts total runs including the first, not only retries.
         */
        private const val MAX_ATTEMPTS = 5

        /**
         * Tagging lets callers query or cancel all shipping notification work together.
         */
        const val TAG = "shipping_notification"

        /**
         * doWork reads exactly these keys, so renaming one leaves already-persisted requests
         * missing that input.
         */
        const val KEY_ORDER_ID = "order_id"
        const val KEY_CUSTOMER_NAME = "customer_name"
        const val KEY_CUSTOMER_EMAIL = "customer_email"
        const val KEY_CARRIER_NAME = "carrier_name"
        const val KEY_TRACKING_NUMBER = "tracking_number"
        const val KEY_ARTWORK_IDS_CSV = "artwork_ids_csv"
        const val KEY_LAST_ERROR = "last_error"

        /**
         * Build a one-shot [OneTimeWorkRequest] for a shipment. The request
         * is returned, not enqueued.
         */
        fun buildRequest(
            orderId: String,
            customerName: String,
            customerEmail: String,
            carrierName: String,
            trackingNumber: String,
            artworkIds: Collection<String>,
        ): OneTimeWorkRequest {
            // The ids travel as one comma-joined string, so an id containing a comma would be
            // split into two ids in doWork.
            val input = Data.Builder()
                .putString(KEY_ORDER_ID, orderId)
                .putString(KEY_CUSTOMER_NAME, customerName)
                .putString(KEY_CUSTOMER_EMAIL, customerEmail)
                .putString(KEY_CARRIER_NAME, carrierName)
                .putString(KEY_TRACKING_NUMBER, trackingNumber)
                .putString(KEY_ARTWORK_IDS_CSV, artworkIds.joinToString(","))
                .build()

            // The work runs only while a network connection is available.
            return OneTimeWorkRequest.Builder(ShippingNotificationWorker::class.java)
                .setInputData(input)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS,
                )
                .addTag(TAG)
                .build()
        }
    }
}
