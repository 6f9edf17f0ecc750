// Stand-in for the Cashfree payment SDK's error reply (no registry here serves it).
package com.cashfree.pg.core.api.utils

class CFErrorResponse(val status: String, val message: String)
