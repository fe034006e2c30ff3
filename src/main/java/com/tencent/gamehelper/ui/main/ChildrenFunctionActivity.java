/*
 * Shows a list of function buttons passed in the launching intent. The "key_function" extra is
 * parsed as a JSON array, each element becomes a ButtonInfo, and the list is given to a
 * HomeFunctionAdapter, with "key_webview_title" used as the title. The activity finishes at once
 * when the extra is missing or is not a valid JSON array.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.ui.adapter.HomeFunctionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChildrenFunctionActivity extends BaseActivity {

    private HomeFunctionAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.childrenfunction);
        listView = (ListView)findViewById(R.id.listview);
        String functionJson = getIntent().getStringExtra("key_function");
        String title = getIntent().getStringExtra("key_webview_title");
        JSONArray buttons = null;
        try {
            // A missing extra is handled like a parse failure: both leave buttons null.
            buttons = functionJson == null ? null : new JSONArray(functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(null == buttons) {
            finish();
            return;
        }
        setTitle(title);
        List<ButtonInfo> buttonInfos = new ArrayList<ButtonInfo>();
        for (int i = 0; i < buttons.length(); i++) {
            try {
                // An element whose read or ButtonInfo construction throws JSONException is logged
                // and skipped; the other elements are kept.
                buttonInfos.add(new ButtonInfo(buttons.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new HomeFunctionAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(buttonInfos);
    }

    @Override
    protected void onDestroy() {
        // adapter is still null when onCreate finished early, hence the check.
        if (adapter != null) {
            adapter.setItems(null);
        }
        super.onDestroy();
    }
}
