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

class CFPaymentComponent private constructor(val modes: List<CFPaymentModes>) {
    enum class CFPaymentModes { CARD, UPI }

    class CFPaymentComponentBuilder {
        private val modes = ArrayList<CFPaymentModes>()

        fun add(mode: CFPaymentModes) = apply { modes.add(mode) }
        fun build() = CFPaymentComponent(modes)
    }
}
