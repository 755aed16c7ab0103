// Stand-in for the router (a device that is not here): serves the two status pages that the app
// reads, on 127.0.0.1 only, behind HTTP Basic auth. Start: java stubs/router/RouterStandIn.java PORT STATE_FILE
// (PORT 0 picks a free one). STATE_FILE is a properties file read on every request, see router.properties.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class RouterStandIn {

    static final long started = System.currentTimeMillis();
    static String stateFile;

    public static void main(String[] args) throws IOException {
        stateFile = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/userRpm/StatusRpm.htm", exchange -> answer(exchange, true));
        server.createContext("/userRpm/AssignedIpAddrListRpm.htm", exchange -> answer(exchange, false));
        server.start();
        System.out.println("Router stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(HttpExchange exchange, boolean statusPage) throws IOException {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(stateFile)) {
            state.load(in);
        }
        String credentials = state.getProperty("user", "admin") + ":" + state.getProperty("password", "admin");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Router\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String[] clients = state.getProperty("clients", "").trim().isEmpty() ? new String[0] : state.getProperty("clients").split(";");
        String page = statusPage ? statusPage(state, clients.length) : dhcpPage(clients);
        byte[] body = ("<html><head><script type=\"text/javascript\">\n" + page + "</script></head><body></body></html>\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String statusPage(Properties state, int clients) {
        double seconds = (System.currentTimeMillis() - started) / 1000.0;
        long received = (long) (seconds * Double.parseDouble(state.getProperty("rx_bytes_per_s", "0")));
        long sent = (long) (seconds * Double.parseDouble(state.getProperty("tx_bytes_per_s", "0")));
        return "var statusPara = new Array(\n1,\n1,\n22,\n0,\n" + (long) seconds + ",\n0,\n"
                + state.getProperty("battery", "100") + ",\n0,0 );\n"
                + "var lanPara = new Array(\n\"" + state.getProperty("lan_mac", "") + "\",\n\"10.0.0.1\",\n\"255.255.255.0\",\n0,0 );\n"
                + "var wlanPara = new Array(\n1,\n\"" + state.getProperty("ssid", "") + "\",\n0,\n"
                + state.getProperty("mode", "3") + ",\n0,0 );\n"
                + "var statistList = new Array(\n" + received + ",\n" + sent + ",\n0,\n0,\n0,0 );\n"
                + "var wanPara = new Array(\n0,\n\"\",\n\"" + state.getProperty("wan_ip", "") + "\",\n0,\n\"\",\n0,\n0,\n\"\",\n1,\n0,\n0,\n\""
                + state.getProperty("dns", "") + "\",\n0,0 );\n"
                + "var user_cnt = " + clients + ";\n";
    }

    static String dhcpPage(String[] clients) {
        StringBuilder list = new StringBuilder("var DHCPDynList = new Array(\n");
        for (int i = 0; i < clients.length; i++) {
            String[] fields = clients[i].split(",");
            for (int j = 0; j < 4; j++) {
                list.append('"').append(fields[j].trim()).append('"').append(i == clients.length - 1 && j == 3 ? "\n" : ",\n");
            }
        }
        return list.append(");\n").toString();
    }
}
