// Stand-in for the Cashlesso UPI SDK's request and result (no registry here serves them): the
// request keeps the values the plug-in passes; the places it passes null are kept unnamed.
package com.cashlesso.sdk.upi.model

class IntentStringRequest(
    val amount: String, val currencyCode: String, val email: String, unused4: String?, unused5: String?,
    val phone: String, unused7: String?, unused8: String?, unused9: String?, unused10: String?,
    unused11: String?, unused12: String?, val txnId: String, val payId: String?, unused15: String?,
    val code: Int, unused17: String?
)

class PaymentResult(
    val status: String, val txnId: String, val payId: String?, val amount: String,
    val phone: String, val email: String, val environment: String, val hash: String
)
