/*
 * Stand-in for the MDM library's backend (part of StubServer). It hands out generated ids (euid per
 * advertising id, puid per device), keeps the attributes each puid sent and answers audiences from
 * the rules in data/mdm/audiences.json, the app list from data/mdm/apps.json and the config from
 * data/mdm/config.json. Every other MDM call (reports, tokens, pixels, errors) is stored and
 * answered with 200.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MdmBackend {

    private final Map<String, String> euidByAdvertisingId = new HashMap<>();
    private final Map<String, String> puidByEuid = new HashMap<>();
    private final Map<String, Map<String, String>> attributesByPuid = new HashMap<>();
    private long lastPuid = 100000;

    synchronized StubServer.Response handle(StubServer.Request request) throws Exception {
        String route = request.method + " " + request.host + request.path;
        switch (route) {
            case "POST mdm-start.mysdk.example/init/":
                return init(new JSONObject(request.body));
            case "POST mbh-ad.mysdk.example/mbh-ad/v2/act":
                // The app is known to this backend: act for the app id that asked.
                return json(new JSONObject().put("act", true).put("apid", new JSONObject(request.body).optString("apid")));
            case "POST mdm-ad.mysdk.example/mdm-ad/app":
                return hands(request, new JSONObject(request.body));
            case "GET mdm-ad.mysdk.example/mdm-ad/appbehavior/conf":
                return new StubServer.Response(200, read("mdm/apps.json"));
            case "GET mdm-config.mysdk.example/":
                return new StubServer.Response(200, read("mdm/config.json"));
            default:
                if (request.host.startsWith("mdm-") || request.host.startsWith("mbh-") || request.host.startsWith("graylog.")) {
                    return json(new JSONObject());
                }
                return null;
        }
    }

    /** The audiences the backend computed for a puid from what it received. */
    public synchronized JSONObject audiencesOf(String puid) throws Exception {
        JSONObject audiences = new JSONObject();
        Map<String, String> attributes = attributesByPuid.get(puid);
        if (attributes == null) {
            return audiences;
        }
        JSONArray rules = new JSONArray(read("mdm/audiences.json"));
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            String key = rule.getString("key");
            if (attributes.containsKey(key)
                    && (!rule.has("value") || rule.getString("value").equalsIgnoreCase(attributes.get(key)))) {
                audiences.put(rule.getString("name"), rule.getInt("id"));
            }
        }
        return audiences;
    }

    private StubServer.Response init(JSONObject body) throws Exception {
        String euid = euidByAdvertisingId.computeIfAbsent(body.optString("advertisingId"), id -> UUID.randomUUID().toString());
        return json(new JSONObject().put("euid", euid));
    }

    private StubServer.Response hands(StubServer.Request request, JSONObject body) throws Exception {
        String puid = body.optString("puid", null);
        if (puid == null) {
            String euid = request.header("euid");
            puid = euid == null ? newPuid() : puidByEuid.computeIfAbsent(euid, e -> newPuid());
        }
        Map<String, String> attributes = attributesByPuid.computeIfAbsent(puid, p -> new HashMap<>());
        JSONArray received = body.optJSONArray("attributes");
        for (int i = 0; received != null && i < received.length(); i++) {
            JSONObject attribute = received.getJSONObject(i);
            attributes.put(attribute.getString("key"), attribute.optString("value", null));
        }
        return json(new JSONObject().put("puid", puid).put("audiences", audiencesOf(puid)));
    }

    private String newPuid() {
        return String.valueOf(++lastPuid);
    }

    private static StubServer.Response json(JSONObject body) {
        return new StubServer.Response(200, body.toString());
    }

    /** A data file of the stub (under dataDir()) as text. */
    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(StubServer.dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }
}
