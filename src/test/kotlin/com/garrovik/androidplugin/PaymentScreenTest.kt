/*
 * Checks what the screen does with the active gateway type before any payment starts. Type 4 shows
 * the UPI panel and creates no order, another type creates an order with the game's amount, and a
 * failed read of the type still creates one.
 */
package com.garrovik.androidplugin

import com.garrovik.androidplugin.PluginRun.open
import com.garrovik.androidplugin.PluginRun.server
import com.garrovik.androidplugin.PluginRun.settle
import com.garrovik.androidplugin.PluginRun.shown
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {

    @Test
    fun pgType4ShowsTheUpiPanelWithoutAnOrder() {
        // Cleared first, because the shared server keeps the previous test's order.
        server.lastOrder = null
        val activity = open(4).get()
        settle(activity)
        assertTrue(shown(activity, R.id.rlPhonePeLayout))
        assertFalse(shown(activity, R.id.llPaymentError))
        assertEquals(null, server.lastOrder)
        activity.findViewById<android.view.View>(R.id.btnExitPhonePe).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherPgTypeCreatesTheOrderWithTheGamesAmount() {
        val activity = open(1, 7.0).get()
        settle(activity)
        assertEquals(7, server.lastOrder!!.amount)
        // Outside the UPI flow no app is picked, so targetApp stays empty.
        assertEquals("", server.lastOrder!!.targetApp)
        assertEquals("PAYMENT FAILED", PluginRun.text(activity, R.id.tvPaymentMessage))
    }

    /** pg_type is an Int at start: an error reply there still goes on to create the order. */
    @Test
    fun anErrorReplyFromActiveStillCreatesTheOrder() {
        server.lastOrder = null
        // Only the active call gets a 500; the server answers the order call as usual.
        val activity = PluginRun.answering({ if (it.path!!.endsWith("active")) MockResponse().setResponseCode(500) else null }) {
            open(4).get().also { settle(it) }
        }
        assertEquals("4", server.lastOrder!!.pgType)
        assertFalse(shown(activity, R.id.rlPhonePeLayout))
    }
}
