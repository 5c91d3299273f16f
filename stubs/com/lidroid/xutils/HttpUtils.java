// Stand-in for xUtils 2's HttpUtils: real HTTP through Apache httpclient's DefaultHttpClient, one
// client (and so one CookieStore) per HttpUtils. Requests run on a background executor; onStart
// is called before, the other callbacks are delivered on the main thread. The result is the body
// as text; a non-2xx status is a failure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
    private String responseTextCharset = "UTF-8";

    /**
     * Sets no timeouts, so the client's unlimited defaults apply, whereas the library's
     * no-argument constructor uses a 15-second timeout.
     */
    public HttpUtils() {
    }

    /** connTimeout in ms, for connecting and for each read. */
    public HttpUtils(int connTimeout) {
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
        httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, connTimeout);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public void configRequestRetryCount(int count) {
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
    }

    /** Charset of the response text when the response does not name one. */
    public void configResponseTextCharset(String charset) {
        responseTextCharset = charset;
    }

    /**
     * Returns nothing here; the library returns an HttpHandler through which the request can be
     * cancelled.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            String query = URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
            url += url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
            url += query;
        }
        final HttpRequestBase request;
        if (method == HttpRequest.HttpMethod.GET) {
            request = new HttpGet(url);
        } else {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                post.setEntity(params.getEntity());
            }
            request = post;
        }
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = execute(request, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(text));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        });
    }

    private String execute(HttpRequestBase request, final RequestCallBack<String> callBack) throws Exception {
        HttpResponse response = httpClient.execute(request);
        HttpEntity entity = response.getEntity();
        int code = response.getStatusLine().getStatusCode();
        if (code < 200 || code >= 300) {
            request.abort();
            throw new HttpException(code + " " + response.getStatusLine().getReasonPhrase());
        }
        if (entity == null) {
            return "";
        }
        final long total = entity.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = entity.getContent();
        try {
            byte[] buffer = new byte[4096];
            long current = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                final long loaded = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, loaded, false);
                    }
                });
            }
        } finally {
            in.close();
        }
        Charset charset = ContentType.getOrDefault(entity).getCharset();
        return new String(out.toByteArray(), charset != null ? charset : Charset.forName(responseTextCharset));
    }
}
