/*
 * Stand-in for the MDM server, which commands the tablets and is not rebuilt here. It answers
 * each request from a file in its data folder and records the request there (requests.log), so
 * a run can read what the app sent. A POST whose JSON body names a requestType R to path P is
 * answered from P/R.json; any other request to path P from the file P.
 *
 * Run: java stubs/mdmserver/MdmServer.java PORT [DATA_FOLDER]   (listens on loopback only)
 */
package mdmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdmServer {
    private static final Pattern REQUEST_TYPE = Pattern.compile("\"requestType\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final Path data;

    public MdmServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring(1);
        Files.write(data.resolve("requests.log"),
                (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Matcher type = REQUEST_TYPE.matcher(body);
        Path file = data.resolve(type.find() ? path + "/" + type.group(1) + ".json" : path).normalize();
        byte[] reply = file.startsWith(data) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (reply != null) os.write(reply);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/html; charset=utf-8";
    }

    public static void main(String[] args) throws IOException {
        MdmServer server = new MdmServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/mdmserver/data").toAbsolutePath().normalize());
        System.out.println("MDM stand-in on http://localhost:" + server.port() + " serving " + server.data);
    }
}
