/*
 * Stand-in for the program and log web servers (servers that can't be had here): a plain HTTP
 * server on 127.0.0.1 that serves GET /programs/<id> from the file <id>.json of a programs folder
 * (404 when there is none) and keeps the body of every POST /log, answering 200.
 *
 * Point the app at it before InternetConnector is first used (its URLs are copied into statics
 * when that class loads):
 *   ConstantsMFR.urlToSendPrograms = server.getBaseUrl() + "/programs/";
 *   ConstantsMFR.urlToSendLog = server.getBaseUrl() + "/log";
 * The port is chosen at the first start and kept when the server is started again after stop().
 *
 * <id> is what InternetConnector appends: the status' progId byte as a signed int (low nibble
 * the model, high nibble the program). The body of a program file is
 *   {"program_model_id":M,"crc":C,"description":"...","program":{"data":[b0,b1,...]}}
 * where data is the SuperProgData (model 2, 5811 bytes) or SuperProgData1 (model 1, 5802 bytes)
 * image, one number 0-255 a byte, its last 4 bytes the CRC-32 of the bytes before them
 * (little-endian), and C that CRC-32 in decimal. Step t of dataProgramTypeDef is 3 bytes
 * (t = 0..1799, one second each): relay r is on at step t when bit r % 8 of byte 3t + r / 8 is set.
 * Phase start times are in tenths of a second; the last phase ("Done!") marks the end.
 *
 * stubs/standin/programs/ ships:
 *   18.json, model 2 program 1 (progId 0x12): Wash 0-59 s relays 1,2 on; Drain 60-89 s relay 3 on;
 *     Spin 90-119 s relays 3,4 on; Done! at 120 s. Reversing block all zero.
 *   17.json, model 1 program 1 (progId 0x11): Wash 0-59 s relays 1,2,18 on; Drain 60-89 s relay 5
 *     on; Spin 90-119 s relays 5,6 on; Done! at 120 s. Reversing block (300 steps, bit k of byte t
 *     = channel k at step t): channel 3 on when t % 30 < 12, channel 4 on when 15 <= t % 30 < 27.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInWebServer {
    private final File programsDir;
    private final List<String> receivedLogs = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private int port = 0;

    public StandInWebServer(File programsDir) {
        this.programsDir = programsDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/programs/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().substring("/programs/".length());
                File file = new File(programsDir, id + ".json");
                if (!id.matches("-?\\d+") || !file.isFile()) {
                    reply(exchange, 404, "No program " + id);
                    return;
                }
                reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receivedLogs.add(readBody(exchange.getRequestBody()));
                reply(exchange, 200, "{\"received\":" + receivedLogs.size() + "}");
            }
        });
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The bodies of the POSTs to /log, oldest first, as received. */
    public List<String> getReceivedLogs() {
        synchronized (receivedLogs) {
            return new ArrayList<String>(receivedLogs);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
