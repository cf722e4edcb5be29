package com.mirevex.gallery.data.repository

import android.util.Log
import com.mirevex.gallery.data.model.NotificationStatus
import com.mirevex.gallery.data.model.NotificationType
import com.mirevex.gallery.data.model.PushNotification
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Log tag shared by the debug and error messages of the notification repository.
 */
private const val TAG = "NotificationRepository"

/**
 * Repository for managing push notifications.
 */
@Singleton
class NotificationRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper
) {
    /**
     * Read through the wrapper on every access rather than captured once at construction.
     */
    private val client: SupabaseClient
        get() = supabaseClient.client

    /**
     * Creates a notification record when new artwork is uploaded.
     * 
     * @param artworkTitle English title of the artwork
     * @param artworkTitleZh Chinese title of the artwork
     * @param artworkId Unique identifier of the artwork
     * @param imageUrl URL of the artwork's primary image
     */
    suspend fun createNewArtworkNotification(
        artworkTitle: String,
        artworkTitleZh: String,
        artworkId: String,
        imageUrl: String
    ): Result<PushNotification> = withContext(Dispatchers.IO) {
        // Every exception, including network and serialization errors, is logged and returned as
        // Result.failure, so callers never see a throw.
        try {
            // The id is generated here, so the returned object matches the inserted row without
            // reading it back. createdAt is ISO-8601 in UTC with a trailing Z.
            val notification = PushNotification(
                id = UUID.randomUUID().toString(),
                type = NotificationType.NEW_ARTWORK,
                title = "New Artwork Available!",
                titleZh = "新作品上架！",
                body = "\"$artworkTitle\" is now available in the gallery.",
                bodyZh = "「$artworkTitleZh」現已在畫廊中展出。",
                artworkId = artworkId,
                imageUrl = imageUrl,
                status = NotificationStatus.PENDING,
                createdAt = Instant.now().toString()
            )
            
            Log.d(TAG, "Creating notification for artwork: $artworkTitle")
            
            // insert takes a list, so the single record is wrapped in a one-element list.
            client.from("notifications").insert(listOf(notification))
            
            Log.d(TAG, "Notification created successfully")
            // Returns the locally built object, not a row read back from the server.
            Result.success(notification)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create notification: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Creates a notification record when an artwork is sold.
     * 
     * @param artworkTitle English title of the artwork
     * @param buyerName Name of the buyer
     */
    suspend fun createSaleCompletedNotification(
        artworkTitle: String,
        buyerName: String
    ): Result<PushNotification> = withContext(Dispatchers.IO) {
        try {
            // artworkId and imageUrl are not passed, so they take whatever defaults
            // PushNotification declares.
            val notification = PushNotification(
                id = java.util.UUID.randomUUID().toString(),
                type = NotificationType.SALE_COMPLETED,
                title = "Sale Completed",
                titleZh = "銷售完成",
                body = "\"$artworkTitle\" was purchased by $buyerName.",
                bodyZh = "「$artworkTitle」已被 $buyerName 購買。",
                status = NotificationStatus.PENDING,
                createdAt = java.time.Instant.now().toString()
            )
            
            client.from("notifications").insert(listOf(notification))
            
            Result.success(notification)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create sale notification: ${e.message}", e)
            Result.failure(e)
        }
    }
}
