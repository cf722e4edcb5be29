/*
 * Defines every navigation destination as a route string, each a singleton object under one sealed
 * class, so a `when` over `NavRoutes` can be exhaustive. Patterns holding `{artworkId}` are the
 * registered forms, and their `createRoute` fills that placeholder to give the concrete path to
 * navigate to.
 */
package com.mirevex.gallery.ui.navigation

sealed class NavRoutes(val route: String) {
    // ── Main ────────────────────────────────────────────
    data object Gallery : NavRoutes("gallery")
    data object Favorites : NavRoutes("favorites")
    data object About : NavRoutes("about")
    data object Contact : NavRoutes("contact")

    // ── Artwork ─────────────────────────────────────────
    data object ArtworkDetail : NavRoutes("artwork/{artworkId}") {
        /**
         * Fills the placeholder by plain string interpolation, e.g. "a7" gives "artwork/a7".
         */
        fun createRoute(artworkId: String) = "artwork/$artworkId"
    }

    // ── Admin ───────────────────────────────────────────
    data object AdminLogin : NavRoutes("admin/login")
    data object AdminDashboard : NavRoutes("admin/dashboard")
    data object AdminSales : NavRoutes("admin/sales")
    data object AdminCustomers : NavRoutes("admin/customers")
    data object AdminCoupons : NavRoutes("admin/coupons")
    data object AdminProfile : NavRoutes("admin/profile")

    // ── Artwork Management ──────────────────────────────
    data object AdminAddArtwork : NavRoutes("admin/artwork/add")
    data object AdminEditArtwork : NavRoutes("admin/artwork/edit/{artworkId}") {
        /**
         * Must keep the same segments as the pattern above, e.g. "a7" gives
         * "admin/artwork/edit/a7".
         */
        fun createRoute(artworkId: String) = "admin/artwork/edit/$artworkId"
    }

    // ── Checkout (per-piece) ────────────────────────────
    data object Checkout : NavRoutes("checkout/{artworkId}") {
        fun createRoute(artworkId: String) = "checkout/$artworkId"
    }

    // ── Checkout flow ───────────────────────────────────
    data object CheckoutFlow : NavRoutes("checkout_flow/{artworkId}") {
        fun createRoute(artworkId: String) = "checkout_flow/$artworkId"
    }

    // ── Checkout review page ────────────────────────────
    data object CheckoutReview : NavRoutes("checkout/review/{artworkId}") {
        /**
         * Builds the same shape as `CheckoutReview.route`, with the id in place of `{artworkId}`.
         */
        fun createRoute(artworkId: String) = "checkout/review/$artworkId"
    }

    // ── Customer account ────────────────────────────────
    data object MyOrders : NavRoutes("orders")

    // ── Cart ────────────────────────────────────────────
    data object Cart : NavRoutes("cart")
    /**
     * Cart routes carry no artwork id and so have no `createRoute`; the route string is used as it
     * stands.
     */
    data object CartCheckout : NavRoutes("checkout/cart")
    data object CartCheckoutReview : NavRoutes("checkout/cart/review")

    // ── Cart checkout flow ──────────────────────────────
    data object CartCheckoutFlow : NavRoutes("cart_checkout_flow")
}
