package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the remote forum server, which can't be had here: a small working forum on the
 * JDK's HttpServer at 127.0.0.1 on a free port. Its data lives in memory, seeded from
 * stubs/forum.json: the forum's flags, its members and its threads with their posts' authors.
 * It answers ForumDataService's JSON requests: config, login, user, logout and statistics; an
 * error reply is {"error": message} with status 403.
 */
public class ForumServer {
    public final JSONObject flags;
    public final JSONArray members;
    public final JSONArray threads;
    /** Each visitor's session: its id (the "sid" cookie) to the signed-in member, or to null for a guest. */
    public final Map<String, JSONObject> sessions = new HashMap<>();
    private final HttpServer server;

    public ForumServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum.json")), StandardCharsets.UTF_8));
        flags = seed.getJSONObject("flags");
        members = seed.getJSONArray("members");
        threads = seed.getJSONArray("threads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/forum/", this::handle);
        server.start();
    }

    /** The forum's URL, as a module's config gives it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forum/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String sid = session(exchange);
            JSONObject member = sessions.get(sid);
            String path = exchange.getRequestURI().getPath();
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "config":
                    reply = flags;
                    break;
                case "login":
                    reply = logIn(sid, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "user":
                    reply = member == null ? error("Nobody is signed in") : new JSONObject().put("userId", member.getLong("id"))
                            .put("userName", member.getString("name")).put("avatarUrl", member.getString("avatarUrl"))
                            .put("restricted", member.getBoolean("restricted"));
                    break;
                case "logout":
                    sessions.remove(sid);
                    reply = new JSONObject().put("success", true);
                    break;
                case "statistics":
                    reply = statistics(member);
                    break;
                default:
                    reply = error("No such request: " + path);
            }
        } catch (JSONException e) {
            reply = error("Bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.has("error") ? 403 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The visitor's open session; a visitor without one gets a new guest session and its cookie. */
    private String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String cookie : String.join(";", cookies).split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("sid") && pair.length == 2 && sessions.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, null);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return sid;
    }

    private JSONObject logIn(String sid, JSONObject request) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("name").equals(request.optString("userName"))
                    && member.getString("password").equals(request.optString("password"))) {
                sessions.put(sid, member);
                return new JSONObject().put("session", sid);
            }
        }
        return error("Wrong user name or password");
    }

    /** The statistics that the flags publish, computed from the data; a guest is refused where the flags say so. */
    private JSONObject statistics(JSONObject member) throws JSONException {
        if (member == null && "0".equals(flags.optString("guestStatisticsEnabled"))) {
            return error("Statistics are for members only");
        }
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int p = 0; p < threadPosts.length(); p++) {
                authors.add(threadPosts.getString(p));
            }
        }
        int guests = 0;
        for (JSONObject visitor : sessions.values()) {
            guests += visitor == null ? 1 : 0;
        }
        JSONObject all = new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", members.length()).put("activeMembers", authors.size())
                .put("totalOnline", sessions.size()).put("guestOnline", guests);
        JSONObject published = new JSONObject();
        for (String name : flags.getString("statistics").split(",")) {
            published.putOpt(name, all.opt(name));
        }
        return published;
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", message));
    }
}
