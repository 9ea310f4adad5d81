// Stand-in for the app's backend (the server behind Constant.BasicUrl): a JDK HTTP server on
// 127.0.0.1 that keeps users, sessions and the users waiting for a partner in memory and answers
// the requests of the app's screens with the JSON keys WebAPIHelper reads.
// Run: java stubs/stubserver/BackendServer.java [port]   (default 8086)
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private final Map<String, String[]> users = new HashMap<>();   // user_id -> {username, gender, age}
    private final Map<String, String> sessions = new HashMap<>();  // SessionID -> user_id
    private final Deque<String> waiting = new ArrayDeque<>();      // SessionIDs waiting for a partner
    private int nextUserId = 1;

    public static HttpServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // no executor: requests are handled one at a time on the server's thread
        server.createContext("/", exchange -> {
            byte[] body = backend.answer(query(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private String answer(Map<String, String> q) {
        String type = q.getOrDefault("type", ""), id = q.getOrDefault("user_id", ""),
                sid = q.getOrDefault("SessionID", "");
        switch (type) {
            case "51": { // NEW_USER
                String name = q.getOrDefault("username", "").trim(), gender = q.getOrDefault("gender", "").trim(),
                        age = q.getOrDefault("age", "").trim();
                if (name.isEmpty() || gender.isEmpty() || !age.matches("\\d{1,3}"))
                    return json("status", "0", "user_id", "", "username", name, "gender", gender, "age", age,
                            "profile", "", "msg", "Enter your name, gender and age");
                String uid = String.valueOf(nextUserId++);
                users.put(uid, new String[]{name, gender, age});
                return json("status", "1", "user_id", uid, "username", name, "gender", gender, "age", age,
                        "profile", "", "msg", "Welcome " + name);
            }
            case "52": { // UPDATE_USER: a known user gets a session
                String[] user = users.get(id);
                if (user == null)
                    return json("status", "0", "user_id", id, "username", "", "profile", "", "SessionID", "",
                            "msg", "Unknown user");
                String session = UUID.randomUUID().toString();
                sessions.put(session, id);
                return json("status", "1", "user_id", id, "username", user[0], "profile", "", "SessionID", session,
                        "msg", "Session started");
            }
            case "54": { // find a stranger: the first other user waiting, else wait
                if (!id.equals(sessions.get(sid))) return json("status", "0", "msg", "No such session");
                for (String other : waiting) {
                    String otherId = sessions.get(other);
                    if (otherId.equals(id)) continue;
                    waiting.remove(other);
                    waiting.remove(sid);
                    String[] user = users.get(otherId);
                    return json("status", "1", "other_user_id", otherId, "other_session_id", other,
                            "other_profile", "", "other_username", user[0], "other_gender", user[1],
                            "other_age", user[2]);
                }
                if (!waiting.contains(sid)) waiting.add(sid);
                return json("status", "0", "msg", "No stranger is online yet, please wait");
            }
            case "57": { // end the session
                if (!id.equals(sessions.get(sid)))
                    return json("status", "0", "user_id", id, "msg", "No such session");
                sessions.remove(sid);
                waiting.remove(sid);
                return json("status", "1", "user_id", id, "msg", "Session closed");
            }
            default:
                return json("status", "0", "msg", "Unknown request type " + type);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static String json(String... keyValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            b.append(i == 0 ? "\"" : ",\"").append(keyValues[i]).append("\":\"");
            for (char c : keyValues[i + 1].toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            b.append('"');
        }
        return b.append('}').toString();
    }
}
