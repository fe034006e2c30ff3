/*
 * Base for headers that show a horizontal strip of items fetched from the network. The constructor
 * inflates the layout and wires an adapter over the shared items list. bindData stores the
 * MomentParams, and loadData sends the subclass's scene with a listener that hands the response to
 * parseItems. The parsed list replaces items on the UI thread, the adapter is notified, and the
 * focus_moment_header view is hidden whenever the list is empty. Subclasses supply parsing, the
 * item layout, binding, the scene and the click listener.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.meetme.android.horizontallistview.InsideHorizontalListView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class HorizontalListHeader extends BaseHeaderView {

  protected Activity activity;
  protected ItemAdapter adapter;
  protected MomentParams momentContext;
  protected List<Object> items = new ArrayList<>();
  private InsideHorizontalListView listView;
  /**
   * Parsing runs in the callback itself. Only the list swap and the view updates are posted to the
   * activity's UI thread. With no activity set, the parsed result is dropped.
   */
  private OnNetEndListener netListener = new OnNetEndListener() {
    @Override
    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseJson, Object extraData) {
      // Only a zero error type and a zero error code count as success; anything else keeps the
      // current items and shows the error message.
      if (errType == 0 && errCode == 0) {
        final List<Object> parsed = parseItems(responseJson);
        if (HorizontalListHeader.this.activity != null) {
          HorizontalListHeader.this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Clearing and refilling the same list object keeps the adapter, which reads items
              // directly, in step without replacing it.
              HorizontalListHeader.this.items.clear();
              HorizontalListHeader.this.items.addAll(parsed);
              adapter.notifyDataSetChanged();
              View view = findViewById(R.id.focus_moment_header);
              view.setVisibility(items.size() == 0 ? GONE : VISIBLE);
            }
          });
        }
      } else {
        // Like the success branch, views are only touched inside runOnUiThread.
        final String message = errMsg;
        if (HorizontalListHeader.this.activity != null) {
          HorizontalListHeader.this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // On failure the old items stay, so the header stays visible if an earlier load
              // filled it.
              View view = findViewById(R.id.focus_moment_header);
              view.setVisibility(items.size() == 0 ? GONE : VISIBLE);
              TGTToast.showToast(message, Toast.LENGTH_SHORT);
            }
          });
        }
      }
    }
  };

  protected abstract List<Object> parseItems(JSONObject data);
  protected abstract void bindItemView(int position, View view, Object data);
  protected abstract int getItemLayoutId();
  protected abstract BaseNetScene createScene();
  protected abstract AdapterView.OnItemClickListener createItemClickListener();

  public HorizontalListHeader(Activity activity) {
    super(activity);
    this.activity = activity;
    // Attaching to this view makes the inflated children findable from this view, which the
    // listview lookup and both callbacks' findViewById depend on.
    LayoutInflater.from(activity).inflate(R.layout.moment_horizontal_list_header, this, true);

    listView = (InsideHorizontalListView) this.findViewById(R.id.listview);
    adapter = new ItemAdapter();
    listView.setAdapter(adapter);
    // The click listener is created here, inside the superclass constructor. A subclass
    // implementation therefore runs before the subclass constructor body has set its fields, so it
    // should read them only at click time.
    listView.setOnItemClickListener(createItemClickListener());
    // The list is given the activity's two ParentViewPager instances. For either one the activity
    // layout lacks, findViewById returns null, and that null is still added.
    List<ParentViewPager> views = new ArrayList<>();
    final ParentViewPager information = (ParentViewPager) activity.findViewById(R.id.tgt_information_viewpager);
    final ParentViewPager moment = (ParentViewPager) activity.findViewById(R.id.tgt_moment_viewpager);
    views.add(information);
    views.add(moment);
    listView.setParentViewPager(views);
  }

  @Override
  public void bindData(Object data) {
    // Throws ClassCastException unless data is a MomentParams or null. createScene implementations
    // read this field, so bindData must run before loadData.
    momentContext = (MomentParams) data;
  }

  @Override
  public void loadData() {
    // Each call sends a new request through the shared listener, so every response that arrives
    // overwrites items again.
    BaseNetScene scene = createScene();
    scene.setListener(netListener);
    SceneCenter.getInstance().send(scene);
  }

  class ItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    ItemAdapter() {
      // Inflates with the context held by PushManager rather than the activity.
      inflater = LayoutInflater.from(PushManager.getInstance().getContext());
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The position doubles as the id, so ids describe places in the list, not particular items
      // across reloads.
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // With a null parent, the inflater does not apply the layout parameters declared on the
        // item layout's root.
        convertView = inflater.inflate(getItemLayoutId(), null);
      }
      Object item = items.get(i);
      if (convertView != null) {
        bindItemView(i, convertView, item);
      }
      return convertView;
    }
  }
}
