// Stand-in for SabPaisa's payment page: reads the checkout URL the WebView loaded, decrypts the
// request with the client's key and IV, and gives the return URL with the encrypted reply in
// query=. No payment is made: the reply is unpaid unless a test's own call sets willPay.
package com.garrovik.androidplugin.stubs

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl.Companion.toHttpUrl

class SabPaisaPageStandIn(private val authKey: String, private val authIV: String) {
    var willPay = false

    fun returnUrl(loadedUrl: String): String {
        val encData = loadedUrl.toHttpUrl().queryParameter("encData")!!
        val request = String(aes(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encData)))
            .split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val reply = "clientCode=${request["clientCode"]}&clientTxnId=${request["clientTxnId"]}&amount=${request["amount"]}" +
            "&status=${if (willPay) "SUCCESS" else "FAILED"}&bankMessage="
        val query = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(reply.toByteArray()))
        return request["callbackUrl"] + "?query=" + query.replace("+", "%2B")
    }

    private fun aes(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(authKey.toByteArray(), "AES"), IvParameterSpec(authIV.toByteArray()))
    }
}
