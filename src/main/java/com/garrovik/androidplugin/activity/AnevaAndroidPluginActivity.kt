/*
 * Runs a single deposit payment inside a host app. It asks the backend which gateway to use,
 * creates an order, and hands that order to a gateway SDK, a WebView page or an installed UPI app.
 * It then sends the gateway's raw result back to the backend, which returns the final status to
 * show. Control runs getPGTypesByAPI, then createOrder (at once, or after the user picks a UPI app
 * when pg_type is 4), then initPaymentByPgType, then a gateway callback, onPageStarted or
 * onActivityResult, and last paymentUpdateFromServer and updateUiByPaymentStatus. mOrderId is set
 * by the chosen init method and every result path reads it with !!, so it must be set before any
 * result arrives.
 */
package com.garrovik.androidplugin.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrovik.androidplugin.PluginInterface
import com.garrovik.androidplugin.R
import com.garrovik.androidplugin.model.BaseResponse
import com.garrovik.androidplugin.model.CFTokenResponse
import com.garrovik.androidplugin.model.PaymentUpdateResponse
import com.garrovik.androidplugin.model.PgTypeResponse
import com.garrovik.androidplugin.model.SabPaisaCheckout
import com.garrovik.androidplugin.retrofit.ApiClient
import com.garrovik.androidplugin.utils.AppUtils
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment
import com.cashfree.pg.ui.api.CFPaymentComponent
import com.cashlesso.sdk.upi.CashlessoUpiPay
import com.cashlesso.sdk.upi.callbacks.CashlessoResultReceiver
import com.cashlesso.sdk.upi.model.IntentStringRequest
import com.cashlesso.sdk.upi.model.PaymentResult
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener for its own buttons and CFCheckoutResponseCallback so that the
 * drop-checkout SDK can deliver pg_type "1" results to this activity.
 */
class AnevaAndroidPluginActivity : AppCompatActivity(), View.OnClickListener,
    CFCheckoutResponseCallback {
    private lateinit var mProgressBar: ProgressBar
    /**
     * Nullable rather than lateinit because onDestroy sets it back to null.
     */
    private var mWebView: WebView? = null
    private lateinit var ivPaymentStatus: ImageView
    private lateinit var btnExit: Button
    private lateinit var btnExitPhonePe: Button
    private lateinit var tvPaymentStatus: TextView
    private lateinit var tvPaymentDesc: TextView
    private lateinit var rlPaymentError: RelativeLayout
    private lateinit var llPhonePeLayout: LinearLayout
    private lateinit var llNoUpiAppsFound: RelativeLayout
    private lateinit var cvPhonePeSimulator: CardView
    private lateinit var ivBack: ImageView

    /**
     * Order id of the current attempt. createOrder clears it and each init method sets it from the
     * token response, and the result handlers read it to tag the server update.
     */
    private var mOrderId: String? = null
    private var mSubPaisaCheckOut: SabPaisaCheckout? = null
    /**
     * pg_type string of the current order. updateUiByPaymentStatus compares it with "3" to decide
     * whether the WebView must be hidden.
     */
    private var mActivePaymentType: String? = null
    /**
     * Set only after a successful payment update. The exit button reports wallet values to the
     * host only when this is non-null.
     */
    private var mPaymentUpdateResponse: PaymentUpdateResponse? = null
    /**
     * Package of the UPI app picked from the list, or the simulator package. initPhonePePgSDK uses
     * it to target the intent.
     */
    private var selectedPackageName: String? = null

    companion object {
        /**
         * Request code that links the UPI app launch in initPhonePePgSDK to its result in
         * onActivityResult.
         */
        private const val PAYMENT_REQUEST_CODE_PHONE_PE = 777
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aneva_android_plugin)
        // All setup runs from here, so the views, the checkout callback and the first API call are
        // ready before any user input.
        init()
    }

    private fun init() {
        initIds()
        // initIds must run first, because it fills mWebView and the lateinit views used here. Only
        // the loader is visible until the API answers.
        mWebView!!.visibility = View.GONE
        rlPaymentError.visibility = View.GONE
        llPhonePeLayout.visibility = View.GONE
        try {
            // The callback is registered before any order exists, so the SDK can deliver results
            // for doPayment later. If registration throws, the flow still goes on to the API call.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this)
        } catch (e: CFException) {
            // exception from initialization of Payment Gateway service.
            e.printStackTrace()
        }
        // Starts the network chain. Every later screen depends on what this call returns.
        getPGTypesByAPI()
    }

    private fun initIds() {
        mProgressBar = findViewById(R.id.progressBar)
        mWebView = findViewById(R.id.webView)
        ivPaymentStatus = findViewById(R.id.ivPayment)
        btnExit = findViewById(R.id.btnExit)
        btnExitPhonePe = findViewById(R.id.btnExitPhonePe)
        tvPaymentStatus = findViewById(R.id.tvPaymentMessage)
        tvPaymentDesc = findViewById(R.id.tvPaymentDescription)
        rlPaymentError = findViewById(R.id.llPaymentError)
        llPhonePeLayout = findViewById(R.id.rlPhonePeLayout)
        llNoUpiAppsFound = findViewById(R.id.llNoUpiAppsFound)
        cvPhonePeSimulator = findViewById(R.id.cvPhonePeSimulator)
        ivBack = findViewById(R.id.ivBack)
        // All four clickable views share the single onClick dispatcher, which switches on the view
        // id.
        ivBack.setOnClickListener(this)
        btnExit.setOnClickListener(this)
        btnExitPhonePe.setOnClickListener(this)
        cvPhonePeSimulator.setOnClickListener(this)
    }

    private fun getPGTypesByAPI() {
        // Blocks touches until a response arrives. Each branch below either hides the loader or
        // passes it on to createOrder, which shows it again.
        showLoaderProgressBar(true)
        ApiClient.apiInterface.getPGType()
            .enqueue(object : Callback<BaseResponse<PgTypeResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<PgTypeResponse>>,
                    response: Response<BaseResponse<PgTypeResponse>>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val pgTypeResponse = response.body()!!.response!!
                        // Here pg_type is compared as the number 4. The token response later
                        // carries pg_type as a string and is matched as "4".
                        if (pgTypeResponse.pg_type == 4) {
                            showLoaderProgressBar(false)
                            // The user must choose a UPI app first. The order is created only
                            // after that choice, with the app's package as target_app.
                            showUpiAppsListForPhonePeV2()
                            return
                        }
                    }
                    // If not phone pe allow future PG's to get token api
                    createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, "")
                }

                override fun onFailure(call: Call<BaseResponse<PgTypeResponse>>, t: Throwable) {
                    showLoaderProgressBar(false)
                    // isNetworkAvailable separates a dropped connection from a server problem, so
                    // the user sees either the no-internet icon and text or the generic failure
                    // text.
                    if (isNetworkAvailable()) updateFailureUI() else
                        updateFailureUI(
                            "No Internet connection found. check your connection or try again later. ",
                            false
                        )
                }
            })
    }

    /**
     * Can run more than once per screen, for example after a UPI app pick or a simulator tap, so
     * each call starts with no order id.
     */
    private fun createOrder(actualAmount: Double, targetApp: String) {
        // Clears the old order id so that no result handler can use the id of an earlier attempt
        // before the new token response arrives.
        mOrderId = null
        showLoaderProgressBar(true)
        val params: HashMap<String?, Any?> = HashMap()
        params["amount"] = actualAmount
        // Empty unless a UPI app or the simulator was chosen, in which case it holds that package
        // name.
        params["target_app"] = targetApp
        ApiClient.apiInterface.getCFToken(AppUtils.cFTokenApiURL, params)
            .enqueue(object : Callback<BaseResponse<CFTokenResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<CFTokenResponse>>,
                    response: Response<BaseResponse<CFTokenResponse>>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val cfTokenResponse = response.body()
                            ?.response!!
                        // Stored before dispatch so that updateUiByPaymentStatus can later tell
                        // whether the WebView flow was used.
                        mActivePaymentType = cfTokenResponse.pg_type
                        // The loader stays visible here. Each init method or its callback hides
                        // it.
                        initPaymentByPgType(cfTokenResponse)
                    } else {
                        showLoaderProgressBar(false)
                        // The error body is converted with ApiClient.converter. A missing body or
                        // message gives an empty string, and updateFailureUI then falls back to
                        // its default text.
                        val apiError = if (response.errorBody() != null)
                            ApiClient.converter!!.convert(response.errorBody()!!)
                        else null
                        updateFailureUI(apiError?.message.orEmpty(), true)
                    }
                }

                override fun onFailure(call: Call<BaseResponse<CFTokenResponse>>, t: Throwable) {
                    showLoaderProgressBar(false)
                    // When connected, the throwable's message is shown, or the default text if
                    // that message is null.
                    if (isNetworkAvailable()) updateFailureUI(t.message.orEmpty()) else updateFailureUI(
                        "No Internet connection found. check your connection or try again later. ",
                        false
                    )
                }
            })
    }

    private fun initPaymentByPgType(cfTokenResponse: CFTokenResponse) {
        // Dispatches on the string pg_type. Any value other than "1" to "4" matches no branch and
        // starts no payment.
        when (cfTokenResponse.pg_type) {
            "1" -> initCashFreePayment(cfTokenResponse)
            "2" -> initCashLessoPayment(cfTokenResponse)
            "3" -> initSabPaisaPayment(cfTokenResponse)
            "4" -> initPhonePePgSDK(cfTokenResponse)
        }
    }

    private fun initCashFreePayment(cfTokenResponse: CFTokenResponse) {
        // Must be set before doPayment, because onPaymentVerify and onPaymentFailure read it with
        // !!.
        mOrderId = cfTokenResponse.order_id
        val paymentSessionId = cfTokenResponse.cashfree!!.payment_session_id
        // PluginInterface.IS_PRODUCTION chooses between the production and sandbox SDK
        // environments. The same flag picks the WebView URL and hides the simulator card.
        val cfEnvironment =
            if (PluginInterface.IS_PRODUCTION) CFSession.Environment.PRODUCTION else CFSession.Environment.SANDBOX
        try {
            val cfSession = CFSession.CFSessionBuilder()
                .setEnvironment(cfEnvironment)
                .setPaymentSessionID(paymentSessionId)
                .setOrderId(mOrderId!!)
                .build()
            val paymentModes = CFPaymentComponent.CFPaymentComponentBuilder()
                .add(CFPaymentComponent.CFPaymentModes.CARD)
                .add(CFPaymentComponent.CFPaymentModes.UPI).build()
            val cfTheme = CFTheme.CFThemeBuilder()
                .setNavigationBarBackgroundColor("#6A3FD3")
                .setNavigationBarTextColor("#FFFFFF")
                .setButtonBackgroundColor("#6A3FD3")
                .setButtonTextColor("#FFFFFF")
                .setPrimaryTextColor("#000000")
                .setSecondaryTextColor("#000000")
                .build()

            val cfDropPayment = CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder()
                .setSession(cfSession)
                .setCFNativeCheckoutUITheme(cfTheme)
                .build()
            // Opens the SDK's checkout. The outcome comes back later through onPaymentVerify or
            // onPaymentFailure, which were registered in init.
            CFPaymentGatewayService.getInstance().doPayment(this, cfDropPayment)
        } catch (exception: CFException) {
            // A builder failure hides the loader and shows the generic failure screen. No server
            // update is sent, because no payment started.
            showLoaderProgressBar(false)
            updateFailureUI()
        }
    }

    /**
     * Called by the SDK after a payment. The raw string is wrapped as a JSON object under
     * "response" and sent to the backend, which decides the final status.
     */
    override fun onPaymentVerify(paymentResponse: String?) {
        val params: HashMap<String, String?> = HashMap()
        params["response"] = paymentResponse
        paymentUpdateFromServer(mOrderId!!, Gson().toJson(params))
    }

    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse?, orderId: String?) {
        // Sends the whole error object as JSON. The orderId given by the SDK is ignored in favour
        // of mOrderId.
        paymentUpdateFromServer(mOrderId!!, Gson().toJson(cfErrorResponse))
    }

    /**
     * Created lazily on the first pg_type "2" payment and reused after that. Both branches hide
     * the loader and send the result to the backend.
     */
    private val cashLessoResultReceiver: CashlessoResultReceiver by lazy {
        object : CashlessoResultReceiver {
            override fun onPaymentSuccess(paymentResult: PaymentResult) {
                showLoaderProgressBar(false)
                // Payment success (But not confirmed from CashLessO Server yet). Do verify the payment from back-end server
                val paymentResultString = Gson().toJson(paymentResult)
                // Sends the SDK's PaymentResult as JSON. The backend's answer, not this callback,
                // decides what the user sees.
                paymentUpdateFromServer(mOrderId!!, paymentResultString)
            }

            override fun onPaymentFailure(errMsg: String) {
                showLoaderProgressBar(false)
                val errParams = HashMap<String, String>()
                errParams["error"] = errMsg
                // The failure text is sent as {"error": message}, so the backend still records the
                // attempt.
                paymentUpdateFromServer(mOrderId!!, Gson().toJson(errParams))
            }
        }
    }

    private fun initCashLessoPayment(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        CashlessoUpiPay.setEnvironment("ENV_PROD")
        val txnId = mOrderId
        // The amount is multiplied by 100 and then turned into a string, so an amount of 2 becomes
        // 200, written in the format of the amount's number type.
        val amount = "${cfTokenResponse.amount!! * 100}"
        val payId = cfTokenResponse.cashlesso!!.pay_id
        val clientSalt = cfTokenResponse.cashlesso!!.client_salt
        val phoneNo = cfTokenResponse.user_phone!!
        val email = cfTokenResponse.user_email!!

        // Arguments are positional, and their order must match the IntentStringRequest
        // constructor. The order id is passed as the transaction id, which lets the backend match
        // the result.
        val intentStringRequest = IntentStringRequest(
            amount,
            "356",
            email,
            null,
            null,
            phoneNo, null, null, null, null, null, null, txnId!!, payId, null, 20440, null
        )

        val cashlessoUpiPay = CashlessoUpiPay(this)
        // The result comes back through cashLessoResultReceiver, and the loader stays up until it
        // does.
        cashlessoUpiPay.pay(
            clientSalt,
            intentStringRequest, cashLessoResultReceiver
        )
    }

    private fun initSabPaisaPayment(cfTokenResponse: CFTokenResponse) {
        // The WebView is shown only for pg_type "3". updateUiByPaymentStatus hides it again when
        // the result screen appears.
        mWebView!!.visibility = View.VISIBLE
        val webSettings = mWebView!!.settings
        // JavaScript is turned on so the gateway page can run in the WebView.
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        mWebView!!.isVerticalScrollBarEnabled = false
        mWebView!!.isHorizontalScrollBarEnabled = false
        mOrderId = cfTokenResponse.order_id
        val url =
            if (PluginInterface.IS_PRODUCTION) "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit" else "https://uatsp.sabpaisa.in/SabPaisa/sabPaisaInit"
        val userName = cfTokenResponse.subpaisa!!.username
        val password = cfTokenResponse.subpaisa!!.password
        val authIV = cfTokenResponse.subpaisa!!.auth_iv
        val authKey = cfTokenResponse.subpaisa!!.auth_key
        val clientCode = cfTokenResponse.subpaisa!!.client_code
        val phoneNo = cfTokenResponse.user_phone!!
        val email = cfTokenResponse.user_email!!
        val firstName = cfTokenResponse.user_name!!
        val sabPaisaAmount = cfTokenResponse.amount.toString()
        val clientTxnId: String = mOrderId!!

        // Both return URLs are set to the same local page. onPageStarted below waits for that page
        // and takes the encrypted result from its query string.
        mSubPaisaCheckOut = SabPaisaCheckout(
            null, url, userName, password, clientTxnId, clientCode, authKey, authIV, sabPaisaAmount,
            "http://localhost:8080/response.html", "http://localhost:8080/response.html",
            firstName, "", phoneNo, email, "", true, 1, null
        )
        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Any page start means the gateway page is loading, so the loader is hidden on the
                // first one.
                showLoaderProgressBar(false)
                if (url.contains("http://localhost:8080/response.html") || url.contains("http://localhost:8080/response.html")) {
                    // This keeps the text between the first "query=" and the next "&". For
                    // "...?query=ab%2Bc&x=1" it yields "ab%2Bc", which becomes "ab+c" below. Only
                    // %2B is restored; other percent escapes stay as they are. Without "query=" it
                    // is empty.
                    val query = url.split("query=", limit = 2)
                        .getOrElse(1) { "" }.split("&")[0]
                    println(query)

                    // Restores URL-encoded "+" characters before decrypting
                    val encResponse = query
                        .replace("%2B", "+")

                    // Decrypts with the same key and IV that went into the checkout request.
                    val sabPaisaResponse = mSubPaisaCheckOut!!.decrypt(
                        encResponse,
                        mSubPaisaCheckOut!!.authKey,
                        mSubPaisaCheckOut!!.authIV
                    )

                    println("Response : $sabPaisaResponse")
                    // The decrypted text is HTML-escaped, so characters such as < show as text and
                    // are not read as markup.
                    val html = "<html><body><h1>${TextUtils.htmlEncode(sabPaisaResponse.orEmpty())}</h1></body></html>"

                    // The decrypted text is split into pairs and sent as JSON. For example
                    // "status=SUCCESS&amt=10" becomes {"status":"SUCCESS","amt":"10"}, and key
                    // order follows the HashMap.
                    paymentUpdateFromServer(
                        mOrderId!!, Gson().toJson(
                            getSabPaisaResponseByKeyValueHashmap(
                                sabPaisaResponse!!
                            )
                        )
                    )
                    // Replaces the return page with a local page that shows the response. Its base
                    // URL does not contain the return URL, so this load does not run the block
                    // again.
                    mWebView!!.loadDataWithBaseURL(
                        "file:///android_asset/response.html",
                        html,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
        }
        // The client is set before loadUrl, so the first page start and the later return redirect
        // are both caught.
        mWebView!!.webViewClient = webViewClient
        val subPaisaUrl = mSubPaisaCheckOut!!.generateUrl()
        mWebView!!.loadUrl(subPaisaUrl)
    }

    /**
     * This turns "a=1&b=2" into {a=1, b=2}. A later duplicate key overwrites an earlier one. "k="
     * and a lone "k" give an empty value, and in "k=v=w" only "v" is kept.
     */
    private fun getSabPaisaResponseByKeyValueHashmap(sabPaisaResponse: String): HashMap<String, String> {
        // Splits on every "&", so a value that contains "&" is split into extra entries.
        val params = sabPaisaResponse.split("&")
        val hashMapResponse = HashMap<String, String>()
        for (param in params) {
            val item = param.split("=")
            hashMapResponse[item[0]] = item.getOrElse(1) { "" }
        }
        return hashMapResponse
    }

    private fun showUpiAppsListForPhonePeV2() {
        // Runs only when pg_type is 4. It shows the list of apps that can pay, plus a simulator
        // card outside production.
        val rvUpiOptions: RecyclerView = findViewById(R.id.recyclerView)
        llPhonePeLayout.visibility = View.VISIBLE
        cvPhonePeSimulator.visibility =
            if (PluginInterface.IS_PRODUCTION) View.GONE else View.VISIBLE
        val upiPaymentData: MutableList<UpiModel> =
            ArrayList()
        val uri = Uri.Builder().scheme("upi").authority("pay").build()
        val upiPayIntent = Intent()
        upiPayIntent.data = uri

        // lets filter only the applications which can handle the UPI intent requirement
        val pm = application.packageManager
        val appsList = pm.queryIntentActivities(upiPayIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in appsList) {
            val packageName = resolveInfo.activityInfo.packageName
            val appName = resolveInfo.loadLabel(pm).toString()
            val icon = resolveInfo.loadIcon(pm)
            upiPaymentData.add(UpiModel(packageName, appName, icon))
        }
        // With no matching app, a notice replaces the list and the back icon is hidden. No order
        // is created.
        if (upiPaymentData.size == 0) {
            llNoUpiAppsFound.visibility = View.VISIBLE
            ivBack.visibility = View.GONE
            rvUpiOptions.visibility = View.GONE
            return
        } else {
            rvUpiOptions.visibility = View.VISIBLE
            ivBack.visibility = View.VISIBLE
            llNoUpiAppsFound.visibility = View.GONE
        }
        val paymentUPIOptionsAdapter = PaymentUPIOptionsAdapter(upiPaymentData,
            object : PaymentUPIOptionsAdapter.UpiOptionClick {
                // Picking an app hides the list, remembers the package for initPhonePePgSDK and
                // creates an order with that package as target_app.
                override fun onClickUpiAppOptions(upiModel: UpiModel) {
                    llPhonePeLayout.visibility = View.GONE
                    selectedPackageName = upiModel.packageName
                    createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, upiModel.packageName)
                }
            }
        )
        rvUpiOptions.layoutManager = LinearLayoutManager(this)
        rvUpiOptions.adapter = paymentUPIOptionsAdapter
    }

    /**
     * Handles pg_type "4". It opens the server-provided payment URL in the chosen app and waits
     * for onActivityResult.
     */
    private fun initPhonePePgSDK(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        // The loader is hidden before the launch, so the screen is usable again when the user
        // comes back.
        showLoaderProgressBar(false)
        try {
            val upiIntent = Intent()
            upiIntent.action = Intent.ACTION_VIEW
            var phonePeUrlSource: String = cfTokenResponse.phonepe!!.url!!
            if (selectedPackageName != "com.phonepe.simulator") {
                // Real UPI apps expect the upi scheme instead of the simulator one
                phonePeUrlSource = phonePeUrlSource.replace("ppesim", "upi")

                // For other than simulator - need to set package name
                upiIntent.setPackage(selectedPackageName)
            }

            upiIntent.data = Uri.parse(phonePeUrlSource)
            // The result is matched on this request code in onActivityResult. If no app handles
            // the intent, the ActivityNotFoundException is caught below and shown as a toast over
            // the failure screen.
            startActivityForResult(upiIntent, PAYMENT_REQUEST_CODE_PHONE_PE)
        } catch (e: Exception) {
            // Any other launch error is handled the same way: a toast with the message, then the
            // generic failure screen.
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
            updateFailureUI()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are not read. Any return with this code sends
        // {"response":"Success"}, and the screen then shows the server's transactionStatus.
        super.onActivityResult(requestCode, resultCode, data)

        // handles only phone pe close result
        if (requestCode == PAYMENT_REQUEST_CODE_PHONE_PE) {
            llPhonePeLayout.visibility = View.GONE
            val params: HashMap<String, String> = HashMap()
            params["response"] = "Success"
            paymentUpdateFromServer(mOrderId!!, Gson().toJson(params))
        }
    }

    private fun onClickPhonePeSimulatorV2() {
        llPhonePeLayout.visibility = View.GONE
        selectedPackageName = "com.phonepe.simulator"
        createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, selectedPackageName!!)
    }

    /**
     * Shared by every gateway. It posts the order id and the gateway's raw response, then shows
     * either the server's status or a failure screen.
     */
    private fun paymentUpdateFromServer(orderId: String, pgClientResponse: String = "") {
        showLoaderProgressBar(true)
        val params: HashMap<String, String> = HashMap()
        params["order_id"] = orderId
        params["pg_client_response"] = pgClientResponse
        ApiClient.apiInterface.paymentUpdate(AppUtils.paymentUpdateApiURL, params)
            .enqueue(object : Callback<BaseResponse<PaymentUpdateResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<PaymentUpdateResponse>>,
                    response: Response<BaseResponse<PaymentUpdateResponse>>
                ) {
                    showLoaderProgressBar(false)
                    if (response.isSuccessful) {
                        // A successful HTTP status is taken to carry a body. The stored response
                        // later feeds both the status screen and the host callback.
                        mPaymentUpdateResponse = response.body()!!.response!!
                        updateUiByPaymentStatus()
                    } else {
                        val apiError =
                            if (response.errorBody() != null) ApiClient.converter!!.convert(
                                response.errorBody()!!
                            ) else null
                        updateFailureUI(apiError?.message.orEmpty(), true)
                    }
                }

                override fun onFailure(call: Call<BaseResponse<PaymentUpdateResponse>>, t: Throwable) {
                    showLoaderProgressBar(false)
                    if (isNetworkAvailable())
                        updateFailureUI()
                    else updateFailureUI(
                        "No Internet connection found. check your connection or try again later. ",
                        false
                    )
                }
            })
    }

    /**
     * Turns the server's transactionStatus into a title, description, icon and colour. A null or
     * unknown status shows the same text as "FAILED" but a different description.
     */
    private fun updateUiByPaymentStatus() {

        // Set status details
        var messageDesc = ""
        var messageStatus: String
        var statusIcon: Int
        // Red is the default. Only "SUCCESS" (green) and "PENDING" (orange) change it.
        var statusColor = "#d52437"
        if (mPaymentUpdateResponse!!.transactionStatus != null) {
            when (mPaymentUpdateResponse!!.transactionStatus) {
                "SUCCESS" -> {
                    messageDesc =
                        "Your payment is successful. Wallet amount is updated with deposit of ₹" + mPaymentUpdateResponse!!.transactionAmount
                    messageStatus = "PAYMENT SUCCESS"
                    statusIcon = R.drawable.ic_payment_success_
                    statusColor = "#3bb54a"
                }
                "FAILED" -> {
                    messageStatus = "PAYMENT FAILED"
                    messageDesc = "Your payment has been failed. Try to pay again using same or other method."
                    statusIcon = R.drawable.ic_payment_failure
                }
                "PENDING" -> {
                    messageStatus = "PAYMENT PENDING"
                    messageDesc = "Your payment has been precessed. It will be updated shortly."
                    statusIcon = R.drawable.ic_payment_pending
                    statusColor = "#ff7f16"
                }
                else -> {
                    messageStatus = "PAYMENT FAILED"
                    messageDesc = "Something went wrong while making payment!"
                    statusIcon = R.drawable.ic_payment_failure
                }
            }
        } else {
            messageStatus = "PAYMENT FAILED"
            messageDesc = "Something went wrong while making payment!"
            statusIcon = R.drawable.ic_payment_failure
        }

        // Set UI
        tvPaymentStatus.setTextColor(Color.parseColor(statusColor))
        tvPaymentDesc.setTextColor(Color.parseColor("#FF4E4E4E"))
        tvPaymentStatus.text = messageStatus
        tvPaymentDesc.text = messageDesc
        ivPaymentStatus.setImageResource(statusIcon)
        btnExit.backgroundTintList = ColorStateList.valueOf(Color.parseColor(statusColor))
        rlPaymentError.visibility = View.VISIBLE
        // Only the WebView flow left a full-screen page visible, so it is hidden to reveal the
        // result.
        if (mActivePaymentType == "3") mWebView!!.visibility = View.GONE
    }

    /**
     * Shows a failure screen without a server status. The title is fixed, and an empty message
     * falls back to the default text. Passing false for isInternetConnection switches the icon to
     * the no-internet one.
     */
    private fun updateFailureUI(errorMessage: String = "", isInternetConnection: Boolean = true) {
        // Hides the UPI app list in case the failure happens while it is on screen.
        llPhonePeLayout.visibility = View.GONE
        rlPaymentError.visibility = View.VISIBLE
        ivPaymentStatus.setImageResource(
            if (isInternetConnection) R.drawable.ic_payment_failure
            else {
                R.drawable.ic_no_internet
            }
        )
        // Here the description is red, while the status screen in updateUiByPaymentStatus uses
        // grey for it.
        tvPaymentDesc.setTextColor(Color.parseColor("#d52437"))
        tvPaymentStatus.text = "Oh no!\nSomething went wrong"
        btnExit.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#d52437"))
        tvPaymentDesc.text = if (TextUtils.isEmpty(errorMessage))
            "We aren't able to process your payment. Please try again later."
        else errorMessage
    }

    /**
     * Showing the loader sets FLAG_NOT_TOUCHABLE on the window, so all touches are ignored until a
     * matching false call clears it.
     */
    private fun showLoaderProgressBar(isShow: Boolean) {
        if (isShow) {
            mProgressBar.visibility = View.VISIBLE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            mProgressBar.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * On API 29 and up, it reports a connection only if the active network has cellular, Wi-Fi or
     * Ethernet transport. Any other transport, or no active network, gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?: return false
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true
        } else {
            // On older versions it uses the deprecated activeNetworkInfo. Any exception is
            // swallowed and the method returns false.
            try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) return true
            } catch (e: Exception) {
            }
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnExitPhonePe -> finish()
            R.id.btnExit -> {
                // The host is told about the wallet only after the backend answered an update, so
                // exiting from a failure screen only finishes the activity.
                if (PluginInterface.PLUGIN_CALLBACK != null && mPaymentUpdateResponse != null)
                    PluginInterface.PLUGIN_CALLBACK!!.onPaymentSuccess(
                        mPaymentUpdateResponse!!.wallet,
                        mPaymentUpdateResponse!!.walletWin
                    )
                finish()
            }
            R.id.cvPhonePeSimulator -> onClickPhonePeSimulatorV2()
            R.id.ivBack -> finish()
        }
    }

    /**
     * The back key is consumed and does nothing, so the user can leave only through the exit
     * buttons or the back icon.
     */
    override fun onBackPressed() {
        return
    }

    /**
     * Clears the order state and the static PLUGIN_CALLBACK, so the host must set the callback
     * again before the next launch to get results.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView = null
        mActivePaymentType = null
        mOrderId = null
        mPaymentUpdateResponse = null
        mSubPaisaCheckOut = null
        PluginInterface.PLUGIN_CALLBACK = null
    }
}
