// Stand-in for the Cashfree payment SDK's core types (no registry here serves them), called
// members only.
package com.cashfree.pg.core.api

import com.cashfree.pg.core.api.exception.CFException

class CFSession private constructor(val environment: Environment, val paymentSessionID: String, val orderId: String) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var environment = Environment.SANDBOX
        private var paymentSessionID: String? = null
        private var orderId: String? = null

        fun setEnvironment(environment: Environment) = apply { this.environment = environment }
        fun setPaymentSessionID(paymentSessionID: String?) = apply { this.paymentSessionID = paymentSessionID }
        fun setOrderId(orderId: String) = apply { this.orderId = orderId }

        /** A session needs both its id and the order id. */
        fun build(): CFSession {
            if (paymentSessionID.isNullOrEmpty()) throw CFException("payment_session_id is missing")
            if (orderId.isNullOrEmpty()) throw CFException("order_id is missing")
            return CFSession(environment, paymentSessionID!!, orderId!!)
        }
    }
}

/** The stand-in has no checkout screen, so the colours are not kept. */
class CFTheme private constructor() {
    class CFThemeBuilder {
        fun setNavigationBarBackgroundColor(colour: String) = this
        fun setNavigationBarTextColor(colour: String) = this
        fun setButtonBackgroundColor(colour: String) = this
        fun setButtonTextColor(colour: String) = this
        fun setPrimaryTextColor(colour: String) = this
        fun setSecondaryTextColor(colour: String) = this
        fun build() = CFTheme()
    }
}
