/*
 * Function object that forwards each newly typed newsletter email unchanged to the view model's
 * onNewsletterEmailChange.
 */
package com.mirevex.gallery.ui.screens.about

internal class NewsletterEmailChangeHandler(private val viewModel: AboutViewModel) :
    (String) -> Unit {
    override fun invoke(email: String) {
        viewModel.onNewsletterEmailChange(email)
    }
}
