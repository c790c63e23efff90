package com.evvotec.childjournal.bluePay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one payment to the card/ACH gateway for the daycare's gateway account and returns the
 * gateway's answer as a map (STATUS "1" approved, "0" declined, "E" error; TRANS_ID, MESSAGE, ...),
 * parsed by {@link BluePayResponse}.
 *
 * The request is form-encoded: the payment fields as the payment screen names them, plus
 * ACCOUNT_ID, TRANS_TYPE, PAYMENT_TYPE and TAMPER_PROOF_SEAL, the SHA-256 hex of the secret key
 * followed by every other field value in field-name order, so the gateway can tell that nothing
 * was altered on the way. The secret key itself is never sent.
 *
 * When the system property childjournal.server is set, the request goes to that server with the
 * same path.
 */
public class BluePayHelper {

    public static String accountID;
    public static String secretKey;

    static final String GATEWAY_URL = "https://gateway.bluepay.example/bluepay/gateway";
    private static final int TIMEOUT_MILLIS = 60000;

    /**
     * Posts the payment and waits for the answer. The network work runs on its own thread, as
     * the payment screen calls this from the main thread. Returns null when the gateway cannot be
     * reached, and an "E" answer when the gateway account is not set up.
     */
    public static Map<String, String> doPost(final Map<String, String> paymentInfo, final String paymentMode) {
        if (accountID == null || accountID.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            Map<String, String> error = new HashMap<>();
            error.put("STATUS", "E");
            error.put("MESSAGE", "The payment gateway account is not set up for this center.");
            return error;
        }
        final TreeMap<String, String> fields = new TreeMap<>();
        if (paymentInfo != null) {
            for (Map.Entry<String, String> entry : paymentInfo.entrySet()) {
                fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        fields.put("ACCOUNT_ID", accountID);
        fields.put("TRANS_TYPE", "SALE");
        fields.put("PAYMENT_TYPE", "ACH".equalsIgnoreCase(paymentMode) ? "ACH" : "CREDIT");
        fields.put("TAMPER_PROOF_SEAL", tamperProofSeal(secretKey, fields));

        final Map<String, String>[] result = new Map[]{null};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = post(gatewayUrl(), fields);
            }
        }, "BluePayHelper");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result[0];
    }

    /**
     * The gateway URL, or the same path on the server named by childjournal.server.
     */
    static String gatewayUrl() {
        String server = System.getProperty("childjournal.server");
        if (server == null || server.trim().isEmpty()) {
            return GATEWAY_URL;
        }
        try {
            String path = new URL(GATEWAY_URL).getPath();
            String base = server.trim();
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return base + path;
        } catch (Exception e) {
            return GATEWAY_URL;
        }
    }

    /**
     * SHA-256 hex of the secret key followed by the field values in field-name order.
     */
    static String tamperProofSeal(String key, TreeMap<String, String> fields) {
        StringBuilder text = new StringBuilder(key);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (!"TAMPER_PROOF_SEAL".equals(entry.getKey())) {
                text.append(entry.getValue());
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    private static Map<String, String> post(String url, Map<String, String> fields) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            return BluePayResponse.getResponse(connection);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
