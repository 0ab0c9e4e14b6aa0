// Stand-in for the remote-configuration server, which can't be had: serves the JSON file a run gives it over HTTPS at /api.php?id=5, the path the splash fetches from cdn.app.remote-config.example (and, on retry, app.remote-config.example), with a certificate it makes at start; it writes the hosts file and trust store that point the app's JVM at it, and prints one line per request.
package standin.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static final String CDN_HOST = "cdn.app.remote-config.example";
    public static final String HOST = "app.remote-config.example";
    public static final String PATH = "/api.php";
    public static final String QUERY = "id=5";
    public static final String PASSWORD = "standin";

    private final File configFile;
    private final File dir;
    private final int port;
    private HttpsServer server;

    public ConfigServer(File configFile, File dir, int port) {
        this.configFile = configFile;
        this.dir = dir;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--prepare")) {
            // Makes the certificate and trust store ahead of the app's JVM (the build does this
            // before the tests, since a JVM reads its trust store once).
            new ConfigServer(null, new File(args[1]), 0).makeCertificate();
            return;
        }
        if (args.length < 2) {
            System.err.println("usage: ConfigServer <config.json> <work dir> [port, default 443]");
            System.exit(2);
        }
        ConfigServer server = new ConfigServer(new File(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 443);
        server.start();
        System.out.println("config-server: serving " + args[0] + " at https://" + CDN_HOST + PATH + "?" + QUERY
                + " on 127.0.0.1:" + server.getPort());
        System.out.println("config-server: app JVM flags: " + server.jvmFlags());
    }

    /**
     * Makes the certificate and trust store in the work dir (kept for later starts, so a JVM that
     * already trusts them keeps working), writes the hosts file, then listens on 127.0.0.1.
     */
    public void start() throws IOException, GeneralSecurityException, InterruptedException {
        File keyStore = makeCertificate();
        // The hosts file replaces name lookup in the app's JVM entirely, so it also names localhost
        // and this machine (InetAddress.getLocalHost looks the machine's name up).
        String machine = run("hostname").trim();
        Files.write(getHostsFile().toPath(), ("127.0.0.1 " + CDN_HOST + " " + HOST + " localhost " + machine + "\n")
                .getBytes(StandardCharsets.UTF_8));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private File makeCertificate() throws IOException, InterruptedException {
        Files.createDirectories(dir.toPath());
        File keyStore = new File(dir, "server.p12");
        File cert = new File(dir, "server.crt");
        if (!keyStore.isFile() || !getTrustStore().isFile()) {
            Files.deleteIfExists(keyStore.toPath());
            Files.deleteIfExists(cert.toPath());
            Files.deleteIfExists(getTrustStore().toPath());
            // RSA, so TLS 1.2 with TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, one of the suites the app's
            // RemoteRequestTask allows, can be negotiated.
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + CDN_HOST, "-ext", "SAN=dns:" + CDN_HOST + ",dns:" + HOST + ",dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD);
            keytool("-exportcert", "-alias", "server", "-file", cert.getPath(),
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD);
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(),
                    "-storetype", "PKCS12", "-keystore", getTrustStore().getPath(), "-storepass", PASSWORD);
        }
        return keyStore;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "https://" + CDN_HOST + (getPort() == 443 ? "" : ":" + getPort()) + PATH + "?" + QUERY;
    }

    public File getHostsFile() {
        return new File(dir, "hosts");
    }

    public File getTrustStore() {
        return new File(dir, "truststore.p12");
    }

    /** The JVM arguments that send the app's lookups of both host names here and make it trust this server. */
    public String jvmFlags() {
        return "-Djdk.net.hosts.file=" + getHostsFile().getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + getTrustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String target = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !target.equals(PATH + "?" + QUERY)) {
                exchange.sendResponseHeaders(404, -1);
                System.out.println("config-server: " + exchange.getRequestMethod() + " " + host + target + " -> 404");
                return;
            }
            // Read on every request, so a run can change the configuration between fetches.
            byte[] body = Files.readAllBytes(configFile.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println("config-server: GET " + host + target + " -> 200 " + configFile + " (" + body.length + " bytes)");
        } finally {
            exchange.close();
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        run(command);
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + " failed: " + output);
        }
        return output;
    }
}
