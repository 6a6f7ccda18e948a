/*
 * Retrofit licence check: POSTs a CheckRequest body to a caller-supplied URL, emitting the reply
 * string.
 */
package com.belretra.base.net;

import com.belretra.base.net.request.CheckRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    //license校验
    @POST
    Observable<String> check(@Url String url, @Body CheckRequest request);
}
