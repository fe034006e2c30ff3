/*
 * Parses flat area/server entries from JSON. parseList also writes each entry's id into a
 * caller-supplied array at the same index: its serverId, or its areaId when the JSON has no
 * serverId.
 */
package com.tencent.gamehelper.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器实体
 * 
 */
public class ServerEntry {

    public int areaId;

    public int areaStatus;

    public String areaName;

    public int serverId;

    public int serverStatus;

    public String serverName;

    public ServerEntry(JSONObject object) {
        if (object == null) {
            return;
        }
        // -1 marks an absent id or status; missing names become empty strings.
        areaId = object.optInt("areaId", -1);
        areaStatus = object.optInt("areaStatus", -1);
        serverId = object.optInt("serverId", -1);
        serverStatus = object.optInt("serverStatus", -1);
        areaName = object.optString("areaName");
        serverName = object.optString("serverName");
    }

    public static List<ServerEntry> parseList(JSONArray array, int[] serverIds) {
        if (array == null || array.toString().equals("[]")) {
            return null;
        }
        List<ServerEntry> list = new ArrayList<ServerEntry>(array.length());
        // The id array must be non-null and exactly as long as the JSON array. Otherwise an empty
        // list is returned and the array is left untouched.
        if (serverIds == null || serverIds.length != array.length()) {
            new Throwable("ids\u4e3anull\u6216\u8005\u957f\u5ea6\u4e0earray\u7684\u957f\u5ea6\u4e0d\u4e00\u81f4");
            return list;
        }
        for (int i = 0; i < array.length(); ++i) {
            ServerEntry serverEntry = new ServerEntry(array.optJSONObject(i));
            // For example, {areaId:7} stores 7, while {areaId:7, serverId:12} stores 12.
            if (serverEntry.serverId == -1) {
                serverIds[i] = serverEntry.areaId;
            } else {
                serverIds[i] = serverEntry.serverId;
            }
            list.add(serverEntry);
        }
        return list;
    }
}
