/*
 * Function object that calls the view model's submitNewsletter every time it is invoked.
 */
package com.mirevex.gallery.ui.screens.about

internal class SubmitNewsletterHandler(private val viewModel: AboutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.submitNewsletter()
    }
}
