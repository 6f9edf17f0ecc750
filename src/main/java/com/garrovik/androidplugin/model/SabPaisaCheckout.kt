/*
 * The request fields sit in a LinkedHashMap, so generateUrl writes them in the order they are
 * declared. generateUrl uses the constructor's authKey and authIV, while decrypt takes its key and
 * IV as arguments. Both go through the private cipher helper with the same AES/CBC/PKCS5Padding
 * setup.
 */
package com.garrovik.androidplugin.model

import android.app.Activity
import android.net.Uri
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Builds SabPaisa's checkout URL: the request fields, joined as key=value pairs, are AES-encrypted
 * with the client's auth key and IV. decrypt reads the encrypted reply that comes back on the
 * return URL.
 */
class SabPaisaCheckout(
    activity: Activity?,
    private val spURL: String,
    userName: String?,
    password: String?,
    clientTxnId: String,
    private val clientCode: String?,
    val authKey: String?,
    val authIV: String?,
    amount: String,
    callbackUrl: String,
    failureUrl: String,
    firstName: String,
    lastName: String,
    mobileNumber: String,
    email: String,
    address: String,
    flag: Boolean,
    channelId: Int,
    extra: String?
) {
    private val request = linkedMapOf(
        "clientCode" to clientCode, "transUserName" to userName, "transUserPassword" to password,
        "clientTxnId" to clientTxnId, "amount" to amount, "callbackUrl" to callbackUrl,
        "failureUrl" to failureUrl, "payerFirstName" to firstName, "payerLastName" to lastName,
        "payerMobile" to mobileNumber, "payerEmail" to email, "payerAddress" to address,
        "flag" to flag.toString(), "channelId" to channelId.toString(), "extra" to extra
    )

    fun generateUrl(): String {
        // Null values are dropped together with their keys, and the other values are inserted as
        // they are. With clientCode GAME01 and userName null, the text starts
        // clientCode=GAME01&transUserPassword= followed by the password.
        val plain = request.filterValues { it != null }.entries.joinToString("&") { "${it.key}=${it.value}" }
        // NO_WRAP keeps the Base64 on one line, and appendQueryParameter below percent-encodes it.
        val encData = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, authKey, authIV).doFinal(plain.toByteArray()), Base64.NO_WRAP)
        return Uri.parse(spURL).buildUpon()
            .appendQueryParameter("encData", encData)
            .appendQueryParameter("clientCode", clientCode)
            .build().toString()
    }

    fun decrypt(encrypted: String, authKey: String?, authIV: String?): String {
        return String(cipher(Cipher.DECRYPT_MODE, authKey, authIV).doFinal(Base64.decode(encrypted, Base64.DEFAULT)))
    }

    private fun cipher(mode: Int, authKey: String?, authIV: String?): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key and IV are the strings' bytes in the default charset. AES takes a key of 16, 24
        // or 32 bytes and CBC an IV of 16, otherwise init throws. A null key or IV throws at !!.
        cipher.init(mode, SecretKeySpec(authKey!!.toByteArray(), "AES"), IvParameterSpec(authIV!!.toByteArray()))
        return cipher
    }
}
