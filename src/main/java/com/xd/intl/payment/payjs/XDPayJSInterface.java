package com.xd.intl.payment.payjs;

/**
 * 提供给支付网页JS交互接口
 */
public abstract class XDPayJSInterface {
    /**
     * 用于H5在创建订单的时候进行埋点
     * @param appId 游戏ID
     * @param userId SDK登录用户ID
     * @param outTradeNo 游戏订单号
     */
    public abstract void logCreateOrder(String appId, String userId, String outTradeNo);

    /**
     * 用于H5在创建订单的时候成功进行埋点
     * @param appId 游戏ID
     * @param tradeNo SDK的订单号
     * @param outTradeNo 游戏订单号
     */
    public abstract void logOrderCreateSuccess(String appId, String tradeNo, String outTradeNo);

    /**
     * 用于H5在创建订单的时候失败进行埋点
     * @param appId 游戏ID
     * @param userId SDK登录用户ID
     * @param outTradeNo 游戏订单号
     * @param code 错误码
     */
    public abstract void logOrderCreateFailed(String appId, String userId, String outTradeNo, String code);
}
