// Stand-in for the Cashlesso UPI SDK's result receiver (no registry here serves it).
package com.cashlesso.sdk.upi.callbacks

import com.cashlesso.sdk.upi.model.PaymentResult

interface CashlessoResultReceiver {
    fun onPaymentSuccess(paymentResult: PaymentResult)
    fun onPaymentFailure(errMsg: String)
}
