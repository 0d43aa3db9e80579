package com.xd.intl.common.net.service;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface IpApiService {

    /**
     * The country, city and time zone of the caller's IP address, as JSON
     */
    @GET("/area")
    Observable<String> getAreaInformation();
}
