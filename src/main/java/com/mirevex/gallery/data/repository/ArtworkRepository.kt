package com.mirevex.gallery.data.repository

/**
 * Log tag for messages written by this repository.
 */
private const val TAG = "ArtworkRepository"
