// Stand-in for the Cashfree payment SDK's drop-in checkout types (no registry here serves them),
// called members only.
package com.cashfree.pg.ui.api

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme

class CFDropCheckoutPayment private constructor(val session: CFSession, val theme: CFTheme?) {
    class CFDropCheckoutPaymentBuilder {
        private var session: CFSession? = null
        private var theme: CFTheme? = null

        fun setSession(session: CFSession) = apply { this.session = session }
        fun setCFNativeCheckoutUITheme(theme: CFTheme) = apply { this.theme = theme }
        fun build() = CFDropCheckoutPayment(session!!, theme)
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
