/*
 * Runs each gateway end to end against the test server: pg_type 1 is Cashfree, 2 Cashlesso, 3
 * SabPaisa in a WebView and 4 PhonePe through a UPI app. Each test opens the payment screen
 * through PluginRun, settles it and drives the gateway's side by hand. It then checks the order
 * the server recorded in lastOrder and what the status screen shows. The willPay flags on
 * CFPaymentGatewayService and CashlessoUpiPay choose paid or unpaid. They live in shared objects,
 * so each test turns them back off in finally before later tests run.
 */
package com.garrovik.androidplugin

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashlesso.sdk.upi.CashlessoUpiPay
import com.garrovik.androidplugin.PluginRun.iconOf
import com.garrovik.androidplugin.PluginRun.open
import com.garrovik.androidplugin.PluginRun.server
import com.garrovik.androidplugin.PluginRun.settle
import com.garrovik.androidplugin.PluginRun.shown
import com.garrovik.androidplugin.PluginRun.text
import com.garrovik.androidplugin.stubs.SabPaisaPageStandIn
import com.google.gson.JsonParser
import okhttp3.mockwebserver.RecordedRequest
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
class GatewaysTest {

    /** Cashfree paid, through the status screen's SUCCESS to Exit, which hands the wallet to the game. */
    @Test
    fun cashfreePaidShowsSuccessAndExitHandsTheWalletToTheGame() {
        val wallets = ArrayList<String?>()
        val game = object : PluginInterface.PluginCallback {
            override fun onPaymentSuccess(wallet: String?, walletWin: String?) {
                wallets += listOf(wallet, walletWin)
            }
        }
        CFPaymentGatewayService.getInstance().willPay = true
        val activity = try {
            open(1, 5.0, game).get().also { settle(it) }
        } finally {
            CFPaymentGatewayService.getInstance().willPay = false
        }
        // pgClientResponse is what the plug-in reported on the status call: here the order id that
        // CFPaymentGatewayService passes to onPaymentVerify, under a response key.
        assertEquals("{\"response\":\"${server.lastOrder!!.id}\"}", server.lastOrder!!.pgClientResponse)
        assertEquals("PAYMENT SUCCESS", text(activity, R.id.tvPaymentMessage))
        assertEquals(Color.parseColor("#3bb54a"), activity.findViewById<TextView>(R.id.tvPaymentMessage).currentTextColor)
        // The amount 5.0 appears as ₹5, with no decimals.
        assertTrue(text(activity, R.id.tvPaymentDescription).endsWith("deposit of ₹5"))
        assertEquals(R.drawable.ic_payment_success_, iconOf(activity))
        activity.findViewById<TextView>(R.id.btnExit).performClick()
        // The callback got the status reply's two wallet values as strings, wallet first.
        assertEquals(listOf(server.wallet.toString(), "0"), wallets)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cashfreeSessionWithoutIdShowsTheFailureScreen() {
        // Blanks payment_session_id in the server's own order reply; CFSessionBuilder.build throws
        // CFException for an empty id.
        val emptySession = { request: RecordedRequest ->
            val reply = server.dispatch(request)
            reply.setBody(reply.getBody()!!.readUtf8().replace(Regex("\"payment_session_id\":\"[^\"]*\""), "\"payment_session_id\":\"\""))
        }
        val activity = PluginRun.answering(emptySession) { open(1).get().also { settle(it) } }
        assertEquals("We aren't able to process your payment. Please try again later.", text(activity, R.id.tvPaymentDescription))
        // The order was created, but no client response was reported for it.
        assertNull(server.lastOrder!!.pgClientResponse)
    }

    @Test
    fun cashlessoSendsTheOrderAndReportsItsResult() {
        CashlessoUpiPay.willPay = true
        val paid = try {
            open(2, 5.0).get().also { settle(it) }
        } finally {
            CashlessoUpiPay.willPay = false
        }
        assertEquals("PAYMENT SUCCESS", text(paid, R.id.tvPaymentMessage))
        // The reported response carries the amount as "500", a hundred times the 5 given to open.
        assertTrue(server.lastOrder!!.pgClientResponse!!.contains("\"amount\":\"500\""))

        val unpaid = open(2).get()
        settle(unpaid)
        assertEquals("PAYMENT FAILED", text(unpaid, R.id.tvPaymentMessage))
        // When unpaid, the failure message is reported as JSON under an error key.
        assertEquals("{\"error\":\"The payment was not made\"}", server.lastOrder!!.pgClientResponse)
    }

    /** Also the key/value split of the reply: every pair, the empty value too, reaches the server. */
    @Test
    fun sabPaisaReturnIsDecryptedReportedAndShown() {
        val activity = open(3).get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Waits for the WebView's first load instead of the progress bar, since the gateway page
        // is what comes next.
        settle(activity) { shadowOf(webView).lastLoadedUrl != null }
        val loaded = shadowOf(webView).lastLoadedUrl
        // Only the start is compared, because encData changes with every order id.
        assertTrue(loaded.startsWith("https://uatsp.sabpaisa.in/SabPaisa/sabPaisaInit?encData="))
        assertTrue(shown(activity, R.id.webView))

        // SabPaisaPageStandIn encrypts its reply with the key and IV the server gave out, so the
        // plug-in can decrypt it.
        val page = SabPaisaPageStandIn(server.authKey, server.authIV).apply { willPay = true }
        // Calls the WebViewClient's onPageStarted by hand with the return URL, as a redirect from
        // the page would.
        shadowOf(webView).webViewClient.onPageStarted(webView, page.returnUrl(loaded), null)
        settle(activity)
        val order = server.lastOrder!!
        // Compared as parsed JSON, so the order of the keys doesn't matter.
        assertEquals(
            JsonParser.parseString("{\"clientCode\":\"GAME01\",\"clientTxnId\":\"${order.id}\",\"amount\":\"5\",\"status\":\"SUCCESS\",\"bankMessage\":\"\"}"),
            JsonParser.parseString(order.pgClientResponse)
        )
        assertEquals("PAYMENT SUCCESS", text(activity, R.id.tvPaymentMessage))
        assertFalse(shown(activity, R.id.webView))
        // The decrypted text is also written into the WebView as HTML, with & escaped as &amp;.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("amount=5&amp;status=SUCCESS"))

        // A return without query= (a cancel) is reported too, and the server's FAILED shows.
        val cancelled = open(3).get()
        val cancelledView = cancelled.findViewById<WebView>(R.id.webView)
        settle(cancelled) { shadowOf(cancelledView).lastLoadedUrl != null }
        shadowOf(cancelledView).webViewClient.onPageStarted(cancelledView, "http://localhost:8080/response.html", null)
        settle(cancelled)
        assertEquals("PAYMENT FAILED", text(cancelled, R.id.tvPaymentMessage))
    }

    @Test
    fun phonePeOpensThePickedUpiAppAndReportsItsReturn() {
        val app = ResolveInfo().apply {
            nonLocalizedLabel = "Bank Pay"
            activityInfo = ActivityInfo().apply {
                packageName = "com.bank.pay"
                name = "com.bank.pay.Pay"
                applicationInfo = ApplicationInfo().apply { packageName = "com.bank.pay" }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay")), app)
        val activity = open(4).get()
        settle(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list has no window to lay it out, so it is measured and laid out by hand to create
        // its rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals("Bank Pay", row.findViewById<TextView>(R.id.tvUpiName).text.toString())
        assertTrue(row.findViewById<ImageView>(R.id.ivUpiIcon).drawable != null)
        assertTrue(shown(activity, R.id.ivBack))

        row.performClick()
        settle(activity)
        // The order records the tapped app's package as targetApp.
        assertEquals("com.bank.pay", server.lastOrder!!.targetApp)
        val opened = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("upi", opened.data!!.scheme)
        // The upi intent is limited to the tapped app's package.
        assertEquals("com.bank.pay", opened.`package`)

        // Hands the activity a RESULT_OK for that intent, as if the UPI app had returned.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null)
        settle(activity)
        assertEquals("{\"response\":\"Success\"}", server.lastOrder!!.pgClientResponse)
        assertEquals("PAYMENT PENDING", text(activity, R.id.tvPaymentMessage))
        activity.findViewById<android.view.View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoUpiAppTheNoAppsPanelShowsAndTheSimulatorOpensItsLink() {
        // Robolectric resets the package manager between tests, so no upi app is registered here.
        val activity = open(4).get()
        settle(activity)
        assertTrue(shown(activity, R.id.llNoUpiAppsFound))
        assertTrue(shown(activity, R.id.btnExitPhonePe))
        assertFalse(shown(activity, R.id.ivBack))

        activity.findViewById<android.view.View>(R.id.cvPhonePeSimulator).performClick()
        settle(activity)
        assertEquals("com.phonepe.simulator", server.lastOrder!!.targetApp)
        val opened = shadowOf(activity).nextStartedActivityForResult.intent
        // The simulator link has no package, so whichever app handles ppesim may open it.
        assertEquals("ppesim", opened.data!!.scheme)
        assertNull(opened.`package`)

        // Without the simulator app nothing opens the link, and the failure screen offers Exit.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val noSimulator = open(4).get()
        settle(noSimulator)
        noSimulator.findViewById<android.view.View>(R.id.cvPhonePeSimulator).performClick()
        settle(noSimulator)
        assertTrue(shown(noSimulator, R.id.llPaymentError))
    }
}
