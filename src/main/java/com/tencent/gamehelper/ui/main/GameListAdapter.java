/*
 * Shows the games in a list, one row per game with its logo, name, short description and a
 * right-hand check image, and reports row clicks to a listener by position. The row whose game id
 * equals selectedGameId gets a skin attribute on its check image and a view tag, and getView then
 * never reuses that row. Logos load asynchronously; each icon is tagged with its logo URL so a
 * late result for a recycled row is dropped. The selected id starts as the account's current game
 * and can be changed with setSelectedGame.
 */
package com.tencent.gamehelper.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter {
    private static final String TAG = "devuser|" + GameListAdapter.class.getSimpleName();
    /**
     * Stays -1 only if the constructor returns early on a null context; otherwise it holds the
     * current game's id.
     */
    private int selectedGameId = -1;
    /**
     * The empty drawable is used while loading, for an empty URI and on failure; bitmaps are
     * cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.empty).showImageForEmptyUri(R.drawable.empty)
            .showImageOnFail(R.drawable.empty).build();
    private Context context;
    private List<GameItem> games;
    private OnItemClickListener itemClickListener;

    /**
     * A null context is logged and the constructor returns with every field left unset. A null
     * games list becomes an empty list.
     */
    public GameListAdapter(Context context, List<GameItem> games) {
        if (context == null) {
            TLog.e(TAG, "context is null");
            return;
        }
        this.context = context;
        this.games = games;
        if (this.games == null) {
            this.games = new ArrayList<GameItem>();
        }
        setSelectedGame(AccountMgr.getInstance().getCurrentGameInfo());
    }
    public interface  OnItemClickListener{
        void onItemClick(int position);
    }
    /**
     * A null game falls back to the account's current game. Rows already bound keep their old look
     * until getView binds them again.
     */
    public void setSelectedGame(GameItem game) {
        if (game != null) {
            selectedGameId = game.f_gameId;
        } else {
            selectedGameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and are not stable when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused only when it has no selected-row tag; a tagged row is inflated
        // fresh, so the skin attribute never spreads to another game.
        if (view == null || view.getTag(R.id.iv_game_right) != null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            view = mLayoutInflater.inflate(R.layout.slider_listview_game_item, viewGroup, false);
        }

        final GameItem item = games.get(position);
        if (item != null) {
            final ImageView iconView = (ImageView) view.findViewById(R.id.iv_game_icon);
            // The tag lets the load callback check that this icon still belongs to the same logo
            // after the row may have been recycled.
            iconView.setTag(item.f_gameLogo);
            ImageLoader.getInstance().loadImage(item.f_gameLogo, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    Object url = iconView.getTag();
                    if (bitmap != null && url != null && url instanceof String) {
                        // Only a bitmap whose URI still matches the icon's tag is shown; a stale
                        // load for a recycled row is dropped.
                        if (TextUtils.equals(imageUri, (String) url)) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                            if (layoutParams != null && width > 0 && height > 0) {
                                // Scales the height to keep the bitmap's aspect ratio at the
                                // current width, e.g. a 200x100 bitmap in an 80-wide icon gives
                                // 100*80/200 = 40.
                                layoutParams.height = height * layoutParams.width / width;
                                iconView.setLayoutParams(layoutParams);
                            }
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            TextView nameView = (TextView) view.findViewById(R.id.tv_game_name);
            nameView.setText("" + item.f_gameName);

            TextView descView = (TextView) view.findViewById(R.id.tv_game_desc);

                descView.setText("" + item.f_shortDesc);
                descView.setVisibility(View.VISIBLE);

            ImageView rightView = (ImageView)view.findViewById(R.id.iv_game_right);
            // The unchecked image is set on every bind; only the selected row gets the skin
            // attribute, which can change how it is drawn.
            rightView.setImageResource(R.drawable.slider_menu_right_unchecked);
            // 选中的游戏设置换肤属性
            if (selectedGameId == item.f_gameId){
                // The skin attribute is only ever added and never removed here, so a row that
                // carries it is marked and never reused.
                SkinThemeManager.getInstance().addSkinAttr(rightView, new int[]{85}, SkinSupportType.Src);
                view.setTag(R.id.iv_game_right, Boolean.TRUE);
            }

        } else {
            TLog.e(TAG, "item is null");
        }
        // 切换游戏
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return view;
    }

}
