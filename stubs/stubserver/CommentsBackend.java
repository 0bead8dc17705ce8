/*
 * Stand-in for the comments service and its users' sign-in (part of StubServer): a post for a
 * collection (POST <collection>/post, form field "body") is kept as a comment by the signed-in user
 * of data/comments/user.json, and from then on the collection's bootstrap (GET <collection>/init,
 * the file under data/www) is served with its posts added to the head document's content.
 */
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommentsBackend {
    private final Map<String, List<JSONObject>> postsByCollection = new ConcurrentHashMap<>();

    StubServer.Response handle(StubServer.Request request) throws Exception {
        if ("POST".equals(request.method) && request.path.endsWith("/post")) {
            String text = null;
            for (String field : request.body.split("&")) {
                if (field.startsWith("body=")) {
                    text = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                }
            }
            if (text == null || text.isEmpty()) {
                return new StubServer.Response(400, "{\"error\":\"no body\"}");
            }
            List<JSONObject> posts = postsByCollection.computeIfAbsent(collection(request.path), c -> new ArrayList<>());
            String html = "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
            JSONObject content;
            synchronized (posts) {
                content = new JSONObject().put("id", "post-" + (posts.size() + 1)).put("authorId", user().getString("id"))
                        .put("bodyHtml", html).put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
                posts.add(content);
            }
            return new StubServer.Response(200, new JSONObject().put("content", content).toString());
        }
        List<JSONObject> posts = postsByCollection.get(collection(request.path));
        if (!"GET".equals(request.method) || !request.path.endsWith("/init") || posts == null) {
            return null;
        }
        JSONObject bootstrap = new JSONObject(MdmBackend.read("www/" + request.host + request.path));
        JSONObject head = bootstrap.getJSONObject("headDocument");
        JSONObject user = user();
        head.getJSONObject("authors").put(user.getString("id"), user);
        synchronized (posts) {
            for (JSONObject post : posts) {
                head.getJSONArray("content").put(new JSONObject().put("content", post));
            }
        }
        return new StubServer.Response(200, bootstrap.toString());
    }

    private static String collection(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    private static JSONObject user() throws Exception {
        return new JSONObject(MdmBackend.read("comments/user.json"));
    }
}
