// Stand-in for the app's back-end server (the dealer's DMS web services, which cannot be had
// here): a JDK HTTP server on 127.0.0.1 that keeps its data in memory, seeded from the JSON files
// of stubs/server/data, and answers the paths the app calls by doing the work on that data.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One operation: the request's body (JSON, or the fields of a form) gives the reply. */
    public interface Op {
        Object answer(JsonObject request, HttpExchange exchange) throws Exception;
    }

    public static final Gson GSON = new Gson();

    /** An error reply: its HTTP status (e.g. 412, 409) and body text. */
    public static class Falha extends RuntimeException {
        final int status;

        public Falha(int status, String corpo) {
            super(corpo);
            this.status = status;
        }
    }

    private final HttpServer http;
    /** The port the app calls: it passes each connection on to the JDK server (see pass). */
    private final ServerSocket front;
    private final Map<String, Op> ops = new HashMap<>();
    /** The seed files' contents by file name (without .json), changed in place by the operations. */
    public final Map<String, JsonElement> data = new HashMap<>();

    private StubServer(int port, File dataDir) throws IOException {
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("No data folder: " + dataDir.getAbsolutePath());
        for (File f : files)
            data.put(f.getName().replace(".json", ""), JsonParser.parseString(Files.readString(f.toPath())));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        http.createContext("/", this::handle);
        LoginOps.register(this);
        DescontoOps.register(this);
        PropostaOps.register(this);
        FichaOps.register(this);
        RelatorioOps.register(this);
        EstoqueOps.register(this);
        AvaliacaoOps.register(this);
        OrdemServicoOps.register(this);
        ControleQualidadeOps.register(this);
        CheckinRecepcaoOps.register(this);
        EncerramentoOps.register(this);
        CheckinOps.register(this);
        http.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> pass(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Passes one connection on to the JDK server. The app sends some request lines as they are,
     * with a backslash (the print request's PDFURL), which the JDK server refuses (400): the
     * request line goes with its backslashes escaped, and with "Connection: close" so that each
     * connection carries one request.
     */
    private void pass(Socket client) {
        try (client; Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = back.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1 && c != '\n'; ) line.write(c);
            out.write((line.toString(StandardCharsets.ISO_8859_1).replace("\\", "%5C") + "\nConnection: close\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException e) {
                    // the connection closed
                }
            });
            up.setDaemon(true);
            up.start();
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the connection closed
        }
    }

    /** Starts a server on the port (0: any free one) with the seed data of stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public void on(String path, Op op) {
        ops.put(path.toLowerCase(), op);
    }

    public JsonArray table(String name) {
        return data.get(name).getAsJsonArray();
    }

    /** The Resposta block that every reply of the mobile services carries. */
    public static JsonObject resposta(int erro, String... mensagens) {
        JsonObject r = new JsonObject();
        r.addProperty("Erro", erro);
        JsonArray m = new JsonArray();
        for (String s : mensagens) m.add(s);
        r.add("Mensagens", m);
        JsonObject reply = new JsonObject();
        reply.add("Resposta", r);
        return reply;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        Op op = ops.get(path);
        // An operation also answers the paths below its own, which carry its arguments (".../op/1/1").
        for (String p = path; op == null && p.lastIndexOf('/') > 0; ) op = ops.get(p = p.substring(0, p.lastIndexOf('/')));
        int status = 200;
        String text;
        Object reply = null;
        try {
            if (op == null) {
                status = 404;
                text = "Not Found";
            } else {
                reply = op.answer(body(ex), ex);
                text = reply instanceof String ? (String) reply : GSON.toJson(reply);
            }
        } catch (Falha e) {
            status = e.status;
            text = e.getMessage();
        } catch (Exception e) {
            status = 500;
            text = String.valueOf(e);
        }
        // An image (byte[]) goes as it is.
        byte[] out = reply instanceof byte[] ? (byte[]) reply : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg"
                : status == 200 ? "application/json; charset=utf-8" : "text/plain");
        // Each connection carries one request (see pass).
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The request as JSON: a JSON body as it is, a form body or the query string as fields, the
     * parts of a multipart form as fields (files in Base64).
     */
    private static JsonObject body(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) return multipart(raw, type.substring(type.indexOf("boundary=") + 9));
        String text = new String(raw, charset(type)).trim();
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        JsonObject fields = new JsonObject();
        // A bare value (neither JSON nor form fields), as some operations post, goes as "Corpo".
        if (!text.isEmpty() && !text.contains("=")) fields.addProperty("Corpo", text);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + text).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                fields.addProperty(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static JsonObject multipart(byte[] raw, String boundary) {
        JsonObject fields = new JsonObject();
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            fields.addProperty(name.group(1), part.substring(0, head).contains("filename=")
                    ? Base64.getEncoder().encodeToString(value) : new String(value, charset(part.substring(0, head))));
        }
        return fields;
    }

    /** The charset a Content-Type declares; none declared, ISO-8859-1 (the app's HttpRequest writes one byte a character). */
    private static Charset charset(String type) {
        Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
        return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on http://127.0.0.1:" + s.port());
    }
}
