/*
 * Static helpers for the plugin: a local log file path, endpoint URLs built from
 * PluginInterface.API_BASE_URL, a stage flag, and simple dialog and toast display. The URL
 * builders append relative paths directly, so the base URL must end with a slash. The dialog and
 * toast helpers need a context that can show UI.
 */
package com.garrovik.androidplugin.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast
import com.garrovik.androidplugin.PluginInterface
import java.io.File

class AppUtils {

    companion object {
        private fun getExternalFilesDirPath(context: Context): String {
            val filePath = context.getExternalFilesDir(null)
            // If external storage is unavailable, the path is empty, so the log path becomes just
            // the separator plus the file name.
            return filePath?.absolutePath ?: ""
        }


        fun getLocalLogFilePath(context: Context): String {
            return getExternalFilesDirPath(context) + File.separator + "Aneva_Plugin_Local_Log.txt"
        }

        val cFTokenApiURL: String get() {
            return PluginInterface.API_BASE_URL + "payment_gateway/order/create"
        }

        val paymentUpdateApiURL: String get() {
            return PluginInterface.API_BASE_URL + "payment_gateway/order/status"
        }

        fun getPgTypeURL(): String {
            return PluginInterface.API_BASE_URL + "payment_gateway/active"
        }

        fun getStageParam(): String {
            // Derived from PluginInterface.IS_PRODUCTION on each call.
            return if (PluginInterface.IS_PRODUCTION) {
                "PROD"

            } else {
                "TEST"
            }
        }

        fun showAlertDialog(
            context: Context?,
            title: String?,
            message: String?,
            positiveText: String?,
            negativeText: String?,
            positiveButtonCallback: DialogInterface.OnClickListener?,
            negativeButtonCallback: DialogInterface.OnClickListener?
        ) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            // The dialog cannot be closed with back or an outside tap. If both button texts are
            // null or empty, it shows no buttons at all.
            builder.setCancelable(false)

            // TextUtils.isEmpty treats both null and "" as empty, so either one omits the button.
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(
                    positiveText
                ) { di, i ->
                    positiveButtonCallback?.onClick(di, i)
                    // The caller's callback runs first, if there is one, and the dialog is then
                    // dismissed either way.
                    di.dismiss()
                }
            }

            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(
                    negativeText
                ) { di, i ->
                    negativeButtonCallback?.onClick(di, i)
                    di.dismiss()
                }
            }
            builder.show()
        }

        fun showToast(context: Context, message: String) {
            // Uses the short display duration.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
