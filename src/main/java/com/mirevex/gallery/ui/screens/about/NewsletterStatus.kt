/*
 * States of a newsletter sign-up, from idle through sending to each result.
 */
package com.mirevex.gallery.ui.screens.about

enum class NewsletterStatus {
    IDLE,
    SENDING,
    PENDING,
    ALREADY_CONFIRMED,
    INVALID_EMAIL,
    RATE_LIMITED,
    ERROR,
}
