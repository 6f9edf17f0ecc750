/*
 * Checks how the status screen shows each transaction status, and how errors and broken
 * connections appear. Each case swaps one reply in through answering and opens a Cashfree payment,
 * so the rest of the flow gets the server's normal replies.
 */
package com.garrovik.androidplugin

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.widget.TextView
import com.garrovik.androidplugin.PluginRun.answering
import com.garrovik.androidplugin.PluginRun.iconOf
import com.garrovik.androidplugin.PluginRun.open
import com.garrovik.androidplugin.PluginRun.settle
import com.garrovik.androidplugin.PluginRun.text
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusAndErrorsTest {
    @Test
    fun eachOtherStatusShowsItsTextColourAndIcon() {
        val red = Color.parseColor("#d52437")
        val generic = "Something went wrong while making payment!"
        // Each row pairs a status as raw JSON with its expected title, colour, icon and
        // description; REFUNDED and a null status both get the generic failure.
        for ((status, shown) in listOf(
            "\"FAILED\"" to listOf("PAYMENT FAILED", red, R.drawable.ic_payment_failure, "Your payment has been failed. Try to pay again using same or other method."),
            "\"PENDING\"" to listOf("PAYMENT PENDING", Color.parseColor("#ff7f16"), R.drawable.ic_payment_pending, "Your payment has been precessed. It will be updated shortly."),
            "\"REFUNDED\"" to listOf("PAYMENT FAILED", red, R.drawable.ic_payment_failure, generic),
            "null" to listOf("PAYMENT FAILED", red, R.drawable.ic_payment_failure, generic)
        )) {
            val reply = MockResponse().setBody("{\"response\":{\"transactionStatus\":$status,\"transactionAmount\":5,\"wallet\":1,\"walletWin\":2}}")
            // Only the status call is replaced; the server still creates the order.
            val activity = answering({ if (it.path!!.endsWith("status")) reply else null }) { open(1).get().also { settle(it) } }
            val title = activity.findViewById<TextView>(R.id.tvPaymentMessage)
            // All four values are compared in one list, so a failure shows the whole row.
            assertEquals(shown, listOf(title.text.toString(), title.currentTextColor, iconOf(activity), text(activity, R.id.tvPaymentDescription)))
        }
    }

    @Test
    fun errorReplyShowsItsMessageAndOnlyExitLeavesWithoutTheCallback() {
        var called = false
        val game = object : PluginInterface.PluginCallback {
            override fun onPaymentSuccess(wallet: String?, walletWin: String?) {
                called = true
            }
        }
        // An amount of 0.0 gets an error reply, whose message becomes the description.
        val controller = open(1, 0.0, game)
        val activity = controller.get()
        settle(activity)
        assertEquals("The amount must be at least 1 rupee.", text(activity, R.id.tvPaymentDescription))

        // Back doesn't close the screen after an error.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<TextView>(R.id.btnExit).performClick()
        assertTrue(activity.isFinishing)
        // Leaving through Exit after an error doesn't call onPaymentSuccess.
        assertFalse(called)
        // Destroying the activity leaves PLUGIN_CALLBACK null.
        controller.destroy()
        assertNull(PluginInterface.PLUGIN_CALLBACK)
    }

    @Test
    fun aFailedCallShowsTheGenericTextOnlineAndNoInternetOffline() {
        // DISCONNECT_AT_START closes each connection before a reply, so every call fails.
        val disconnect = { _: RecordedRequest -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        val online = answering(disconnect) { open(1).get().also { settle(it) } }
        assertEquals("We aren't able to process your payment. Please try again later.", text(online, R.id.tvPaymentDescription))
        assertEquals(R.drawable.ic_payment_failure, iconOf(online))
        // The order reply breaks off inside its first chunk, which fails the call with no message.
        val cutOff = MockResponse().setBody("5\r\n{\"re").setHeader("Transfer-Encoding", "chunked")
            .removeHeader("Content-Length").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END)
        // The chunk header promises 5 bytes, but only 4 follow before the socket closes; only the
        // create call gets this reply.
        val orderCutOff = answering({ if (it.path!!.endsWith("create")) cutOff else null }) { open(1).get().also { settle(it) } }
        assertEquals("We aren't able to process your payment. Please try again later.", text(orderCutOff, R.id.tvPaymentDescription))

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With the default network inactive, the same failure shows the no-internet text and icon.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        val offline = answering(disconnect) { open(1).get().also { settle(it) } }
        assertEquals("No Internet connection found. check your connection or try again later. ", text(offline, R.id.tvPaymentDescription))
        assertEquals(R.drawable.ic_no_internet, iconOf(offline))
    }
}
