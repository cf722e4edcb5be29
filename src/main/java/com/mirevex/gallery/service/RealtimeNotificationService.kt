/*
 * Turns Supabase Realtime row changes into Android notifications: inserts into the artworks table
 * post a localized new-artwork notice, and while the session reports an admin, inserts into the
 * sales table post a sale notice. startListening opens the artworks channel and watches the admin
 * flag, which starts or stops the sales channel; stopListening cancels that work and removes all
 * channels. Both are synchronized and share isSubscribed, the job and channel fields and stopJob,
 * and a start after a stop first joins that stop's channel removal. All network work runs on one
 * supervised IO scope, so one failed launch does not cancel the others.
 */
package com.mirevex.gallery.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.MireVexApp
import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@Singleton
class RealtimeNotificationService @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper,
    private val sessionManager: SessionManager,
    private val context: Context
) {
    /**
     * SupervisorJob keeps a failing child, such as a subscribe that throws, from cancelling the
     * scope or its sibling coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // start and stop run on the caller's thread; the launched work runs on IO threads.
    @Volatile private var isSubscribed = false
    @Volatile private var adminSalesJob: Job? = null
    /**
     * Kept so stopAdminSalesListener can remove just the sales channel while the artworks channel
     * stays open.
     */
    @Volatile private var adminSalesChannel: RealtimeChannel? = null
    /**
     * The admin-flag collector; stopListening cancels it first so it cannot reopen the sales
     * listener afterwards.
     */
    @Volatile private var adminFlagJob: Job? = null
    // The last stop's channel removal; a start waits for it so that it removes none of the new channels.
    @Volatile private var stopJob: Job? = null

    @Synchronized
    fun startListening() {
        // Repeated calls do nothing until stopListening or a failed subscribe resets the flag.
        if (isSubscribed) return
        isSubscribed = true
        // Read under the lock so both coroutines below wait on the same removal; stopJob is never
        // cleared, and joining an already finished job returns at once.
        val pendingStop = stopJob

        // Listen for new artworks
        scope.launch {
            pendingStop?.join()
            try {
                val channel = supabaseClient.client.channel("artworks-changes")
                val flow = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
                    table = "artworks"
                }
                // The collector is registered before subscribe and launched in the service scope,
                // not this coroutine, and no handle to it is kept.
                flow.onEach { action: PostgresAction ->
                    when (action) {
                        is PostgresAction.Insert -> {
                            Log.d("RealtimeNotification", "New artwork inserted via Realtime")
                            // Try to extract title from the inserted record
                            try {
                                val record = action.record
                                // Record values are JSON elements whose string form keeps the
                                // quotes, so "\"Sunset\"" becomes Sunset; a missing key gives "New
                                // Artwork", and a missing title_zh reuses the English title.
                                val title = record["title"]?.toString()?.trim('"') ?: "New Artwork"
                                val titleZh = record["title_zh"]?.toString()?.trim('"') ?: title
                                showNewArtworkNotification(title, titleZh)
                            } catch (e: Exception) {
                                // If we can't parse, still send a generic notification
                                Log.w("RealtimeNotification", "Could not parse record: ${e.message}")
                                showNewArtworkNotification("New Artwork", "")
                            }
                        }
                        is PostgresAction.Update -> {
                            Log.d("RealtimeNotification", "Artwork updated via Realtime")
                        }
                        is PostgresAction.Delete -> {
                            Log.d("RealtimeNotification", "Artwork deleted via Realtime")
                        }
                        else -> {}
                    }
                }.launchIn(scope)

                channel.subscribe()
                Log.d("RealtimeNotification", "Subscribed to Supabase Realtime for artworks changes")
            } catch (e: Exception) {
                Log.e("RealtimeNotification", "Failed to subscribe to Realtime: ${e.message}", e)
                // Clearing the flag lets a later startListening try the artworks subscription
                // again.
                isSubscribed = false
            }
        }

        // Admin only: listen for new sales
        adminFlagJob = scope.launch {
            pendingStop?.join()
            // Each flag value is applied in turn: true opens the sales listener, false closes it,
            // and repeated trues are absorbed by the isActive guard.
            sessionManager.isAdmin().collectLatest { isAdmin ->
                if (isAdmin) {
                    startAdminSalesListener()
                } else {
                    stopAdminSalesListener()
                }
            }
        }
    }

    @Synchronized
    fun stopListening() {
        // Order matters: the flag watcher is cancelled before the sales job so no late admin value
        // can restart it.
        adminFlagJob?.cancel()
        adminSalesJob?.cancel()
        adminSalesJob = null
        // The sales channel is only forgotten here; removeAllChannels below also removes it.
        adminSalesChannel = null
        isSubscribed = false
        // Stored so the next startListening can wait for this removal before creating channels
        // with the same names.
        stopJob = scope.launch {
            try {
                val realtime = supabaseClient.client.realtime
                realtime.removeAllChannels()
                Log.d("RealtimeNotification", "Unsubscribed from Supabase Realtime")
            } catch (e: Exception) {
                Log.e("RealtimeNotification", "Failed to unsubscribe: ${e.message}", e)
            }
        }
    }

    @Synchronized
    private fun startAdminSalesListener() {
        // Avoid duplicate subscriptions if called twice: the job stays active while it collects.
        if (adminSalesJob?.isActive == true || !isSubscribed) return

        adminSalesJob = scope.launch {
            try {
                val channel = supabaseClient.client.channel("sales-admin-changes")
                // Stored before subscribe, so a stop that arrives while subscribing can still
                // remove the channel.
                adminSalesChannel = channel
                val flow = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
                    table = "sales"
                }
                flow.onEach { action ->
                    when (action) {
                        is PostgresAction.Insert -> {
                            val record = action.record
                            // Missing fields become empty strings; total_amount 1200 yields the
                            // text "NT$1200", because a $ not followed by a name stays literal.
                            val customerName = record["customer_name"]?.toString()?.trim('"') ?: ""
                            val totalAmount = record["total_amount"]?.toString()?.trim('"') ?: ""
                            showNewSaleNotification(customerName, totalAmount)
                        }
                        else -> {} // ignore updates and deletes
                    }
                }.launchIn(this)

                channel.subscribe()
                Log.d("RealtimeNotification", "Admin: subscribed to sales changes")
            } catch (e: Exception) {
                Log.e("RealtimeNotification", "Failed to subscribe sales channel: ${e.message}", e)
            }
        }
    }

    @Synchronized
    private fun stopAdminSalesListener() {
        adminSalesJob?.cancel()
        adminSalesJob = null
        // removeChannel suspends, so it runs in its own coroutine; the channel is captured before
        // the field is cleared.
        adminSalesChannel?.let { channel -> scope.launch { supabaseClient.client.realtime.removeChannel(channel) } }
        adminSalesChannel = null
        Log.d("RealtimeNotification", "Admin: sales listener stopped")
    }

    private fun showNewArtworkNotification(title: String, titleZh: String) {
        // Only the language of the first configured locale is compared, so zh-TW and zh-CN both
        // get the Chinese text.
        val currentLocale = context.resources.configuration.locales[0]
        val isChinese = currentLocale.language == "zh"

        val notificationTitle = if (isChinese) {
            "新作品上架！"
        } else {
            "New Artwork Available!"
        }

        val message = if (isChinese) {
            "「${titleZh}」現已在畫廊中展出。"
        } else {
            "\"$title\" is now available in the gallery."
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            // With NEW_TASK, CLEAR_TASK makes a tap replace any existing app task with a fresh
            // MainActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 here and 1 for sales keeps the two PendingIntents distinct; every artwork
        // notice shares this one.
        val pending = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, MireVexApp.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(com.mirevex.gallery.R.drawable.ic_notification)
            .setContentTitle(notificationTitle)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Hashing a nanoTime-based string gives each notice its own id, so new artworks stack
        // instead of replacing one another.
        notificationManager.notify("artwork_${System.nanoTime()}".hashCode(), notification)
    }

    private fun showNewSaleNotification(customerName: String, totalAmount: String) {
        val currentLocale = context.resources.configuration.locales[0]
        val isChinese = currentLocale.language == "zh"

        val title = if (isChinese) "新訂單！" else "New sale!"
        val message = if (isChinese) "$customerName 下了一筆訂單 — NT$$totalAmount" else "$customerName placed an order — NT$$totalAmount"

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pending = PendingIntent.getActivity(
            context, 1, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Same channel as artwork notices but PRIORITY_HIGH; on Android 8 and later the channel's
        // importance governs instead.
        val notification = NotificationCompat.Builder(context, MireVexApp.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(com.mirevex.gallery.R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("sale_${System.nanoTime()}".hashCode(), notification)
    }
}
