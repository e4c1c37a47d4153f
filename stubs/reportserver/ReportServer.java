/*
 * Stand-in for the scan API's report server (/api/v1/file/report and /api/v1/file/scan), which
 * can't be had here: a small HTTP/1.1 server on 127.0.0.1 (port 0 = any free port). It is seeded
 * from a data file (stubs/reportserver/reports.seed shows the format) with per-md5 engine verdicts
 * and with byte signatures. An unknown md5 reports response_code 0; an uploaded file is checked by
 * the one engine "UploadEngine" (infected when it contains a seeded signature, else "safe"), and
 * later reports for its md5 answer response_code 1 with positives and scans. A report body is a
 * JSON array of one object. Point the app at it with the "virus.api.base" property (see
 * com.zhy.http.okhttp.OkHttpUtils): System.setProperty("virus.api.base", server.baseUrl()).
 */
package reportserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ReportServer {

    static final String UPLOAD_ENGINE = "UploadEngine";

    /** md5 -> (engine -> verdict) */
    private final Map<String, Map<String, String>> reports = new ConcurrentHashMap<>();
    /** signature bytes (ISO-8859-1 text) -> verdict */
    private final Map<String, String> signatures = new LinkedHashMap<>();
    private final ServerSocket socket;

    private ReportServer(File seed) throws IOException {
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ");
            if (f[0].equals("report")) {
                Map<String, String> scans = new LinkedHashMap<>();
                for (int i = 2; i < f.length; i++) {
                    String[] kv = f[i].split("=", 2);
                    scans.put(kv[0], kv[1]);
                }
                reports.put(f[1].toLowerCase(), scans);
            } else if (f[0].equals("signature")) {
                String text = line.trim().substring(("signature " + f[1] + " ").length());
                signatures.put(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), f[1]);
            }
        }
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("report-server") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public static ReportServer start(File seed) throws IOException {
        return new ReportServer(seed);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String path = lines[0].split(" ")[1];
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
                }
            }
            String length = headers.get("content-length");
            // The body is read by Content-Length alone. A chunked request body, which HTTP/1.1
            // allows, is read here as zero bytes.
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int n = 0; n < body.length; ) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            String type = headers.get("content-type");
            int status = 200;
            String reply;
            if (path.endsWith("/file/report")) {
                reply = report(formField(new String(body, StandardCharsets.ISO_8859_1), "resource"));
            } else if (path.endsWith("/file/scan") && type != null && type.contains("boundary=")) {
                reply = scan(filePart(body, type.substring(type.indexOf("boundary=") + 9)));
            } else {
                status = 404;
                reply = "{}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            // Every reply closes the connection after it, so each request needs its own socket.
            // The keep-alive that HTTP/1.1 otherwise defaults to is not offered.
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String report(String md5) {
        Map<String, String> scans = md5 == null ? null : reports.get(md5.toLowerCase());
        if (scans == null) {
            return "[{\"response_code\":0,\"resource\":\"" + json(md5 == null ? "" : md5) + "\",\"positives\":0}]";
        }
        StringBuilder sb = new StringBuilder();
        int positives = 0;
        for (Map.Entry<String, String> e : scans.entrySet()) {
            boolean detected = !"safe".equals(e.getValue());
            positives += detected ? 1 : 0;
            sb.append(sb.length() == 0 ? "" : ",").append('"').append(json(e.getKey())).append("\":{\"detected\":")
                    .append(detected).append(",\"result\":\"").append(json(e.getValue())).append("\"}");
        }
        return "[{\"response_code\":1,\"resource\":\"" + md5 + "\",\"positives\":" + positives + ",\"total\":" + scans.size()
                + ",\"scans\":{" + sb + "}}]";
    }

    private String scan(byte[] file) throws Exception {
        if (file == null) {
            return "{\"response_code\":-1,\"verbose_msg\":\"no file\"}";
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        String content = new String(file, StandardCharsets.ISO_8859_1);
        String verdict = "safe";
        for (Map.Entry<String, String> sig : signatures.entrySet()) {
            if (content.contains(sig.getKey())) {
                verdict = sig.getValue();
                break;
            }
        }
        Map<String, String> scans = new LinkedHashMap<>();
        scans.put(UPLOAD_ENGINE, verdict);
        reports.put(md5.toString(), scans);
        return "{\"response_code\":1,\"verbose_msg\":\"Scan finished\",\"resource\":\"" + md5 + "\",\"md5\":\"" + md5 + "\"}";
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        }
        return null;
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"file\"")) {
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
