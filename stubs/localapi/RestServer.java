// Stand-in for the app's web service: a small JDK HTTP server on 127.0.0.1 run inside the app's
// process, working on the same in-memory Firestore stand-in data as the app. Mail and push senders
// record their message in the outbox; billing answers declined; school-data operations do the
// work on the data (see SchoolData); lists come from the data files in stubs/localapi/data, which
// the build ships on the classpath. A Firestore listener does the backend's announcement step (Senders).
package localapi;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Wire format of every service answer: {"status": true|false, "message": "...", "data": {...}}.
 * The raw endpoints (countries, time zones, Stripe customer/bank calls, the BluePay gateway)
 * answer in the format their callers parse.
 */
public final class RestServer {

    public static final String SERVER_PROPERTY = "childjournal.server";

    private static HttpServer sServer;
    private static String sBaseUrl;
    private static String sExpectedAuthorization;
    private static ListenerRegistration sAnnouncements;

    private static final List<Map<String, Object>> OUTBOX =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> FILE_TYPES = new ConcurrentHashMap<>();

    /** Endpoints the app calls with the Authorization header. */
    private static final Set<String> AUTH_ENDPOINTS = new HashSet<>(Arrays.asList(
            "fetch_subscription_plans", "create_wall_post", "send_invoice_reminder",
            "refund_manual_payment", "center_subscribe_request", "update_center_counter",
            "online_payment_refund", "fetch_parent_card_details", "create_or_update_source_card",
            "daycare_signup_email", "counter_updates", "edit_invoice_payment",
            "submit_create_invoice", "sibling_create_invoice", "save_invoice",
            "calendar_plan_sharing", "mark_invoice_complete", "cancel_invoice_submit",
            "edit_saved_template", "SendEventAnnouncements"));

    private static final Gson GSON = new Gson();

    private RestServer() {
    }

    /**
     * Starts the server once (later calls return the same address), sets the system property
     * childjournal.server to it and returns it, e.g. "http://127.0.0.1:43210".
     */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/", new Router());
                // One worker: requests run one after another on the shared data.
                server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "localapi-RestServer");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                sServer = server;
                sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
                sExpectedAuthorization = readAuthorizationString();
            } catch (IOException e) {
                throw new IllegalStateException("local REST server could not start", e);
            }
        }
        // Attached again on each start: the Firestore stand-in's reset drops its listeners.
        if (sAnnouncements != null) {
            sAnnouncements.remove();
        }
        sAnnouncements = Senders.watchAnnouncements();
        System.setProperty(SERVER_PROPERTY, sBaseUrl);
        return sBaseUrl;
    }

    /** Messages recorded by the mail and push endpoints: "endpoint" plus the request fields. */
    public static List<Map<String, Object>> outbox() {
        return OUTBOX;
    }

    /** Base URL, or null when not started. */
    public static synchronized String baseUrl() {
        return sBaseUrl;
    }

    /** Stores bytes served at GET /files/name and returns their URL. */
    static String putFile(String name, String contentType, byte[] bytes) {
        FILES.put(name, bytes);
        FILE_TYPES.put(name, contentType);
        return baseUrl() + "/files/" + name;
    }

    static void record(String endpoint, Map<String, Object> fields, Map<String, Object> extra) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("endpoint", endpoint);
        message.putAll(fields);
        if (extra != null) {
            message.putAll(extra);
        }
        OUTBOX.add(message);
    }

    // ---------------------------------------------------------------------------------------------
    // Request model

    /** One parsed request: endpoint (last path segment) and its fields from query, form or JSON. */
    static final class Req {
        String method;
        String path;
        String endpoint;
        String authorization;
        /** Single values as String, repeated or "name[]" fields as List (key without "[]"). */
        final Map<String, Object> fields = new LinkedHashMap<>();

        String str(String key) {
            Object v = fields.get(key);
            if (v == null) {
                return "";
            }
            if (v instanceof List) {
                List<?> l = (List<?>) v;
                return l.isEmpty() ? "" : String.valueOf(l.get(0));
            }
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return String.valueOf(v).trim();
        }

        List<String> list(String key) {
            Object v = fields.get(key);
            List<String> out = new ArrayList<>();
            if (v instanceof List) {
                for (Object o : (List<?>) v) {
                    out.add(o == null ? "" : String.valueOf(o));
                }
            } else if (v != null) {
                out.add(String.valueOf(v));
            }
            return out;
        }
    }

    /** A service answer. */
    static final class Answer {
        final int code;
        final String contentType;
        final byte[] body;

        Answer(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer dto(boolean status, String message, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message == null ? "" : message);
            o.add("data", data == null ? new JsonObject() : data);
            return new Answer(200, "application/json; charset=utf-8",
                    o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer ok(String message, JsonElement data) {
            return dto(true, message, data);
        }

        static Answer ok(String message) {
            return dto(true, message, new JsonObject());
        }

        static Answer refused(String message) {
            return dto(false, message, new JsonObject());
        }

        static Answer raw(int code, String contentType, String text) {
            return new Answer(code, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    private static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Answer answer;
            try {
                Req req = parse(exchange);
                answer = route(req);
            } catch (Exception e) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                answer = Answer.dto(false, "Server error: " + msg, new JsonObject());
                answer = new Answer(500, answer.contentType, answer.body);
            }
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(answer.code, -1);
            } else {
                exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(answer.body);
                }
            }
            exchange.close();
        }
    }

    static Answer route(Req req) throws Exception {
        String p = req.path;
        // Served files (PDF reports, invoice files, QR images).
        int filesAt = p.indexOf("/files/");
        if (filesAt >= 0) {
            String name = p.substring(filesAt + "/files/".length());
            byte[] bytes = FILES.get(name);
            if (bytes == null) {
                return Answer.raw(404, "text/plain", "not found");
            }
            return new Answer(200, FILE_TYPES.get(name), bytes);
        }
        // Stripe REST calls (customer check, bank sources).
        if (p.contains("/v1/customers")) {
            return StripeCalls.handle(req);
        }
        String endpoint = req.endpoint;
        if (AUTH_ENDPOINTS.contains(endpoint) && sExpectedAuthorization != null
                && !sExpectedAuthorization.equals(req.authorization)) {
            Answer a = Answer.refused("Unauthorized request.");
            return new Answer(401, a.contentType, a.body);
        }
        switch (endpoint) {
            // ---- lists
            case "fetch_subscription_plans":
                return plans();
            case "countries.json":
                return rawData("countries.json");
            case "getTimezoneList":
                return rawData("timezones.json");
            case "version.json":
                return Answer.raw(404, "text/plain", "no update information");

            // ---- mail and push senders
            case "activity_notification":
            case "message_notification":
            case "announcement_notification":
            case "report_an_issue":
            case "refer_a_friend":
            case "familyMemberSignupEmail":
            case "staffSignupEmail":
            case "parentSignupEmail":
            case "daycare_signup_email":
            case "SendEventAnnouncements":
            case "send_invoice_reminder":
            case "resendInviteToFamilyMember":
            case "resendInviteToParent":
            case "resendInviteToStaff":
                return Senders.handle(req);

            // ---- billing: nothing is charged here
            case "pay_invoice":
            case "stripe_ACH_pay_invoice":
            case "pay_invoice_using_bluepay":
            case "center_subscribe_request":
            case "online_payment_refund":
            case "create_or_update_source_card":
            case "fetch_parent_card_details":
                return Billing.handle(req);
            case "gateway":
                return Billing.gateway(req);

            // ---- school data
            case "submit_create_invoice":
            case "sibling_create_invoice":
            case "save_invoice":
            case "edit_saved_template":
            case "edit_invoice_payment":
            case "mark_invoice_complete":
            case "cancel_invoice_submit":
            case "refund_manual_payment":
            case "counter_updates":
            case "update_center_counter":
            case "create_wall_post":
            case "calendar_plan_sharing":
            case "generate_qr_code_post":
            case "generate_pdf":
            case "deleteUserFromAuthentication":
                return SchoolData.handle(req);
            default:
                Answer a = Answer.refused("Unknown endpoint: " + endpoint);
                return new Answer(404, a.contentType, a.body);
        }
    }

    private static Answer plans() throws IOException {
        String text = readData("plans.json");
        if (text == null) {
            return Answer.refused("Plans list is not available.");
        }
        JsonElement data = JsonParser.parseString(text);
        int count = data.isJsonObject() && data.getAsJsonObject().has("plans_array")
                ? data.getAsJsonObject().getAsJsonObject("plans_array").size() : 0;
        return Answer.ok(count + " plans", data);
    }

    private static Answer rawData(String name) throws IOException {
        String text = readData(name);
        if (text == null) {
            return Answer.raw(404, "text/plain", name + " not found");
        }
        return Answer.raw(200, "application/json; charset=utf-8", text);
    }

    /** A data file from the classpath (localapi/data/NAME, shipped by the pom's resources), or null. */
    static String readData(String name) throws IOException {
        InputStream in = RestServer.class.getResourceAsStream("/localapi/data/" + name);
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            return new String(readAll(is), StandardCharsets.UTF_8);
        }
    }

    /** The app's string resource "authorization", or null (then no header is checked). */
    private static String readAuthorizationString() {
        MyApplication app = MyApplication.getMyApplicationInstance();
        return app == null ? null : app.getString(R.string.authorization);
    }

    // ---------------------------------------------------------------------------------------------
    // Parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        String[] segments = req.path.split("/");
        String last = "";
        for (int i = segments.length - 1; i >= 0; i--) {
            if (!segments[i].isEmpty()) {
                last = segments[i];
                break;
            }
        }
        req.endpoint = URLDecoder.decode(last, "UTF-8");
        req.authorization = ex.getRequestHeaders().getFirst("Authorization");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.fields);
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            String trimmed = text.trim();
            if ((type != null && type.contains("json")) || trimmed.startsWith("{")) {
                Map<String, Object> json = GSON.fromJson(trimmed,
                        new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                if (json != null) {
                    req.fields.putAll(json);
                }
            } else {
                parseForm(text, req.fields);
            }
        }
        return req;
    }

    @SuppressWarnings("unchecked")
    private static void parseForm(String text, Map<String, Object> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            boolean listKey = key.endsWith("[]");
            if (listKey) {
                key = key.substring(0, key.length() - 2);
            }
            Object old = into.get(key);
            if (listKey) {
                List<String> l = old instanceof List ? (List<String>) old : new ArrayList<String>();
                if (old != null && !(old instanceof List)) {
                    l.add(String.valueOf(old));
                }
                l.add(value);
                into.put(key, l);
            } else if (old instanceof List) {
                ((List<String>) old).add(value);
            } else if (old != null) {
                List<String> l = new ArrayList<>();
                l.add(String.valueOf(old));
                l.add(value);
                into.put(key, l);
            } else {
                into.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }
}
