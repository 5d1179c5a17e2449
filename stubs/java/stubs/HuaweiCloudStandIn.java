// Stand-in for the Huawei Cloud API (ECS, IMS, EVS, VPC): a plain local server with the SDK's own
// paths and JSON field names, for the calls this project makes. It checks no signatures. Flavors,
// images and volume types come from a catalogue file; servers and VPCs are kept in memory.
// Usage: HuaweiCloudStandIn <port> <catalogue.json>
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HuaweiCloudStandIn {
    private static final Gson GSON = new Gson();

    private final JsonObject catalogue;
    private final Map<String, JsonObject> servers = new LinkedHashMap<>();
    private final Map<String, JsonObject> vpcs = new LinkedHashMap<>();
    private int addresses;

    private HuaweiCloudStandIn(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Huawei Cloud stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static HttpServer start(int port, String cataloguePath) throws IOException {
        JsonObject catalogue;
        try (Reader reader = Files.newBufferedReader(Paths.get(cataloguePath))) {
            catalogue = GSON.fromJson(reader, JsonObject.class);
        }
        HuaweiCloudStandIn standIn = new HuaweiCloudStandIn(catalogue);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonObject body = null;
        if ("POST".equals(method) || "PUT".equals(method)) {
            body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        Matcher m;
        if ("GET".equals(method) && path.matches("/v1/[^/]+/cloudservers/flavors")) {
            reply(exchange, 200, wrap("flavors", catalogue.get("flavors")));
        } else if ("GET".equals(method) && path.equals("/v2/cloudimages")) {
            reply(exchange, 200, wrap("images", catalogue.get("images")));
        } else if ("GET".equals(method) && (m = match("/v2/images/([^/]+)", path)) != null) {
            JsonObject image = find("images", m.group(1));
            reply(exchange, image == null ? 404 : 200, image == null ? error("image not found") : image);
        } else if ("GET".equals(method) && path.matches("/v2/[^/]+/types")) {
            reply(exchange, 200, wrap("volume_types", catalogue.get("volume_types")));
        } else if ("POST".equals(method) && (m = match("/v1\\.1/([^/]+)/cloudservers", path)) != null) {
            createServer(exchange, m.group(1), body.getAsJsonObject("server"));
        } else if ("GET".equals(method) && path.matches("/v1/[^/]+/cloudservers/detail")) {
            JsonObject list = wrap("servers", GSON.toJsonTree(servers.values()));
            list.addProperty("count", servers.size());
            reply(exchange, 200, list);
        } else if ("GET".equals(method) && (m = match("/v1/[^/]+/cloudservers/([^/]+)", path)) != null) {
            JsonObject server = servers.get(m.group(1));
            reply(exchange, server == null ? 404 : 200, server == null ? error("server not found") : wrap("server", server));
        } else if ("POST".equals(method) && path.matches("/v1/[^/]+/vpcs")) {
            JsonObject vpc = body.getAsJsonObject("vpc");
            vpc.addProperty("id", UUID.randomUUID().toString());
            vpc.addProperty("status", "OK");
            vpcs.put(vpc.get("id").getAsString(), vpc);
            reply(exchange, 200, wrap("vpc", vpc));
        } else if ("GET".equals(method) && path.matches("/v1/[^/]+/vpcs")) {
            reply(exchange, 200, wrap("vpcs", GSON.toJsonTree(vpcs.values())));
        } else if ((m = match("/v1/[^/]+/vpcs/([^/]+)", path)) != null && vpcs.containsKey(m.group(1))) {
            if ("PUT".equals(method)) {
                JsonObject vpc = vpcs.get(m.group(1));
                body.getAsJsonObject("vpc").entrySet().forEach(e -> vpc.add(e.getKey(), e.getValue()));
                reply(exchange, 200, wrap("vpc", vpc));
            } else if ("DELETE".equals(method)) {
                vpcs.remove(m.group(1));
                reply(exchange, 204, null);
            } else {
                reply(exchange, 405, error("method not allowed"));
            }
        } else {
            reply(exchange, 404, error("not found: " + method + " " + path));
        }
    }

    /**
     * Builds a server from the create body: the catalogue flavor and image, one fixed IPv4 address
     * per NIC and a floating one when a public IP is asked for.
     */
    private void createServer(HttpExchange exchange, String projectId, JsonObject request) throws IOException {
        JsonObject flavor = find("flavors", request.get("flavorRef").getAsString());
        JsonObject image = find("images", request.get("imageRef").getAsString());
        if (flavor == null || image == null) {
            reply(exchange, 400, error("flavorRef or imageRef is not in the catalogue"));
            return;
        }
        String id = UUID.randomUUID().toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject server = new JsonObject();
        server.addProperty("id", id);
        server.addProperty("name", request.get("name").getAsString());
        // The server is ACTIVE at once; the real ECS creates servers asynchronously, so a new
        // server there passes through BUILD before it becomes ACTIVE.
        server.addProperty("status", "ACTIVE");
        server.addProperty("created", format.format(new Date()));
        server.add("OS-EXT-AZ:availability_zone", request.get("availability_zone"));
        server.addProperty("tenant_id", projectId);
        JsonObject serverFlavor = new JsonObject();
        for (String key : new String[] {"id", "name", "vcpus", "ram", "disk"}) {
            serverFlavor.addProperty(key, flavor.get(key).getAsString());
        }
        server.add("flavor", serverFlavor);
        server.add("image", wrap("id", image.get("id")));
        server.add("metadata", wrap("image_name", image.get("name")));
        JsonArray ips = new JsonArray();
        for (JsonElement nic : request.getAsJsonArray("nics")) {
            // Addresses come from one shared counter over 192.168.0.x and 100.64.0.x, ignoring the
            // NIC's subnet, whereas ECS assigns fixed addresses from the subnet's own range.
            ips.add(address("fixed", "192.168.0." + (++addresses % 250 + 2)));
        }
        if (request.has("publicip")) {
            ips.add(address("floating", "100.64.0." + (++addresses % 250 + 2)));
        }
        server.add("addresses", wrap(request.has("vpcid") ? request.get("vpcid").getAsString() : "default", ips));
        servers.put(id, server);
        JsonArray serverIds = new JsonArray();
        serverIds.add(id);
        JsonObject response = wrap("serverIds", serverIds);
        response.addProperty("job_id", UUID.randomUUID().toString());
        reply(exchange, 200, response);
    }

    private static JsonObject address(String type, String addr) {
        JsonObject address = new JsonObject();
        address.addProperty("version", "4");
        address.addProperty("addr", addr);
        address.addProperty("OS-EXT-IPS:type", type);
        return address;
    }

    private JsonObject find(String list, String id) {
        for (JsonElement item : catalogue.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", "STANDIN.0001");
        error.addProperty("error_msg", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
