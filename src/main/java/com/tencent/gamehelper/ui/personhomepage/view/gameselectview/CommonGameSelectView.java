/*
 * Builds one tab per game that the presenter selects, widens the tabs to fill the screen when they
 * are narrower than it, and turns a tab click into a switch of the home page's game. refresh
 * clears the strip and runs populateGames, which calls addGameItem for each game. addGameItem adds
 * each tab's estimated width to totalWidth and records the tab of the page's game in
 * selectedIndex. refresh then spreads any spare width as padding. Each tab's view id is its index,
 * and the click listener uses that index to look up the stored game id, writes it into the page
 * info and asks the presenter to reload.
 */
package com.tencent.gamehelper.ui.personhomepage.view.gameselectview;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CustomHorizontalScrollview;

import java.util.ArrayList;
import java.util.List;

public class CommonGameSelectView extends BaseGameSelectView {

    /**
     * Estimated pixel width of all tabs: each tab adds its text bounds plus 40dp, which matches
     * the 20dp side padding refresh gives each tab; it is reset to 0 on each refresh.
     */
    private int totalWidth;
    public CommonGameSelectView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_game_select_view;
    }

    @Override
    public void bindViews(View root) {
        scrollView = root.findViewById(R.id.game_list);
        tabContainer = root.findViewById(R.id.tabContent);
    }

    @Override
    public void refresh() {
        tabContainer.removeAllViews();
        totalWidth = 0;
        boolean result = populateGames();
        // Extra padding is added only when the tabs fit on screen and there is at least one game,
        // which also keeps the division below from dividing by zero.
        if (totalWidth < PushManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels
                && !presenter.getSelectedGames().isEmpty()) {
            // Spare width is divided by the game count and half goes to each side: a 1080px
            // screen, 780px of tabs and 3 games give space 100, so each tab gets 20dp plus 50px on
            // the left and right.
            int space = (PushManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels - totalWidth)
                    / presenter.getSelectedGames().size();
            int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 20);
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                tabContainer.getChildAt(i).setPadding(padding + space / 2, 0, padding + space / 2, 0);
            }
        }

        // When the page's game is not among the tabs, selection falls back to the first tab and
        // the game the role list chose (previousGameId).
        if (!result) {
            selectedIndex = 0;
            HomePageInfo info = presenter.getPageInfo();
            info.gameId = info.previousGameId;
            presenter.setPageInfo(info);
        }
        // Keeps the index that onAction and the click listener pass to getChildAt in range, for
        // example when no tab was added and the strip is empty.
        if (selectedIndex < 0 || selectedIndex >= tabContainer.getChildCount()) {
            selectedIndex = 0;
        }
    }

    @Override
    public void onAction() {
        // Replays a click on the remembered tab, which runs the full game-switch path in
        // itemClickListener; it does nothing when no tab exists at that index.
        if (tabContainer.getChildAt(this.selectedIndex) != null)
            tabContainer.getChildAt(this.selectedIndex).performClick();
    }

    /**
     * 加载并显示tab,当前选中的游戏在列表中时返回true
     */
    private boolean populateGames() {
        boolean result = false;
        // The presenter's game list is prepared from the page's singleGame flag and previousGameId
        // before it is read below.
        presenter.prepareGameList(presenter.getPageInfo().singleGame, presenter.getPageInfo().previousGameId);
        List<GameItem> games = presenter.getSelectedGames();
        // the page's game ids in the tabs' order: tab i is game i
        List<Integer> gameIds = new ArrayList<>();
        for (int i = 0; i < games.size(); i++) {
            gameIds.add(games.get(i).f_gameId);
            // addGameItem is evaluated first, so every game still gets a tab after a match; result
            // stays true once any tab matches the page's game.
            result = addGameItem(i, games.get(i)) || result;
        }
        presenter.setSelectedGameIds(gameIds);
        return result;
    }

    /**
     * 添加一个tab,是当前选中的游戏时返回true
     */
    private boolean addGameItem(int index,GameItem game){
        boolean result = false;
        if(game==null){
            return result;
        }
        View gameItemView = LayoutInflater.from(context).inflate(R.layout.game_item, tabContainer, false);
        // The view id is the tab index, and itemClickListener relies on it to map a clicked view
        // back to its position and to the game id at the same index in the stored list.
        gameItemView.setId(index);
        gameItemView.setOnClickListener(itemClickListener);
        TextView gameName = (TextView) gameItemView.findViewById(R.id.game_name);
        gameName.setText(game.f_gameName);
        // Only the first tab starts with this size; the second loop in the click listener later
        // resets unselected tabs to the normal size.
        if (index == 0) {
            gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.textsize_29px));
        }
        Rect bounds=new Rect();
        // Measured after the text size is set, so the first tab's different size is counted in
        // totalWidth.
        gameName.getPaint().getTextBounds(game.f_gameName, 0, game.f_gameName.length(), bounds);
        totalWidth += bounds.width() + DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 40);
        tabContainer.addView(gameItemView);
        // If several games share the page's id, the last one keeps selectedIndex.
        if (presenter.getPageInfo().gameId == game.f_gameId) {
            selectedIndex = index;
            result = true;
        }
        return result;
    }


    /**
     * Handles a tab tap: it restyles the previous and the new tab, stores the new game id in the
     * page info, scrolls the tab to the centre, then asks the presenter to clear and reload the
     * page.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int childCount = tabContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Only the pass whose index equals the clicked view's id does the switch; at this
                // point selectedIndex still names the previous tab.
                if (id == i) {
                    int size = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.n_textsize_28px);
                    int sizeSelected = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.n_textsize_32px);

                    // The previous tab is unselected and shrunk before selectedIndex moves to i.
                    View last = tabContainer.getChildAt(selectedIndex);
                    last.setSelected(false);

                    TextView lastTV = last.findViewById(R.id.game_name);
                    lastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    TextView selectedTV = v.findViewById(R.id.game_name);
                    v.setSelected(true);
                    selectedTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSelected);
                    selectedTV.setSelected(true);
                    selectedIndex = i;
                    int gameId;
                    List<Integer> gameIds = presenter.getSelectedGameIds();
                    // A tab with no matching stored id gets game id 0, which falls to the default
                    // colours in getTextColor.
                    if (gameIds.size() <= i) {
                        gameId = 0;
                    } else {
                        gameId = gameIds.get(i);
                    }
                    HomePageInfo info = presenter.getPageInfo();
                    info.gameId = gameId;
                    // Both colours are looked up with the newly chosen game id, so the previous
                    // tab is tinted with the new game's unselected colour.
                    selectedTV.setTextColor(getTextColor(true, gameId));
                    lastTV.setSelected(false);
                    lastTV.setTextColor(getTextColor(false, gameId));
                    scrollView.scrollToCenter(v);
                    // The new game id is stored before the reload calls that follow.
                    presenter.setPageInfo(info);
                    presenter.clearContent();
                    presenter.preload();
                    // the role card and battles of the game now shown
                    presenter.loadGameData(true);
                    presenter.updateMomentState(true);
                    presenter.refresh();
                }
            }

            // A second pass recolours every tab from the stored page game id and gives unselected
            // tabs the normal size, which also covers tabs the first pass did not touch.
            for (int i = 0; i < childCount; i++) {
                View ll = tabContainer.getChildAt(i);
                TextView tv = ll.findViewById(R.id.game_name);
                HomePageInfo info = presenter.getPageInfo();
                if (id == i) {
                    tv.setTextColor(getTextColor(true, info.gameId));
                } else {
                    tv.setTextColor(getTextColor(false, info.gameId));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.n_textsize_28px));
                }
            }

        }
    };

    /**
     * Maps a game id to a selected and an unselected colour; ids 10020 and 10021 share one pair,
     * and any unlisted id, including 0, gets c15 and c1.
     */
    private int getTextColor(boolean selected, int gameId) {
        int color = 0;
        switch (gameId) {
            case 20001:
                if (selected) {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c2);
                } else {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c3);
                }
                break;
            case 10014:
                if (selected) {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c2_dnf);
                } else {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c1);
                }
                break;
            case 10020:
            case 10021:
                if (selected) {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c1);
                } else {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c1_alpha_60);
                }
                break;
            default:
                if (selected) {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c15);
                } else {
                    color = PushManager.getInstance().getContext().getResources().getColor(R.color.c1);
                }
        }
        return color;
    }

}
