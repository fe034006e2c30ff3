/*
 * Shows a single-choice list of strings passed in by the caller and returns the tapped entry as
 * the activity result. On creation it copies the "data_list" extra into dataList and finds the row
 * matching "selected_txt". It then binds an adapter that marks that row with a tag view. Tapping a
 * different row puts the chosen text and the caller's "item_position" into the result and closes
 * the screen.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表，选中后返回所选文本
 */
public class AbilityRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once from the intent in initData and never changed afterwards; the adapter reads it
     * directly for count, items and row text.
     */
    private List<String> dataList;
    private ListView listView;
    /**
     * Index of the row that shows the select tag; it stays 0 when the passed text matches no
     * entry, so the first row is tagged by default.
     */
    private int selectedIndex;

    public AbilityRequestActivity() {
        dataList = new ArrayList<>();
        selectedIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ability_request_layout);
        // The data must be loaded before initView sets the adapter, because the adapter reads
        // dataList and selectedIndex when it draws rows.
        initData();
        initView();
    }

    private void initData() {
        ArrayList<String> arr = getIntent().getStringArrayListExtra("data_list");
        dataList.addAll(arr);
        String selectedText = getIntent().getStringExtra("selected_txt");

        // The first equal entry wins. For example, with the list [A, B, B] and "B" selected,
        // selectedIndex becomes 1. TextUtils.equals also treats two nulls as equal.
        for (int i = 0;i < dataList.size();i ++) {
            if (TextUtils.equals(selectedText, dataList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        setTitle(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.ability_selected_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Tapping the row that is already selected does nothing; only a different row produces
            // a result and finishes.
            if (selectedIndex != position) {
                selectedIndex = position;
                String strData = dataList.get(selectedIndex);
                Intent data = new Intent();
                // The caller's item position is echoed back unchanged (0 if absent), so the caller
                // can tell which of its items this choice belongs to.
                int selectedPosition = getIntent().getIntExtra("item_position", 0);
                data.putExtra("selected_txt", strData);
                data.putExtra("item_position", selectedPosition);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(AbilityRequestActivity.this).inflate(R.layout.ability_request_item, parent, false);
            }

            TextView textView = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.ability_text);
            View tagView = ViewHolderUtil.findViewCached(itemView, R.id.select_tag);
            String text = (String) getItem(position);
            textView.setText(text);

            // Both branches set visibility because convertView may be a recycled row that still
            // has the previous state.
            if (position == selectedIndex) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }

            return itemView;
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        }
    }
}
