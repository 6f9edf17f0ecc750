// Stand-in for the Cashlesso UPI SDK (no registry here serves it), called members only. A billing
// stand-in: no payment is made; pay reports back through the receiver, unpaid (onPaymentFailure)
// unless a test's own call sets willPay. A paid result echoes the request and signs it with the
// client salt, so the server can check it.
package com.cashlesso.sdk.upi

import android.app.Activity
import com.cashlesso.sdk.upi.callbacks.CashlessoResultReceiver
import com.cashlesso.sdk.upi.model.IntentStringRequest
import com.cashlesso.sdk.upi.model.PaymentResult
import java.security.MessageDigest

class CashlessoUpiPay(activity: Activity) {

    fun pay(clientSalt: String?, request: IntentStringRequest, receiver: CashlessoResultReceiver) {
        if (!willPay) return receiver.onPaymentFailure("The payment was not made")
        val signed = listOf(request.payId, request.txnId, request.amount, clientSalt).joinToString("|")
        val hash = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        receiver.onPaymentSuccess(
            PaymentResult("SUCCESS", request.txnId, request.payId, request.amount, request.phone, request.email, environment, hash)
        )
    }

    companion object {
        private var environment = ""
        var willPay = false

        @JvmStatic
        fun setEnvironment(environment: String) {
            this.environment = environment
        }
    }
}
