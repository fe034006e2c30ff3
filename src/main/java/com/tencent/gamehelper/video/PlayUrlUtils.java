package com.tencent.gamehelper.video;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the play addresses of a url-sourced video. ConfigVideo.f_playUrl holds either one plain
 * address, or the JSON text of the play-url request's playUrls array, whose entries are plain
 * addresses or objects {"route", "quality", "url"}. A plain entry is its own route with no quality.
 */
public class PlayUrlUtils {

    private static final class Entry {
        final String route;
        final String quality;
        final String url;

        Entry(String route, String quality, String url) {
            this.route = route;
            this.quality = quality;
            this.url = url;
        }
    }

    private static List<Entry> parse(ConfigVideo config) {
        List<Entry> entries = new ArrayList<>();
        String text = config == null ? null : config.f_playUrl;
        if (TextUtils.isEmpty(text)) {
            return entries;
        }
        String trimmed = text.trim();
        if (!trimmed.startsWith("[")) {
            entries.add(new Entry(trimmed, "", trimmed));
            return entries;
        }
        try {
            JSONArray array = new JSONArray(trimmed);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    JSONObject object = (JSONObject) item;
                    String url = object.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        String route = object.optString("route");
                        entries.add(new Entry(TextUtils.isEmpty(route) ? url : route, object.optString("quality"), url));
                    }
                } else if (item instanceof String && !TextUtils.isEmpty((String) item)) {
                    entries.add(new Entry((String) item, "", (String) item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /** The routes in server order, each once. */
    public static List<String> getRouteList(ConfigVideo config) {
        List<String> routes = new ArrayList<>();
        for (Entry entry : parse(config)) {
            if (!routes.contains(entry.route)) {
                routes.add(entry.route);
            }
        }
        return routes;
    }

    /** The qualities of the current route (or of all routes when none is chosen), each once. */
    public static List<String> getQualityList(ConfigVideo config) {
        List<String> qualities = new ArrayList<>();
        String route = config == null ? null : config.route;
        for (Entry entry : parse(config)) {
            boolean onRoute = TextUtils.isEmpty(route) || TextUtils.equals(route, entry.route);
            if (onRoute && !TextUtils.isEmpty(entry.quality) && !qualities.contains(entry.quality)) {
                qualities.add(entry.quality);
            }
        }
        return qualities;
    }

    /** The address for a quality on the current route, or null when there is none. */
    public static String getUrlForQuality(String quality, ConfigVideo config) {
        return find(parse(config), config == null ? null : config.route, quality);
    }

    /**
     * The address to play for a route chosen in the route list: its entry of the current quality,
     * else its first entry; a value that is no known route is taken as an address itself.
     */
    public static String resolvePlayUrl(String routeOrUrl, ConfigVideo config) {
        List<Entry> entries = parse(config);
        String url = find(entries, routeOrUrl, config == null ? null : config.quality);
        if (url == null) {
            url = find(entries, routeOrUrl, null);
        }
        return url != null ? url : routeOrUrl;
    }

    /** The address of the current route and quality, else the first address; null if none. */
    public static String getDefaultPlayUrl(ConfigVideo config) {
        List<Entry> entries = parse(config);
        if (entries.isEmpty()) {
            return null;
        }
        String url = find(entries, config.route, config.quality);
        if (url == null) {
            url = find(entries, config.route, null);
        }
        return url != null ? url : entries.get(0).url;
    }

    /**
     * The address a replay opens: the first one of another route than the default's, or the
     * default when there is only one route.
     */
    public static String getAlternatePlayUrl(ConfigVideo config) {
        String defaultUrl = getDefaultPlayUrl(config);
        for (Entry entry : parse(config)) {
            if (!TextUtils.equals(entry.url, defaultUrl) && !TextUtils.equals(entry.route, routeOf(config, defaultUrl))) {
                return entry.url;
            }
        }
        return defaultUrl;
    }

    private static String routeOf(ConfigVideo config, String url) {
        for (Entry entry : parse(config)) {
            if (TextUtils.equals(entry.url, url)) {
                return entry.route;
            }
        }
        return null;
    }

    private static String find(List<Entry> entries, String route, String quality) {
        for (Entry entry : entries) {
            boolean routeMatches = TextUtils.isEmpty(route) || TextUtils.equals(route, entry.route);
            boolean qualityMatches = quality == null || TextUtils.equals(quality, entry.quality);
            if (routeMatches && qualityMatches) {
                return entry.url;
            }
        }
        return null;
    }
}
