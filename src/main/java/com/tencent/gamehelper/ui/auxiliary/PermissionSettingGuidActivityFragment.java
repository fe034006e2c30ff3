package com.tencent.gamehelper.ui.auxiliary;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the system permissions the auxiliary features need (from PermissionGuideFactory); tapping
 * one opens the system screen where it is granted.
 */
public class PermissionSettingGuidActivityFragment extends Fragment {

    /**
     * One guide entry; type: 1 bind-startup, 2 screenshot, 3 float window, 4 call blocking,
     * 5 notification.
     */
    public static class PermissionItem {
        public String title;
        public String description;
        public int type;
    }

    private List<PermissionItem> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        items = new PermissionGuideFactory().buildGuideList();
        List<Map<String, String>> rows = new ArrayList<>();
        for (PermissionItem item : items) {
            Map<String, String> row = new HashMap<>();
            row.put("title", item.title);
            row.put("description", item.description);
            rows.add(row);
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSetting(items.get(position));
            }
        });
        return listView;
    }

    private void openSetting(PermissionItem item) {
        String packageName = getContext().getPackageName();
        Intent intent;
        if (item.type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        }
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
