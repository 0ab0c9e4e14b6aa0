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

import t6.a0_2;
import t6.d0_2;
import t6.g_2;
import t6.j_2;
import t6.v_2;
import t6.y_2;
import t6.z_2;

public class RemoteRequestTask extends AsyncTaskCoroutine<Object, Object> {
    private final Context context;
    private final int requestCode;
    private final String url;
    private final RequestListener listener;
    private final View progressView;
    String errorMessage = "";
    z_2 cookieJar;
    int responseCode = -1;

    HashMap<String, String> headers;
    // 1 after a handled response, 0 after a failure
    private int status;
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
        if (url != null && (url.contains("http"))) {

            if (listener != null) {
                cookieJar = listener.getCookieJar();
            }

            if (listener != null) {
                headers = listener.getHeaders();
            }
            y_2.a_2 requestBuilder = new y_2.a_2();
            requestBuilder.h(url);
            if (requestCode == 11111) {
                requestBuilder.f(cookieJar);
            }else {
                requestBuilder.b();
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        requestBuilder.c(key, value);
                    }
                }
            }
            y_2 request = requestBuilder.a();
            List<j_2> connectionSpecs = new ArrayList<>();
            connectionSpecs.add(new j_2.a_2(j_2.g)
                    .d(true)
                    .f(d0_2.TLS_1_2, d0_2.TLS_1_1, d0_2.TLS_1_0)
                    .c(g_2.n, g_2.p, g_2.i, g_2.s, g_2.j, g_2.k)
                    .a());
            connectionSpecs.addAll(Arrays.asList(j_2.g, j_2.h));

            try {
                a0_2 execute = new v_2.b_2()
                        .d(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                return (boolean) hv.verify(hostname, session);
                            }
                        })
                        .c(connectionSpecs)
                        .b(5, TimeUnit.SECONDS)
                        .e(3, TimeUnit.MINUTES)
                        .f(3, TimeUnit.MINUTES).a().s(request).j();
                if (execute.P() == null || execute.h() == null) {
                    status = 0;
                    errorMessage = UiUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);

                } else {
                    responseCode = execute.P().n();

                    if (execute.P().n() == 200 || execute.P().n() == 401) {
                        String body = execute.h().P();
                        if (!body.equalsIgnoreCase("")) {
                            if (this.listener != null) {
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
        return -1;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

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

    public interface RequestListener {
        HashMap<String, String> getHeaders();
        z_2 getCookieJar();
        void onError(String errorMessage, int responseCode);

        void onStart();

        void onResponse(String response) throws JSONException;

        void onSuccess();
    }
}
