// Stand-in for the Cashfree payment SDK (no registry here serves it), called members only. A
// billing stand-in: no payment is made; doPayment reports back through the checkout callback,
// unpaid (onPaymentFailure) unless a test's own call sets willPay.
package com.cashfree.pg.api

import android.app.Activity
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment

class CFPaymentGatewayService private constructor() {
    private var checkoutCallback: CFCheckoutResponseCallback? = null
    var willPay = false

    fun setCheckoutCallback(callback: CFCheckoutResponseCallback) {
        checkoutCallback = callback
    }

    fun doPayment(activity: Activity, payment: CFDropCheckoutPayment) {
        val orderId = payment.session.orderId
        if (willPay) checkoutCallback?.onPaymentVerify(orderId)
        else checkoutCallback?.onPaymentFailure(CFErrorResponse("FAILED", "The payment was not made"), orderId)
    }

    companion object {
        private val instance = CFPaymentGatewayService()

        @JvmStatic
        fun getInstance() = instance
    }
}
