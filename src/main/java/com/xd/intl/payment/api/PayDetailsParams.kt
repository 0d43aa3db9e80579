/*
 * Immutable, serializable set of order details built in steps: newBuilder gives a Builder, chained
 * setters fill it, and build copies its values into a new PayDetailsParams through the private
 * secondary constructor.
 */
package com.xd.intl.payment.api

import java.io.Serializable

class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?
) : Serializable {

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        /**
         * Stays 0.0 when setPayAmount is never called, while the string fields stay null unless
         * set.
         */
        internal var payAmount: Double = 0.0
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        /**
         * Each setter returns the same Builder through apply, so calls chain, and a later call for
         * the same field overwrites the earlier value.
         */
        fun setGameOrderId(orderId: String?) = apply {
            this.gameOrderId = orderId
        }

        fun setProductId(productId: String?) = apply {
            this.productId = productId
        }

        fun setProductName(productName: String?) = apply {
            this.productName = productName
        }

        fun setPayAmount(payAmount: Double) = apply {
            this.payAmount = payAmount
        }

        fun setRoleId(roleId: String?) = apply {
            this.roleId = roleId
        }

        fun setServerId(serverId: String?) = apply {
            this.serverId = serverId
        }

        fun setExt(ext: String?) = apply {
            this.ext = ext
        }

        fun build() = PayDetailsParams(this)
    }

    /**
     * Values are copied at build time, so changing the Builder afterwards leaves an already built
     * object unchanged.
     */
    private constructor(builder: Builder) : this(
        builder.gameOrderId,
        builder.productId,
        builder.productName,
        builder.payAmount,
        builder.roleId,
        builder.serverId,
        builder.ext
    )

}
