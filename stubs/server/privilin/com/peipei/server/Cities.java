package privilin.com.peipei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The city table of PeipeiLocationApi: the cities of cities.json (next to this file), grouped by
 * the initial of their pinyin under the 22 letters the app reads, each letter present.
 */
final class Cities {

    static final String LETTERS = "ABCDEFGHJKLMNPQRSTWXYZ";
    private final JsonArray all;

    Cities() {
        try {
            all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"),
                    "stubs/server/privilin/com/peipei/server/cities.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void routes(PeipeiServer s) {
        s.route("GET", "city_20190922.json", false, r -> new PeipeiServer.Bare(grouped()));
    }

    private Map<String, JsonArray> grouped() {
        Map<String, JsonArray> m = new LinkedHashMap<>();
        for (char c : LETTERS.toCharArray()) m.put(String.valueOf(c), new JsonArray());
        for (JsonElement city : all) {
            JsonObject o = city.getAsJsonObject();
            String initial = o.getAsJsonArray("pinyin").get(0).getAsString().substring(0, 1).toUpperCase();
            if (m.containsKey(initial)) m.get(initial).add(o);
        }
        return m;
    }
}
