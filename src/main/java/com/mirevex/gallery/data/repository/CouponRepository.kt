package com.mirevex.gallery.data.repository

/**
 * Top-level private, so this value is visible only within this file.
 */
private val TAG = "CouponRepository"
