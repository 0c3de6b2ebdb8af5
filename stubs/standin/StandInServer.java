// Stands in for the maker's servers: the /navi api-policy server and the api servers whose urls it
// hands out (home page, ad policy, PS offers, in-house ads, analytics upload, and the offers'
// click-tracking redirects). A JDK HttpServer on port 29101 of the address that
// n1.policy-api.example resolves to through -Djdk.net.hosts.file=stubs/hosts (127.0.0.1 by default),
// answering from the files in stubs/standin/data.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import app.ads.PayloadCodec;
import app.ads.PolicyProto.Api;
import app.ads.PolicyProto.ApiGroup;
import app.ads.PolicyProto.ApiGroupList;
import app.ads.PolicyProto.PolicyResponse;
import app.ads.ProtoMessage;

/**
 * The stand-in server. start() for tests and the run command (a second call does nothing),
 * stop() to close it.
 */
public final class StandInServer {
    public static final int PORT = 29101;

    /**
     * Base of every url the server hands out.
     */
    public static final String BASE_URL = "http://n1.policy-api.example:" + PORT;

    private static final File DATA_DIR = new File("stubs/standin/data");
    private static final File UPLOAD_LOG = new File("target/standin-uploads.log");
    /**
     * Robolectric loads this class once per sandbox, and only one copy can hold the port: a copy
     * that starts while another holds it asks that one to let go through this path.
     */
    private static final String RELEASE_PATH = "/standin/release";
    private static final List<String> POST_PATHS = Arrays.asList(
            "/navi", "/home_page", "/get_policy", "/ps_offer", "/inhouse_ads", "/report", "/api");

    private static final List<String> received = new CopyOnWriteArrayList<String>();
    private static final AtomicInteger offerTurn = new AtomicInteger();
    private static volatile Integer latestVersionCode;
    private static volatile boolean badSignature;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("n1.policy-api.example"), PORT);
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(address, 0);
        } catch (BindException e) {
            httpServer = takeOver(address);
        }
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
                if (RELEASE_PATH.equals(exchange.getRequestURI().getPath())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    }).start();
                }
            }
        });
        httpServer.start();
        server = httpServer;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The analytics bodies posted to /report and /api, oldest first; a test may clear it.
     */
    public static List<String> received() {
        return received;
    }

    /**
     * Replaces the latestVersionCode of data/home_page.json in later answers; null restores it.
     */
    public static void setLatestVersionCode(Integer versionCode) {
        latestVersionCode = versionCode;
    }

    /**
     * Makes later /navi answers carry a signature that does not verify (true) or a good one (false).
     */
    public static void setBadSignature(boolean bad) {
        badSignature = bad;
    }

    private static void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.equals(RELEASE_PATH)) {
            send(exchange, 200, "text/plain", "released".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/click/")) {
            String query = exchange.getRequestURI().getRawQuery();
            redirect(exchange, BASE_URL + "/click2/" + path.substring("/click/".length())
                    + (query == null ? "" : "?" + query));
        } else if (path.startsWith("/click2/")) {
            String query = exchange.getRequestURI().getQuery();
            redirect(exchange, "market://details?id=" + path.substring("/click2/".length())
                    + "&referrer=" + URLEncoder.encode(query == null ? "" : query, "UTF-8"));
        } else if (path.startsWith("/pages/")) {
            sendPng(exchange, path, 720, 360);
        } else if (path.startsWith("/icons/")) {
            sendPng(exchange, path, 96, 96);
        } else if (!POST_PATHS.contains(path)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/navi")) {
            NaviCipher.decryptRequest(body);
            send(exchange, 200, "application/octet-stream", NaviCipher.encryptResponse(policyResponse()));
        } else if (path.equals("/home_page")) {
            PayloadCodec.decode(body);
            JSONObject home = JSON.parseObject(readData("home_page.json"));
            if (latestVersionCode != null) {
                home.put("latestVersionCode", latestVersionCode);
            }
            sendJson(exchange, home);
        } else if (path.equals("/get_policy")) {
            PayloadCodec.decode(body);
            sendJson(exchange, adPolicy());
        } else if (path.equals("/ps_offer") || path.equals("/inhouse_ads")) {
            JSONObject request = JSON.parseObject(new String(PayloadCodec.decode(body), StandardCharsets.UTF_8));
            sendJson(exchange, offerAnswer(path.substring(1) + ".json", request.getIntValue("pageId")));
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            received.add(text);
            appendUpload(path, text);
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * signType 1, data = one ApiGroup naming this server's url for every api in
     * data/navi_apis.txt, signed SHA1withRSA with data/policy_sign_key.pem.
     */
    private static PolicyResponse policyResponse() throws IOException, GeneralSecurityException {
        List<Api> apis = new ArrayList<Api>();
        for (String line : readData("navi_apis.txt").split("\n")) {
            if (!line.trim().isEmpty()) {
                Api api = new Api();
                api.name = line.trim();
                api.url = BASE_URL + "/" + api.name;
                apis.add(api);
            }
        }
        ApiGroupList groups = new ApiGroupList();
        groups.groups = new ApiGroup[]{new ApiGroup()};
        groups.groups[0].apis = apis.toArray(new Api[0]);

        PolicyResponse response = new PolicyResponse();
        response.signType = 1;
        response.data = ProtoMessage.toByteArray(groups);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey());
        signer.update(response.data);
        response.signature = signer.sign();
        if (badSignature) {
            response.signature[0] ^= 1;
        }
        return response;
    }

    private static PrivateKey signingKey() throws IOException, GeneralSecurityException {
        String pem = readData("policy_sign_key.pem")
                .replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "");
        byte[] der = Base64.getMimeDecoder().decode(pem.trim());
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /**
     * data/ad_policy.json with the keys of "ru" coded the way PlacementPolicyManager decodes them:
     * each character's code plus 102, comma separated.
     */
    private static JSONObject adPolicy() throws IOException {
        JSONObject policy = JSON.parseObject(readData("ad_policy.json"));
        JSONObject parameters = policy.getJSONObject("ru");
        if (parameters != null) {
            JSONObject coded = new JSONObject(true);
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                StringBuilder key = new StringBuilder();
                for (char ch : entry.getKey().toCharArray()) {
                    key.append(key.length() > 0 ? "," : "").append(ch + 102);
                }
                coded.put(key.toString(), entry.getValue());
            }
            policy.put("ru", coded);
        }
        return policy;
    }

    /**
     * One offer for the page from the data file (its list for the page id, else "default"),
     * taking the listed offers in turn; no offer when the list is empty or missing.
     */
    private static JSONObject offerAnswer(String dataFile, int pageId) throws IOException {
        JSONObject offers = JSON.parseObject(readData(dataFile));
        JSONArray list = offers.getJSONArray(String.valueOf(pageId));
        if (list == null) {
            list = offers.getJSONArray("default");
        }
        JSONObject answer = new JSONObject();
        if (list == null || list.isEmpty()) {
            answer.put("status", "no_fill");
        } else {
            answer.put("status", "ok");
            answer.put("offer", list.get(Math.floorMod(offerTurn.getAndIncrement(), list.size())));
        }
        return answer;
    }

    /**
     * Has the copy that holds the port let go, then binds it (waiting up to 5 s).
     */
    private static HttpServer takeOver(InetSocketAddress address) throws IOException {
        HttpURLConnection release = (HttpURLConnection) new URL(BASE_URL + RELEASE_PATH).openConnection();
        release.getResponseCode();
        release.disconnect();
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /**
     * Locks the log file, not the class: stop() holds the class lock while it waits for the
     * handler that calls this to finish.
     */
    private static void appendUpload(String path, String text) throws IOException {
        synchronized (UPLOAD_LOG) {
            UPLOAD_LOG.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(UPLOAD_LOG, true);
            try {
                out.write((path + "\t" + text + "\n").getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
    }

    /**
     * A solid PNG of the colour the file name gives as rrggbb, e.g. /pages/3f51b5.png.
     */
    private static void sendPng(HttpExchange exchange, String path, int width, int height) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("[0-9a-fA-F]{6}\\.png")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(name.substring(0, 6), 16)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                PayloadCodec.encode(json.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
