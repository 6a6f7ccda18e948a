/*
 * Fetches the URL held in an AuthEvent's result with OkHttp and returns the body as text.
 */
package com.fennevik.assetclientapp.Custom.Util;

import com.belretra.esignsdk.data.AuthEvent;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private OkHttpClient client = new OkHttpClient();

    //GET请求业务结果中的链接
    public String getMethods(AuthEvent event) throws IOException {
        Request request = new Request.Builder().url(event.getResult()).get().build();
        // execute blocks the calling thread, so this must not run on the main thread; a non-2xx
        // status becomes an IOException, and the response is closed in every case.
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
