/*
 * Stand-in for okhttputils' RequestCall (see com.zhy.http.okhttp.OkHttpUtils): builds the form or
 * multipart POST, enqueues it on OkHttp and hands the outcome to the Callback on the main looper.
 * A failure, a cancel, a non-2xx reply or a parse exception all end in onError.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    private final Request request;
    private volatile Call call;
    private volatile boolean canceled;

    public RequestCall(String url, Object tag, Map<String, String> params, List<PostFormBuilder.FileInput> files) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                multipart.addFormDataPart(p.getKey(), p.getValue());
            }
            for (PostFormBuilder.FileInput f : files) {
                String type = URLConnection.getFileNameMap().getContentTypeFor(f.filename);
                multipart.addFormDataPart(f.key, f.filename,
                        RequestBody.create(MediaType.get(type == null ? "application/octet-stream" : type), f.file));
            }
            body = multipart.build();
        }
        // Unlike okhttputils, which posts to the url exactly as given, this stub first passes the
        // url through OkHttpUtils.resolve. So when the "virus.api.base" property is set, the
        // request goes to that scheme, host and port, and the path is kept.
        request = new Request.Builder().url(OkHttpUtils.resolve(url)).tag(tag).post(body).build();
    }

    public void execute(final Callback callback) {
        final Handler delivery = OkHttpUtils.getDelivery();
        Request counted = request.newBuilder().post(new CountingBody(request.body(), callback, delivery)).build();
        call = OkHttpUtils.getOkHttpClient().newCall(counted);
        if (canceled) {
            call.cancel();
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(delivery, callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final Object result = callback.parseNetworkResponse(response);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(delivery, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * In okhttputils, cancel only reaches a call that already exists. Here the flag also covers a
     * cancel made before execute: the later execute cancels its call at once, and the Callback
     * then gets onError.
     */
    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private static void sendError(Handler delivery, final Callback callback, final Call call, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    /** Reports the share of the body written so far to inProgress, on the main looper. */
    private static class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback callback;
        private final Handler delivery;

        CountingBody(RequestBody delegate, Callback callback, Handler delivery) {
            this.delegate = delegate;
            this.callback = callback;
            this.delivery = delivery;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written / (float) total : 1f;
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.inProgress(progress);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
