/*
 * Runs one blocking HTTP call through OkHttp and reports the outcome to a RequestListener.
 * onPreExecute shows the progress view and calls onStart. doInBackground then builds the request:
 * it takes the body and headers from the listener and sends a POST when requestCode is 11111,
 * otherwise a GET. A 200 or 401 reply with a non-empty body is passed to onResponse and sets
 * status to 1. Every other outcome sets status to 0 with an error message chosen by whether Wi-Fi
 * is connected. onResult hides the progress view and calls onSuccess or onError. The status,
 * errorMessage and responseCode fields carry the outcome from doInBackground to onResult.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.content.Context;
import android.view.View;

import com.samsung.smart.remotecontrol.cast.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RemoteRequestTask extends AsyncTaskCoroutine<Object, Object> {
    private final Context context;
    private final int requestCode;
    private final String url;
    private final RequestListener listener;
    private final View progressView;
    String errorMessage = "";
    /**
     * Holds the request body returned by the listener's getCookieJar. It is used only as the POST
     * body.
     */
    RequestBody cookieJar;
    /**
     * Stays -1 when no network response arrives, so onError receives -1 for connection failures
     * and exceptions.
     */
    int responseCode = -1;

    HashMap<String, String> headers;
    // 1 after a handled response, 0 after a failure
    private int status;
    /**
     * onResult reports back only while the context behind this reference is still reachable.
     */
    private WeakReference<Context> contextRef;

    public RemoteRequestTask(Context context, int requestCode, String url, View view, RequestListener requestListener) {
        this.context = context;
        this.requestCode = requestCode;
        this.url = url;
        this.progressView = view;
        this.listener = requestListener;
        contextRef = new WeakReference<>(context);

    }

    @Override
    public Object doInBackground(Object... objArr) {
        // When the url is null or lacks "http", nothing is sent. status keeps its default 0 and
        // errorMessage stays "", so onResult ends up calling onError("", -1).
        if (url != null && (url.contains("http"))) {

            if (listener != null) {
                cookieJar = listener.getCookieJar();
            }

            if (listener != null) {
                headers = listener.getHeaders();
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            // The request code is the only thing that selects the method. Any code other than
            // 11111 sends a GET and ignores the body.
            if (requestCode == 11111) {
                requestBuilder.post(cookieJar);
            }else {
                requestBuilder.get();
            }

            // Headers whose value is null are skipped rather than added.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        requestBuilder.addHeader(key, value);
                    }
                }
            }
            Request request = requestBuilder.build();
            // Specs are offered in order: first a custom spec limited to TLS 1.2, 1.1 and 1.0 with
            // the listed cipher suites, then MODERN_TLS, then CLEARTEXT. CLEARTEXT is what lets
            // plain http URLs through.
            List<ConnectionSpec> connectionSpecs = new ArrayList<>();
            connectionSpecs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA)
                    .build());
            connectionSpecs.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));

            try {
                Response execute = new OkHttpClient.Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                return hv.verify(hostname, session);
                            }
                        })
                        .connectionSpecs(connectionSpecs)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES).build().newCall(request).execute();
                // OkHttp leaves networkResponse null when the reply did not come from the network,
                // for example when it was served from cache. That case is treated as an unknown
                // error.
                if (execute.networkResponse() == null || execute.body() == null) {
                    status = 0;
                    errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);

                } else {
                    responseCode = execute.networkResponse().code();

                    // A 401 is handled like a 200, so the listener gets the body of an
                    // unauthorized reply to parse as well.
                    if (execute.networkResponse().code() == 200 || execute.networkResponse().code() == 401) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String body = execute.body().string();
                        if (!body.equalsIgnoreCase("")) {
                            if (this.listener != null) {
                                // If onResponse throws a JSONException, status is not set to 1.
                                // The catch below then sets status to 0 with the server-error
                                // message.
                                listener.onResponse(body);
                                status = 1;
                            } else {
                                errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
                                status = 0;
                            }
                        } else {
                            status = 0;
                            errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);

                        }
                    } else {
                        // Closing the response releases its connection. This matters because the
                        // body is never read on this branch.
                        execute.close();
                        status = 0;
                        errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);

                    }
                }

            } catch (Exception e) {
                status = 0;
                e.printStackTrace();
                UiUtils.logDebug("response_eeeee", String.valueOf(e));
                errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);

            }
        }
        // The outcome travels through status, errorMessage and responseCode, not through this
        // return value.
        return -1;
    }

    @Override
    public void onResult(Object o) {
        super.onResult(o);

        if (contextRef.get() != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (listener != null) {
                if (status == 1) {
                    listener.onSuccess();
                } else if (status == 0) {
                    listener.onError(errorMessage, responseCode);
                } else {
                    errorMessage = context.getString(R.string.str_error_unknown);
                    listener.onError(errorMessage, responseCode);
                }
            }
        }

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onStart();
        }

    }

    /**
     * getHeaders, getCookieJar and onResponse are called from doInBackground. onStart is called
     * from onPreExecute, and onSuccess and onError from onResult.
     */
    public interface RequestListener {
        HashMap<String, String> getHeaders();
        RequestBody getCookieJar();
        void onError(String errorMessage, int responseCode);

        void onStart();

        void onResponse(String response) throws JSONException;

        void onSuccess();
    }
}
