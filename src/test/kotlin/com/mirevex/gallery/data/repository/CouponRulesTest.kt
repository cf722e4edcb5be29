/*
 * Checks the Coupon rules isValid and calculateDiscount on a fixed 300 coupon, changing one field
 * at a time with copy.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.DiscountType
import com.mirevex.gallery.data.model.calculateDiscount
import com.mirevex.gallery.data.model.isValid
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CouponRulesTest {
    private val coupon = Coupon(code = "SAVE300", discountType = DiscountType.FIXED, discountValue = 300.0)
    /**
     * ISO-8601 instant strings one hour either side of now, passed as validFrom and validUntil.
     */
    private val past = Instant.now().minusSeconds(3600).toString()
    private val future = Instant.now().plusSeconds(3600).toString()

    @Test
    fun inactiveUsedUpBelowMinimumAndOutsideItsDatesGiveNoDiscount() {
        // A fixed 300 on a 200 amount gives 200: the discount is capped at the amount.
        assertEquals(200.0, coupon.calculateDiscount(200.0), 0.0)
        assertFalse(coupon.copy(isActive = false).isValid(5000.0))
        assertFalse(coupon.copy(maxUses = 5, currentUses = 5).isValid(5000.0))
        assertTrue(coupon.copy(maxUses = 5, currentUses = 4).isValid(5000.0))
        // minPurchase is inclusive: 1999 fails, while 2000 still gets the full 300.
        assertFalse(coupon.copy(minPurchase = 2000.0).isValid(1999.0))
        assertEquals(300.0, coupon.copy(minPurchase = 2000.0).calculateDiscount(2000.0), 0.0)
        assertFalse(coupon.copy(validFrom = future).isValid(5000.0))
        assertFalse(coupon.copy(validUntil = past).isValid(5000.0))
        assertTrue(coupon.copy(validFrom = past, validUntil = future).isValid(5000.0))
        // A coupon past validUntil gives 0 rather than 300, so calculateDiscount applies the same
        // validity rules as isValid.
        assertEquals(0.0, coupon.copy(validUntil = past).calculateDiscount(5000.0), 0.0)
        // 10 percent of 1500 is 150; the 1e-9 tolerance absorbs floating-point error.
        assertEquals(150.0, coupon.copy(discountType = DiscountType.PERCENTAGE, discountValue = 10.0).calculateDiscount(1500.0), 1e-9)
    }
}
