package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad service's ad server (a plain one: ad services are not rebuilt): it answers an
 * ad request with the ad XML that stubs/ads.txt holds for the request's type and ad space.
 */
final class AdData {
    /** Response bodies by "type space", and by "type" for every other space. */
    private final Map<String, StringBuilder> responses = new HashMap<String, StringBuilder>();

    AdData(Path file) throws IOException {
        StringBuilder response = null;
        for (String row : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] parts = row.trim().split(" ", 2);
            if (row.startsWith("#") || parts.length < 2)
                continue;
            if (parts[0].equals("ad")) {
                response = new StringBuilder();
                responses.put(parts[1], response);
            } else {
                response.append("<").append(parts[0]).append(">").append(escape(parts[1])).append("</")
                        .append(parts[0]).append(">\n");
            }
        }
    }

    String response(String type, String space) {
        StringBuilder elements = responses.get(type + " " + space);
        if (elements == null)
            elements = responses.get(type);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ad>\n" + (elements == null ? "" : elements) + "</ad>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
