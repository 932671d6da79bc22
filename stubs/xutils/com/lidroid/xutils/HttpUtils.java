/*
 * Stand-in for xUtils 2's HttpUtils (no registry serves xUtils): only the send(...) the app calls.
 * It makes the real request with Apache HttpClient on a background thread and calls back on the main thread.
 * Setting: when the system property "service.base" (e.g. http://127.0.0.1:8080) is set, every request goes
 * to that base with the URL's own path; otherwise to the URL as written.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.net.URI;

public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    // The method argument is ignored and every request goes out as a POST, unlike
                    // xUtils, which sends it with the HttpMethod it is given.
                    HttpPost post = new HttpPost(target(url));
                    for (Header header : params.getHeaders()) {
                        post.addHeader(header);
                    }
                    post.setEntity(params.getEntity());
                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    // Only a 2xx status reaches onSuccess; for any other status the code and
                    // reason are kept only in the message text, unlike xUtils, which also keeps
                    // the status as the exception code.
                    if (status / 100 == 2) {
                        success(callBack, text);
                    } else {
                        failure(callBack, new HttpException(status + " " + response.getStatusLine().getReasonPhrase()));
                    }
                } catch (Exception e) {
                    failure(callBack, new HttpException(e));
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    private static String target(String url) throws Exception {
        String base = System.getProperty("service.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = new URI(url);
        return base.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    @SuppressWarnings("unchecked")
    private <T> void success(final RequestCallBack<T> callBack, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) text));
            }
        });
    }

    private <T> void failure(final RequestCallBack<T> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
