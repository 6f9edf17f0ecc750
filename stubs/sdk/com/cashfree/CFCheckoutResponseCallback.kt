// Stand-in for the Cashfree payment SDK's checkout callback (no registry here serves it).
package com.cashfree.pg.core.api.callback

import com.cashfree.pg.core.api.utils.CFErrorResponse

interface CFCheckoutResponseCallback {
    fun onPaymentVerify(paymentResponse: String?)
    fun onPaymentFailure(cfErrorResponse: CFErrorResponse?, orderId: String?)
}
