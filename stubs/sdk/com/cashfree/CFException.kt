// Stand-in for the Cashfree payment SDK's exception (no registry here serves it).
package com.cashfree.pg.core.api.exception

class CFException(message: String) : Exception(message)
