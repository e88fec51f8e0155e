/*
 * Stand-in for the app's server (R.string.prasadik_url and the store, catalogue and billing pages
 * named in res/values), which is not to be had. A plain JDK HTTP server on this machine that
 * answers from the sample content folder beside it (stubs/stubserver/content):
 * - the licence check (CheckSubscription) always refuses, whatever is sent;
 * - NotificationPath names the content folder, GetTemplate lists its template tree (hex-encoded);
 * - files below /Content are served as they lie; a folder named "X.zip" is served zipped;
 * - the tutorial lists, store and catalogue pages are built from what the folder holds;
 * - the billing pages answer unpaid.
 * Start: StubServer.start(0).url() from a test, or `java -cp <classes> stubserver.StubServer <port>`.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

    private static final String HTML = "text/html; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter FILE_DATE_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd-HH:mm:ss").withZone(ZoneOffset.UTC);

    private final HttpServer myServer;
    private final ExecutorService myExecutor;
    private final File myContent;

    private StubServer(HttpServer server, ExecutorService executor, File content) {
        myServer = server;
        myExecutor = executor;
        myContent = content;
    }

    /** Starts on the given port of 127.0.0.1 (0 takes a free one) with the shipped content. */
    public static StubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stubserver.content", "stubs/stubserver/content")));
    }

    public static StubServer start(int port, File content) throws IOException {
        if (!content.isDirectory()) {
            throw new FileNotFoundException("No content folder: " + content.getAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        StubServer stubServer = new StubServer(server, executor, content.getCanonicalFile());
        server.createContext("/", stubServer::handle);
        server.setExecutor(executor);
        server.start();
        return stubServer;
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (what prasadik_url holds). */
    public String url() {
        return "http://127.0.0.1:" + myServer.getAddress().getPort();
    }

    public void stop() {
        myServer.stop(0);
        myExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stubServer = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Stub server at " + stubServer.url() + " serving " + stubServer.myContent);
    }

    //==============================================================================================
    // Dispatch
    //==============================================================================================
    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/checkSubscription_Prasadik_V2.svc/CheckSubscription":
                    send(exchange, 200, JSON, checkSubscription());
                    break;
                case "/checkSubscription_Device.svc/NotificationPath":
                    send(exchange, 200, JSON, notificationPath());
                    break;
                case "/GetTemplates.svc/GetTemplate":
                    send(exchange, 200, JSON, getTemplate());
                    break;
                case "/Store/WhatsNew.html":
                    send(exchange, 200, HTML, storePage("What's new", "WhatsNew.html", templates(), query));
                    break;
                case "/Store/GetMoreDesigns.html":
                    send(exchange, 200, HTML, storePage("More designs: " + first(query, "CatName"), "GetMoreDesigns.html",
                            inside(templates(), first(query, "LookinFolder")), query));
                    break;
                case "/Store/DocumentDesigns.html":
                    send(exchange, 200, HTML, documentDesignsPage(first(query, "type")));
                    break;
                case "/Store/ReferAFriend.html":
                    send(exchange, 200, HTML, referAFriendPage(query));
                    break;
                case "/Billing/PaymentOption.html":
                    send(exchange, 200, HTML, billingPage("Payment", "Product: " + hex(first(query, "Prod"))
                            + ", amount: " + hex(first(query, "A")) + ", mobile: " + hex(first(query, "M")), "PaymentSuccess.html"));
                    break;
                case "/Billing/PaymentSuccess.html":
                    send(exchange, 200, HTML, paymentStatusPage());
                    break;
                case "/Billing/Razorpay.html":
                    send(exchange, 200, HTML, billingPage("Payment", "Plan: " + hex(first(query, "PlanName"))
                            + ", mobile: " + hex(first(query, "Mobile")), "CouponCode.html"));
                    break;
                case "/Billing/CouponCode.html":
                    send(exchange, 200, HTML, billingPage("Coupon code", "No coupon code was issued.", ""));
                    break;
                case "/Billing/Resellers.html":
                    send(exchange, 200, HTML, billingPage("Resellers", "No reseller has recorded a payment for mobile "
                            + first(query, "Mobile") + ".", ""));
                    break;
                default:
                    if (path.startsWith("/Content/")) {
                        serveContent(exchange, path.substring("/Content/".length()));
                    } else {
                        send(exchange, 404, HTML, "Not found: " + escape(path));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, HTML, "Error: " + escape(String.valueOf(e)));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            exchange.close();
        }
    }

    //==============================================================================================
    // Services
    //==============================================================================================

    /** The licence check: always a refusal, whatever is sent. */
    private String checkSubscription() {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("Code", "0");
        detail.put("Message", "Subscription not found. This device is not registered.");
        detail.put("ExpiryDate", "");
        detail.put("UserStatus", "0");
        detail.put("NotificationFilePath", contentUrl(new File(myContent, "Notification.txt")));
        return json(List.of(Map.of("ResponseDetail", detail)));
    }

    private String notificationPath() {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("Message", "Success");
        detail.put("NotificationFilePath", contentUrl(new File(myContent, "Notification.txt")));
        return json(List.of(Map.of("ResponseDetail", detail)));
    }

    /** The template tree of the content's Templates folder, hex-encoded in ResponseJson. */
    private String getTemplate() {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> detail = new LinkedHashMap<>();
        if (templates().isDirectory()) {
            Map<String, Object> tree = folder(templates());
            tree.put("BasePath", contentUrl(templates()));
            answer.put("ResponseHeader", Map.of("ResponseType", "Success"));
            detail.put("Message", "Success");
            detail.put("ResponseJson", toHex(json(tree)));
        } else {
            answer.put("ResponseHeader", Map.of("ResponseType", "Fail"));
            detail.put("Message", "No templates found.");
        }
        answer.put("ResponseDetail", detail);
        return json(List.of(answer));
    }

    /** A folder: FileType "TypeFile" when it holds files (designs), else "TypeFolder". */
    private Map<String, Object> folder(File dir) {
        List<Object> children = new ArrayList<>();
        boolean holdsFiles = false;
        for (File child : list(dir)) {
            if (child.isDirectory() && !child.getName().endsWith(".zip")) {
                children.add(folder(child));
            } else {
                holdsFiles = true;
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("Name", child.getName());
                file.put("FileType", "File");
                file.put("FilePath", contentUrl(child));
                file.put("FileDateUTC", FILE_DATE_UTC.format(Instant.ofEpochMilli(lastModified(child))));
                children.add(file);
            }
        }
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("Name", dir.getName());
        folder.put("FileType", holdsFiles ? "TypeFile" : "TypeFolder");
        folder.put("FilePath", contentUrl(dir));
        folder.put("Folders", children);
        return folder;
    }

    //==============================================================================================
    // Files
    //==============================================================================================
    private void serveContent(HttpExchange exchange, String relativePath) throws IOException {
        File file = new File(myContent, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(myContent.getPath() + File.separator)) {
            send(exchange, 404, HTML, "Not found");
        } else if (file.isDirectory() && file.getName().endsWith(".zip")) {
            send(exchange, 200, "application/zip", zip(file));
        } else if (file.isFile()) {
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } else if (file.getParentFile().equals(myContent) && file.getName().matches("tutorialsurl\\w*\\.json")) {
            send(exchange, 200, JSON, tutorials(new File(myContent, file.getName().equals("tutorialsurlHi.json") ? "Tutorials/Hindi" : "Tutorials")));
        } else {
            send(exchange, 404, HTML, "Not found: " + escape(relativePath));
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File child : list(dir)) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * {"Tutorial":[{Title, Url, DownloadUrl}]}, one entry per video in the folder (Tutorials, or
     * Tutorials/Hindi for the Hindi list); Url is the video id in the .url file beside it.
     */
    private String tutorials(File folder) throws IOException {
        List<Object> tutorials = new ArrayList<>();
        for (File video : list(folder)) {
            if (!video.getName().endsWith(".mp4")) continue;
            Map<String, Object> tutorial = new LinkedHashMap<>();
            tutorial.put("Title", baseName(video.getName()).replace('-', ' '));
            tutorial.put("Url", Files.readString(new File(folder, baseName(video.getName()) + ".url").toPath()).trim());
            tutorial.put("DownloadUrl", contentUrl(video));
            tutorials.add(tutorial);
        }
        return json(Map.of("Tutorial", tutorials));
    }

    //==============================================================================================
    // Store, catalogue and billing pages
    //==============================================================================================

    /**
     * The designs below a folder, newest first, each with a check box holding its zip URL. The
     * form comes back with DgGetDesign=1; that page carries the chosen URLs, comma-separated, in
     * the hidden #hdValue that the app's injected script hands to getSelectedDesigns.
     */
    private String storePage(String title, String page, File scope, Map<String, List<String>> query) {
        List<String> selected = query.getOrDefault("Design", List.of());
        StringBuilder html = new StringBuilder();
        html.append("<form action=\"").append(page).append("\" method=\"get\">\n");
        for (Map.Entry<String, List<String>> parameter : query.entrySet()) {
            if (!parameter.getKey().equals("Design") && !parameter.getKey().equals("DgGetDesign")) {
                html.append(hidden(null, parameter.getKey(), parameter.getValue().get(0)));
            }
        }
        html.append(hidden(null, "DgGetDesign", "1")).append("<ul>\n");
        List<File> designs = designs(scope);
        for (File design : designs) {
            String name = baseName(design.getName());
            String zipUrl = contentUrl(design);
            html.append("<li><label><input type=\"checkbox\" name=\"Design\" value=\"").append(escape(zipUrl)).append('"')
                    .append(selected.contains(zipUrl) ? " checked" : "").append("> <img src=\"")
                    .append(escape(contentUrl(new File(design.getParentFile(), name + "-t.png")))).append("\" alt=\"\"> ")
                    .append(escape(relative(templates(), design.getParentFile()) + "/" + name)).append(" (")
                    .append(FILE_DATE_UTC.format(Instant.ofEpochMilli(lastModified(design)))).append(")</label></li>\n");
        }
        html.append("</ul>\n");
        if (designs.isEmpty()) {
            html.append("<p>No designs found.</p>\n");
        }
        html.append("<button type=\"submit\">Get selected designs</button>\n</form>\n");
        if (!selected.isEmpty()) {
            html.append("<p>Selected: ").append(selected.size()).append(" design(s).</p>\n");
        }
        html.append(hidden("hdValue", "hdValue", String.join(",", selected)));
        html.append("<p><a href=\"abhigna.html?close=1\">Close</a></p>\n");
        return page(title, html.toString());
    }

    /** The document designs of one type, each with the JSON the app's getproductdesign takes. */
    private String documentDesignsPage(String type) {
        StringBuilder html = new StringBuilder("<ul>\n");
        File scope = inside(new File(myContent, "Designs"), type);
        List<File> designs = designs(scope);
        for (File design : designs) {
            String name = baseName(design.getName());
            Map<String, Object> designJson = new LinkedHashMap<>();
            designJson.put("DocumentName", contentUrl(design));
            designJson.put("PreviewPath", contentUrl(new File(scope, name + "-p.png")));
            List<Object> themes = new ArrayList<>();
            for (File css : list(scope)) {
                if (css.getName().startsWith(name + "-") && css.getName().endsWith(".css")) {
                    String theme = baseName(css.getName()).substring(name.length() + 1);
                    Map<String, Object> themeJson = new LinkedHashMap<>();
                    themeJson.put("Theme", theme);
                    themeJson.put("ThemePath", contentUrl(css));
                    themeJson.put("ThemePreviewImagePath", contentUrl(new File(scope, name + "-" + theme + ".png")));
                    themes.add(themeJson);
                }
            }
            designJson.put("Themes", themes);
            html.append("<li><img src=\"").append(escape(contentUrl(new File(scope, name + "-p.png")))).append("\" alt=\"\"> ")
                    .append(escape(name)).append(" (").append(themes.size()).append(" theme(s)) <a href=\"#\" class=\"design\" data-design=\"")
                    .append(escape(json(List.of(designJson))))
                    .append("\" onclick=\"DgVistaBizzWebDesign.getActionValues('callandroid','getproductdesign',this.getAttribute('data-design'));return false;\">Get</a></li>\n");
        }
        html.append("</ul>\n");
        if (designs.isEmpty()) {
            html.append("<p>No designs found.</p>\n");
        }
        html.append("<p><a href=\"close.html\">Close</a></p>\n");
        return page("Designs: " + type, html.toString());
    }

    private String referAFriendPage(Map<String, List<String>> query) {
        StringBuilder html = new StringBuilder();
        html.append("<p>Invite a friend, ").append(escape(hex(first(query, "Name")))).append(" (")
                .append(escape(hex(first(query, "Mobile")))).append("). The app holds these designs:</p>\n<ul>\n");
        for (File category : categories(templates())) {
            html.append("<li>").append(escape(relative(templates(), category))).append(": ")
                    .append(designs(category).size()).append(" design(s)</li>\n");
        }
        html.append("</ul>\n<p><a href=\"abhigna.html?close=1\">Close</a></p>\n");
        return page("Refer a friend", html.toString());
    }

    /** A billing page: nothing is ever paid here. */
    private String billingPage(String title, String order, String next) {
        StringBuilder html = new StringBuilder();
        html.append("<p>").append(escape(order)).append("</p>\n<p>Payment status: not paid.</p>\n");
        if (!next.isEmpty()) {
            html.append("<p><a href=\"").append(next).append("\">Continue</a></p>\n");
        }
        return page(title, html.toString());
    }

    /** The fields the app reads after payment_success_url: ErrorCode 0, no transaction, no coupon. */
    private String paymentStatusPage() {
        return page("Payment status", "<p>Payment not received.</p>\n"
                + hidden("ErrorCode", "ErrorCode", "0")
                + hidden("ErrorText", "ErrorText", "Payment not received.")
                + hidden("hdValue", "hdValue", "")
                + hidden("TransactionId", "TransactionId", "")
                + hidden("CouponCode", "CouponCode", ""));
    }

    //==============================================================================================
    // Content helpers
    //==============================================================================================
    private File templates() {
        return new File(myContent, "Templates");
    }

    /** The folder under base that a request names, or a missing one when it leads outside. */
    private static File inside(File base, String relativePath) {
        try {
            File file = new File(base, relativePath).getCanonicalFile();
            File canonicalBase = base.getCanonicalFile();
            if (file.equals(canonicalBase) || file.getPath().startsWith(canonicalBase.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(base, ".missing");
    }

    /** Every "X.zip" below dir, newest first. */
    private static List<File> designs(File dir) {
        List<File> designs = new ArrayList<>();
        for (File child : list(dir)) {
            if (child.getName().endsWith(".zip")) {
                designs.add(child);
            } else if (child.isDirectory()) {
                designs.addAll(designs(child));
            }
        }
        designs.sort(Comparator.comparingLong(StubServer::lastModified).reversed());
        return designs;
    }

    /** The folders below dir that hold designs themselves. */
    private static List<File> categories(File dir) {
        List<File> categories = new ArrayList<>();
        for (File child : list(dir)) {
            if (child.isDirectory() && !child.getName().endsWith(".zip")) {
                if (list(child).stream().anyMatch(f -> f.getName().endsWith(".zip"))) {
                    categories.add(child);
                }
                categories.addAll(categories(child));
            }
        }
        return categories;
    }

    /** The folder's entries by name, without hidden ones (.keep). */
    private static List<File> list(File dir) {
        File[] files = dir.listFiles(file -> !file.getName().startsWith("."));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /** A file's date; a folder's is that of the newest file in it. */
    private static long lastModified(File file) {
        long newest = file.isDirectory() ? 0 : file.lastModified();
        for (File child : list(file)) {
            newest = Math.max(newest, lastModified(child));
        }
        return newest;
    }

    private String contentUrl(File file) {
        String path = "/Content/" + relative(myContent, file);
        try {
            return new URI("http", null, "127.0.0.1", myServer.getAddress().getPort(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    private static String relative(File base, File file) {
        return base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return JSON;
            case "html": case "htm": return HTML;
            case "css": return "text/css; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    //==============================================================================================
    // Text helpers
    //==============================================================================================
    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? "" : values.get(0);
    }

    /** Hex-encoded UTF-8 text, as the app's ResponseJson carries it. */
    private static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The text of a hex-encoded request value; the value as given when it is not hex. */
    private static String hex(String value) {
        if (value.length() % 2 != 0 || !value.matches("[0-9a-fA-F]*")) {
            return value;
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n<h1>"
                + escape(title) + "</h1>\n" + body + "</body></html>\n";
    }

    private static String hidden(String id, String name, String value) {
        return "<input type=\"hidden\"" + (id == null ? "" : " id=\"" + id + "\"") + " name=\"" + escape(name)
                + "\" value=\"" + escape(value) + "\">\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** JSON text of nested maps, lists and strings. */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(json(item));
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.toString();
    }
}
