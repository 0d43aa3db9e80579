/*
 * Declares a single Retrofit GET that loads the list of allowed web-view intent schemes as JSON.
 */
package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.WebSchemesConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface OSSWebSchemeApiService {
    @GET("/sdk6.0/webview/android-scheme.json")
    Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}
