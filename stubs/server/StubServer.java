/*
 * Stand-in for the servers the app talks to and that can't be had here: the vendor's admin API,
 * each agency's JSON relay, QuickRide, the SOAP topic service and Google's IID service. Plain Java
 * (JDK HTTP server), HTTP on 80 and HTTPS on 443 on loopback, reached by the names the app
 * hard-codes through a hosts file (stubs/server/hosts). Every answer is computed from the request
 * and the data file (stubs/server/data.json); topic states and subscriptions live in memory. Each
 * request is logged with its scheme.
 *
 * Usage: java StubServer <data.json> <server.p12> [parent pid]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves loopback HTTP on 80 and HTTPS on 443 with one handler that routes each request by its
 * Host header (port stripped, lowercased) to a fake admin API, agency relay or QuickRide host,
 * SOAP topic service or IID service, and writes the Reply back. Every route reads the static data
 * map loaded by reset, so reset must run before the servers start, and the localhost /reset path
 * reloads it at any time. IID subscriptions are kept apart in a concurrent map keyed by push
 * token, and reset empties it. When a parent pid is given, the process exits once that parent
 * does.
 */
public class StubServer {

    static final String ADMIN_HOST = "www.admin.transit-vendor.example";
    static final String SOAP_HOST = "smartsync.transit-vendor.example";
    static final String IID_HOST = "iid.googleapis.com";
    static final String CONTRACTS = "http://ServiceContracts.transit-vendor.example/2009/06/";
    static final String DATA_CONTRACTS = "http://DataContracts.SmartSync.transit-vendor.example/2009/06/";

    static Map<String, Object> data;
    /** IID: topics of each push token, with the day each was added. */
    static final Map<String, Map<String, String>> subscriptions = new ConcurrentHashMap<>();

    static String dataFile;

    public static void main(String[] args) throws Exception {
        dataFile = args[0];
        reset();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[1])));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        if (args.length > 2) {
            ProcessHandle.of(Long.parseLong(args[2])).ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        }
        System.out.println("stub servers ready");
    }

    /** Back to the data file's state, no subscriptions: http://localhost/reset, for the tests. */
    static synchronized void reset() throws Exception {
        data = Json.object(Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        subscriptions.clear();
    }

    static SSLContext sslContext(String keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** An answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json", Json.write(value));
        }

        static Reply error(int status, String message) {
            return new Reply(status, "application/json", Json.write(Map.of("error", message)));
        }
    }

    static void handle(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            if (host.equals("localhost") && path.equals("/reset")) {
                reset();
                reply = Reply.json(Map.of());
            } else if (host.equals(ADMIN_HOST)) {
                reply = admin(path.toLowerCase(), query);
            } else if (host.equals(SOAP_HOST)) {
                reply = soap(body);
            } else if (host.equals(IID_HOST)) {
                reply = iid(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders().getFirst("Authorization"));
            } else {
                reply = agencySite(host, path.toLowerCase(), query);
            }
            System.out.println(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https://" : "http://") + host + uri
                    + " -> " + reply.status);
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(name.toLowerCase(), value);
            }
        }
        return query;
    }

    // ------------------------------------------------------------------ admin API

    static List<Map<String, Object>> agencies() {
        List<Map<String, Object>> agencies = new ArrayList<>();
        for (Object agency : Json.list(data.get("agencies"))) {
            agencies.add(Json.object(agency));
        }
        return agencies;
    }

    static Map<String, Object> agencyById(String clientId) {
        for (Map<String, Object> agency : agencies()) {
            if (client(agency).get("ClientId").equals(clientId)) {
                return agency;
            }
        }
        return null;
    }

    /** The agency as the app knows it: Agency's fields only, no password. */
    static Map<String, Object> client(Map<String, Object> agency) {
        return Json.object(agency.get("Client"));
    }

    static Reply admin(String path, Map<String, String> query) {
        if (path.equals("/api/enterprises/getenterpriseclients")) {
            List<Object> clients = new ArrayList<>();
            for (Map<String, Object> agency : agencies()) {
                if (String.valueOf(agency.get("EnterpriseId")).equals(query.get("enterpriseid"))) {
                    clients.add(client(agency));
                }
            }
            return Reply.json(clients);
        }
        if (path.equals("/api/clients/getclients")) {
            List<Object> clients = new ArrayList<>();
            for (Map<String, Object> agency : agencies()) {
                clients.add(client(agency));
            }
            return Reply.json(clients);
        }
        Map<String, Object> agency = agencyById(query.containsKey("clientid") ? query.get("clientid") : "");
        if (agency == null) {
            return Reply.error(404, "No such client");
        }
        switch (path) {
            case "/api/clients/getclient":
                return Reply.json(client(agency));
            case "/api/clients/getclientfeatures":
                return Reply.json(agency.containsKey("Features") ? agency.get("Features") : new ArrayList<>());
            case "/api/clients/validateclientpassword":
                boolean valid = String.valueOf(agency.get("Password")).equals(query.get("password"));
                String callback = query.getOrDefault("callback", "");
                return new Reply(200, "application/javascript", callback.isEmpty() ? "" + valid : callback + "(" + valid + ");");
            default:
                return Reply.error(404, "No such method");
        }
    }

    // ------------------------------------------------------------------ agency sites and QuickRide

    static Reply agencySite(String host, String path, Map<String, String> query) {
        for (Map<String, Object> agency : agencies()) {
            Map<String, Object> client = client(agency);
            String web = String.valueOf(client.get("WebAddress")).toLowerCase();
            if (host.equals(web) || host.equals("www." + web)) {
                return relay(agency, path, query);
            }
            String quickRideHost;
            try {
                quickRideHost = URI.create(String.valueOf(client.get("QuickRideUrl"))).getHost();
            } catch (IllegalArgumentException notALink) {
                continue;
            }
            if (host.equalsIgnoreCase(quickRideHost)) {
                return quickRide(path, query);
            }
        }
        return Reply.error(404, "Unknown host " + host);
    }

    static Reply relay(Map<String, Object> agency, String path, Map<String, String> query) {
        String prefix = "/services/jsonprelay.svc/";
        String method = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        switch (method) {
            case "getmapconfig":
                return agency.containsKey("MapConfig") ? Reply.json(agency.get("MapConfig")) : Reply.error(404, "No map configuration");
            case "gettwitterjson":
                return Reply.json(agency.containsKey("Announcements") ? agency.get("Announcements") : new ArrayList<>());
            case "getalertstoparrivaltimes":
                Map<String, Object> config = agency.containsKey("MapConfig") ? Json.object(agency.get("MapConfig")) : Map.of();
                if (!String.valueOf(config.get("ApiKey")).equals(query.get("apikey"))) {
                    return Reply.error(403, "Invalid ApiKey");
                }
                return Reply.json(arrivalTimes(agency, List.of(query.getOrDefault("routestopids", "").split(","))));
            default:
                return Reply.error(404, "No such method");
        }
    }

    /**
     * The routes serving the asked stops, each with those stops and their next two arrivals: a
     * bus every Headway minutes, Offset minutes past each multiple of the headway from midnight.
     * Routes with ShowText give the minutes to go as Text, the others only the Time.
     */
    static List<Object> arrivalTimes(Map<String, Object> agency, List<String> routeStopIds) {
        List<Object> routes = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        int minuteOfDay = now.getHour() * 60 + now.getMinute();
        String zone = String.format("%+05d", now.getOffset().getTotalSeconds() / 3600 * 100 + now.getOffset().getTotalSeconds() / 60 % 60);
        for (Object r : Json.list(agency.get("Routes"))) {
            Map<String, Object> route = Json.object(r);
            int headway = ((Number) route.get("Headway")).intValue();
            List<Object> stops = new ArrayList<>();
            for (Object s : Json.list(route.get("Stops"))) {
                Map<String, Object> stop = Json.object(s);
                if (!routeStopIds.contains(String.valueOf(stop.get("RouteStopId")))) {
                    continue;
                }
                int offset = ((Number) stop.get("Offset")).intValue() % headway;
                int wait = ((offset - minuteOfDay) % headway + headway) % headway;
                if (wait == 0) {
                    wait = headway;
                }
                List<Object> times = new ArrayList<>();
                for (int i = 0; i < 2; i++, wait += headway) {
                    long at = now.withSecond(0).withNano(0).plusMinutes(wait).toInstant().toEpochMilli();
                    Map<String, Object> time = new LinkedHashMap<>();
                    time.put("Text", Boolean.TRUE.equals(route.get("ShowText")) ? wait + " min" : null);
                    time.put("Time", "/Date(" + at + zone + ")/");
                    times.add(time);
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("RouteStopId", stop.get("RouteStopId"));
                out.put("Description", stop.get("Description"));
                out.put("Times", times);
                stops.add(out);
            }
            if (!stops.isEmpty()) {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("RouteId", route.get("RouteId"));
                out.put("Description", route.get("Description"));
                out.put("Color", route.get("Color"));
                out.put("Stops", stops);
                routes.add(out);
            }
        }
        return routes;
    }

    static Reply quickRide(String path, Map<String, String> query) {
        if (!path.equals("/api/trips/gettripprogress")) {
            return Reply.error(404, "No such method");
        }
        for (Object t : Json.list(data.get("trips"))) {
            Map<String, Object> trip = Json.object(t);
            if (String.valueOf(trip.get("TripId")).equals(query.get("tripid"))) {
                return Reply.json(trip);
            }
        }
        return Reply.error(404, "No such trip");
    }

    // ------------------------------------------------------------------ SOAP topic service

    static final Map<String, String> STATUS_NAMES = Map.of("1", "Requested", "2", "Created", "3", "Active");

    static Reply soap(String requestXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(requestXml.getBytes(StandardCharsets.UTF_8)));
        Element body = (Element) request.getElementsByTagNameNS("*", "Body").item(0);
        Element operation = firstChild(body);
        String name = operation.getLocalName();
        String token = text(operation, "Token");
        StringBuilder result = new StringBuilder();
        synchronized (data) {
            switch (name) {
                case "GetTopics":
                    for (Map<String, Object> topic : topics(token)) {
                        result.append(topicXml(topic));
                    }
                    break;
                case "GetTopic":
                    for (Map<String, Object> topic : topics(token)) {
                        if (topic.get("TopicId").equals(text(operation, "TopicId"))) {
                            result.append(topicXml(topic));
                        }
                    }
                    break;
                case "SaveTopicsStatus":
                    boolean saved = false;
                    for (Map<String, Object> topic : topics(token)) {
                        if (topic.get("TopicId").equals(text(operation, "topicId"))) {
                            topic.put("TopicStatusId", text(operation, "topicStatusId"));
                            topic.put("TopicStatusDateUtc", LocalDateTime.now(ZoneId.of("UTC")).withNano(0).toString());
                            saved = true;
                        }
                    }
                    result.append("<a:Success>").append(saved).append("</a:Success>");
                    break;
                case "GetRecentTopicMessages":
                    List<String> ids = new ArrayList<>();
                    NodeList ints = operation.getElementsByTagNameNS("*", "int");
                    for (int i = 0; i < ints.getLength(); i++) {
                        ids.add(ints.item(i).getTextContent().trim());
                    }
                    List<Object> ownTopicIds = new ArrayList<>();
                    for (Map<String, Object> topic : topics(token)) {
                        ownTopicIds.add(topic.get("TopicId"));
                    }
                    for (Object m : Json.list(data.get("topicMessages"))) {
                        Map<String, Object> message = Json.object(m);
                        if (ids.contains(message.get("TopicId")) && ownTopicIds.contains(message.get("TopicId"))) {
                            result.append("<a:TopicMessage>").append(elements(message, "InsertDateUtc", "Message", "MessageId",
                                    "TopicId", "TopicMessageId")).append("</a:TopicMessage>");
                        }
                    }
                    break;
                default:
                    return new Reply(500, "text/xml", envelope("<s:Fault><faultstring>Unknown operation " + name + "</faultstring></s:Fault>"));
            }
        }
        return new Reply(200, "text/xml", envelope("<" + name + "Response xmlns=\"" + CONTRACTS + "\"><" + name + "Result xmlns:a=\""
                + DATA_CONTRACTS + "\">" + result + "</" + name + "Result></" + name + "Response>"));
    }

    static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static List<Map<String, Object>> topics(String token) {
        List<Map<String, Object>> topics = new ArrayList<>();
        for (Object t : Json.list(data.get("topics"))) {
            Map<String, Object> topic = Json.object(t);
            if (topic.get("Token").equals(token)) {
                topic.put("TopicStatusDescription", STATUS_NAMES.get(String.valueOf(topic.get("TopicStatusId"))));
                topics.add(topic);
            }
        }
        return topics;
    }

    static String topicXml(Map<String, Object> topic) {
        return "<a:Topic>" + elements(topic, "Description", "FullTopicUrl", "TopicId", "TopicStatusDateUtc",
                "TopicStatusDescription", "TopicStatusId", "TopicUrl") + "</a:Topic>";
    }

    static String elements(Map<String, Object> values, String... names) {
        StringBuilder xml = new StringBuilder();
        for (String name : names) {
            String value = String.valueOf(values.get(name)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("<a:").append(name).append('>').append(value).append("</a:").append(name).append('>');
        }
        return xml.toString();
    }

    static Element firstChild(Element parent) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    // ------------------------------------------------------------------ IID

    static Reply iid(String method, String path, Map<String, String> query, String authorization) {
        String[] parts = path.split("/");
        // /iid/device/<token>/rel/topics/<topic>: the device itself, no server key
        if (parts.length == 7 && parts[2].equals("device") && parts[4].equals("rel") && parts[5].equals("topics")) {
            return changeTopic(method, parts[3], parts[6]);
        }
        if (!String.valueOf(data.get("serverKey")).equals(authorization)) {
            return Reply.error(401, "Unauthorized");
        }
        // /iid/v1/<token>/rel/topics/<topic>
        if (parts.length == 7 && parts[2].equals("v1") && parts[4].equals("rel") && parts[5].equals("topics")) {
            return changeTopic(method.equals("DELETE") ? "DELETE" : "POST", parts[3], parts[6]);
        }
        // /iid/info/<token>[?details=true]
        if (parts.length == 4 && parts[2].equals("info")) {
            // Unlike Google's IID info endpoint, which reports the app that registered the token,
            // this stub always reports the same application and platform ANDROID for every token.
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("application", "com.syronix");
            info.put("platform", "ANDROID");
            // A token that was never subscribed still gets a 200 answer here, with no rel part,
            // whereas the real IID service answers a token it did not issue with an error.
            Map<String, String> topics = subscriptions.getOrDefault(parts[3], Map.of());
            if ("true".equals(query.get("details")) && !topics.isEmpty()) {
                Map<String, Object> details = new LinkedHashMap<>();
                for (Map.Entry<String, String> topic : topics.entrySet()) {
                    details.put(topic.getKey(), Map.of("addDate", topic.getValue()));
                }
                info.put("rel", Map.of("topics", details));
            }
            return Reply.json(info);
        }
        return Reply.error(404, "No such method");
    }

    static Reply changeTopic(String method, String token, String topic) {
        if (!topic.matches("[a-zA-Z0-9\\-_.~%]{1,900}")) {
            return Reply.error(400, "InvalidTopicName");
        }
        // Any token string is accepted and given its own topic map on first use, while the real
        // IID service rejects tokens it did not issue. A repeated add keeps the first day because
        // of putIfAbsent, and removing a topic that is not there still answers 200 with an empty
        // object.
        Map<String, String> topics = subscriptions.computeIfAbsent(token, t -> new ConcurrentHashMap<>());
        if (method.equals("DELETE")) {
            topics.remove(topic);
        } else {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            topics.putIfAbsent(topic, day.format(new Date()));
        }
        return Reply.json(Map.of());
    }
}
