package com.xd.intl.common.net.interceptors;

import android.util.Base64;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Adds the common queries to each XD request: the client id and the language, and, once the agreement is
 * accepted, the device's; and the logged-in user's token, signed with its mac key.
 */
public class CommonQueriesRewriteInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String lang = Res.INSTANCE.getLang();
        HttpUrl.Builder url = request.url().newBuilder()
                .setQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_CLIENT_ID, XDConfigManager.getInstance().getXDClientId())
                .setQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_LANGUAGE, lang);
        ArgumentsLoader arguments = CommonParameterManager.getInstance().getArgumentsLoader();
        if (arguments != null) {
            for (Map.Entry<String, String> entry : arguments.convertToHeadMap().entrySet()) {
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = request.newBuilder().url(url.build())
                .header(Constants.HTTP_COMMON_HEADERS.HEAD_ACCEPT_LANGUAGE, lang);
        XDAccessToken token = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        if (token != null) {
            builder.header(Constants.HTTP_COMMON_HEADERS.HEAD_AUTHORIZATION, mac(token, builder.build()));
        }
        return chain.proceed(builder.build());
    }

    /**
     * The MAC access authentication header of the request: the token's id, a timestamp and a nonce, and the base64
     * HMAC-SHA1 with the token's mac key over them, the method, the path and query, the host and the port.
     */
    private static String mac(XDAccessToken token, Request request) throws IOException {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();
        HttpUrl url = request.url();
        String normalized = ts + "\n" + nonce + "\n" + request.method() + "\n" + url.encodedPath()
                + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()) + "\n" + url.host() + "\n" + url.port() + "\n\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(token.getMacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String mac = Base64.encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return "MAC id=\"" + token.getKid() + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
