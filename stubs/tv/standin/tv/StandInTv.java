// Stand-in TV for the project's runs and tests: answers the castsdk replacement and the app's app-launch POST on port 8001, fetches what is cast to it, and prints every command it gets.
package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Arguments (all optional):
 * --name "Samsung TV"  --model-name StandIn  --model-number ST-1  --address 127.0.0.1  --port 8001
 * --pin 1234 (no PIN: no pairing)  --pairing-type PIN_CODE|MIXED|FIRST_SCREEN (default PIN_CODE
 * with a PIN, else none)  --accept-ms 1000 (FIRST_SCREEN: the prompt on the TV is accepted after
 * this long; negative: declined)  --services "Smart TV"  --capabilities a,b,...  --apps id:name,...
 * --media-seconds 120
 */
public class StandInTv {
    private static final List<String> CAPABILITIES = List.of("KeyControl.Send", "TextInputControl.Subscribe",
            "MouseControl.Connect", "VolumeControl.Get", "VolumeControl.Mute.Get", "MediaPlayer.Play.Video",
            "MediaPlayer.Play.Audio", "MediaPlayer.Display.Image", "MediaControl.Position", "MediaControl.Duration");

    private final String name;
    private final String modelName;
    private final String modelNumber;
    private final String address;
    private final int port;
    private final String pin;
    private final String pairingType;
    private final long acceptMs;
    private final List<String> services;
    private final List<String> capabilities;
    private final Map<String, String> apps = new LinkedHashMap<>();
    private final long mediaMs;

    private final List<String> received = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private long promptShownAt = -1;
    private int volume = 10;
    private boolean mute;
    private String text = "";
    private int sessions;
    private String sessionId = "";
    private String mediaType;
    private boolean loop;
    private long durationMs;
    private String state = "Idle";
    /** Position at the moment in anchorAt; while playing it advances with the clock. */
    private long positionMs;
    private long anchorAt;

    private HttpServer server;
    private ExecutorService executor;

    public StandInTv(String... args) {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        name = options.getOrDefault("--name", "Samsung TV");
        modelName = options.getOrDefault("--model-name", "StandIn");
        modelNumber = options.getOrDefault("--model-number", "ST-1");
        address = options.getOrDefault("--address", "127.0.0.1");
        port = Integer.parseInt(options.getOrDefault("--port", "8001"));
        pin = options.get("--pin");
        pairingType = options.getOrDefault("--pairing-type", pin == null ? "NONE" : "PIN_CODE");
        acceptMs = Long.parseLong(options.getOrDefault("--accept-ms", "1000"));
        services = Arrays.asList(options.getOrDefault("--services", "Smart TV").split(","));
        capabilities = options.containsKey("--capabilities") ? Arrays.asList(options.get("--capabilities").split(",")) : CAPABILITIES;
        for (String app : options.getOrDefault("--apps", "").split(",")) {
            if (app.contains(":")) {
                apps.put(app.substring(0, app.indexOf(':')), app.substring(app.indexOf(':') + 1));
            }
        }
        mediaMs = Long.parseLong(options.getOrDefault("--media-seconds", "120")) * 1000;
    }

    public static void main(String[] args) throws IOException {
        new StandInTv(args).start();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        say("listening on http://" + address + ":" + port + "/api/v2/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every line printed so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private synchronized void say(String line) {
        received.add("TV " + name + ": " + line);
        System.out.println("TV " + name + ": " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> body = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            if (route.equals("GET /api/v2/")) {
                reply = info();
            } else if (route.equals("POST /api/v2/pair")) {
                reply = pair(exchange.getRequestHeaders().getFirst("X-Token"), body.get("pin"));
            } else if (route.startsWith("POST /api/v2/applications/")) {
                reply = launch(route.substring("POST /api/v2/applications/".length()));
            } else if (!isPaired(exchange.getRequestHeaders().getFirst("X-Token"))) {
                say("refused " + route + ": not paired");
                throw new TvError(401, "not paired");
            } else {
                reply = command(route, body, exchange.getRequestHeaders().getFirst("X-Token"));
            }
        } catch (TvError e) {
            code = e.code;
            reply = Map.of("error", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = Map.of("error", "bad request: " + e);
        }
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> info() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ip", address);
        info.put("name", name);
        info.put("modelName", modelName);
        info.put("modelNumber", modelNumber);
        info.put("services", services);
        info.put("capabilities", capabilities);
        info.put("pairingType", pairingType);
        return info;
    }

    private synchronized boolean isPaired(String token) {
        return tokens.contains(token);
    }

    private synchronized Object pair(String token, String givenPin) throws TvError {
        if (tokens.contains(token)) {
            return Map.of("token", token);
        }
        if (pairingType.equals("NONE")) {
            say("connected");
            return newToken();
        }
        if (pairingType.equals("FIRST_SCREEN")) {
            if (promptShownAt < 0) {
                promptShownAt = System.currentTimeMillis();
                say("pairing prompt shown on screen");
            } else if (acceptMs < 0) {
                promptShownAt = -1;
                say("pairing declined on screen");
                throw new TvError(403, "pairing declined on the TV");
            } else if (System.currentTimeMillis() - promptShownAt >= acceptMs) {
                promptShownAt = -1;
                say("pairing ok");
                return newToken();
            }
            return Map.of("pairingType", pairingType);
        }
        if (givenPin == null) {
            say("pairing requested (" + pairingType + "), PIN shown on screen");
            return Map.of("pairingType", pairingType);
        }
        if (!givenPin.equals(pin)) {
            say("pairing failed: wrong PIN " + givenPin);
            throw new TvError(403, "wrong PIN");
        }
        say("pairing ok");
        return newToken();
    }

    private Map<String, Object> newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return Map.of("token", token);
    }

    /** The app's own launch request: no session needed. */
    private synchronized Object launch(String id) throws TvError {
        if (!apps.containsKey(id)) {
            say("launch app " + id + ": no such app");
            throw new TvError(404, "no such app");
        }
        say("launch app " + id + " (" + apps.get(id) + ")");
        return Map.of("launched", id);
    }

    private Object command(String route, Map<String, String> body, String token) throws TvError {
        switch (route) {
            case "POST /api/v2/disconnect":
                synchronized (this) {
                    tokens.remove(token);
                }
                say("disconnected");
                return Map.of();
            case "POST /api/v2/keys":
                say("key " + body.get("key"));
                return key(body.get("key"));
            case "POST /api/v2/text":
                synchronized (this) {
                    text = body.get("text");
                }
                say("text \"" + body.get("text") + "\"");
                return Map.of();
            case "GET /api/v2/text":
                synchronized (this) {
                    return Map.of("text", text);
                }
            case "GET /api/v2/applications":
                say("app list");
                List<Map<String, String>> list = new ArrayList<>();
                apps.forEach((id, app) -> list.add(Map.of("id", id, "name", app)));
                return Map.of("apps", list);
            case "GET /api/v2/volume":
                say("volume query");
                synchronized (this) {
                    return Map.of("volume", volume, "mute", mute);
                }
            case "POST /api/v2/mouse":
                say("mouse connected");
                return Map.of();
            case "POST /api/v2/media":
                return cast(body);
            case "GET /api/v2/media":
                return media();
            case "POST /api/v2/media/control":
                say("media " + body.get("action") + (body.containsKey("position") ? " " + body.get("position") : ""));
                return control(body.get("action"), body.get("position"), body.get("sessionId"));
            default:
                say("unknown " + route);
                throw new TvError(404, "unknown " + route);
        }
    }

    private synchronized Object key(String key) throws TvError {
        switch (key) {
            case "KEY_VOLUME_UP": volume = Math.min(100, volume + 1); mute = false; break;
            case "KEY_VOLUME_DOWN": volume = Math.max(0, volume - 1); mute = false; break;
            case "KEY_MUTE": mute = !mute; break;
            case "KEY_PLAY": return "media".equals(mediaType) ? control("play", null, null) : Map.of();
            case "KEY_PAUSE": return "media".equals(mediaType) ? control("pause", null, null) : Map.of();
            case "KEY_REWIND": return "media".equals(mediaType) ? control("rewind", null, null) : Map.of();
            case "KEY_FAST_FORWARD": return "media".equals(mediaType) ? control("fastForward", null, null) : Map.of();
            case "KEY_STOP": return mediaType != null ? control("close", null, null) : Map.of();
            default: break;
        }
        return Map.of();
    }

    /** Fetches the URL itself, then shows or plays it. */
    private Object cast(Map<String, String> body) throws TvError {
        String url = body.get("url");
        try {
            URL source = new URL(url);
            if (!source.getProtocol().equals("http") || !InetAddress.getByName(source.getHost()).isLoopbackAddress()) {
                throw new IOException("only http URLs on this machine are fetched");
            }
            HttpURLConnection connection = (HttpURLConnection) source.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                say("fetched " + url + " " + in.transferTo(OutputStream.nullOutputStream()) + " bytes " + connection.getContentType());
            }
        } catch (IOException e) {
            say("fetch failed " + url + ": " + e.getMessage());
            throw new TvError(502, "fetch failed: " + e.getMessage());
        }
        boolean image = "image".equals(body.get("type"));
        synchronized (this) {
            sessionId = String.valueOf(++sessions);
            mediaType = image ? "image" : "media";
            loop = Boolean.parseBoolean(body.get("loop"));
            durationMs = image ? 0 : mediaMs;
            positionMs = 0;
            anchorAt = System.currentTimeMillis();
            state = image ? "Idle" : "Playing";
        }
        say((image ? "show image \"" : "play media \"") + body.get("title") + "\" " + body.get("mimeType") + (loop ? " looping" : ""));
        return Map.of("sessionId", sessionId);
    }

    private synchronized Map<String, Object> media() {
        long position = position();
        return Map.of("sessionId", sessionId, "state", state, "position", position, "duration", durationMs);
    }

    /** Brings the clock-driven position up to now; the end of the media finishes it unless it loops. */
    private synchronized long position() {
        if (state.equals("Playing")) {
            long now = System.currentTimeMillis();
            positionMs += now - anchorAt;
            anchorAt = now;
            if (positionMs >= durationMs) {
                if (loop) {
                    positionMs %= durationMs;
                } else {
                    positionMs = durationMs;
                    state = "Finished";
                }
            }
        }
        return positionMs;
    }

    private synchronized Object control(String action, String position, String session) throws TvError {
        if (action.equals("close")) {
            if (session == null || session.equals(sessionId)) {
                mediaType = null;
                state = "Idle";
                positionMs = 0;
                durationMs = 0;
            }
            return media();
        }
        if (!"media".equals(mediaType)) {
            throw new TvError(409, "nothing playing");
        }
        long now = position();
        switch (action) {
            case "play": positionMs = now >= durationMs ? 0 : now; state = "Playing"; break;
            case "pause": state = state.equals("Playing") ? "Paused" : state; break;
            case "rewind": positionMs = Math.max(0, now - 10000); break;
            case "fastForward": positionMs = Math.min(durationMs, now + 10000); break;
            case "seek": positionMs = Math.max(0, Math.min(durationMs, Long.parseLong(position))); break;
            default: throw new TvError(400, "unknown action " + action);
        }
        anchorAt = System.currentTimeMillis();
        return media();
    }

    private static final class TvError extends Exception {
        final int code;

        TvError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
