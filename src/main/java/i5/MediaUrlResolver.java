package i5;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Turns a media location into a URL the TV can fetch. A local file ("file://..." or an absolute
 * path) is served from the phone by a small HTTP server, started on first use on the phone's
 * Wi-Fi address and a free port; only files handed to resolve are served. Any other URL is
 * returned unchanged.
 */
public final class MediaUrlResolver {
    private static final String FILE_SCHEME = "file://";

    private static final Set<String> servedPaths = ConcurrentHashMap.newKeySet();
    private static NanoHTTPD server;
    private static String serverAddress;

    private MediaUrlResolver() {
    }

    public static String resolve(Context context, String url) {
        if (url == null) {
            return null;
        }
        String path;
        if (url.startsWith(FILE_SCHEME)) {
            path = new File(url.substring(FILE_SCHEME.length())).getPath();
        } else if (url.startsWith("/")) {
            path = new File(url).getPath();
        } else {
            return url;
        }
        try {
            startServer(context);
        } catch (IOException e) {
            // Without the server the TV cannot reach the file; the location is handed on as it is.
            return url;
        }
        servedPaths.add(path);
        return "http://" + serverAddress + ":" + server.getListeningPort() + encodePath(path);
    }

    private static synchronized void startServer(Context context) throws IOException {
        if (server != null) {
            return;
        }
        String address = wifiAddress(context);
        NanoHTTPD httpServer = new NanoHTTPD(address, 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String path = session.getUri();
                if (!servedPaths.contains(path)) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
                File file = new File(path);
                try {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(path),
                            new FileInputStream(file), file.length());
                } catch (FileNotFoundException e) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
            }
        };
        httpServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        serverAddress = address;
        server = httpServer;
    }

    /**
     * The phone's IPv4 address on the Wi-Fi network, from the Wi-Fi connection info. When the
     * Wi-Fi service reports none, the system property "phone.wifi.address" names it.
     */
    private static String wifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return System.getProperty("phone.wifi.address");
        }
        // The int holds the address in little-endian byte order.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    private static String encodePath(String path) {
        StringBuilder encoded = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            try {
                encoded.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return encoded.toString();
    }
}
