/*
 * Parses one area and its servers from JSON, then marks selection against a caller's id array.
 * Areas with servers count their selected servers, while an area with none is itself selected when
 * its areaId is in the array. parseList applies the same id array to each element of the JSON
 * array.
 */
package com.tencent.gamehelper.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大区信息
 * 
 */
public class AreaInfo {

    public int areaId;

    public int areaStatus;

    public String areaName;

    public List<ServerInfo> servers;

    public boolean areaSelected;

    public int selectedCount;

    /**
     * A null object leaves every field at its default: servers is null and nothing is selected.
     */
    public AreaInfo(JSONObject object, int[] selectedServerIds) {
        if (object == null) {
            return;
        }
        areaId = object.optInt("areaId");
        areaStatus = object.optInt("areaStatus");
        areaName = object.optString("areaName");
        JSONArray jsonServers = object.optJSONArray("servers");
        servers = ServerInfo.parseList(jsonServers, selectedServerIds);
        // ServerInfo.parseList returns null for an empty array, so both checks send areas without
        // servers to the area-level id match.
        if (servers == null || servers.isEmpty()) {
            markAreaSelected(selectedServerIds);
        } else {
            countSelectedServers();
        }
    }

    /**
     * Recounts from zero. For example, servers 3, 4 and 5 with ids {3, 5} give 2. With no servers,
     * the previous count is kept.
     */
    public void countSelectedServers() {
        if (servers != null && !servers.isEmpty()) {
            selectedCount = 0;
            for (ServerInfo server : servers) {
                if (server.selected) {
                    selectedCount++;
                }
            }
        }
    }

    private void markAreaSelected(int[] selectedServerIds) {
        if (selectedServerIds != null) {
            for (int ids : selectedServerIds) {
                if (ids == areaId) {
                    areaSelected = true;
                }
            }
        }
    }

    public static List<AreaInfo> parseList(JSONArray array, int[] selectedAreaIds) {
        if (array == null || array.toString().equals("[]")) {
            return null;
        }
        List<AreaInfo> list = new ArrayList<AreaInfo>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            list.add(new AreaInfo(array.optJSONObject(i), selectedAreaIds));
        }
        return list;
    }
}
