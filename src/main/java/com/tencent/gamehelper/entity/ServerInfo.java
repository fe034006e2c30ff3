/*
 * Parses servers from JSON and marks each one selected when its serverId appears in a caller's id
 * array.
 */
package com.tencent.gamehelper.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器信息
 * 
 */
public class ServerInfo {

    public int serverId;

    public int serverStatus;

    public String serverName;

    public boolean selected;

    public boolean hidden;

    public ServerInfo(JSONObject object, int[] selectedServerIds) {
        // A null object returns before matching, so that entry keeps serverId 0 and is never
        // selected.
        if (object == null) {
            return;
        }
        // A missing serverId reads as 0, so an id of 0 in the array would select it.
        serverId = object.optInt("serverId");
        serverStatus = object.optInt("serverStatus");
        serverName = object.optString("serverName");

        if (selectedServerIds != null) {
            for (int ids : selectedServerIds) {
                if (serverId == ids) {
                    selected = true;
                }
            }
        }
    }

    public static List<ServerInfo> parseList(JSONArray array, int[] selectedServerIds) {
        // A null or empty array yields null, not an empty list.
        if (array == null || array.toString().equals("[]")) {
            return null;
        }
        List<ServerInfo> list = new ArrayList<ServerInfo>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            list.add(new ServerInfo(array.optJSONObject(i), selectedServerIds));
        }
        return list;
    }
}
