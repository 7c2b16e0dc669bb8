/*
 * Reads line, travel, bus and station rows from a text file into directions keyed by line id plus
 * "/1" or "/2". A direction named anything but "up" counts as down. From these it renders line,
 * direction and arrival HTML pages for a path and query, and gives null for any other path.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bus data server wap.busditu.com: its line, station and arrival pages, in the form
 * the app reads, computed from stubs/bus.txt.
 */
final class BusData {
    /** One direction of a line: its travel text, its stations and the indexes of its buses. */
    private static final class Direction {
        String travel = "";
        final List<String[]> stations = new ArrayList<String[]>();
        final List<Integer> buses = new ArrayList<Integer>();
    }

    private final Map<String, String> lineIds = new HashMap<String, String>();
    /** Directions by line id and then "1" (up) or "2" (down). */
    private final Map<String, Direction> directions = new HashMap<String, Direction>();

    BusData(Path file) throws IOException {
        String lineId = null;
        for (String row : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] parts = row.trim().split(" ", 3);
            if (row.startsWith("#") || parts.length < 3)
                continue;
            if (parts[0].equals("line")) {
                lineId = parts[2];
                lineIds.put(parts[1], lineId);
            } else if (parts[0].equals("travel")) {
                direction(lineId, parts[1]).travel = parts[2];
            } else if (parts[0].equals("bus")) {
                direction(lineId, parts[1]).buses.add(Integer.valueOf(parts[2]));
            } else {
                direction(lineId, parts[0]).stations.add(new String[] { parts[1], parts[2] });
            }
        }
    }

    private Direction direction(String lineId, String name) {
        String key = lineId + (name.equals("up") ? "/1" : "/2");
        if (!directions.containsKey(key))
            directions.put(key, new Direction());
        return directions.get(key);
    }

    /** The page at path, or null for a path this server does not have. */
    String page(String path, Map<String, String> query) {
        if (path.equals("/buslineStation.aspx")) {
            String lineName = query.getOrDefault("linename", "");
            String lineId = lineIds.get(lineName);
            if (lineId == null)
                return "<html><body><p>没有找到该线路</p></body></html>\n";
            return "<html><body>\n<a href=\"linedetails.aspx?isUpOrDown=2&amp;linename=" + lineName + "&amp;lineid="
                    + lineId + "\">返程</a>\n" + stationLines(directions.get(lineId + "/1")) + "</body></html>\n";
        }
        if (path.equals("/linedetails.aspx")) {
            Direction direction = directions.get(query.get("lineid") + "/" + query.get("isUpOrDown"));
            return "<html><body>\n" + (direction == null ? "" : stationLines(direction)) + "</body></html>\n";
        }
        if (path.equals("/BusArriveInfo.aspx")) {
            Direction direction = directions.get(lineIds.get(query.get("lineId")) + "/" + query.get("isUpOrDown"));
            int index = -1;
            for (int i = 0; direction != null && i < direction.stations.size(); i++)
                if (direction.stations.get(i)[0].equals(query.get("stationId")))
                    index = i;
            if (index < 0)
                return "<html><body><p>暂无该站信息</p></body></html>\n";
            return "<html><body>\n <div class=\"text\">\n到站信息：" + arrivals(direction, index) + "\n</div>\n</body></html>\n";
        }
        return null;
    }

    private static String stationLines(Direction direction) {
        StringBuilder page = new StringBuilder("<p class=\"tra\"><b>" + direction.travel + "</p>\n");
        for (String[] station : direction.stations)
            page.append("<p><a href=\"StationsInfo.aspx?action=seachbusStation&amp;stationid=").append(station[0])
                    .append("\">").append(station[1]).append("</a></p>\n");
        return page.toString();
    }

    /** One entry per bus at or before the station, nearest first, joined by the full-width "；". */
    private static String arrivals(Direction direction, int index) {
        List<Integer> distances = new ArrayList<Integer>();
        for (int bus : direction.buses)
            if (bus <= index)
                distances.add(index - bus);
        Collections.sort(distances);
        List<String> entries = new ArrayList<String>();
        for (int distance : distances)
            entries.add(distance == 0 ? "车辆已到站" : "车辆距本站" + distance + "站");
        return entries.isEmpty() ? "暂无车辆" : String.join("；", entries);
    }
}
