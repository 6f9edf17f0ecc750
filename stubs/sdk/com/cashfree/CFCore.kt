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

class CFTheme private constructor(val colours: Map<String, String>) {
    class CFThemeBuilder {
        private val colours = HashMap<String, String>()

        fun setNavigationBarBackgroundColor(colour: String) = apply { colours["navigationBarBackground"] = colour }
        fun setNavigationBarTextColor(colour: String) = apply { colours["navigationBarText"] = colour }
        fun setButtonBackgroundColor(colour: String) = apply { colours["buttonBackground"] = colour }
        fun setButtonTextColor(colour: String) = apply { colours["buttonText"] = colour }
        fun setPrimaryTextColor(colour: String) = apply { colours["primaryText"] = colour }
        fun setSecondaryTextColor(colour: String) = apply { colours["secondaryText"] = colour }
        fun build() = CFTheme(colours)
    }
}
