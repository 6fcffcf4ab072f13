/*
 * Serves the app's JSON API from in-memory maps, all guarded by this object's monitor. handle
 * routes by path prefix: sign_upload mints a one-use token that a PUT to /upload/ turns into an
 * entry of files, and /files/ and /results/ hand back stored bytes. Other paths are parsed by
 * params and answered by api, keyed on the last segment. createTask checks the input's header size
 * and the limits, records a Task and queues process on the two-thread work pool. process enlarges
 * outside the lock and stores the result only if the same Task is still registered. free polls
 * status, retry requeues failed tasks and DELETE drops a task with its result.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * LOCAL REPLACEMENT of the app's API server, for runs and tests on this machine. It is NOT the real
 * service: it keeps everything in memory and does the work itself (accounts, cookie sessions, signed
 * uploads, real Java2D enlargement, task status, logs). The payment endpoints (google_verify,
 * xorpay_order, bill) are a STAND-IN that never makes anyone paid: verification always fails, the
 * "QR" is a plain generated picture, and no user's version or plans ever change.
 *
 * Start: java -cp <gson jar> stubs/server/LocalApiServer.java [--port 8443] [--tls-dir target/stub-tls]
 *   (port 0 = any free port; prints "LISTENING <port>" when ready; binds 127.0.0.1 only; HTTPS only).
 * In-process: LocalApiServer s = LocalApiServer.start(0, tlsDir); s.baseUrl();
 * TLS: on first start keytool (from java.home) makes, under the TLS dir:
 *   server-keystore.p12 (PKCS12, password "stubserver", alias "localapi", self-signed RSA,
 *   SAN dns:localhost, ip:127.0.0.1), server-cert.pem (the certificate, for curl --cacert) and
 *   truststore.p12 (PKCS12, password "changeit"). Clients trust it with
 *   -Djavax.net.ssl.trustStore=<dir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * Limits: a result may have at most PIXEL_CAP pixels (size_limit); a user may have PARALLEL_CAP
 *   tasks in new/process (parallel_limit); each account gets FREE_QUOTA tasks (month_limit; a stub
 *   has no months, so it never resets); an upload may be at most MAX_UPLOAD bytes (HTTP 413).
 * Routes are matched on the last path segment, so the app's base URL may carry any path prefix.
 * Requests: query string plus a form body (parsed as a form whatever Content-Type says) or a JSON
 *   object body. Replies: JSON with "status" ("ok" = success), HTTP 200 even for refusals.
 * Plans (GET conf): stubs/server/plans.json under the working directory.
 */
public final class LocalApiServer {
    public static final long PIXEL_CAP = 4096L * 4096L;
    public static final int PARALLEL_CAP = 4;
    public static final int FREE_QUOTA = 100;
    public static final int MAX_UPLOAD = 64 << 20;
    public static final String SESSION_COOKIE = "stub_session";
    public static final String KEYSTORE_PASSWORD = "stubserver";
    public static final String TRUSTSTORE_PASSWORD = "changeit";
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final HttpsServer server;
    private final ExecutorService httpPool = Executors.newFixedThreadPool(8, daemon("stub-http"));
    private final ExecutorService workPool = Executors.newFixedThreadPool(2, daemon("stub-enlarge"));
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong sequence = new AtomicLong();
    private final List<Object> plans;
    public volatile boolean verbose;
    // All state below is guarded by "this".
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();      // cookie value -> username
    private final Map<String, String[]> pendingUploads = new HashMap<>(); // token -> {file key, mime}
    private final Map<String, Stored> files = new HashMap<>();         // "storage/object" -> bytes
    private final Map<String, Stored> results = new HashMap<>();       // "<fid>.<ext>" -> bytes
    private final Map<String, Task> tasks = new LinkedHashMap<>();     // fid -> task (its log)
    private final Map<String, String> orders = new HashMap<>();        // order id -> goods

    static final class Account {
        final String username;
        byte[] salt, hash;
        Boolean ossUs;   // null until the user first switches region
        int used;        // tasks accepted so far
        Account(String username) { this.username = username; }
    }

    static final class Stored {
        final byte[] bytes; final String mime;
        Stored(byte[] bytes, String mime) { this.bytes = bytes; this.mime = mime; }
    }

    static final class Task {
        String fid, owner, conf, time, input, style, format, suffix, mime, host, status = "new", imageUrl = "";
        int scale, noise;
        long seq, size;
    }

    /** Thrown for a request this server can't use; answered as status param_error. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String message) { super(message); }
    }

    // ---------------------------------------------------------------- start, TLS

    public static void main(String[] args) throws Exception {
        int port = 8443;
        Path tls = Paths.get("target", "stub-tls");
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); i++; break;
                case "--tls-dir": tls = Paths.get(value); i++; break;
                case "--make-tls": ensureTls(tls); return; // only the TLS files, for a build step
                default:
                    System.err.println("usage: java stubs/server/LocalApiServer.java [--port N] [--tls-dir DIR]");
                    System.exit(2);
            }
        }
        LocalApiServer s = start(port, tls);
        s.verbose = true;
        System.err.println("Local API replacement at " + s.baseUrl() + " (trust store " + trustStorePath(tls) + ", password " + TRUSTSTORE_PASSWORD + ")");
        System.out.println("LISTENING " + s.port());
        System.out.flush();
    }

    public static LocalApiServer start(int port, Path tlsDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ensureTls(tlsDir);
        return new LocalApiServer(port, tlsDir);
    }

    private LocalApiServer(int port, Path tlsDir) throws IOException {
        plans = asList(parse(Files.readString(Paths.get("stubs", "server", "plans.json"))));
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(tlsDir.resolve("server-keystore.p12"))) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) { throw e; }
        catch (Exception e) { throw new IOException("TLS setup failed: " + e, e); }
        server.createContext("/", this::handle);
        server.setExecutor(httpPool);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "https://127.0.0.1:" + port() + "/"; }

    public static Path trustStorePath(Path tlsDir) { return tlsDir.resolve("truststore.p12"); }

    /** Makes the key, certificate and trust store with the JDK's keytool unless they exist. */
    static synchronized void ensureTls(Path dir) throws IOException {
        Path keystore = dir.resolve("server-keystore.p12"), cert = dir.resolve("server-cert.pem"), trust = trustStorePath(dir);
        if (Files.exists(keystore) && Files.exists(cert) && Files.exists(trust)) {
            return;
        }
        Files.createDirectories(dir);
        for (Path p : new Path[] {keystore, cert, trust}) {
            Files.deleteIfExists(p);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-alias", "localapi", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost, O=Local API replacement", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "localapi", "-keystore", keystore.toString(),
                "-storepass", KEYSTORE_PASSWORD, "-file", cert.toString());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "localapi", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", trust.toString(), "-storepass", TRUSTSTORE_PASSWORD);
    }

    private static void keytool(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int code = 0;
        try {
            if (path.startsWith("/upload/")) {
                code = upload(ex, path.substring(8));
            } else if (path.startsWith("/files/") || path.startsWith("/results/")) {
                Stored file;
                synchronized (this) {
                    file = path.startsWith("/files/") ? files.get(decode(path.substring(7))) : results.get(decode(path.substring(9)));
                }
                code = file == null ? send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                        : send(ex, 200, file.mime, file.bytes);
            } else if (path.startsWith("/qr/") || path.startsWith("/pay/")) {
                code = orderPage(ex, path);
            } else {
                Map<String, String> p = params(ex);
                String name = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> reply = api(ex, method, name, p);
                code = reply == null ? send(ex, 404, "application/json", "{\"status\":\"not_found\"}".getBytes(StandardCharsets.UTF_8))
                        : sendJson(ex, reply);
            }
        } catch (BadRequest e) {
            code = sendJson(ex, reply("param_error"));
        } catch (Exception e) {
            e.printStackTrace();
            code = send(ex, 500, "application/json", "{\"status\":\"error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            if (verbose) {
                System.err.println(method + " " + ex.getRequestURI() + " -> " + code);
            }
        }
    }

    /** Answers one API endpoint; null means unknown route. */
    private Map<String, Object> api(HttpExchange ex, String method, String name, Map<String, String> p) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        switch (name) {
            case "login": return post ? login(ex, p) : null;
            case "user": return get ? getUser(ex) : post ? postUser(ex, p) : null;
            case "reset": return post ? reset(p) : null;
            case "sign_upload": return post ? signUpload(ex, p) : null;
            case "task": return post ? createTask(ex, p) : null;
            case "free": return get ? taskStatus(p) : method.equals("DELETE") ? deleteTasks(ex, p) : null;
            case "retry": return get ? retry(ex, p) : null;
            case "conf": return get ? reply("ok", "list", plans) : null;
            case "google_verify": return post ? googleVerify(p) : null;
            case "xorpay_order": return get ? order(ex, require(p, "goods")) : null;
            case "bill": return get ? order(ex, require(p, "g")) : null;
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(HttpExchange ex, Map<String, String> p) {
        String username = require(p, "username"), password = require(p, "password");
        boolean loginOnly = p.containsKey("not_reg") && !"0".equals(p.get("not_reg"));
        String token;
        synchronized (this) {
            Account a = users.get(username);
            if (loginOnly) {
                if (a == null) return reply("not_exist");
                if (!MessageDigest.isEqual(a.hash, hash(a.salt, password))) return reply("password_error");
            } else {
                if (a != null) return reply("user_exist");
                a = new Account(username);
                setPassword(a, password);
                users.put(username, a);
            }
            token = newId(24);
            sessions.put(token, username);
        }
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        return reply("ok", "username", username, "is_expire", false);
    }

    private Map<String, Object> getUser(HttpExchange ex) {
        synchronized (this) {
            Account a = session(ex);
            if (a == null) return reply("no_login");
            List<Object> logs = new ArrayList<>();
            tasks.values().stream().filter(t -> t.owner.equals(a.username))
                    .sorted((x, y) -> Long.compare(y.seq, x.seq))
                    .forEach(t -> logs.add(List.of(t.fid, t.status, t.time, t.conf, t.imageUrl, t.size)));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("total", FREE_QUOTA);
            user.put("used", a.used);
            user.put("remain", Math.max(0, FREE_QUOTA - a.used));
            user.put("username", a.username);
            user.put("nickname", a.username.contains("@") ? a.username.substring(0, a.username.indexOf('@')) : a.username);
            user.put("version", "none");   // nothing here ever makes a user paid
            user.put("expire", "");
            user.put("oss_us", a.ossUs);
            user.put("is_expire", false);
            user.put("plan_count", 0);
            user.put("plans", List.of());
            return reply("ok", "user", user, "logs", logs);
        }
    }

    private Map<String, Object> postUser(HttpExchange ex, Map<String, String> p) {
        synchronized (this) {
            Account a = session(ex);
            if (a == null) return reply("no_login");
            if (p.containsKey("delete")) {
                if (!"ok".equals(p.get("delete"))) throw new BadRequest("delete must be ok");
                users.remove(a.username);
                sessions.values().removeIf(a.username::equals);
                for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
                    Task t = it.next();
                    if (t.owner.equals(a.username)) {
                        it.remove();
                        results.remove(t.fid + "." + t.suffix);
                    }
                }
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
                return reply("ok");
            }
            if (p.containsKey("new")) {
                setPassword(a, require(p, "new"));
                return reply("ok");
            }
            if (p.containsKey("oss_us")) {
                a.ossUs = !Boolean.TRUE.equals(a.ossUs);
                return reply("ok", "info", a.ossUs);
            }
            throw new BadRequest("no operation");
        }
    }

    private synchronized Map<String, Object> reset(Map<String, String> p) {
        // Nothing is sent: this machine has no mail. The reply only says whether the account exists.
        return reply(users.containsKey(require(p, "username")) ? "ok" : "not_exist");
    }

    private Account session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                    return users.get(sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    private void setPassword(Account a, String password) {
        a.salt = new byte[16];
        random.nextBytes(a.salt);
        a.hash = hash(a.salt, password);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- uploads

    private Map<String, Object> signUpload(HttpExchange ex, Map<String, String> p) {
        String key = require(p, "filename"), type = require(p, "filetype").toLowerCase();
        String storage = p.getOrDefault("storage", "");
        storage = storage.isEmpty() ? "r2" : storage;
        if (!key.matches("[A-Za-z0-9_.-]+(/[A-Za-z0-9_.-]+)*") || key.matches("(.*/)?\\.{1,2}(/.*)?")
                || !type.startsWith("image/") || !storage.matches("[a-z0-9_]+")) {
            throw new BadRequest("bad filename, filetype or storage");
        }
        String token = newId(20), host = host(ex);
        synchronized (this) {
            pendingUploads.put(token, new String[] {storage + "/" + key, type});
        }
        return reply("ok", "object", key, "url", "https://" + host + "/upload/" + token,
                "fileurl", "https://" + host + "/files/" + storage + "/" + key, "storage", storage);
    }

    private int upload(HttpExchange ex, String token) throws IOException {
        if (!ex.getRequestMethod().equals("PUT")) return send(ex, 405, "text/plain", new byte[0]);
        String[] target;
        synchronized (this) {
            target = pendingUploads.get(token);
        }
        if (target == null) return send(ex, 403, "text/plain", "unknown upload URL".getBytes(StandardCharsets.UTF_8));
        byte[] body = ex.getRequestBody().readNBytes(MAX_UPLOAD + 1);
        if (body.length > MAX_UPLOAD) return send(ex, 413, "text/plain", "too large".getBytes(StandardCharsets.UTF_8));
        synchronized (this) {
            pendingUploads.remove(token);
            files.put(target[0], new Stored(body, target[1]));
        }
        return send(ex, 200, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- tasks

    private Map<String, Object> createTask(HttpExchange ex, Map<String, String> p) throws IOException {
        Task t = new Task();
        t.conf = require(p, "conf");
        Map<String, Object> conf;
        try {
            conf = asMap(parse(t.conf));
        } catch (RuntimeException e) { throw new BadRequest("conf is not a JSON object"); }
        int x2 = intField(conf, "x2", null);
        t.noise = intField(conf, "noise", -1);
        t.style = conf.get("style") == null ? "photo" : String.valueOf(conf.get("style"));
        if (x2 < 1 || x2 > 4 || t.noise < -1 || t.noise > 3 || !t.style.matches("art|photo")) throw new BadRequest("bad x2, noise or style");
        t.scale = 1 << x2;
        String input = conf.get("input") instanceof String ? (String) conf.get("input") : "";
        String inputPath = input.isEmpty() ? "" : URI.create(input).getPath();
        Stored in;
        synchronized (this) {
            in = inputPath.startsWith("/files/") ? files.get(inputPath.substring(7)) : null;
        }
        if (in == null) throw new BadRequest("input is not a file uploaded here");
        t.input = inputPath.substring(7);
        // Size and format come from the image header; the pixels are decoded in the background.
        int width, height;
        String inputFormat;
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(in.bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) throw new BadRequest("unreadable input");
            ImageReader reader = readers.next();
            reader.setInput(iis);
            width = reader.getWidth(0);
            height = reader.getHeight(0);
            inputFormat = reader.getFormatName().toLowerCase();
            reader.dispose();
        } catch (IOException e) { throw new BadRequest("unreadable input"); }
        String out = conf.get("output_format") == null ? "default" : String.valueOf(conf.get("output_format")).toLowerCase();
        t.format = out.isEmpty() || out.equals("default") ? inputFormat : out;
        Iterator<ImageWriter> writers = ImageIO.getImageWriters(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), t.format);
        if (!writers.hasNext()) throw new BadRequest("ImageIO can't write " + t.format);
        ImageWriterSpi writer = writers.next().getOriginatingProvider();
        t.suffix = writer.getFileSuffixes()[0];
        t.mime = writer.getMIMETypes()[0];
        if ((long) width * t.scale * height * t.scale > PIXEL_CAP) return reply("size_limit");
        synchronized (this) {
            // Without a session the task is anonymous: it counts against no account and is
            // nobody's log, but it is enlarged and polled like any other.
            Account a = session(ex);
            String owner = a == null ? "" : a.username;
            long running = tasks.values().stream().filter(x -> x.owner.equals(owner) && x.status.matches("new|process")).count();
            if (running >= PARALLEL_CAP) return reply("parallel_limit");
            if (a != null && a.used >= FREE_QUOTA) return reply("month_limit");
            if (a != null) a.used++;
            t.owner = owner;
            t.fid = newId(16);
            t.seq = sequence.incrementAndGet();
            t.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            t.host = host(ex);
            tasks.put(t.fid, t);
        }
        workPool.submit(() -> process(t));
        return reply("ok", "info", t.fid);
    }

    private void process(Task t) {
        Stored in;
        synchronized (this) {
            if (tasks.get(t.fid) != t) return;
            t.status = "process";
            in = files.get(t.input);
        }
        try {
            BufferedImage src = in == null ? null : ImageIO.read(new ByteArrayInputStream(in.bytes));
            if (src == null) throw new IOException("input can't be decoded");
            byte[] out = enlarge(src, t.scale, t.style, t.noise, t.format);
            synchronized (this) {
                if (tasks.get(t.fid) != t) return;   // deleted meanwhile
                results.put(t.fid + "." + t.suffix, new Stored(out, t.mime));
                t.imageUrl = "https://" + t.host + "/results/" + t.fid + "." + t.suffix;
                t.size = out.length;
                t.status = "success";
            }
        } catch (Exception | OutOfMemoryError e) {
            System.err.println("task " + t.fid + " failed: " + e);
            synchronized (this) {
                t.status = "error";
            }
        }
    }

    /**
     * The enlargement: noise > 0 runs that many passes of a 3x3 smoothing kernel over the input,
     * then the image is doubled x2 times with Java2D interpolation (bicubic for "photo", bilinear
     * for "art"), and written in the output format. Formats without alpha get a white background.
     */
    static byte[] enlarge(BufferedImage src, int scale, String style, int noise, String format) throws IOException {
        boolean alpha = src.getColorModel().hasAlpha() && !format.matches("jpe?g|bmp|wbmp");
        int type = alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage img = new BufferedImage(src.getWidth(), src.getHeight(), type);
        Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, alpha ? null : Color.WHITE, null);
        g.dispose();
        ConvolveOp smooth = new ConvolveOp(new Kernel(3, 3, new float[] {1 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 4 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 1 / 16f}),
                ConvolveOp.EDGE_NO_OP, null);
        for (int i = 0; i < noise; i++) {
            img = smooth.filter(img, null);
        }
        Object interpolation = "art".equals(style) ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_BICUBIC;
        for (int done = 1; done < scale; done *= 2) {
            BufferedImage next = new BufferedImage(img.getWidth() * 2, img.getHeight() * 2, type);
            g = next.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(img, 0, 0, next.getWidth(), next.getHeight(), null);
            g.dispose();
            img = next;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("ImageIO can't write " + format);
        return out.toByteArray();
    }

    private Map<String, Object> taskStatus(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (this) {
            for (String fid : fids(p)) {
                Task t = tasks.get(fid);
                if (t != null) data.put(fid, List.of(t.status, t.imageUrl, t.size));
            }
        }
        return reply("ok", "data", GSON.toJson(data));
    }

    private Map<String, Object> retry(HttpExchange ex, Map<String, String> p) {
        List<Task> again = new ArrayList<>();
        synchronized (this) {
            Account a = session(ex);
            String owner = a == null ? "" : a.username;   // no session: the anonymous tasks
            for (String fid : fids(p)) {
                Task t = tasks.get(fid);
                if (t != null && t.owner.equals(owner) && t.status.equals("error")) {
                    t.status = "new";
                    again.add(t);
                }
            }
        }
        again.forEach(t -> workPool.submit(() -> process(t)));
        return reply("ok");
    }

    private Map<String, Object> deleteTasks(HttpExchange ex, Map<String, String> p) {
        synchronized (this) {
            Account a = session(ex);
            String owner = a == null ? "" : a.username;   // no session: the anonymous tasks
            for (String fid : fids(p)) {
                Task t = tasks.get(fid);
                if (t != null && t.owner.equals(owner)) {
                    tasks.remove(fid);
                    results.remove(fid + "." + t.suffix);
                }
            }
        }
        return reply("ok");
    }

    private static List<String> fids(Map<String, String> p) {
        List<String> out = new ArrayList<>();
        try {
            for (Object o : asList(parse(require(p, "fids")))) out.add(String.valueOf(o));
        } catch (BadRequest e) { throw e; }
        catch (RuntimeException e) { throw new BadRequest("fids is not a JSON array"); }
        return out;
    }

    // ---------------------------------------------------------------- payment stand-in (never pays)

    private static Map<String, Object> googleVerify(Map<String, String> p) {
        require(p, "username");
        require(p, "product_id");
        require(p, "token");
        // No purchase can be checked with Google from here, so none is ever accepted.
        return reply("verify_failed");
    }

    private Map<String, Object> order(HttpExchange ex, String goods) {
        String id = newId(12), host = host(ex);
        synchronized (this) {
            orders.put(id, goods);
        }
        return reply("ok", "qr", "https://" + host + "/qr/" + id + ".png", "qr_url", "https://" + host + "/pay/" + id);
    }

    private int orderPage(HttpExchange ex, String path) throws IOException {
        boolean png = path.startsWith("/qr/");
        String id = png ? path.substring(4).replaceFirst("\\.png$", "") : path.substring(5);
        String order;
        synchronized (this) {
            order = orders.get(id);
        }
        if (order == null) return send(ex, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
        if (!png) {
            String html = "<!DOCTYPE html><html><body><h1>Local payment stand-in</h1><p>Order " + id + " (goods "
                    + order.replaceAll("[^A-Za-z0-9_.-]", "?") + ").</p><p>Nothing can be paid here, and no account is ever"
                    + " marked paid by this server.</p></body></html>";
            return send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // A plain square with the order id written on it: a placeholder, not a QR code.
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0E0E0));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString("ORDER", 16, 90);
        g.drawString(id, 16, 110);
        g.drawString("stand-in, not payable", 16, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query string plus the body: a form (whatever Content-Type says) or a JSON object. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readNBytes(MAX_UPLOAD), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                asMap(parse(body)).forEach((k, v) -> p.put(k, v instanceof String ? (String) v : GSON.toJson(v)));
            } catch (RuntimeException e) { throw new BadRequest("body is not JSON"); }
        } else if (body.contains("=")) {
            p.putAll(form(body));
        }
        return p;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { throw new BadRequest("bad escape"); }
    }

    private static String require(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) throw new BadRequest("missing " + name);
        return v;
    }

    /** The host:port the client reached, for the URLs this server hands out. */
    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null && h.matches("[A-Za-z0-9.-]+(:\\d+)?|\\[[0-9A-Fa-f:.]+\\](:\\d+)?") ? h : "127.0.0.1:" + port();
    }

    private static Map<String, Object> reply(String status, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int sendJson(HttpExchange ex, Map<String, Object> reply) throws IOException {
        return send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        return code;
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static int intField(Map<String, Object> m, String key, Integer fallback) {
        Object v = m.get(key);
        if (v == null && fallback != null) return fallback;
        try {
            double d = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
            if (d != Math.rint(d)) throw new BadRequest(key + " is not a whole number");
            return (int) d;
        } catch (NumberFormatException e) { throw new BadRequest(key + " is not a number"); }
    }

    /** Parses to Map / List / String / Long / Double / Boolean / null. */
    private static Object parse(String json) {
        return GSON.fromJson(json, Object.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new IllegalArgumentException("not a JSON object");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        if (o instanceof List) return (List<Object>) o;
        throw new IllegalArgumentException("not a JSON array");
    }
}
