/*
 * Retrofit endpoints returning RxJava Observables: checkUpdate calls a fixed absolute URL and
 * parses the model, and get fetches any full URL as a raw body.
 */
package com.jalrotro.kommander.http;

import com.jalrotro.kommander.model.UpdateCheckModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    @GET("http://203.0.113.10/upgrade-check?appid=YOUR_APP_ID&ver=4.0.0")
    Observable<UpdateCheckModel> checkUpdate();

    @GET
    Observable<ResponseBody> get(@Url String url);
}
