package com.mirevex.gallery.data.repository

/**
 * Kept private to the file, so other files can declare their own TAG without clashing.
 */
private const val TAG = "CustomerRepository"
