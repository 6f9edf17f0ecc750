/*
 * Plain classes that the server's JSON replies are read into, one per kind of reply. Each field is
 * named after its JSON key and stays null when that key is absent. BaseResponse<T> is the outer
 * shape given to every Retrofit call, and CFTokenResponse nests one class per gateway.
 */
package com.garrovik.androidplugin.model

/** Every reply of the game's server wraps its data in "response". */
class BaseResponse<T> {
    var response: T? = null
}

class PgTypeResponse {
    /**
     * A number here, while CFTokenResponse keeps pg_type as a string.
     */
    var pg_type: Int? = null
}

class ApiError {
    var message: String? = null
}

class PaymentUpdateResponse {
    var transactionStatus: String? = null
    var transactionAmount: String? = null
    var wallet: String? = null
    var walletWin: String? = null
}

/** The created order, with the part for the gateway that pg_type names. */
class CFTokenResponse {
    var pg_type: String? = null
    var order_id: String? = null
    var amount: Int? = null
    var user_name: String? = null
    var user_phone: String? = null
    var user_email: String? = null
    var cashfree: CashFree? = null
    var cashlesso: CashLesso? = null
    var subpaisa: SubPaisa? = null
    var phonepe: PhonePe? = null

    class CashFree {
        var payment_session_id: String? = null
    }

    class CashLesso {
        var pay_id: String? = null
        var client_salt: String? = null
    }

    class SubPaisa {
        var username: String? = null
        var password: String? = null
        var auth_key: String? = null
        var auth_iv: String? = null
        var client_code: String? = null
    }

    class PhonePe {
        var url: String? = null
    }
}
