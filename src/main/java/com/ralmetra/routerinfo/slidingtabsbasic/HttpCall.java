package com.ralmetra.routerinfo.slidingtabsbasic;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP GET of the router's pages, and the reading of the JavaScript variables they hold. The
 * router asks for HTTP Basic auth, answered by the process-wide Authenticator.
 */
public class HttpCall {

    private static final int timeout = 5000;

    /**
     * The URL of a router page, at the address set in the "router_ip" setting.
     */
    static String routerUrl(Context context, String page) {
        return "http://" + context.getSharedPreferences("router_settings", Context.MODE_PRIVATE).getString("router_ip", "192.168.0.1") + page;
    }

    /**
     * Returns the page body, or "" when the request fails (no answer, 401 or any other error).
     */
    static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                body.append(line).append('\n');
            }
            br.close();
            return body.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads "var NAME = new Array( ... );" as its items, each trimmed and unquoted, joined by ",",
     * or "var NAME = value;" as its value. Returns "" for a null response or a missing variable.
     */
    static String getValueVarName(String response, String varName) {
        if (response == null) {
            return "";
        }
        Matcher m = Pattern.compile("var\\s+" + Pattern.quote(varName)
                + "\\s*=\\s*(?:new\\s+Array\\s*\\((.*?)\\)\\s*|([^;]*));", Pattern.DOTALL).matcher(response);
        if (!m.find()) {
            return "";
        }
        if (m.group(1) == null) {
            return unquote(m.group(2));
        }
        List<String> items = new ArrayList<String>();
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        for (char c : m.group(1).toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ',' && !quoted) {
                items.add(unquote(item.toString()));
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        items.add(unquote(item.toString()));
        return TextUtils.join(",", items);
    }

    private static String unquote(String value) {
        value = value.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }
}
