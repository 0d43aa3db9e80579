/*
 * Retrofit interface that posts a raw log request body and emits the response as a String.
 */
package com.xd.intl.account.log;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogService {
  @POST("/logstores/tds-sdk-logs/track")
  Observable<String> uploadLog(@Body RequestBody body);
}
