/*
 * Internal value pairing a phone number with its area code, both non-null.
 */
package com.xd.intl.account.entity

internal data class VerificationReqParam(
    val phoneNumber: String,
    val areaCode: String
)
