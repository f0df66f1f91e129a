/*
 * Stands in for the app's servers: the paper's config feeds, page files and page feeds, the
 * articles feed and article pages, the news flash feed, the sponsor (shatap) feed, the push-token
 * service, the IDX ping, the subscription API (api/ver1/...) and the crash-reporting SDK's report
 * URL. One server on 127.0.0.1, port 80 for http and 443 for https (the certificate of
 * stubs/stub-keystore.jks names every host of stubs/hosts).
 *
 * Answers come from a data folder: a request for http(s)://HOST/PATH gets the file
 * DATA/HOST/PATH, or, when that is a folder, the file named index.* in it; nothing else gives 404.
 * The SDK's host answers every path without its own file with DATA/sdk-reports.example/index.json.
 * The subscription API's account calls are a billing stand-in with fixed answers: not subscribed,
 * no account, invalid campaign; only a test's own call (giveSubscription, addSubscriberMail,
 * addSubscriberPhone, addCampaign) makes it answer otherwise.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String KEYSTORE = "stubs/stub-keystore.jks";
    /** The loopback address to listen on; the hosts file of a run maps the hosts to it. */
    static final String ADDRESS = System.getProperty("stubserver.address", "127.0.0.1");
    public static final String KEYSTORE_PASSWORD = "stubpass";

    static final String PUSH_HOST = "pushservices.example";
    static final String IDX_HOST = "loadus.exelator.com";
    static final String SPONSOR_HOST = "shares.example";
    static final String SPONSOR_FEED_PATH = "/shataps/";
    static final String SDK_HOST = "sdk-reports.example";

    /**
     * End date the device check answers for a device without a subscription: a date already
     * passed, so the app reads it as not subscribed.
     */
    private static final String NOT_SUBSCRIBED_END_DATE = "2000-01-01T00:00:00";

    /**
     * One request as it reached the server: method, full URL and body.
     */
    public static final class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static StubServer sRunning;

    private static final List<String> sTokens = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Request> sReports = Collections.synchronizedList(new ArrayList<Request>());
    private static final List<Request> sIdxPings = Collections.synchronizedList(new ArrayList<Request>());

    private static final Map<String, String> sDeviceEndDates = new ConcurrentHashMap<>();
    private static final Map<String, String> sMailEndDates = new ConcurrentHashMap<>();
    private static final Map<String, String> sPhoneEndDates = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sCampaignDays = new ConcurrentHashMap<>();
    private static final Set<String> sCutOff = ConcurrentHashMap.newKeySet();
    private static final Set<String> sHeld = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> sServed = new ConcurrentHashMap<>();

    private final Path mDataFolder;
    private final HttpServer mHttpServer;
    private final HttpsServer mHttpsServer;
    private final ExecutorService mExecutor;

    private StubServer(Path dataFolder) throws Exception {
        mDataFolder = dataFolder;
        mExecutor = Executors.newCachedThreadPool();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        mHttpServer = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        mHttpServer.createContext("/", exchange -> handle(exchange, "http"));
        mHttpServer.setExecutor(mExecutor);

        mHttpsServer = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mHttpsServer.createContext("/", exchange -> handle(exchange, "https"));
        mHttpsServer.setExecutor(mExecutor);
    }

    /**
     * Starts the server on the data folder; while one runs in this JVM, returns that one.
     */
    public static synchronized StubServer start(Path dataFolder) throws Exception {
        if (sRunning == null) {
            StubServer server = new StubServer(dataFolder);
            server.mHttpServer.start();
            try {
                server.mHttpsServer.start();
            } catch (RuntimeException e) {
                server.mHttpServer.stop(0);
                throw e;
            }
            sRunning = server;
        }
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttpServer.stop(0);
            sRunning.mHttpsServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    public Path getDataFolder() {
        return mDataFolder;
    }

    /**
     * Each token the push-token service was sent, in order.
     */
    public static List<String> getTokens() {
        synchronized (sTokens) {
            return new ArrayList<>(sTokens);
        }
    }

    /**
     * Each request to the SDK's report URL (registration, report, engine failure, settings).
     */
    public static List<Request> getReports() {
        synchronized (sReports) {
            return new ArrayList<>(sReports);
        }
    }

    public static List<Request> getIdxPings() {
        synchronized (sIdxPings) {
            return new ArrayList<>(sIdxPings);
        }
    }

    /**
     * For a test only: the device counts as subscribed until endDate ("yyyy-MM-dd'T'HH:mm:ss").
     */
    public static void giveSubscription(String deviceId, String endDate) {
        sDeviceEndDates.put(deviceId, endDate);
    }

    /**
     * For a test only: activating by this mail succeeds with endDate.
     */
    public static void addSubscriberMail(String mail, String endDate) {
        sMailEndDates.put(mail, endDate);
    }

    /**
     * For a test only: activating by this phone succeeds with endDate.
     */
    public static void addSubscriberPhone(String phone, String endDate) {
        sPhoneEndDates.put(phone, endDate);
    }

    /**
     * For a test only: this promotion code is an active campaign of freeDays days.
     */
    public static void addCampaign(String code, int freeDays) {
        sCampaignDays.put(code, freeDays);
    }

    /**
     * For a test only: a request for http(s)://HOST/PATH, given as "HOST/PATH", gets no answer: the
     * connection is closed, as when the network fails.
     */
    public static void cutOff(String hostAndPath) {
        sCutOff.add(hostAndPath);
    }

    /**
     * For a test only: a request for http(s)://HOST/PATH, given as "HOST/PATH", is answered with
     * this JSON instead of the data folder's file.
     */
    public static void serve(String hostAndPath, String json) {
        sServed.put(hostAndPath, json);
    }

    /**
     * For a test only: a request for http(s)://HOST/PATH, given as "HOST/PATH", is answered only
     * after release(), as on a slow line.
     */
    public static void hold(String hostAndPath) {
        sHeld.add(hostAndPath);
    }

    /**
     * Answers the requests that hold() keeps waiting.
     */
    public static void release() {
        synchronized (sHeld) {
            sHeld.clear();
            sHeld.notifyAll();
        }
    }

    /**
     * Forgets the records and everything tests gave.
     */
    public static void reset() {
        sTokens.clear();
        sReports.clear();
        sIdxPings.clear();
        sDeviceEndDates.clear();
        sMailEndDates.clear();
        sPhoneEndDates.clear();
        sCampaignDays.clear();
        sCutOff.clear();
        sServed.clear();
        release();
    }

    private void handle(HttpExchange exchange, String scheme) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String url = scheme + "://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            if (sCutOff.contains(host + path)) {
                // closed below without an answer
                return;
            }
            synchronized (sHeld) {
                while (sHeld.contains(host + path)) {
                    sHeld.wait();
                }
            }

            if (host.equals(PUSH_HOST)) {
                String token = queryParameter(uri.getRawQuery(), "token");
                if (token != null) {
                    // The token is only recorded for getTokens, and no push ever goes out from
                    // here.
                    sTokens.add(token);
                }
            } else if (host.equals(IDX_HOST)) {
                sIdxPings.add(new Request(method, url, body));
            } else if (host.equals(SDK_HOST)) {
                sReports.add(new Request(method, url, body));
            } else if (host.equals(SPONSOR_HOST) && path.startsWith(SPONSOR_FEED_PATH)
                    && exchange.getRequestHeaders().getFirst("AccessToken") == null) {
                send(exchange, 401, null, new byte[0]);
                return;
            }

            String served = sServed.get(host + path);
            if (served != null) {
                send(exchange, 200, "application/json; charset=utf-8", served.getBytes(StandardCharsets.UTF_8));
                return;
            }

            int api = path.indexOf("/api/ver1/");
            if (api >= 0) {
                String answer = billingAnswer(path.substring(api + "/api/ver1/".length()), body);
                if (answer != null) {
                    send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }

            Path file = findFile(host, path);
            if (file == null && host.equals(SDK_HOST)) {
                file = findFile(host, "/");
            }
            if (file == null) {
                send(exchange, 404, null, new byte[0]);
            } else {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /**
     * DATA/host/path, or the index.* file of that folder; null when neither exists.
     */
    private Path findFile(String host, String path) throws IOException {
        if (host.isEmpty() || path.contains("..")) {
            return null;
        }
        Path file = mDataFolder.resolve(host + path);
        if (Files.isRegularFile(file)) {
            return file;
        }
        if (Files.isDirectory(file)) {
            try (DirectoryStream<Path> index = Files.newDirectoryStream(file, "index.*")) {
                for (Path candidate : index) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "json":
                return "application/json; charset=utf-8";
            case "js":
                return "application/javascript; charset=utf-8";
            case "xml":
                return "text/xml; charset=utf-8";
            case "html":
            case "htm":
                return "text/html; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "pdf":
                return "application/pdf";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The account calls of the subscription API (the part of the path after "api/ver1/"), in the
     * JSON of BaseResponse and PromotionResponse; null for the other api/ver1 paths, which the data
     * folder answers.
     */
    private static String billingAnswer(String call, String body) {
        String[] parts = call.split("/");
        if (parts.length >= 3 && parts[0].equals("device")) {
            String deviceId = parts[1];
            switch (parts[2]) {
                case "test":
                    // a device without a subscription gets an end date already passed
                    String endDate = sDeviceEndDates.get(deviceId);
                    return okAnswer(endDate != null ? endDate : NOT_SUBSCRIBED_END_DATE);
                case "addMail":
                    return activation(deviceId, parts.length > 3 ? sMailEndDates.get(parts[3]) : null, "userNotFound");
                case "Campaign":
                    Integer days = parts.length > 3 ? sCampaignDays.get(parts[3]) : null;
                    if (days == null) {
                        return statusAnswer("invalidCampaign");
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, days);
                    String campaignEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(calendar.getTime());
                    sDeviceEndDates.put(deviceId, campaignEndDate);
                    return "{\"StatusCode\":\"ok\",\"Result\":\"" + campaignEndDate
                            + "\",\"IsRenewableSubscription\":false,\"IsActiveCampaign\":true,\"CampaignFreeDays\":" + days + "}";
                case "registerGooglePurchase":
                    return activation(deviceId, sDeviceEndDates.get(deviceId), "userNotFound");
                default:
                    return null;
            }
        }
        if (parts.length >= 2 && parts[0].equals("TestGoogleDevice")) {
            return activation(parts[1], sDeviceEndDates.get(parts[1]), "userNotFound");
        }
        if (parts[0].equals("addNoaSubscription")) {
            String phone = jsonString(body, "Phone");
            return activation(jsonString(body, "DeviceId"), phone != null ? sPhoneEndDates.get(phone) : null, "phoneNotFound");
        }
        return null;
    }

    /**
     * "ok" with the end date, which the device then keeps; the given status without one.
     */
    private static String activation(String deviceId, String endDate, String status) {
        if (endDate == null) {
            return statusAnswer(status);
        }
        if (deviceId != null) {
            sDeviceEndDates.put(deviceId, endDate);
        }
        return okAnswer(endDate);
    }

    private static String okAnswer(String endDate) {
        return "{\"StatusCode\":\"ok\",\"Result\":\"" + endDate + "\",\"IsRenewableSubscription\":false}";
    }

    private static String statusAnswer(String status) {
        return "{\"StatusCode\":\"" + status + "\"}";
    }

    private static String jsonString(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Starts the server on the data folder given (stubs/data when none is) and keeps it running.
     */
    public static void main(String[] args) throws Exception {
        Path dataFolder = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        start(dataFolder);
        System.out.println("stub server on " + ADDRESS + ":80 (http) and :443 (https), data folder " + dataFolder.toAbsolutePath());
    }
}
