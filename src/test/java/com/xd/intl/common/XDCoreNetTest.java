package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.utils.HttpUtils;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localhost.LocalServer;
import localhost.XDRoutes;

public class XDCoreNetTest extends XDCoreTest {

    @Test
    public void aDeadPrimaryHostFailsOverToTheBackup() throws Exception {
        String live = LocalServer.start();
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("tds.host.replace", "https://api-global.example=http://127.0.0.1:" + closed
                + ",https://cdn-api-global.example=" + live);
        List<Object> results = new CopyOnWriteArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Api.getInstance().getCommonApiService().fetchTDSCoreConfig()
                    .subscribe(new AbstractSubscriber<XDGServerConfig>((config, error) -> results.add(config != null ? config : error)));
            int expected = i;
            until(() -> results.size() == expected);
        }
        assertTrue(results.get(0).toString(), results.get(0).toString().startsWith("XDGError{code=1029"));
        assertEquals("US", ((XDGServerConfig) results.get(1)).getConfigs().region);
    }

    @Test
    public void serverErrorsReachTheCallbackAsXDGError() throws Exception {
        LocalServer.route("/api/init/v1/agreement", request -> {
            throw new IllegalStateException("agreement service down");
        });
        List<XDGError> errors = new CopyOnWriteArrayList<>();
        try {
            Api.getInstance().getCommonApiService().fetchAgreementConfig()
                    .subscribe(new AbstractSubscriber<AgreementConfig>((config, error) -> errors.add(error)));
            until(() -> !errors.isEmpty());
        } finally {
            XDRoutes.register(null);
        }
        assertEquals("XDGError{code=400, msg='agreement service down', detail='Network error, please try again later.', data=null}",
                errors.get(0).toString());
    }

    @Test
    public void anAnswerWithoutADataFieldIsTheResult() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        try {
            LocalServer.route("/api/init/v1/agreement", request -> "{\"agreementRegion\":\"KR\",\"agreementVersion\":\"3.0\"}");
            Api.getInstance().getCommonApiService().fetchAgreementConfig()
                    .subscribe(new AbstractSubscriber<AgreementConfig>((config, error) -> results.add(config != null ? config : error)));
            until(() -> !results.isEmpty());
        } finally {
            XDRoutes.register(null);
        }
        assertEquals("KR", ((AgreementConfig) results.get(0)).agreementRegion);
    }

    @Test
    public void queryStringsKeepValuesWithEqualsSigns() {
        Bundle query = HttpUtils.parseUrlQueryString("result=success&sign=YWI=");
        assertEquals("YWI=", query.getString("sign"));
        assertEquals("success", query.getString("result"));
        assertEquals("YWI=", HttpUtils.parseUrlQueryString("sign=YWI=").getString("sign"));
    }

    @Test
    public void aLoggedInUsersRequestsAreSignedWithTheTokensMacKey() throws Exception {
        initAgreed();
        later();
        XDGLoginServiceImpl login = new XDGLoginServiceImpl();
        login.loginByType("Guest", answers::add);
        until(() -> last().contains("\"user\""));
        login.syncTDSAccount(answers::add);
        until(() -> last().contains("sessionToken"));
        assertTrue(last(), last().contains("tds-session-"));
        // the session's request carries the token's id with a timestamp, a nonce and their mac, which the server checked
        String header = LocalServer.received.stream().filter(r -> r.path.equals("/api/login/v1/syn")).reduce((a, b) -> b).get()
                .headers.get("Authorization").get(0);
        assertTrue(header, header.matches("MAC id=\"[0-9a-f]+\",ts=\"\\d+\",nonce=\"[^\"]+\",mac=\"[A-Za-z0-9+/]+=*\""));
    }
}
