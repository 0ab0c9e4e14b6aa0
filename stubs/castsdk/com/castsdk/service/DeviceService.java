// Replacement for the device SDK com.castsdk (not served by any registry): the TV's JSON-over-HTTP service on port 8001; requests run on a background executor, answers come back on the main looper.
package com.castsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

public class DeviceService {
    public static final int PORT = 8001;
    private static final ThreadFactory EXECUTOR_THREADS = runnable -> {
        Thread thread = new Thread(runnable, "castsdk");
        thread.setDaemon(true);
        return thread;
    };
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(EXECUTOR_THREADS);

    public enum PairingType {
        FIRST_SCREEN, PIN_CODE, MIXED
    }

    /** Turns the TV's JSON answer into what a listener gets. */
    public interface Reply<T> {
        T read(JSONObject reply) throws JSONException;
    }

    private final String host;
    private final int port;
    /** Commands go out one after another, in the order the app sends them, as over one connection. */
    private final ExecutorService commands = Executors.newSingleThreadExecutor(EXECUTOR_THREADS);
    /** Handed out by the TV when it accepts the connection; every command carries it. */
    private volatile String token;

    public DeviceService(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isConnected() {
        return token != null;
    }

    /** Forgets the session; commands sent after this go without it and the TV refuses them. */
    public void close() {
        token = null;
    }

    /** Blocking request with the current session; keeps a token the TV hands out. */
    public JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        JSONObject reply = request(method, path, body, token);
        if (reply.has("token")) {
            token = reply.getString("token");
        }
        return reply;
    }

    /**
     * Sends on the executor with the session current now and hands the answer, read by reply, to
     * listener on the main looper. A null listener drops the answer.
     */
    public <T> void send(String method, String path, JSONObject body, Reply<T> reply, ResponseListener<? super T> listener) {
        String session = token;
        commands.execute(() -> {
            try {
                T value = reply.read(request(method, path, body, session));
                if (listener != null) {
                    post(() -> listener.onSuccess(value));
                }
            } catch (IOException | JSONException e) {
                if (listener != null) {
                    post(() -> listener.onError(new ServiceCommandError(e.getMessage())));
                }
            }
        });
    }

    /**
     * Reads field at path once a second while connected and while active holds, and hands each
     * new value, made by value, to listener on the main looper. The first reading always counts as new.
     */
    public <T> void watch(String path, String field, Function<String, T> value, ResponseListener<? super T> listener, BooleanSupplier active) {
        EXECUTOR.execute(() -> {
            String last = null;
            try {
                while (active.getAsBoolean() && isConnected()) {
                    String current = call("GET", path, null).getString(field);
                    if (!current.equals(last)) {
                        last = current;
                        T result = value.apply(current);
                        post(() -> listener.onSuccess(result));
                    }
                    Thread.sleep(1000);
                }
            } catch (IOException | JSONException e) {
                post(() -> listener.onError(new ServiceCommandError(e.getMessage())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private JSONObject request(String method, String path, JSONObject body, String session) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("X-Token", session);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        String text;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
        JSONObject reply = new JSONObject(text);
        if (code >= 400) {
            throw new IOException("TV answered " + code + ": " + reply.optString("error"));
        }
        return reply;
    }
}
