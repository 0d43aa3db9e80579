/*
 * Parcelable holder for an unfinished order handed to the client: product, game order, server,
 * role, extension data and trade number. It can be built from an XDGOrderInfo, filled through
 * setters, or copied across a Parcel. In a Parcel all six strings are written and read in one
 * fixed order.
 */
package com.xd.intl.payment.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 未完成订单透传给客户端的结构
 */
public class IncompleteTransactionBean implements Parcelable {
    private String productId;
    private String gameOrderId;
    private String gameServerId;
    private String gameRoleId;
    private String gameExt;
    private String xdTradeNo;

    /**
     * Empty instance, to be filled through the setters or readFromParcel.
     */
    public IncompleteTransactionBean() {
    }

    /**
     * Copies five fields from the order info, so orderInfo must not be null. xdTradeNo stays null
     * until setXdTradeNo is called.
     */
    public IncompleteTransactionBean(XDGOrderInfo orderInfo) {
        this.productId = orderInfo.productId;
        this.gameOrderId = orderInfo.gameOrderId;
        this.gameServerId = orderInfo.serverId;
        this.gameRoleId = orderInfo.roleId;
        this.gameExt = orderInfo.ext;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getGameExt() {
        return gameExt;
    }

    public void setGameExt(String gameExt) {
        this.gameExt = gameExt;
    }

    public String getXdTradeNo() {
        return xdTradeNo;
    }

    public void setXdTradeNo(String xdTradeNo) {
        this.xdTradeNo = xdTradeNo;
    }

    /**
     * Write order is productId, gameOrderId, gameServerId, gameRoleId, gameExt, xdTradeNo.
     * readFromParcel and the Parcel constructor read in the same order, so reordering or adding a
     * field means changing all three together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.gameOrderId);
        dest.writeString(this.gameServerId);
        dest.writeString(this.gameRoleId);
        dest.writeString(this.gameExt);
        dest.writeString(this.xdTradeNo);
    }

    /**
     * Refills an existing instance from a Parcel positioned at data written by writeToParcel,
     * overwriting all six fields.
     */
    public void readFromParcel(Parcel source) {
        this.productId = source.readString();
        this.gameOrderId = source.readString();
        this.gameServerId = source.readString();
        this.gameRoleId = source.readString();
        this.gameExt = source.readString();
        this.xdTradeNo = source.readString();
    }

    /**
     * Used by CREATOR. Mirrors readFromParcel for a new instance.
     */
    protected IncompleteTransactionBean(Parcel in) {
        this.productId = in.readString();
        this.gameOrderId = in.readString();
        this.gameServerId = in.readString();
        this.gameRoleId = in.readString();
        this.gameExt = in.readString();
        this.xdTradeNo = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<IncompleteTransactionBean> CREATOR = new Creator<IncompleteTransactionBean>() {
        @Override
        public IncompleteTransactionBean createFromParcel(Parcel source) {
            return new IncompleteTransactionBean(source);
        }

        @Override
        public IncompleteTransactionBean[] newArray(int size) {
            return new IncompleteTransactionBean[size];
        }
    };

    /**
     * Prints all six fields for logs, with nulls shown as "null".
     */
    @Override
    public String toString() {
        return "IncompleteTransactionBean{" +
                "productId='" + productId + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", gameRoleId='" + gameRoleId + '\'' +
                ", gameExt='" + gameExt + '\'' +
                ", xdTradeNo='" + xdTradeNo + '\'' +
                '}';
    }
}
