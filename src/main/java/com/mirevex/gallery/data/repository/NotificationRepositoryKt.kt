package com.mirevex.gallery.data.repository

/**
 * Log tag shared by the debug and error messages of the notification repository.
 */
private const val TAG = "NotificationRepository"
