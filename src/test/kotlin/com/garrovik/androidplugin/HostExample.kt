/*
 * Reads pg_type and amount from system properties, opens the payment screen with a callback that
 * prints the wallet values, and prints the first screen it reaches. The wait ends on whichever
 * comes first: the error panel, the UPI panel or a URL loaded in the WebView. The when then checks
 * them in that order.
 */
package com.garrovik.androidplugin

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrovik.androidplugin.PluginRun.shown
import com.garrovik.androidplugin.PluginRun.text
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the game under Robolectric against the server stand-in and prints what the
 * plug-in's screen shows. `mvn -B test -Dtest=HostExample -Dpg_type=1` (1 to 4; -Damount=0 for a bad amount).
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val game = object : PluginInterface.PluginCallback {
            override fun onPaymentSuccess(wallet: String?, walletWin: String?) {
                println("Game's callback: wallet=$wallet walletWin=$walletWin")
            }
        }
        // pg_type defaults to 1 and amount to 100; a property that is not a number throws
        // NumberFormatException.
        val pgType = System.getProperty("pg_type", "1").toInt()
        val activity = PluginRun.open(pgType, System.getProperty("amount", "100").toDouble(), game).get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        PluginRun.settle(activity) {
            shown(activity, R.id.llPaymentError) || shown(activity, R.id.rlPhonePeLayout) || shadowOf(webView).lastLoadedUrl != null
        }
        when {
            shown(activity, R.id.llPaymentError) -> {
                println("Status: ${text(activity, R.id.tvPaymentMessage)}\n${text(activity, R.id.tvPaymentDescription)}")
                activity.findViewById<TextView>(R.id.btnExit).performClick()
                println("Exit pressed; the plug-in closed: ${activity.isFinishing}")
            }
            shown(activity, R.id.webView) -> println("Waiting on the SabPaisa page: ${shadowOf(webView).lastLoadedUrl}")
            else -> {
                // A count of 0 covers both an empty list and a list with no adapter yet.
                val apps = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0
                println("Waiting on a UPI app: $apps app(s) listed" + (if (apps == 0) ", the no-UPI-apps panel shows" else ""))
                println("PhonePe simulator card shown: ${shown(activity, R.id.cvPhonePeSimulator)}")
            }
        }
    }
}
