package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CommonApiService {

    /**
     * The game's server config
     */
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    /**
     * The agreements in force for the player's region
     */
    @GET("/api/init/v1/agreement")
    Observable<AgreementConfig> fetchAgreementConfig();

    /**
     * The user's consent to an agreement version
     */
    @POST("/api/account/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body AgreementConfirmParam param);
}
