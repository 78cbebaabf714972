// Stand-in for the servers the app talks to: the video-link parse API (setting key_watermark_url),
// the file download it points at, the sign-in server (setting key_account_url, /login) and the
// billing server (key_account_url, /pay?uuid=…&plan=…, always unpaid). JDK only.
// Run: java stubs/server/StubServer.java <port> <media folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // /parse?url=<link>: the link names a served file by its last path segment (with or without extension).
        server.createContext("/parse", ex -> {
            String link = query(ex, "url").replaceAll("[?#].*", "").replaceAll("/+$", "");
            String name = link.substring(link.lastIndexOf('/') + 1);
            File[] files = dir.listFiles();
            for (File f : files == null || name.isEmpty() ? new File[0] : files) {
                if (f.isFile() && (f.getName().equals(name) || f.getName().startsWith(name + "."))) {
                    send(ex, "{\"status\":101,\"data\":{\"video\":\"http://" + host(ex, port) + "/files/" + f.getName() + "\"}}");
                    return;
                }
            }
            send(ex, "{\"status\":103}");
        });
        server.createContext("/files/", ex -> {
            File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
        });
        server.createContext("/login", ex -> {
            String phone = query(ex, "phone");
            String uuid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString();
            String nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            send(ex, "{\"uuid\":\"" + uuid + "\",\"nick_name\":\"" + nick
                    + "\",\"head_img\":\"\",\"vip_level\":0,\"vip_time_left\":\"\"}");
        });
        server.createContext("/pay", ex -> send(ex, "{\"paid\":false}"));
        server.start();
        System.out.println("StubServer at http://127.0.0.1:" + port + " serving " + dir.getAbsolutePath());
    }

    /** The value after "key=" up to the end of the query (the parse API's link may hold its own '&'). */
    static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        int i = q == null ? -1 : q.indexOf(key + "=");
        if (i < 0) return "";
        String value = q.substring(i + key.length() + 1);
        if (!key.equals("url") && value.contains("&")) value = value.substring(0, value.indexOf('&'));
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String host(HttpExchange ex, int port) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "127.0.0.1:" + port : host;
    }

    static void send(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
