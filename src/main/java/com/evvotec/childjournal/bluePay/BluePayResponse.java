/*
 * Reads the body of an HttpURLConnection and parses it as URL-encoded key=value pairs joined by
 * '&'. A 400 status is read from the error stream, and any other status from the normal stream. On
 * IOException the stack trace is printed, and parsing still runs on the response string as it
 * stands.
 */
package com.evvotec.childjournal.bluePay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BluePayResponse {

    public static Map<String, String> getResponse(HttpURLConnection httpCon) {
        BufferedReader in = null;
        StringBuilder output = new StringBuilder();
        String inputLine;

        String response = "";
        try {
            if (httpCon.getResponseCode() == 400) {
                InputStream error = httpCon.getErrorStream();
                in = new BufferedReader(new InputStreamReader(error));
                // Error lines are joined with no separator, unlike the newline-joined success
                // branch.
                while ((inputLine = in.readLine()) != null) {
                    response = response + inputLine;
                }
            } else {
                in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));

                while ((inputLine = in.readLine()) != null) {
                    if (output.length() > 0) {
                        output.append("\n");
                    }
                    output.append(inputLine);
                }
                response = output.toString();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Map<String, String> keyVal = new HashMap<>();
        // An empty response still yields one entry, an empty key with an empty value. A repeated
        // key keeps its last value, and for "a=b=c" only "b" is stored under "a".
        String[] parts = response.split("&");
        for (String part : parts) {
            String[] subpart = part.split("=");
            if (subpart.length > 1) {
                keyVal.put(decode(subpart[0]), decode(subpart[1]));
            } else {
                keyVal.put(decode(subpart[0]), "");
            }
        }

        return keyVal;
    }

    /**
     * Every Java platform must support UTF-8, so the wrapped exception is not expected in
     * practice.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
