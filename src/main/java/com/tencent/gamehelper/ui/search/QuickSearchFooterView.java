/*
 * Shows a grid of search types fetched from the network when the view is built, each cell with an
 * icon and a name. Tapping a cell passes that type and its description to the listener. The
 * constructor creates the type list, gives that same list to the adapter, then sends a
 * SearchTypesScene. The response callback, run on the main thread, appends the parsed items to the
 * shared list, sets the column count and notifies the adapter.
 */
package com.tencent.gamehelper.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.imagesave.ImageDisplayHelper;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SearchTypesScene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickSearchFooterView extends FrameLayout{
    private static final String TAG = "sampleuser|" + QuickSearchFooterView.class.getSimpleName();
    private GridView gridView;
    private SearchTypeAdapter adapter;
    private OnSearchTypeSelectedListener listener;

    /**
     * The adapter holds this same list object, so appending to it and notifying the adapter
     * updates the grid.
     */
    private List<SearchTypeItem> searchTypes;

    public interface OnSearchTypeSelectedListener {
        public void onSearchTypeSelected(String type, String desc);
    }

    /**
     * The listener is read at tap time, so one set after the types load still takes effect.
     */
    public void setListener(OnSearchTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: the list must exist before the adapter takes it, and the grid must exist
     * before the response can set its columns.
     */
    public QuickSearchFooterView(Context context){
        super(context);

        initData();
        initView(context);
        loadSearchTypes();
    }

    private void initData() {
        searchTypes = new ArrayList<SearchTypeItem>();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_quick_search_foot, null);

        adapter = new SearchTypeAdapter(context, searchTypes);
        gridView = (GridView)view.findViewById(R.id.gv_content);
        gridView.setAdapter(adapter);

        addView(view);
    }

    private void loadSearchTypes() {
        // 构造scene，发出请求
        SearchTypesScene scene = new SearchTypesScene();
        TLog.d(TAG, "SearchGetTypeScene request");

        scene.setListener(typesCallback);
        SceneCenter.getInstance().send(scene);
    }

    private OnNetEndListener typesCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int type, final int code, final String msg, final JSONObject data, Object extra) {
            // The work is posted to the main thread because it changes the grid and the adapter.
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0 && code == 0) {
                        TLog.d(TAG, "SearchGetTypeScene rsp, data = " + data.toString());

                        JSONArray array = data.optJSONArray("data");
                        SearchTypeItem item;
                        if (array != null) {
                            // Items are appended, not replaced, so a second successful response
                            // would add them again.
                            for (int i = 0; i < array.length(); i++) {
                                item = new SearchTypeItem(array.optJSONObject(i));
                                searchTypes.add(item);
                            }
                        }

                        // Columns equal the item count, capped at 5, and are 1 when there are no
                        // items. For example, 8 items give 5 columns, 3 give 3, and a missing
                        // array gives 1.
                        int columnCount = 1;
                        if (array != null) {
                            if (array.length() > 5) {
                                columnCount = 5;
                            } else if (array.length() > 0) {
                                columnCount = array.length();
                            }
                        }
                        gridView.setNumColumns(columnCount);

                        adapter.notifyDataSetChanged();
                    } else {
                        TLog.e(TAG, "SearchGetTypeScene rsp error, code =" + code + " msg=" + msg);
                    }
                }
            });

        }
    };

    private static class SearchTypeItem {
        public String name;
        public String type;
        public String layout;
        public String icon;
        public String desc;

        /**
         * A null object leaves every field null. Missing keys become empty strings through
         * optString.
         */
        public SearchTypeItem(JSONObject json) {
            if (json == null) {
                return;
            }

            name = json.optString("name");
            type = json.optString("type");
            layout = json.optString("layout");
            icon = json.optString("icon");
            desc = json.optString("desc");
        }
    }

    /**
     * An inner class so that tapping a cell can reach the outer view's listener.
     */
    class SearchTypeAdapter extends BaseAdapter {
        private Context context;
        private List<SearchTypeItem> items;

        public SearchTypeAdapter(Context context, List<SearchTypeItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchTypeViewHolder holder;
            // A new cell is inflated only when there is none to reuse. Its child views are cached
            // in a holder in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_quick_search_foot_item, null);

                holder = new SearchTypeViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (SearchTypeViewHolder) convertView.getTag();
            }

            final SearchTypeItem item = items.get(position);

            ImageDisplayHelper.display(item.icon, holder.icon);
            holder.nameLabel.setText(item.name);
            // The listener is set again on each bind because a reused cell now shows a different
            // item.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchTypeSelected(item.type, item.desc);
                    }
                }
            });

            return convertView;
        }
    }

    private static class SearchTypeViewHolder {
        public ImageView icon;
        public TextView nameLabel;
    }
}
