/*
 * Keeps the game's payment settings in process-wide fields and opens the payment screen.
 * startPayment writes every argument into these fields before it starts
 * AnevaAndroidPluginActivity, so they always hold the latest call's values and overwrite those of
 * any earlier call. The fields stay readable and writable from anywhere in the process.
 */
package com.garrovik.androidplugin

import android.app.Activity
import android.content.Intent
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity

/**
 * What the game sets before the payment screen opens, and the one start it calls.
 */
object PluginInterface {
    var API_BASE_URL: String = ""
    var X_API_TOKEN: String = ""
    var USER_API_TOKEN: String = ""
    var IS_PRODUCTION: Boolean = false
    var AMOUNT_TO_BE_DEPOSITED: Double = 0.0
    var PLUGIN_CALLBACK: PluginCallback? = null

    /** Implemented by the game: receives the wallet values once the player leaves the status screen. */
    interface PluginCallback {
        fun onPaymentSuccess(wallet: String?, walletWin: String?)
    }

    /**
     * API_BASE_URL must end with a slash.
     */
    @JvmStatic
    fun startPayment(
        activity: Activity,
        apiBaseUrl: String,
        xApiToken: String,
        userApiToken: String,
        isProduction: Boolean,
        amount: Double,
        callback: PluginCallback?
    ) {
        API_BASE_URL = apiBaseUrl
        X_API_TOKEN = xApiToken
        USER_API_TOKEN = userApiToken
        IS_PRODUCTION = isProduction
        AMOUNT_TO_BE_DEPOSITED = amount
        PLUGIN_CALLBACK = callback
        // The Intent carries no extras, so the fields above are the only values this call hands to
        // the screen.
        activity.startActivity(Intent(activity, AnevaAndroidPluginActivity::class.java))
    }
}
