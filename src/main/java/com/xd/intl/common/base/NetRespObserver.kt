/*
 * Adapts an RxJava observer to an OnNetReqResultListener. Each emitted value goes to onSuccess,
 * and each error is sorted into HTTP, IO or other and sent to onFailure with an XDGError. For HTTP
 * errors, the response's error body is read as JSON with Gson: "code", "msg" and "detail" fill the
 * XDGError, and a "data" object is turned recursively into a map of plain values by parseErrorData
 * and parseJsonPrimitive. With no listener, values are dropped and errors are only logged.
 */
package com.xd.intl.common.base

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * @description : 自定义接口请求回调 Observer
 */
open class NetRespObserver<T: Any>(
    private val listener: OnNetReqResultListener<T>? = null
) : DisposableObserver<T>() {
    override fun onNext(t: T) {
        // With a null listener the value is silently discarded.
        listener?.onSuccess(t)
    }

    override fun onError(th: Throwable) {
        // The stack trace is printed only when debug logging is enabled; the one-line error log
        // below is written in every case.
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        TDSLogger.e("onNetResponse error: $th")

        // IO failures report BAD_NETWORK_ERROR_CODE (1029) and any other throwable reports
        // NET_UNKNOWN_ERROR_CODE (1028), both carrying the throwable's message.
        when (th) {
            is HttpException -> {
                // The first argument is the HTTP status, for example 401, while the XDGError code
                // comes from the body's "code" field, so the two can differ.
                listener?.onFailure(th.code(), parseResponseBody(th.response()))
            }
            is IOException -> {
                // 网络问题
                listener?.onFailure(BAD_NETWORK_ERROR_CODE, XDGError(BAD_NETWORK_ERROR_CODE, th.message))
            }
            else -> {
                listener?.onFailure(NET_UNKNOWN_ERROR_CODE, XDGError(NET_UNKNOWN_ERROR_CODE, th.message))
            }
        }
    }

    override fun onComplete() {
        // Do nothing
    }

    /**
     * 解析 Response 的 errorBody 数据
     */
    private fun parseResponseBody(response: Response<*>?): XDGError {
        // These defaults are returned unchanged when there is no error body, when it is not a JSON
        // object, or when fields are missing: code 1028, with the localized retry string as both
        // message and detail.
        var code = NET_UNKNOWN_ERROR_CODE
        var message = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var detail = message
        var errorDataMap: Map<String, Any?>? = null

        response?.errorBody()?.let { body ->
            val jsonReader = GsonUtils.getGson().newJsonReader(body.charStream())
            // Fields are assigned one by one, so a late failure keeps earlier values. For example,
            // a valid int "code" followed by a "msg" that is an object keeps the parsed code but
            // the default message.
            try {
                GsonUtils.getGson().fromJson<JsonObject>(jsonReader, JsonObject::class.java)?.let { errorBody ->
                    code = errorBody.get("code")?.asInt ?: NET_UNKNOWN_ERROR_CODE
                    message = errorBody.get("msg")?.asString ?: message
                    // The inner try means a bad "detail" or "data" no longer discards the "code"
                    // and "msg" already read.
                    try {
                        detail = errorBody.get("detail")?.asString ?: detail
                        // Only an object under "data" is converted; an array or primitive there
                        // leaves the map null.
                        errorDataMap = errorBody.get("data")?.let { if (it.isJsonObject) it else null }?.asJsonObject?.let {
                            parseErrorData(it)
                        }
                    } catch (e: Exception) {
                        TDSLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                TDSLogger.w("parseResponseBody error: $e")
            }
        }

        // An XDGError is built even when parsing failed, so onFailure on the HTTP path always
        // receives a non-null error.
        return XDGError(code, message, detail).apply {
            setErrorDataMap(errorDataMap)
        }
    }

    /**
     * 解析错误详情 json 数据，不包含外层 code、msg 和异常 detail details
     */
    private fun parseErrorData(jsonObject: JsonObject): Map<String, Any?>? {
        // Returns null for an empty object, and also on any exception, in which case the partly
        // filled map is discarded.
        try {
            if (jsonObject.entrySet().isNullOrEmpty()) return null
            val map = HashMap<String, Any?>(jsonObject.entrySet().size)

            jsonObject.entrySet().forEach { entry ->
                val key = entry.key
                val jsonElement = entry.value
                when {
                    jsonElement.isJsonObject -> {
                        // Recurses, so an empty nested object is stored under its key as null.
                        map[key] = parseErrorData(jsonElement.asJsonObject)
                    }
                    jsonElement.isJsonArray -> {
                        // An array becomes Array<Any?>, and an empty array adds no key at all.
                        // Nested arrays and JSON nulls inside an array become null, so [1,"a",[2]]
                        // gives [1, "a", null].
                        jsonElement.asJsonArray?.let { array ->
                            if (array.size() > 0) {
                                val elementData = arrayOfNulls<Any>(array.size())
                                array.forEachIndexed { index, any ->
                                    // 递归解析,处理子节点；字符串、数字等原始值直接取值
                                    elementData[index] = when {
                                        any.isJsonObject -> parseErrorData(any.asJsonObject)
                                        any.isJsonPrimitive -> parseJsonPrimitive(any.asJsonPrimitive)
                                        else -> null
                                    }
                                }
                                map[key] = elementData
                            }
                        }
                    }
                    jsonElement.isJsonPrimitive -> {
                        map[key] = parseJsonPrimitive(jsonElement.asJsonPrimitive)
                    }
                    else -> {
                        // JSON null is stored as Gson's JsonNull instance rather than Kotlin null.
                        map[key] = jsonElement.asJsonNull
                    }
                }
            }

            return map
        } catch (e: Exception) {
            TDSLogger.w("parse error data failed: $e")
        }

        return null
    }

    /**
     * Numbers stay as Gson's Number rather than being narrowed to Int or Double, and any primitive
     * that is not a string, number or boolean yields null.
     */
    private fun parseJsonPrimitive(jsonPrimitive: JsonPrimitive): Any? = when {
        jsonPrimitive.isString -> {
            jsonPrimitive.asString
        }
        jsonPrimitive.isNumber -> {
            jsonPrimitive.asNumber
        }
        jsonPrimitive.isBoolean -> {
            jsonPrimitive.asBoolean
        }
        else -> {
            null
        }
    }

    companion object {
        /**
         * 异常：Unknown
         */
        const val NET_UNKNOWN_ERROR_CODE = 1028

        /**
         * 异常：Bad Network
         */
        const val BAD_NETWORK_ERROR_CODE = 1029
    }
}
