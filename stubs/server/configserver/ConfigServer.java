// Stand-in for the service's HTTPS config server: /hosts lists itself with its CA, /config hands out the remote proxy.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import unblock.websites.proxy.browser.utils.Base91OutputStream;

public final class ConfigServer {
    // Settings; read again on every request, so they may change between requests
    public volatile int port = 18443;
    public volatile String keystorePath = "target/certs/server.p12";
    public volatile String keystorePassword = "changeit";
    public volatile String certificatePath = "target/certs/server.crt";
    public volatile String proxyHost = "localhost";
    public volatile int proxyPort = 18444;
    public volatile String adType = "I";
    public volatile int rewardDuration = 3600;
    public volatile int interstitialRewardDuration = 1800;
    public volatile int adRetryDelay = 60;
    public volatile boolean updateRequired = false;
    public volatile boolean forceUpdate = false;

    private HttpsServer server;

    // Binds localhost only. Port 0 picks a free port, which is then stored in port.
    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(this.keystorePath)) {
            keyStore.load(in, this.keystorePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, this.keystorePassword.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        this.server.createContext("/hosts", exchange -> reply(exchange, hostsJson()));
        this.server.createContext("/config", exchange -> reply(exchange, configJson()));
        this.server.start();
        this.port = this.server.getAddress().getPort();
    }

    public void stop() {
        if (this.server != null) {
            this.server.stop(0);
            this.server = null;
        }
    }

    // One host: this server's /config, trusted through its own certificate
    private String hostsJson() throws IOException {
        String pem = new String(Files.readAllBytes(Paths.get(this.certificatePath)), StandardCharsets.UTF_8);
        return "[{\"url\":" + quote("https://localhost:" + this.port + "/config") + ",\"ca\":" + quote(pem) + "}]";
    }

    // A required update replies status 0; the optional one still carries the settings, since "no" processes it
    private String configJson() {
        String settings = ",\"host\":" + quote(this.proxyHost) + ",\"port\":" + this.proxyPort
                + ",\"adType\":" + quote(this.adType) + ",\"rewardDuration\":" + this.rewardDuration
                + ",\"interstitialRewardDuration\":" + this.interstitialRewardDuration
                + ",\"adRetryDelay\":" + this.adRetryDelay + "}";
        if (this.updateRequired) {
            String head = "{\"status\":0,\"message\":\"Update Required\",\"forceToUpdate\":" + this.forceUpdate;
            return this.forceUpdate ? head + "}" : head + settings;
        }
        return "{\"status\":1,\"message\":\"OK\",\"forceToUpdate\":false" + settings;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"";
    }

    // The body is the Base91 text of the UTF-8 JSON; flush writes the last bits
    private static void reply(HttpExchange exchange, String json) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Base91OutputStream encoder = new Base91OutputStream(body);
        encoder.write(json.getBytes(StandardCharsets.UTF_8));
        encoder.flush();
        byte[] bytes = body.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Standalone: the same settings from system properties, e.g. -Dconfig.port=18443 -Dconfig.proxyPort=18444
    public static void main(String[] args) throws Exception {
        ConfigServer server = new ConfigServer();
        server.port = Integer.getInteger("config.port", server.port);
        server.keystorePath = System.getProperty("config.keystore", server.keystorePath);
        server.keystorePassword = System.getProperty("config.keystorePassword", server.keystorePassword);
        server.certificatePath = System.getProperty("config.cert", server.certificatePath);
        server.proxyHost = System.getProperty("config.proxyHost", server.proxyHost);
        server.proxyPort = Integer.getInteger("config.proxyPort", server.proxyPort);
        server.adType = System.getProperty("config.adType", server.adType);
        server.rewardDuration = Integer.getInteger("config.rewardDuration", server.rewardDuration);
        server.interstitialRewardDuration = Integer.getInteger("config.interstitialRewardDuration", server.interstitialRewardDuration);
        server.adRetryDelay = Integer.getInteger("config.adRetryDelay", server.adRetryDelay);
        server.updateRequired = Boolean.parseBoolean(System.getProperty("config.updateRequired", String.valueOf(server.updateRequired)));
        server.forceUpdate = Boolean.parseBoolean(System.getProperty("config.forceUpdate", String.valueOf(server.forceUpdate)));
        server.start();
        System.out.println("config server on https://localhost:" + server.port);
    }
}
