/*
 * Builds the Retrofit service for AppConst.BASE_URL once, on first use, with Gson from GsonUtil
 * and RxJava2 call types. A network interceptor wraps every response body in ProgressBody. Its
 * source reports each read to the single static handle, so the listener most recently given to
 * setHandle hears the progress of every request.
 */
package com.jalrotro.kommander.http;

import com.jalrotro.kommander.AppConst;
import com.jalrotro.kommander.http.helper.ProgressListener;
import com.jalrotro.kommander.utils.GsonUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The update server's Retrofit service; a set handle hears the download progress of bodies read.
 */
public class Api {
    /**
     * Volatile, so a handle set on one thread is seen by the network thread reading bodies.
     */
    private static volatile ProgressListener handle;
    private static ApiService service;

    public static void setHandle(ProgressListener progressHandle) {
        handle = progressHandle;
    }

    public static synchronized ApiService service() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body())).build();
            }).build();
            // Retrofit rejects a base URL that does not end in "/", hence the appended slash.
            service = new Retrofit.Builder().baseUrl(AppConst.BASE_URL + "/").client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.defaultGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ApiService.class);
        }
        return service;
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Built once and cached, so repeated source() calls share one running count.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        read += n == -1 ? 0 : n;
                        // The handle is read into a local once, so a concurrent setHandle(null)
                        // cannot clear it between the check and the call. For example, a 1000-byte
                        // body read in one go reports (1000, 1000, false), and the end-of-stream
                        // read then reports (1000, 1000, true). contentLength is -1 when the
                        // length is unknown.
                        ProgressListener h = handle;
                        if (h != null) h.onProgress(read, contentLength(), n == -1);
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
