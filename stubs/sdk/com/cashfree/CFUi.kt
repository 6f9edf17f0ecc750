// Stand-in for the Cashfree payment SDK's drop-in checkout types (no registry here serves them),
// called members only.
package com.cashfree.pg.ui.api

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme

/** The stand-in has no checkout screen, so the theme is not kept. */
class CFDropCheckoutPayment private constructor(val session: CFSession) {
    class CFDropCheckoutPaymentBuilder {
        private var session: CFSession? = null

        fun setSession(session: CFSession) = apply { this.session = session }
        fun setCFNativeCheckoutUITheme(theme: CFTheme) = this
        fun build() = CFDropCheckoutPayment(session!!)
    }
}

/** The stand-in has no checkout screen, so the modes it would offer are not kept. */
class CFPaymentComponent private constructor() {
    enum class CFPaymentModes { CARD, UPI }

    class CFPaymentComponentBuilder {
        fun add(mode: CFPaymentModes) = this
        fun build() = CFPaymentComponent()
    }
}
