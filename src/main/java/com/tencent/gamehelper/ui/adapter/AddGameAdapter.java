/*
 * Shows a grid of games, each row a third of the screen wide, where tapping a game subscribes or
 * unsubscribes it through a GameSubscribeScene sent via SceneCenter. The selected state lives in
 * each GameItem's f_isSelected flag; rows show it through their container's selected state, and
 * countSelected sums it. A tap shows a progress dialog and sends the request. The network callback
 * hides the progress and then, on the UI thread, either flips the flag, redraws and reports the
 * game list, or shows the server's error message. The last selected game can't be unselected.
 */
package com.tencent.gamehelper.ui.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddGameAdapter extends BaseAdapter {

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        public View container;
        public ImageView icon;
        public TextView nameText;
        public ImageView checkIcon;
    }

    private List<GameItem> games;
    /**
     * Holder of the row most recently bound; only read within getView.
     */
    private ViewHolder holder;
    private BaseActivity activity;
    private SparseArray<Boolean> selectionStates = new SparseArray<Boolean>();

    public AddGameAdapter(BaseActivity activity, List<GameItem> data) {
        this.games = data;
        this.activity = activity;
    }

    /**
     * Counts games whose f_isSelected flag is set and returns 0 for a null or empty list; the
     * click handler uses it to keep at least one game selected.
     */
    public int countSelected() {
        int nums = 0;
        if(games!=null && !games.isEmpty()){
            for (GameItem entry : games) {
                if (entry.f_isSelected) {
                    nums++;
                }
            }
        }


        return nums;
    }

    @Override
    public int getCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    public GameItem getGame(int position) {
        return games == null ? null : games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built when there is no usable holder tag. Every row gets its width set to
        // a third of the screen, with layout params created when the row has none yet.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.addgame_list_item, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.tgt_id_addgame_content);
            holder.icon = (ImageView)convertView.findViewById(R.id.game_tools_addgame_iv_icon);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.game_tools_addgame_cb_check);
            holder.nameText = (TextView)convertView.findViewById(R.id.game_tools_addgame_tv_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Integer division: on a screen 1080 pixels wide each row is 360 pixels wide.
        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels/3;
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // A row inflated with a null parent has no layout params yet, so list params are created;
        // otherwise the existing params are kept and only their width is changed.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = widthPixels;
        convertView.setLayoutParams(layoutParams);
        // Reads the list directly, so games must not be null while getCount is above 0; a null
        // entry leaves a recycled row with its earlier content and listener.
        final GameItem game = games.get(position);
        if (game != null) {
            holder.nameText.setText(game.f_gameName);
            // 设置图标
            loadGameLogo(holder.icon, game.f_bigGameLogo, game.f_gameId);

            // The selected state is set both ways because rows are recycled and would otherwise
            // keep the previous game's look.
            if (game.f_isSelected) {
                holder.container.setSelected(true);
            }
            else {
                holder.container.setSelected(false);
            }

            // A new listener is made on each bind so it captures this row's game; it is attached
            // only to the container, which is the one id the switch handles.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tgt_id_addgame_content:
                            // The flag is read at tap time, so it decides whether this tap removes
                            // or adds the game.
                            Boolean isSel = game.f_isSelected;
                            // 不能删除所有的游戏
                            if (isSel && countSelected() == 1) {
                                TGTToast.showToast(activity, "至少要选中一款游戏", Toast.LENGTH_SHORT);
                                return;
                            }
                            ArrayList<Integer> ids = new ArrayList<Integer>();
                            // Each request carries the id of this one game only.
                            ids.add(game.f_gameId);
                            GameSubscribeScene scene = null;
                            if (isSel) {
                                //删除游戏
                                activity.showProgress("正在删除游戏...");
                                scene = new GameSubscribeScene(ids,2);// 2 为删除
                                // The progress is hidden after a 500 ms sleep on whichever thread
                                // delivers the callback, while the flag change, redraw and toast
                                // are posted to the UI thread with runOnUiThread.
                                scene.setOnNetEndListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object extra) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        activity.hideProgress();
                                        // 删除游戏成功
                                        if(errType == 0 && errCode == 0){
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    game.f_isSelected = false;
                                                    notifyDataSetChanged();
                                                    GameStatReporter.reportGameList20801(games);
                                                }
                                            });
                                        }else{
                                            // 删除游戏失败
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Appending an empty string turns a null message
                                                    // into the text "null" rather than passing null.
                                                    TGTToast.showToast(activity,errMsg+"",Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                });
                                SceneCenter.getInstance().send(scene);
                            }
                            else {
                                // 添加游戏
                                activity.showProgress("正在添加游戏...");

                                // The one-argument constructor is used for subscribing, in
                                // contrast to the type 2 passed for removal above.
                                scene = new GameSubscribeScene(ids);

                                scene.setOnNetEndListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object extra) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        activity.hideProgress();
                                        // As with removal, the flag is set only when both errType
                                        // and errCode are 0.
                                        if (errType == 0 && errCode == 0) {
                                            //添加游戏成功
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    game.f_isSelected = true;
                                                    notifyDataSetChanged();
                                                    GameStatReporter.reportGameList20801(games);

                                                }
                                            });
                                        }
                                        else {
                                            // 添加游戏失败
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TGTToast.showToast(activity,errMsg+"",Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                });
                                SceneCenter.getInstance().send(scene);
                            }
                            break;
                    }
                    // Redraws at once, before the request returns, so the row keeps its old look
                    // until the callback changes the flag.
                    notifyDataSetChanged();
                }
            };
            holder.container.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    private void loadGameLogo(ImageView itemView, String imageUrl, int gameId) {
        // The same key is used to read a fallback logo address from GlobalPreferences and is
        // passed to ImageUtil with the load.
        String key = "slide_menu_game_item_bg_" + gameId;
        String url;
        // Uses the item's own logo address when it is not empty, otherwise the address stored in
        // preferences for this game id; the second argument joins the address and id, e.g. url +
        // "_" + 12.
        if (!TextUtils.isEmpty(imageUrl)) {
            url = imageUrl;
        }
        else {
            url = GlobalPreferences.getInstance().getString(key);
        }
        // The ImageView is passed inside a WeakReference, so the load does not keep a discarded
        // row from being collected.
        ImageUtil.displayImageWithCache(url, url + "_" + gameId, key, new WeakReference<ImageView>(itemView), DisplayUtils.emptyOptions, null);
    }

}
