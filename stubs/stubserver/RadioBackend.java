/*
 * Stand-in for the radio's APIs (part of StubServer): the stream selection API hands out the stub's
 * stream with a session cookie ("_ccfm", kept when the client sends it back), the now-playing API
 * answers from data/radio/playlist.json (the track advances with the clock, one per track length)
 * and the share-embed call is stored and answered with {}. The radio's files and its stream are
 * plain files under data/www.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RadioBackend {
    private static final Pattern SESSION = Pattern.compile("[?&]sid\\.v=([0-9a-f]+)");

    private volatile boolean streamApiDown;
    private volatile boolean onAirTalk;

    /** A test's own switch: while down, the selection API answers 503. */
    public void setStreamApiDown(boolean down) {
        streamApiDown = down;
    }

    /** A test's own switch: while on, the now-playing API answers a slot of talk (no track, no artist). */
    public void setOnAirTalk(boolean talk) {
        onAirTalk = talk;
    }

    StubServer.Response handle(StubServer.Request request) throws Exception {
        if (request.path.equals("/player_connection_api/select_url")) {
            if (streamApiDown) {
                return new StubServer.Response(503, "{\"error\":\"unavailable\"}");
            }
            Matcher session = SESSION.matcher("?" + (request.query == null ? "" : request.query));
            String sid = session.find() ? session.group(1) : UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            JSONObject choice = new JSONObject()
                    .put("_ccfm", "sid_-_v=" + sid + "&last_con=0")
                    .put("url", "http://stream.mysdk.example/live.aac");
            return new StubServer.Response(200, new JSONArray().put(choice).toString());
        }
        if (request.path.startsWith("/now_playing_api/now_playing/id_station/")) {
            JSONArray tracks = new JSONArray(MdmBackend.read("radio/playlist.json"));
            long seconds = System.currentTimeMillis() / 1000;
            int length = 180;
            JSONObject track = tracks.getJSONObject((int) (seconds / length % tracks.length()));
            track.put("id_station", request.path.substring(request.path.lastIndexOf('/') + 1));
            track.put("id_history", String.valueOf(seconds / length));
            if (onAirTalk) {
                track.put("track_title", "").put("artist_name", "").put("id_history", "talk-" + seconds / length);
            }
            return new StubServer.Response(200, track.toString());
        }
        if (request.path.startsWith("/now_playing_history_api/share_embed/id/")) {
            return new StubServer.Response(200, "{}");
        }
        return null;
    }
}
