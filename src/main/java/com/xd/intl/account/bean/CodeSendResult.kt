/*
 * Pairs a nullable send status with an integer resend time.
 */
package com.xd.intl.account.bean

data class CodeSendResult(
    val sendStatus: String?,
    val resendTime: Int
)
