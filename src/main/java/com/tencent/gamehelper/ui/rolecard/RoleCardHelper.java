/*
 * Binds role-card data onto views that it looks up by id inside a content view the caller
 * supplies. The data comes either as JSON objects or as a fragment's RoleModel, and the helper is
 * also the click listener for the views it wires up. Most bind methods share the same helpers:
 * bindRoleInfo fills the common name, icon, level and server fields, addRoleDescTexts builds a row
 * separated by " | ", bindOnlineStatus shows the online state, and bindItemList maps up to four
 * name/value pairs into fixed slots. Role backgrounds go through a disk cache keyed by URL and
 * position, and the last successfully saved URL is kept in GlobalPreferences for each position.
 * bindRoleListPage builds a scaling ViewPager of role avatars through RolePagerAdapter and wraps
 * it in a CyclePagerAdapter when there are more than two pages. The current page, role count and
 * callbacks are kept in fields that onClick and the page listener read back later.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.base.RoundedImage.RoundedImageView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.account.GameIconTable;
import com.tencent.gamehelper.ui.adapter.CyclePagerAdapter;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseViewPager;
import com.tencent.gamehelper.ui.personhomepage.view.ScaleViewPager;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.JobImageUtil;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state between calls: the pager, its adapters, the current absolute page, the
 * selection callback and the slot view lists all live in fields, so one instance serves one set of
 * views. onClick dispatches on the clicked view's id and reads the fragment or URL that the bind
 * methods stored in that view's tags.
 */
public class RoleCardHelper implements View.OnClickListener {
    private Context context;
    /**
     * Zero when the helper is built through the single-argument constructor. It is compared with a
     * Role's game id before an avatar is refreshed, and it is passed along when a role text is
     * sent from the user's own home page.
     */
    private int gameId;
    private ScaleViewPager viewPager;
    /**
     * Number of pages the pager was given after layoutRolePager, so two roles count as four here.
     * onPageSelected reduces absolute pager positions modulo this value.
     */
    private int roleCount;
    private RolePagerAdapter roleAdapter;
    private CyclePagerAdapter cyclePagerAdapter;
    private ResultCallback selectListener;
    private JsonCallback roleClickListener;
    /**
     * Absolute pager position last selected, not a role index. With the cyclic adapter it starts
     * near 20000, and the arrow and neighbour-avatar clicks step it by one in either direction.
     */
    private int currentPage;
    /**
     * Set by bindRoleListPage before the pager data is built, because RolePagerAdapter reads it to
     * decide where the main-role flag comes from, and the default click branch only reports a role
     * on the user's own list.
     */
    private boolean isSelf;

    /**
     * Parallel to itemValueViews: index i in both lists is the slot that shows entry i of rcList.
     * Both lists are rebuilt on every bindItemList call that has entries.
     */
    private List<TextView> itemNameViews = new ArrayList<>();
    private List<TextView> itemValueViews = new ArrayList<>();
    /**
     * Up to three text views that bindSideInfo fills in order from rcSide.
     */
    private List<TextView> sideTextViews = new ArrayList<>();
    /**
     * Options used for role avatars throughout; setImageOptions replaces them for all later loads
     * made by this helper.
     */
    private DisplayImageOptions imageOptions = DisplayUtils.avatarOptions;

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    /**
     * Looked up once, from the first content view passed to bindRoleListWithFragment, and reused
     * afterwards together with its adapter, so later calls update that same list.
     */
    private HorizontalListView headIconList;
    private HeadIconAdapter headIconAdapter;

    /**
     * The other constructor passes 0 as the game id. The context is used for inflation, dimensions
     * and the TextViews created in addRoleDescTexts.
     */
    public RoleCardHelper(Context context, int gameId) {
        super();
        this.context = context;
        this.gameId = gameId;
    }

    public RoleCardHelper(Context context) {
        this(context, 0);
    }

    /**
     * Returns the live list, which the next bindItemList call clears and refills, so callers only
     * ever see the slots of the latest bind.
     */
    public List<TextView> getItemValueViews() {
        return itemValueViews;
    }

    /**
     * Fills the shared header fields. Every view lookup is null-checked, so a layout may omit any
     * of these views, and a null card leaves all views unchanged.
     */
    public void bindRoleInfo(View contentView, JSONObject roleCard) {
        if (roleCard == null) return;
        String gameLogoUrl = roleCard.optString("gameLogo", "");
        String roleName = roleCard.optString("roleName", "");
        String roleIconUrl = roleCard.optString("roleIcon", "");
        String levelText = roleCard.optString("level", "");
        // gameOnline is read only when the key exists; without it the online icon and text are
        // hidden rather than shown as offline.
        boolean hasGameOnline=roleCard.has("gameOnline");
        int gameOnline = hasGameOnline?roleCard.optInt("gameOnline", 0):0;
        String areaName = roleCard.optString("areaName", "");
        String serverName = roleCard.optString("serverName", "");
        boolean hasRoleSummary=roleCard.has("roleSummary");
        String roleSummary=roleCard.optString("roleSummary");
        TextView roleNameView = contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        ImageView roleIcon = contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        TextView levelTextView = contentView.findViewById(R.id.tgt_myrole_tv_level);
        ImageView onlineIcon = contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = contentView.findViewById(R.id.tgt_myrole_online_text);
        TextView serverTextView = contentView.findViewById(R.id.tgt_myrole_tv_server);
        ImageView gameLogo = contentView.findViewById(R.id.game_logo);
        View defaultRoleExtraLayout= contentView.findViewById(R.id.default_role_extra_layout);
        TextView roleSummaryView= (TextView) contentView.findViewById(R.id.role_summary_view);
        // Any roleSummary key, even one with an empty value, swaps the default extra layout for
        // the summary text.
        if(hasRoleSummary){
            if(defaultRoleExtraLayout!=null){
                defaultRoleExtraLayout.setVisibility(View.GONE);
            }
            if(roleSummaryView!=null){
                roleSummaryView.setVisibility(View.VISIBLE);
                roleSummaryView.setText(roleSummary);
            }
        }else{
            if(defaultRoleExtraLayout!=null){
                defaultRoleExtraLayout.setVisibility(View.VISIBLE);
            }
            if(roleSummaryView!=null){
                roleSummaryView.setVisibility(View.GONE);
            }
        }

        if(gameLogo!=null){
            ImageLoader.getInstance().displayImage(gameLogoUrl,gameLogo);
        }
        if (roleIcon != null) {
            ImageLoader.getInstance().displayImage(roleIconUrl, roleIcon,imageOptions);
        }

        if (roleNameView != null) {
            roleNameView.setText(roleName);
        }

        if (levelTextView != null) {
            // An empty level hides the label; otherwise the label shows with the prefix, so level
            // 30 gives Lv.30.
            if (!TextUtils.isEmpty(levelText)) {
                levelTextView.setVisibility(View.VISIBLE);
                levelTextView.setText("Lv." + levelText);
            } else {
                levelTextView.setVisibility(View.GONE);
            }
        }

        if (hasGameOnline) {
            // Only the value 1 counts as online here; 0, 2 or any other number shows the offline
            // icon and text.
            if (gameOnline == 1) {
                if (onlineIcon != null) {
                    onlineIcon.setVisibility(View.VISIBLE);
                    onlineIcon.setImageResource(R.drawable.zone_server_state_1);
                }
                if (onlineTextView != null) {
                    onlineTextView.setVisibility(View.VISIBLE);
                    onlineTextView.setText(R.string.game_online);
                }
            } else {
                if (onlineIcon != null) {
                    onlineIcon.setVisibility(View.VISIBLE);
                    onlineIcon.setImageResource(R.drawable.zone_server_state_2);
                }
                if (onlineTextView != null) {
                    onlineTextView.setVisibility(View.VISIBLE);
                    onlineTextView.setText(R.string.game_offline);
                }
            }
        } else {
            if (onlineIcon != null) {
                onlineIcon.setVisibility(View.GONE);
            }
            if (onlineTextView != null) {
                onlineTextView.setVisibility(View.GONE);
            }
        }
        // Server text rules: both values empty hides the view; an empty area, or an area equal to
        // the server, shows the server alone; otherwise both are joined by a space, so area A and
        // server B give A B.
        if (TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)) {
            if (serverTextView != null) {
                serverTextView.setVisibility(View.GONE);
            }
        } else if (serverTextView != null) {
            serverTextView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(areaName)) {
                serverTextView.setText(serverName);
            } else if (TextUtils.equals(areaName, serverName)) {
                serverTextView.setText(serverName);
            } else {
                serverTextView.setText(areaName + " " + serverName);
            }
        }
    }

    /**
     * Expects a non-null card, because its fields are read after bindRoleInfo returns.
     * bindRoleInfo runs first and bindOnlineStatus runs later, so the later call decides what the
     * shared online icon and text finally show.
     */
    public void bindRoleDetail(View contentView, JSONObject roleCard, int position) {
        bindRoleInfo(contentView, roleCard);
        // The background path below uses the card position both in the cache file key and in the
        // preference key.
        String rolePhoto = roleCard.optString("roleBackground", "");
        String roleUrl = roleCard.optString("roleUrl");
        String roleCardUrl = roleCard.optString("roleCardUrl");
        String roleId = roleCard.optString("roleId");
        JSONArray jsonArray = roleCard.optJSONArray("roleDesc");
        boolean hasGameOnline = roleCard.has("gameOnline");
        String areaName = roleCard.optString("areaName", "");
        String serverName = roleCard.optString("serverName", "");

        ImageView bgView = (ImageView) contentView.findViewById(R.id.role_card_background);
        // A card without a roleId gets the loading drawable as the view's background and skips the
        // cache and the network entirely.
        if (TextUtils.isEmpty(roleId)) {
            bgView.setBackgroundResource(R.drawable.home_page_common_role_loading_bg);
        } else {
            loadRoleBackground(contentView, bgView, rolePhoto, position);
        }

        View webViewTagView = contentView.findViewById(R.id.webviewtag);
        // The web tag shows only when the role has an id and at least one of the two URLs.
        if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
            if (webViewTagView != null) {
                webViewTagView.setVisibility(View.GONE);
            }
        } else {
            if (webViewTagView != null) {
                webViewTagView.setVisibility(View.VISIBLE);
            }
        }
        TextView tgt_area_server = (TextView) contentView.findViewById(R.id.tgt_area_server);
        if (tgt_area_server != null) {
            // Joined without the emptiness checks that bindRoleInfo uses, so an empty area gives a
            // leading space and two empty values give a single space.
            tgt_area_server.setText(areaName + " " + serverName);
        }
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.role_desc);
        // Cleared first because addRoleDescTexts only appends; rebinding the same view without
        // this would repeat the row.
        linearLayout.removeAllViews();
        addRoleDescTexts(jsonArray, linearLayout, 12, PushManager.getInstance().getContext().getResources().getColor(R.color.c4), PushManager.getInstance().getContext().getResources().getColor(R.color.c7), hasGameOnline);
        int onlineStatus = roleCard.optInt("gameOnline", 0);
        View onlineLayout = contentView.findViewById(R.id.online_layout);
        ImageView onlineIcon = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_online_text);
        // When the key is absent, bindOnlineStatus hides onlineLayout and returns, leaving the
        // icon and text as bindRoleInfo set them.
        bindOnlineStatus(onlineLayout, onlineIcon, onlineTextView, onlineStatus, hasGameOnline);
        TextView officialPosView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_officialPosName);
        // Always hidden in this layout.
        if (officialPosView != null) {
            officialPosView.setVisibility(View.GONE);
        }
        // Runs last, so the four bottom slots reflect rcList after the header is bound.
        bindItemList(contentView, roleCard);
    }

    /**
     * Does its own header binding instead of calling bindRoleInfo, and both the card and the
     * fragment must be non-null before any view is touched. The icon view, the role_desc layout
     * and the RoundedImageView background are used without null checks, so the layout must contain
     * them.
     */
    public void bindRoleCard(View contentView, JSONObject roleCard, int position, HomePageBaseFragment fragment) {
        if (roleCard == null) return;
        if (fragment == null) return;
        String roleId = roleCard.optString("roleId");
        String areaName = roleCard.optString("areaName", "");
        String serverName = roleCard.optString("serverName", "");
        ImageView gameInfoView = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        // The fragment tag lets onClick call onDataRefreshed on that fragment when the role icon
        // is tapped.
        gameInfoView.setOnClickListener(this);
        gameInfoView.setTag(fragment);
        String url = roleCard.optString("roleIcon", "");
        ImageLoader.getInstance().displayImage(url, gameInfoView, imageOptions);
        String roleName = roleCard.optString("roleName", "");
        TextView roleNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        roleNameView.setText(roleName);
        boolean hasGameOnline = roleCard.has("gameOnline");
        JSONArray roleDescArray = roleCard.optJSONArray("roleDesc");
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.role_desc);
        linearLayout.removeAllViews();
        addRoleDescTexts(roleDescArray, linearLayout, 12, PushManager.getInstance().getContext().getResources().getColor(R.color.c4), PushManager.getInstance().getContext().getResources().getColor(R.color.c7), hasGameOnline);
        TextView tgt_area_server = (TextView) contentView.findViewById(R.id.tgt_area_server);
        if (tgt_area_server != null) {
            tgt_area_server.setText(areaName + " " + serverName);
        }

        int onlineStatus = roleCard.optInt("gameOnline", 0);
        View onlineLayout = contentView.findViewById(R.id.online_layout);
        ImageView onlineIcon = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_online_text);
        bindOnlineStatus(onlineLayout, onlineIcon, onlineTextView, onlineStatus, hasGameOnline);
        RoundedImageView bgView = (RoundedImageView) contentView.findViewById(R.id.role_card_background);
        String rolePhoto = roleCard.optString("roleBackground", "");
        // Unlike bindRoleDetail, which sets the placeholder as the view's background, this card
        // draws it as the image of the rounded view.
        if (TextUtils.isEmpty(roleId)) {
            bgView.setImageResource(R.drawable.home_page_common_role_loading_bg);
        } else {
            loadRoleBackground(contentView, bgView, rolePhoto, position);
        }

        float paddingLeft = context.getResources().getDimension(R.dimen.common_role_card_viewpager_padding_left);
        float paddingRight = context.getResources().getDimension(R.dimen.common_role_card_viewpager_padding_right);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenWidth = (int) (screenWidth - paddingLeft - paddingRight);

        // the background keeps a 560:424 aspect ratio
        screenWidth = screenWidth * 424 / 560;

        // The width is the screen width minus both pager paddings, then scaled to the ratio. On a
        // 1080 px screen with 30 px of padding on each side, 1020 * 424 / 560 gives a height of
        // 772 px after integer division. A view without layout params keeps the height it was
        // inflated with.
        ViewGroup.LayoutParams params = bgView.getLayoutParams();
        if (params != null) {
            params.height = screenWidth;
            bgView.setLayoutParams(params);
        }
        View webViewTagView = contentView.findViewById(R.id.webviewtag);
        String roleUrl = roleCard.optString("roleUrl");
        String roleCardUrl = roleCard.optString("roleCardUrl");
        if (webViewTagView != null) {
            if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
                webViewTagView.setVisibility(View.GONE);
            } else {
                webViewTagView.setVisibility(View.VISIBLE);
            }
        }
        bindItemList(contentView, roleCard);
    }

    /**
     * Maps rcList entries onto four fixed slots. The add calls fill itemNameViews and
     * itemValueViews in slot order, so with three entries the third one lands in the fourth slot
     * and the third slot is hidden with its divider. With two entries they take the first and
     * fourth slots. An absent or empty rcList leaves both the slot lists and the views as they
     * were.
     */
    public void bindItemList(View contentView, JSONObject item) {
        JSONArray array = item.optJSONArray("rcList");
        if (array != null && array.length() > 0) {
            itemNameViews.clear();
            itemValueViews.clear();
            final int num = array.length();
            if (num == 4) {
                addFirstItemViews(contentView);
                addSecondItemViews(contentView);
                addThirdItemViews(contentView);
                addFourthItemViews(contentView);
            } else if (num == 3) {
                addFirstItemViews(contentView);
                addSecondItemViews(contentView);
                addFourthItemViews(contentView);
                // The hidden slot and the divider line before it are hidden together, so no stray
                // divider is left between the visible slots.
                contentView.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                View secondThirdLine = contentView.findViewById(R.id.bottom_second_item_line);
                if (secondThirdLine != null) {
                    secondThirdLine.setVisibility(View.GONE);
                }
            } else if (num == 2) {
                addFirstItemViews(contentView);
                addFourthItemViews(contentView);
                contentView.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                View secondThirdLine = contentView.findViewById(R.id.bottom_second_item_line);
                if (secondThirdLine != null) {
                    secondThirdLine.setVisibility(View.GONE);
                }

                contentView.findViewById(R.id.bottom_second_item).setVisibility(View.GONE);
                View firstSecondLine = contentView.findViewById(R.id.bottom_first_item_line);
                if (firstSecondLine != null) {
                    firstSecondLine.setVisibility(View.GONE);
                }
            } else if (num == 1) {
                // A single entry keeps only the first slot; the three other slots and their
                // divider lines are all hidden.
                addFirstItemViews(contentView);
                contentView.findViewById(R.id.bottom_fourth_item).setVisibility(View.GONE);
                View thirdFourthLine = contentView.findViewById(R.id.bottom_third_item_line);
                if (thirdFourthLine != null) {
                    thirdFourthLine.setVisibility(View.GONE);
                }

                contentView.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                View secondThirdLine = contentView.findViewById(R.id.bottom_second_item_line);
                if (secondThirdLine != null) {
                    secondThirdLine.setVisibility(View.GONE);
                }

                contentView.findViewById(R.id.bottom_second_item).setVisibility(View.GONE);
                View firstSecondLine = contentView.findViewById(R.id.bottom_first_item_line);
                if (firstSecondLine != null) {
                    firstSecondLine.setVisibility(View.GONE);
                }
            }
            List<String> nameList = new ArrayList<>();
            List<String> valueList = new ArrayList<>();
            // Each entry is a two-element array of name and value. An entry that is not an array
            // is logged and skipped, and an empty array is skipped as well; in either case the
            // later entries move one slot forward.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONArray subArray = array.getJSONArray(i);
                    if (subArray != null && subArray.length() > 0) {
                        // optString returns an empty string for a missing index, so a one-element
                        // entry shows its name with a blank value.
                        String name = subArray.optString(0);
                        String value = subArray.optString(1);
                        nameList.add(name);
                        valueList.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < nameList.size(); i++) {
                // A slot whose view is missing from the layout is stored as null in the lists and
                // is skipped here.
                if (itemNameViews.get(i) != null) {
                    itemNameViews.get(i).setText(nameList.get(i));
                }
                if (itemValueViews.get(i) != null) {
                    itemValueViews.get(i).setText(valueList.get(i));
                }
            }
        }
    }

    private void addFirstItemViews(View contentView) {
        TextView nameFirstItem = (TextView) contentView.findViewById(R.id.tgt_myrole_first_item_name);
        itemNameViews.add(nameFirstItem);

        TextView valueFirstItem = (TextView) contentView.findViewById(R.id.tgt_myrole_first_item_value);
        itemValueViews.add(valueFirstItem);
    }

    private void addSecondItemViews(View contentView) {
        TextView nameSecondItem = (TextView) contentView.findViewById(R.id.tgt_myrole_second_item_name);
        itemNameViews.add(nameSecondItem);

        TextView valueSecondItem = (TextView) contentView.findViewById(R.id.tgt_myrole_second_item_value);
        itemValueViews.add(valueSecondItem);
    }

    private void addThirdItemViews(View contentView) {
        TextView nameThirdItem = (TextView) contentView.findViewById(R.id.tgt_myrole_third_item_name);
        itemNameViews.add(nameThirdItem);

        TextView valueThirdItem = (TextView) contentView.findViewById(R.id.tgt_myrole_third_item_value);
        itemValueViews.add(valueThirdItem);
    }

    private void addFourthItemViews(View contentView) {
        TextView nameFourthItem = (TextView) contentView.findViewById(R.id.tgt_myrole_fourth_item_name);
        itemNameViews.add(nameFourthItem);

        TextView valueFourthItem = (TextView) contentView.findViewById(R.id.tgt_myrole_fourth_item_value);
        itemValueViews.add(valueFourthItem);
    }

    /**
     * The fallback reads the same preference key that RoleBackgroundLoadListener writes after a
     * saved download, for example common_role_card_bg_2 for position 2. Whatever the preference
     * returns is passed on, and the null-or-empty check in loadImageWithCache decides which path
     * it takes.
     */
    private void loadRoleBackground(View contentView, ImageView bgView, String rolePhoto, int position) {
        if (!TextUtils.isEmpty(rolePhoto)) {
            loadImageWithCache(contentView, bgView, rolePhoto, position);
        } else {
            // fall back to the last background stored for this position
            String key = "common_role_card_bg_" + position;
            rolePhoto = GlobalPreferences.getInstance().getString(key);
            loadImageWithCache(contentView, bgView, rolePhoto, position);
        }
    }

    /**
     * Takes one of three paths. With a URL and a cache path, a bitmap already saved under
     * url_position is shown at once and stored as the content view's tag, and only a cache miss
     * downloads through RoleBackgroundLoadListener, which saves the result. With a URL but no
     * cache path, the image is downloaded without being saved. Without a URL the loader is still
     * called, and its listener only reports failures.
     */
    private void loadImageWithCache(final View contentView, final ImageView bgView, final String url, final int position) {
        if (url != null && !TextUtils.isEmpty(url)) {
            // The position is part of the cache key, so the same URL on two cards is cached as two
            // files; for position 1 the key is the URL followed by _1.
            String cacheUrl = url + "_" + position;
            String fileName = FileUtils.getCacheFilePath(cacheUrl);
            if (fileName != null) {
                Bitmap bitmap = FileUtils.loadBitmap(fileName);
                if (bitmap == null) {
                    ImageLoader.getInstance().displayImage(url, bgView, DisplayUtils.roleOptions, new RoleBackgroundLoadListener(contentView, url, fileName, position));
                } else {
                    // The cached bitmap is set directly, bypassing the loader and its options, and
                    // the content view's tag holds the bitmap just as after a download.
                    if (bgView instanceof RoundedImageView) {
                        ((RoundedImageView) bgView).setImageBitmap(bitmap);
                    } else {
                        bgView.setImageBitmap(bitmap);
                    }
                    contentView.setTag(bitmap);
                }
            } else {
                // No cache path was available, so the download is shown and, on success, tagged on
                // the content view, but it is never written to disk or recorded in preferences.
                ImageLoader.getInstance().displayImage(url, bgView, DisplayUtils.roleOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String errorMsg = "loading failed3";
                        GameStatReporter.reportBitmapLoadFailed(errorMsg);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, View view, final Bitmap bitmap) {
                        // A completed load can still carry a null bitmap; that case is reported
                        // with the URL and leaves the content view's tag unchanged.
                        if (bitmap == null) {
                            String errorMsg = "bitmap3=null;url3=" + imageUri;
                            GameStatReporter.reportBitmapLoadFailed(errorMsg);
                        }
                        if (bitmap != null) {
                            contentView.setTag(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        String errorMsg = "loading cancel3";
                        GameStatReporter.reportBitmapLoadFailed(errorMsg);
                    }
                });
            }
        } else {
            // Reached with a null or empty URL. The listener reports failures and a null bitmap
            // but sets no tag.
            ImageLoader.getInstance().displayImage(url, bgView, DisplayUtils.roleOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String errorMsg = "loading failed1";
                    GameStatReporter.reportBitmapLoadFailed(errorMsg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap == null) {
                        String errorMsg = "bitmap=null;url=" + imageUri;
                        GameStatReporter.reportBitmapLoadFailed(errorMsg);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    String errorMsg = "loading cancel1";
                    GameStatReporter.reportBitmapLoadFailed(errorMsg);
                }
            });
        }
    }

    /**
     * Saves a freshly downloaded role background to its cache file and records its URL for the
     * card index, so a later bind with no background URL can reuse it. The class is static, so it
     * keeps a reference only to the target view and not to the helper.
     */
    static class RoleBackgroundLoadListener implements ImageLoadingListener {
        private View targetView;
        private String url;
        private String cachePath;
        private int index;

        public RoleBackgroundLoadListener(View targetView, String url, String cachePath, int index) {
            this.url = url;
            this.cachePath = cachePath;
            this.index = index;
            this.targetView = targetView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            String errorMsg = "loading failed2;url=" + imageUri;
            GameStatReporter.reportBitmapLoadFailed(errorMsg);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (bitmap == null) {
                String errorMsg = "bitmap2=null;url=" + imageUri;
                GameStatReporter.reportBitmapLoadFailed(errorMsg);
            }
            // The file is written before the URL is recorded; a null bitmap or an empty cache path
            // skips both steps, so a failed load records nothing.
            if (bitmap != null && cachePath != null && !TextUtils.isEmpty(cachePath)) {
                FileUtils.saveBitmap(bitmap, cachePath, Bitmap.CompressFormat.PNG);
                // Uses the same key format that loadRoleBackground reads back, for example
                // common_role_card_bg_0 for the first card.
                String key = "common_role_card_bg_" + index;
                GlobalPreferences.getInstance().putString(key, url);
                targetView.setTag(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            String errorMsg = "loading cancel3";
            GameStatReporter.reportBitmapLoadFailed(errorMsg);
        }
    }

    /**
     * Expects a non-null card. Both branches set the main-role marker and the card selector by
     * position alone; only the web tag's visibility depends on the role's id and URLs. The marker
     * and card views are used without null checks.
     */
    public void updateCardSelector(View contentView, JSONObject roleCard, int position) {
        bindRoleInfo(contentView, roleCard);
        String roleUrl = roleCard.optString("roleUrl");
        String roleCardUrl = roleCard.optString("roleCardUrl");
        String roleId = roleCard.optString("roleId");
        View webViewTagView = contentView.findViewById(R.id.webviewtag);
        View cardView = contentView.findViewById(R.id.tgt_myrole_card_view);
        View mainRoleView = contentView.findViewById(R.id.tgt_myrole_tv_main_role);
        if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
            if (webViewTagView != null) {
                webViewTagView.setVisibility(View.GONE);
            }
            // Position 0 is treated as the main role: it shows the marker and the main selector
            // drawable, and every other position gets the common selector.
            if (position == 0) {
                mainRoleView.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.role_card_main_selector);
            } else {
                mainRoleView.setVisibility(View.GONE);
                cardView.setBackgroundResource(R.drawable.role_card_common_selector);
            }
        } else {
            if (webViewTagView != null) {
                webViewTagView.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                mainRoleView.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.role_card_main_selector);
            } else {
                mainRoleView.setVisibility(View.GONE);
                cardView.setBackgroundResource(R.drawable.role_card_common_selector);
            }
        }
    }

    /**
     * Changes the badge icons only when the club icon, the bangpai icon and the position-name view
     * are all present; otherwise only the shared header is bound.
     */
    public void bindGuildBadge(View contentView, JSONObject roleCard) {
        bindRoleInfo(contentView, roleCard);
        ImageView clubIcon = (ImageView) contentView.findViewById(R.id.iv_club);
        ImageView bangPaiIcon = (ImageView) contentView.findViewById(R.id.iv_bangpai);
        TextView officialPosNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_officialPosName);
        if (clubIcon != null && bangPaiIcon != null && officialPosNameView != null) {
            clubIcon.setVisibility(View.GONE);
            bangPaiIcon.setVisibility(View.VISIBLE);
            bangPaiIcon.setBackgroundResource(R.drawable.ic_bangpai);
            officialPosNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a compact side layout without calling bindRoleInfo. Any gameOnline value other than 1,
     * including a missing key, shows the offline icon, and the name, icon and online views must
     * exist in the layout.
     */
    public void bindSideInfo(View contentView, JSONObject roleCard) {
        String roleName = roleCard.optString("roleName", "");
        String roleIcon = roleCard.optString("roleIcon", "");
        int gameOnline = roleCard.optInt("gameOnline", 0);
        TextView roleNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        ImageView roleIconView = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageView onlineIconView = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        ImageLoader.getInstance().displayImage(roleIcon, roleIconView, imageOptions);
        roleNameView.setText(roleName);
        if (gameOnline == 1) {
            onlineIconView.setImageResource(R.drawable.zone_server_state_1);
        } else {
            onlineIconView.setImageResource(R.drawable.zone_server_state_2);
        }
        // rcSide entries fill the server text, the second item text and the bangpai text, in that
        // order. With five entries only the first three are shown, because the loop returns once
        // all three views are used. An absent or empty array leaves these texts unchanged.
        JSONArray array = roleCard.optJSONArray("rcSide");
        if (array != null && array.length() > 0) {
            sideTextViews.clear();
            TextView tgt_myrole_tv_server = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_server);
            sideTextViews.add(tgt_myrole_tv_server);
            TextView tgt_myrole_second_item_text = (TextView) contentView.findViewById(R.id.tgt_myrole_second_item_text);
            sideTextViews.add(tgt_myrole_second_item_text);
            TextView tgt_myrole_tv_bangpai = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_bangpai);
            sideTextViews.add(tgt_myrole_tv_bangpai);
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (i >= sideTextViews.size()) {
                        return;
                    }
                    // getString throws for a null entry; that entry is logged and its view keeps
                    // its old text.
                    String gameInfo = array.getString(i);
                    sideTextViews.get(i).setText(gameInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Configures the pager for the number of roles and returns the list the adapter should use.
     * One role locks the pager and hides both arrows. Two roles are doubled so the cyclic adapter
     * gets four pages. Three or more roles keep the list and set the scale count and offscreen
     * limit from its size. An empty list changes nothing and comes back as it was.
     */
    private List<Object> layoutRolePager(List<Object> list, View leftView, View rightView) {
        if (list.size() == 1) {
            // Single mode with scrolling turned off keeps the only avatar fixed.
            viewPager.setSingleMode(true);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setScrollEnabled(false);
            leftView.setVisibility(View.INVISIBLE);
            rightView.setVisibility(View.INVISIBLE);
        } else if (list.size() == 2) {
            viewPager.setScrollEnabled(true);
            viewPager.setSingleMode(false);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setScaleCount(1);
            // Margin, padding and offset are given in dp and converted to pixels for the current
            // density before they reach the pager.
            int pageMargin = DisplayUtils.dipToPx(context, 10);
            int pagerPadding = DisplayUtils.dipToPx(context, 120);
            int left = DisplayUtils.dipToPx(context, -104);
            viewPager.setPageMargin(pageMargin);
            viewPager.setPagerPadding(pagerPadding);
            viewPager.setLeftOffset(left);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            // The arrow views get 70 dp here and 30 dp in the branch for three or more roles; both
            // branches set the width because a pager rebuilt with a different count reuses the
            // same arrow views.
            ViewGroup.LayoutParams leftLayoutParams = leftView.getLayoutParams();
            leftLayoutParams.width = DisplayUtils.dipToPx(context, 70);
            leftView.setLayoutParams(leftLayoutParams);
            ViewGroup.LayoutParams rightLayoutParams = rightView.getLayoutParams();
            rightLayoutParams.width = DisplayUtils.dipToPx(context, 70);
            rightView.setLayoutParams(rightLayoutParams);
            // two roles are doubled so that the pager can cycle through them
            List<Object> tmpList = new ArrayList<>();
            tmpList.addAll(list);
            tmpList.addAll(list);
            list = tmpList;
        } else if (list.size() > 2) {
            viewPager.setScrollEnabled(true);
            viewPager.setSingleMode(false);
            // Exactly three roles scale two neighbours with an offscreen limit of 3; four or more
            // scale three with a limit of 4.
            if (list.size() == 3) {
                viewPager.setScaleCount(2);
                viewPager.setOffscreenPageLimit(3);
            } else {
                viewPager.setScaleCount(3);
                viewPager.setOffscreenPageLimit(4);
            }
            int pageMargin = DisplayUtils.dipToPx(context, 43);
            int pagerPadding = DisplayUtils.dipToPx(context, 43);
            int left = DisplayUtils.dipToPx(context, -187);
            viewPager.setPageMargin(pageMargin);
            viewPager.setPagerPadding(pagerPadding);
            viewPager.setLeftOffset(left);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams leftLayoutParams = leftView.getLayoutParams();
            leftLayoutParams.width = DisplayUtils.dipToPx(context, 30);
            leftView.setLayoutParams(leftLayoutParams);
            ViewGroup.LayoutParams rightLayoutParams = rightView.getLayoutParams();
            rightLayoutParams.width = DisplayUtils.dipToPx(context, 30);
            rightView.setLayoutParams(rightLayoutParams);
        }
        return list;
    }

    /**
     * Shows the no-role message and a head-icon list. A fresh adapter is built on every call,
     * unlike bindRoleListWithFragment, which reuses one. The click listener's position is the
     * index of the tapped item in list, and both the item and that index go to the callback.
     */
    public void bindEmptyRoleCard(View contentView, final List<Object> list, final ResultCallback callback, int position) {
        ImageView roleIcon = contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageLoader.getInstance().displayImage("", roleIcon, imageOptions);
        View msgView=contentView.findViewById(R.id.no_role_msg);
        msgView.setVisibility(View.VISIBLE);
        HorizontalListView horizontalListView = contentView.findViewById(R.id.head_icon_horizontal_listview);
        if (horizontalListView != null) {
            HeadIconAdapter adapter = new HeadIconAdapter();
            adapter.setItems(list);
            horizontalListView.setAdapter(adapter);
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (callback != null) {
                        Object data = list.get(position);
                        callback.onResult(data, position);
                    }
                }
            });
        }
        View bgView=contentView.findViewById(R.id.role_card_background);
        // Registers the background with SkinThemeManager as a Background skin attribute;
        // bindRoleListWithFragment ends with the same call.
        SkinThemeManager.getInstance().addSkinAttr(bgView, new int[]{152},
                SkinSupportType.Background);
    }

    /**
     * Binds the shared header and then the head-icon list, and expects a non-null card. The list
     * view and its adapter are cached in fields on first use, while the click listener is replaced
     * on each call so it captures the latest list and callback.
     */
    public void bindRoleListWithFragment(final List<Object> list, final ResultCallback callback, View contentView, JSONObject roleCard, int position,
                                         HomePageBaseFragment fragment) {
        bindRoleInfo(contentView, roleCard);
        if (headIconList == null) {
            headIconList = contentView.findViewById(R.id.head_icon_horizontal_listview);
        }
        if (headIconList != null) {
            // setItems on an existing adapter skips notifyDataSetChanged when the count and every
            // role id are unchanged.
            if(headIconAdapter!=null){
                headIconAdapter.setItems(list);
            }else{
                headIconAdapter = new HeadIconAdapter();
                headIconList.setAdapter(headIconAdapter);
                headIconAdapter.setItems(list);
            }
            headIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (callback != null) {
                        Object data = list.get(position);
                        callback.onResult(data, position);
                    }
                }
            });
        }
        String roleName=roleCard.optString("roleName", "");
        // The name layout is only ever made visible here, never hidden, so an empty name leaves it
        // as the layout or an earlier call set it.
        if(!TextUtils.isEmpty(roleName)){
            View nameLayout=contentView.findViewById(R.id.name_layout);
            if(nameLayout!=null){
                nameLayout.setVisibility(View.VISIBLE);
            }
        }
        // Hides the message that bindEmptyRoleCard shows, so the same view can switch from the
        // empty state to a role list.
        View msgView=contentView.findViewById(R.id.no_role_msg);
        if(msgView!=null){
            msgView.setVisibility(View.GONE);
        }
        View bgView=contentView.findViewById(R.id.role_card_background);
        SkinThemeManager.getInstance().addSkinAttr(bgView, new int[]{152},
                SkinSupportType.Background);
    }

    /**
     * Same binding, with no fragment.
     */
    public void bindRoleList(final List<Object> list, final ResultCallback callback, View contentView, JSONObject roleCard, int position) {
        bindRoleListWithFragment(list, callback, contentView, roleCard, position, null);
    }

    /**
     * Binds the home-page header from the fragment's RoleModel rather than from JSON; nothing
     * happens unless the fragment and its model are both non-null. The area/server view, star
     * badge, job, avatar, grade, name, description row and online state are bound in turn. On the
     * user's own page the grade counter animates until its end callback marks the model.
     */
    public void bindHomePageHeader(HomePageBaseFragment fragment, View contentView, boolean forbidModifyArea) {
        if (fragment == null) return;
        if (fragment.getRoleModel() == null) return;
        RoleModel roleModel = fragment.getRoleModel();
        HomePageInfo pageConfig = fragment.getPageConfig();
        TextView areaServerChange = contentView.findViewById(R.id.area_server_view);
        // On another user's page the area text is clickable and tagged with the fragment, which
        // onClick uses to call onLeavePage. The next block runs afterwards, so forbidModifyArea on
        // another user's page makes the view unclickable again and removes its drawables.
        if (pageConfig.myUserId != pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setOnClickListener(this);
                areaServerChange.setTag(fragment);
            }
        }
        if (forbidModifyArea || pageConfig.myUserId == pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setClickable(false);
                areaServerChange.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        TextView smobaStarView = (TextView) contentView.findViewById(R.id.ranking_star);
        if (roleModel.rankingStar >= 0 && roleModel.allStar > 0) {
            smobaStarView.setText("");
            smobaStarView.setVisibility(View.VISIBLE);
            // The star drawable is looked up by name, for example smoba_star_3_5 for 3 stars out
            // of 5. A combination with no entry in GameIconTable shows the empty text with no
            // drawable.
            if (GameIconTable.drawableIdsByName.get("smoba_star_" + roleModel.rankingStar + "_" + roleModel.allStar) != null) {
                smobaStarView.setCompoundDrawablesWithIntrinsicBounds(PushManager.getInstance().getContext().getResources().getDrawable(GameIconTable.drawableIdsByName.get("smoba_star_" + roleModel.rankingStar + "_" + roleModel.allStar)), null, null, null);
            } else {
                smobaStarView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else if (roleModel.rankingStar > 0 && roleModel.allStar <= 0) {
            smobaStarView.setVisibility(View.VISIBLE);
            smobaStarView.setCompoundDrawablesWithIntrinsicBounds(PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.smoba_star_num), null, null, null);
            smobaStarView.setText("" + roleModel.rankingStar);
        } else {
            smobaStarView.setVisibility(View.GONE);
        }
        TextView jobNameView = contentView.findViewById(R.id.job_name);
        ImageView jobImageView = contentView.findViewById(R.id.job_img);
        jobNameView.setText(roleModel.f_roleJob);
        // Without a job id the icon is made INVISIBLE rather than GONE, so it still takes up its
        // space.
        if (roleModel.haveJobId) {
            jobImageView.setVisibility(View.VISIBLE);
            JobImageUtil.loadRoleIcon(jobImageView, 2, roleModel.jobId);
        } else {
            jobImageView.setVisibility(View.INVISIBLE);
        }
        CircleImageView gameInfoView = (CircleImageView) contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        gameInfoView.setTag(fragment);
        gameInfoView.setOnClickListener(this);
        // The avatar options are applied only while the view has no drawable; once an image is
        // shown, a reload passes no options.
        if (gameInfoView.getDrawable() != null) {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView);
        } else {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView, imageOptions);
        }
        TextView jxLevel = (TextView) contentView.findViewById(R.id.nobility_logo);
        if (roleModel.nobilityLevel > 0) {
            jxLevel.setVisibility(View.VISIBLE);
            jxLevel.setText("" + roleModel.nobilityLevel);
        } else {
            jxLevel.setVisibility(View.GONE);
        }
        View totalGradeLayout = contentView.findViewById(R.id.total_grade_touch_layout);
        totalGradeLayout.setOnClickListener(this);
        // The plain tag carries the grade URL and the keyed tag carries the fragment; onClick
        // reads both in its total_grade_touch_layout case.
        totalGradeLayout.setTag(roleModel.gradeUrl);
        totalGradeLayout.setTag(R.id.grade_homepage_fragment, fragment);
        TextView totalGrade = (TextView) contentView.findViewById(R.id.total_grade);
        View gradeImg = contentView.findViewById(R.id.total_grade_img);
        gradeImg.setVisibility(View.VISIBLE);
        if (roleModel.totalGrade > 0) {
            RoleModel model = fragment.getRoleModel();
            // Another user's page, or a missing model, skips the animation and prints the grade at
            // once.
            if (model != null && pageConfig.myUserId == pageConfig.userId) {
                // the grade counts up once on the own home page
                if (!model.isGradeAnimShowing && !model.haveShowGradeAnim) {
                    // The counter runs from 0 to totalGrade between the small and large text
                    // sizes. The callbacks flip the model's flags, so a rebind during the run
                    // neither restarts it nor overwrites the counting text.
                    int smallTextSize = PushManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.n_textsize_24px);
                    int largeTextSize = PushManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.n_textsize_32px);
                    fragment.getWinStreakAnimator().animateCounter(totalGrade, smallTextSize, largeTextSize, 0, roleModel.totalGrade, new WinStreakAnimator.WinStreakCallback() {
                        @Override
                        public void onStart() {
                            model.isGradeAnimShowing = true;
                        }

                        @Override
                        public void onEnd() {
                            model.isGradeAnimShowing = false;
                            model.haveShowGradeAnim = true;
                        }
                    });
                } else {
                    // While the animation runs the animator owns the text, and setting it here
                    // would overwrite the counting value.
                    if (!model.isGradeAnimShowing) {
                        totalGrade.setText("" + roleModel.totalGrade);
                    }
                }
            } else {
                totalGrade.setText("" + roleModel.totalGrade);
            }
        } else {
            // A zero or negative grade prints 0.
            totalGrade.setText("0");
        }
        TextView roleNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        roleNameView.setText(roleModel.f_roleName);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.role_desc);
        linearLayout.removeAllViews();
        int textColor = PushManager.getInstance().getContext().getResources().getColor(R.color.c4);
        int splitTextColor = PushManager.getInstance().getContext().getResources().getColor(R.color.c7);
        // The last description entry gets a trailing separator only when the model has an online
        // state to show after it.
        addRoleDescTexts(roleModel.roleDescArray, linearLayout, 12, textColor, splitTextColor, roleModel.haveGameOnline);
        int onlineStatus = roleModel.gameOnline;
        View onlineLayout = contentView.findViewById(R.id.online_layout);
        ImageView onlineIcon = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_online_text);
        bindOnlineStatus(onlineLayout, onlineIcon, onlineTextView, onlineStatus, roleModel.haveGameOnline);
    }

    /**
     * Does the same area/server, avatar, name, description and online binding as
     * bindHomePageHeader, but the middle part shows job and weapon entries whose icons load from
     * URLs. pageConfig.hideAreaServer hides the area view after both earlier blocks have run, so
     * it wins over them.
     */
    public void bindHomePageJobAndWeapon(HomePageBaseFragment fragment, View contentView, boolean forbidModifyArea) {
        if (fragment == null) return;
        if (fragment.getRoleModel() == null) return;
        RoleModel roleModel = fragment.getRoleModel();
        HomePageInfo pageConfig = fragment.getPageConfig();
        TextView areaServerChange = contentView.findViewById(R.id.area_server_view);
        if (pageConfig.myUserId != pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setOnClickListener(this);
                areaServerChange.setTag(fragment);
            }
        }
        if (forbidModifyArea || pageConfig.myUserId == pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setClickable(false);
                areaServerChange.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        if (pageConfig.hideAreaServer) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.GONE);
            }
        }
        // The job and weapon layouts each carry their click URL as the plain tag and the fragment
        // under a keyed tag; onClick passes both to openRoleUrl, which ignores an empty URL.
        View jobLayout = contentView.findViewById(R.id.rolejob_touch_layout);
        jobLayout.setOnClickListener(this);
        jobLayout.setTag(roleModel.roleJobClickUrl);
        jobLayout.setTag(R.id.role_job_homepage_fragment, fragment);
        TextView jobNameView = (TextView) contentView.findViewById(R.id.job_name);
        jobNameView.setText(roleModel.f_roleJob);
        ImageView jobImageView = (ImageView) contentView.findViewById(R.id.job_img);


        MyImageLoader myImageLoader = MyImageLoader.getInstance(PushManager.getInstance().getContext(), MyImageLoader.Type.NORMAL);
        // With no loader or no URL, resource 0 clears the icon, so a rebound view does not keep
        // the image of an earlier role.
        if (myImageLoader != null && !TextUtils.isEmpty(roleModel.roleJobUrl)) {
            myImageLoader.displayImage(roleModel.roleJobUrl, jobImageView);
        } else {
            jobImageView.setImageResource(0);
        }
        View weaponLayout = contentView.findViewById(R.id.weapon_touch_layout);
        weaponLayout.setTag(roleModel.weaponClickUrl);
        weaponLayout.setTag(R.id.weapon_homepage_fragment, fragment);
        weaponLayout.setOnClickListener(this);
        TextView weaponNameView = (TextView) contentView.findViewById(R.id.weapon_txt);
        weaponNameView.setText(roleModel.weaponName);
        ImageView weaponImageView = (ImageView) contentView.findViewById(R.id.weapon_img);


        MyImageLoader weaponImageLoader = MyImageLoader.getInstance(PushManager.getInstance().getContext(), MyImageLoader.Type.NORMAL);
        if (weaponImageLoader != null && !TextUtils.isEmpty(roleModel.weaponUrl)) {
            weaponImageLoader.displayImage(roleModel.weaponUrl, weaponImageView);
        } else {
            weaponImageView.setImageResource(0);
        }

        CircleImageView gameInfoView = (CircleImageView) contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        gameInfoView.setTag(fragment);
        gameInfoView.setOnClickListener(this);
        if (gameInfoView.getDrawable() != null) {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView);
        } else {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView, imageOptions);
        }

        TextView roleNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        roleNameView.setText(roleModel.f_roleName);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.role_desc);
        linearLayout.removeAllViews();
        int textColor = PushManager.getInstance().getContext().getResources().getColor(R.color.c4);
        int splitTextColor = PushManager.getInstance().getContext().getResources().getColor(R.color.c7);
        addRoleDescTexts(roleModel.roleDescArray, linearLayout, 12, textColor, splitTextColor, roleModel.haveGameOnline);
        int onlineStatus = roleModel.gameOnline;
        View onlineLayout = contentView.findViewById(R.id.online_layout);
        ImageView onlineIcon = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_online_text);
        bindOnlineStatus(onlineLayout, onlineIcon, onlineTextView, onlineStatus, roleModel.haveGameOnline);
    }

    /**
     * Appends one TextView for each non-empty entry, followed by a " | " separator, except after
     * the last entry when no online state follows. For example, [A, B] gives A | B without an
     * online state and A | B | with one. Empty entries add nothing, but the separator already
     * placed after the previous entry stays, so [A, ""] without an online state ends in A | . The
     * size 12 is in scaled pixels, the TextView default unit.
     */
    private void addRoleDescTexts(JSONArray jsonArray, LinearLayout linearLayout, int textSize, int textColor, int splitTextColor,
                                  boolean haveGameOnline) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(textColor);
                textView.setTextSize(textSize);
                String text = jsonArray.optString(i);
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                    linearLayout.addView(textView);
                    // the last entry only gets a separator when the online status follows it
                    boolean needAddSplitText = true;
                    if (i == jsonArray.length() - 1) {
                        if (!haveGameOnline) {
                            needAddSplitText = false;
                        }
                    }

                    if (needAddSplitText) {
                        textView = new TextView(context);
                        textView.setText(" | ");
                        textView.setTextSize(textSize);
                        textView.setTextColor(splitTextColor);
                        linearLayout.addView(textView);
                    }
                }
            }
        }
    }

    /**
     * With no online state the layout is hidden and the icon and text are left as they were.
     * Otherwise 1 shows the online icon and text, 2 hides the icon and shows the in-game text, and
     * any other value, including 0, shows the offline icon and text.
     */
    private void bindOnlineStatus(View onlineLayout, ImageView onlineIcon, TextView onlineText, int onlineStatus, boolean haveGameOnline) {
        if (haveGameOnline) {
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            onlineLayout.setVisibility(View.GONE);
            return;
        }
        if (onlineStatus == 1) {
            onlineIcon.setVisibility(View.VISIBLE);
            onlineIcon.setImageResource(R.drawable.smoba_online);
            onlineText.setVisibility(View.VISIBLE);
            onlineText.setText(R.string.game_online);
        } else if (onlineStatus == 2) {
            onlineIcon.setVisibility(View.GONE);
            onlineText.setVisibility(View.VISIBLE);
            onlineText.setText(R.string.game_ongame);
        } else {
            onlineIcon.setVisibility(View.VISIBLE);
            onlineIcon.setImageResource(R.drawable.smoba_offline);
            onlineText.setVisibility(View.VISIBLE);
            onlineText.setText(R.string.game_offline);
        }
    }

    /**
     * A variant of the home-page header that shows roleModel.jx and roleModel.gameAge on either
     * side, uses white text and separators in the description row, and resizes the avatar
     * decoration. The area view follows the same two-step rules as bindHomePageHeader.
     */
    public void bindHomePageAgeInfo(HomePageBaseFragment fragment, View contentView, boolean forbidModifyArea) {
        if (fragment == null) return;
        if (fragment.getRoleModel() == null) return;
        RoleModel roleModel = fragment.getRoleModel();
        HomePageInfo pageConfig = fragment.getPageConfig();
        TextView areaServerChange = contentView.findViewById(R.id.area_server_view);
        if (pageConfig.myUserId != pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setOnClickListener(this);
                areaServerChange.setTag(fragment);
            }
        }
        if (forbidModifyArea || pageConfig.myUserId == pageConfig.userId) {
            if (areaServerChange != null) {
                areaServerChange.setVisibility(View.VISIBLE);
                areaServerChange.setText(roleModel.areaServer);
                areaServerChange.setClickable(false);
                areaServerChange.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        TextView jxView = (TextView) contentView.findViewById(R.id.left_name);
        jxView.setText(roleModel.jx);
        TextView ageView = (TextView) contentView.findViewById(R.id.right_name);
        ageView.setText(roleModel.gameAge);
        CircleImageView gameInfoView = (CircleImageView) contentView.findViewById(R.id.tgt_myrole_iv_role_icon);
        gameInfoView.setTag(fragment);
        gameInfoView.setOnClickListener(this);
        if (gameInfoView.getDrawable() != null) {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView);
        } else {
            ImageLoader.getInstance().displayImage(roleModel.f_roleIcon, gameInfoView, imageOptions);
        }
        ImageView imageView = contentView.findViewById(R.id.avatar_decorate);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The height keeps a 150:136 ratio to the avatar width dimension. The width is truncated
        // to int before the multiplication, so 100.6 px becomes 100, and 100 * 150 / 136 gives
        // 110.
        params.height = (int) (PushManager.getInstance().getContext().getResources().getDimension(R.dimen.dnf_home_page_role_avatar_width)) * 150 / 136;
        imageView.setLayoutParams(params);
        TextView roleNameView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
        roleNameView.setText(roleModel.f_roleName);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.role_desc);
        linearLayout.removeAllViews();
        int textColor = PushManager.getInstance().getContext().getResources().getColor(R.color.white);
        int splitTextColor = PushManager.getInstance().getContext().getResources().getColor(R.color.white);
        addRoleDescTexts(roleModel.roleDescArray, linearLayout, 12, textColor, splitTextColor, roleModel.haveGameOnline);
        int onlineStatus = roleModel.gameOnline;
        View onlineLayout = contentView.findViewById(R.id.online_layout);
        ImageView onlineIcon = (ImageView) contentView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_online_text);
        bindOnlineStatus(onlineLayout, onlineIcon, onlineTextView, onlineStatus, roleModel.haveGameOnline);

    }

    /**
     * Receives a JSON object holding the roleId as a string when the centred avatar on the user's
     * own role list is tapped.
     */
    public void setRoleClickListener(JsonCallback roleClickListener) {
        this.roleClickListener = roleClickListener;
    }

    /**
     * Binds the role details, then either rebuilds the avatar pager or refreshes one avatar. A new
     * pager is built when none exists yet, or when object is non-null but not a StringBuilder. A
     * StringBuilder with an existing pager carries a role id whose avatar is reloaded, and a null
     * object with an existing pager leaves the pager alone. The self flag and callback are stored
     * first because the adapter and the page listener read them later.
     */
    public void bindRoleListPage(List<Object> list, ResultCallback callback, View contentView,
                                 final JSONObject roleCard, Object object, boolean self) {
        this.isSelf = self;
        this.selectListener = callback;
        String levelText = roleCard.optString("level");
        String areaName = roleCard.optString("areaName");
        String serverName = roleCard.optString("serverName");
        String jobName = roleCard.optString("jobName");
        String guildName = roleCard.optString("guild");
        String gameStatus = roleCard.optString("gameStatus");
        String area = roleCard.optString("areaName2");
        TextView levelTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_level);
        TextView serverTextView = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_server);
        TextView jobNameView = (TextView) contentView.findViewById(R.id.job_name);
        TextView guildNameView = (TextView) contentView.findViewById(R.id.guild_name);
        TextView gameStatusView = (TextView) contentView.findViewById(R.id.game_status_view);
        TextView areaView = (TextView) contentView.findViewById(R.id.area_name_2);

        // Switches the layout from the no-role state to the card.
        View emptyLayout=contentView.findViewById(R.id.cfm_no_role_layout);
        emptyLayout.setVisibility(View.GONE);

        View cardLayout=contentView.findViewById(R.id.tgt_myrole_card_view);
        cardLayout.setVisibility(View.VISIBLE);


        View divider = contentView.findViewById(R.id.divider);
        View leftView = contentView.findViewById(R.id.move_role_to_left);
        View rightView = contentView.findViewById(R.id.move_role_to_right);
        // Both arrow views send their clicks to onClick, which moves the pager one page away from
        // currentPage.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        View statusAreaView = contentView.findViewById(R.id.game_status_and_area);
        // role_info becomes INVISIBLE, keeping its space, only when level, job, guild, area and
        // server are all empty.
        if (TextUtils.isEmpty(levelText) && TextUtils.isEmpty(jobName) && TextUtils.isEmpty(guildName) && TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)) {
            contentView.findViewById(R.id.role_info).setVisibility(View.INVISIBLE);
        } else {
            contentView.findViewById(R.id.role_info).setVisibility(View.VISIBLE);
        }
        // The area/server row hides only when level, area and server are all empty; inside the row
        // the level and server texts follow the same rules as bindRoleInfo.
        if (TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)
                && TextUtils.isEmpty(levelText)) {
            contentView.findViewById(R.id.area_server_layout).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.area_server_layout).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(levelText)) {
                levelTextView.setVisibility(View.VISIBLE);
                levelTextView.setText("Lv." + levelText);
            } else {
                levelTextView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)) {
                serverTextView.setVisibility(View.GONE);
            } else {
                serverTextView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(areaName)) {
                    serverTextView.setText(serverName);
                } else if (TextUtils.equals(areaName, serverName)) {
                    serverTextView.setText(serverName);
                } else {
                    serverTextView.setText(areaName + " " + serverName);
                }
            }
        }
        if (TextUtils.isEmpty(jobName)) {
            contentView.findViewById(R.id.job_name_layout).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.job_name_layout).setVisibility(View.VISIBLE);
            jobNameView.setText(jobName);
        }
        if (TextUtils.isEmpty(guildName)) {
            contentView.findViewById(R.id.guild_layout).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.guild_layout).setVisibility(View.VISIBLE);
            guildNameView.setText(guildName);
        }
        // The status and the second area name only ever make their views visible here; when they
        // are absent, the views keep their layout or previous state.
        if (!TextUtils.isEmpty(gameStatus)) {
            statusAreaView.setVisibility(View.VISIBLE);
            gameStatusView.setVisibility(View.VISIBLE);
            gameStatusView.setText(gameStatus);
        }
        if (!TextUtils.isEmpty(area)) {
            statusAreaView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            areaView.setVisibility(View.VISIBLE);
            areaView.setText(area);
        }

        if (viewPager == null || object == null || !(object instanceof StringBuilder)) {
            // Reached on the first call or with a non-StringBuilder object; all pager state starts
            // over, including currentPage and the adapter's view cache.
            if (viewPager == null || object != null) {
                currentPage = 0;
                // The pager is looked up in the current content view and gets a new adapter, so
                // pages of an earlier list are not reused.
                viewPager = contentView.findViewById(R.id.role_display_viewpager);
                roleAdapter = new RolePagerAdapter();
                // layoutRolePager may return a doubled list, so roleCount and the choice of
                // adapter use its result rather than the caller's list.
                list = layoutRolePager(list, leftView, rightView);
                roleCount = list.size();
                // More than two pages go through CyclePagerAdapter; since two roles are doubled,
                // only a single role ends up on the plain adapter.
                if (list.size() > 2) {
                    cyclePagerAdapter = new CyclePagerAdapter(roleAdapter);
                    viewPager.setAdapter(cyclePagerAdapter);
                } else {
                    viewPager.setAdapter(roleAdapter);
                }
                // Data is set after the adapter is attached, and the notify call on whichever
                // adapter the pager holds makes the pager pick up the roles.
                roleAdapter.setRoleData(list);
                if (list.size() > 2) {
                    cyclePagerAdapter.notifyDataSetChanged();
                } else {
                    roleAdapter.notifyDataSetChanged();
                }
                int counts = list.size();
                if (counts > 2) {
                    // start far inside the cyclic range on a multiple of the role count
                    int setCurrent = counts * (20000 / counts);
                    // Worked numbers: 3 pages give 3 * (20000 / 3) = 19998 and 4 pages give 20000,
                    // both divisible by the count, so the first role starts in the centre. Setting
                    // currentPage to the same value keeps the arrow steps in line with the pager.
                    viewPager.setCurrentItem(setCurrent);
                    currentPage = setCurrent;
                }

                // The listener is attached after the initial setCurrentItem, so that jump causes
                // no selection callback.
                viewPager.setOnPageChangeListener(new HomePageBaseViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Maps the absolute position to a page index, so position 20001 with 4
                        // pages gives 1, and reads the role id tag from the cached view at that
                        // index; a page that is not cached yet reports null.
                        int actualCurrent = position % roleCount;
                        View view = roleAdapter.getViewCache().get(actualCurrent);
                        Object object = null;
                        if (view != null) {
                            object = view.getTag(R.id.cfm_role_id);
                        }
                        // Only an actual change of page is reported, with the role id object and 0
                        // as the position; selecting currentPage again is ignored. selectListener
                        // was stored by bindRoleListPage before the pager was built.
                        if (position != currentPage) {
                            currentPage = position;
                            selectListener.onResult(object, 0);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {
                    }
                });
            }
        } else {
            // only refresh the avatar of the role whose id was passed in
            long roleId;
            // The StringBuilder's text is parsed as a role id and looked up in RoleManager; an
            // unknown role, or a role of another game, changes nothing.
            String roleIdText = ((StringBuilder) object).toString();
            Role role = RoleManager.getInstance().getRoleByRoleId(StringUtils.parseLong(roleIdText));
            if (role != null) {
                roleId = role.f_roleId;
                if (role.f_gameId == gameId) {
                    // Only children currently attached to the pager are scanned, so a cached but
                    // detached page keeps its old avatar.
                    int count = viewPager.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = viewPager.getChildAt(i);
                        if (v != null) {
                            Object newObj = v.getTag(R.id.cfm_role_id);
                            if (newObj instanceof Long) {
                                long newRoleId = (Long) newObj;
                                if (newRoleId == roleId) {
                                    CircleImageView avatar = (CircleImageView) v.findViewById(R.id.role_avatar);
                                    ImageLoader.getInstance().displayImage(role.f_roleIcon, avatar);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Single listener for every view this helper wires up; each case picks its action by view id
     * and reads what the bind methods stored in that view's tags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A vip_view tag that is a String is shown in a tip popup anchored to the view; any
            // other tag does nothing.
            case R.id.vip_view: {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    String tip = (String) tag;
                    VipTipsPopup vipTipsPopup = new VipTipsPopup(context, tip);
                    vipTipsPopup.show(v);
                }
                break;
            }
            // The role icon carries the fragment tag set by the bind methods, and a tap asks that
            // fragment to refresh its data.
            case R.id.tgt_myrole_iv_role_icon: {
                Object tag = v.getTag();
                if (tag != null && tag instanceof HomePageBaseFragment) {
                    ((HomePageBaseFragment) tag).onDataRefreshed();
                }
                break;
            }
            // Only tagged with a fragment on another user's page, where the bind methods make this
            // view clickable.
            case R.id.area_server_view: {
                Object tag = v.getTag();
                if (tag != null && tag instanceof HomePageBaseFragment) {
                    ((HomePageBaseFragment) tag).onLeavePage();
                }
                break;
            }
            case R.id.rolejob_touch_layout: {
                Object fragmentTag = v.getTag(R.id.role_job_homepage_fragment);
                Object url = v.getTag();
                String urlStr = "";
                if (url instanceof String) {
                    urlStr = (String) url;
                }
                if (fragmentTag != null && fragmentTag instanceof HomePageBaseFragment) {
                    openRoleUrl((HomePageBaseFragment) fragmentTag, urlStr);
                }
                break;
            }
            // Same as the job case, but the fragment is read under the weapon tag id.
            case R.id.weapon_touch_layout: {
                Object fragmentTag = v.getTag(R.id.weapon_homepage_fragment);
                Object url = v.getTag();
                String urlStr = "";
                if (url instanceof String) {
                    urlStr = (String) url;
                }
                if (fragmentTag != null && fragmentTag instanceof HomePageBaseFragment) {
                    openRoleUrl((HomePageBaseFragment) fragmentTag, urlStr);
                }
                break;
            }
            // Uses the same send logic as openRoleUrl but has no empty-URL check, so the card is
            // sent even when no grade URL was tagged. The role card JSON is parsed again on every
            // tap, and a malformed string is only logged.
            case R.id.total_grade_touch_layout: {
                Object fragmentTag = v.getTag(R.id.grade_homepage_fragment);
                Object url = v.getTag();
                String urlStr = "";
                if (url instanceof String) {
                    urlStr = (String) url;
                }
                if (fragmentTag != null && fragmentTag instanceof HomePageBaseFragment) {
                    HomePageBaseFragment homePageBaseFragment = (HomePageBaseFragment) fragmentTag;
                    RoleModel roleModel = homePageBaseFragment.getRoleModel();
                    if (roleModel != null) {
                        try {
                            String json = roleModel.roleCardJSon;
                            JSONObject jsonObject = new JSONObject(json);
                            HomePageInfo pageInfo = homePageBaseFragment.getPageConfig();
                            // The user's own page sends a game role text tied to this helper's
                            // gameId; another user's page sends the role card itself.
                            if (pageInfo.myUserId == pageInfo.userId) {
                                RoleCardUtils.sendGameRoleText(gameId, jsonObject, urlStr);
                            } else {
                                RoleCardUtils.sendRoleCard(jsonObject, urlStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            // Steps the pager one page forward from currentPage; onPageSelected then updates
            // currentPage and reports the role.
            case R.id.move_role_to_left: {
                viewPager.setCurrentItem(currentPage + 1);
                break;
            }
            case R.id.move_role_to_right: {
                viewPager.setCurrentItem(currentPage - 1);
                break;
            }
            // Avatar taps land here and are identified by the position and role id tags set in
            // instantiateItem. currentPage is absolute, so it is reduced by the role count: 20002
            // with 4 roles gives 2. Tapping the centred avatar on the user's own list reports its
            // role id, and tapping the next or previous neighbour scrolls one page toward it.
            default: {
                int count = roleAdapter.getCount();
                int actualCurrent = currentPage % count;
                Object position = v.getTag(R.id.cfm_role_position);
                Object roleIdObj = v.getTag(R.id.cfm_role_id);
                if (position instanceof Integer && roleIdObj instanceof Long) {
                    int targetPosition = (int) position;
                    long roleId = (long) roleIdObj;
                    // Reporting needs a listener and isSelf. With two or more roles, a tap on the
                    // centred avatar of another user's list matches neither neighbour below and
                    // does nothing.
                    if(targetPosition==actualCurrent && roleClickListener!=null && isSelf){
                        try {
                            JSONObject object=new JSONObject();
                            object.put("roleId","" + roleId);
                            roleClickListener.onJsonResult(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // tapping a neighbouring avatar scrolls it into the center
                        int nextPosition = (actualCurrent + 1) % count;
                        // Java's remainder keeps the sign of the dividend: with 4 roles and
                        // actualCurrent 0 this gives -1, which the next step corrects to 3.
                        int previousPosition = (actualCurrent - 1) % count;
                        if(previousPosition<0){
                            previousPosition+=count;
                        }
                        if (targetPosition == nextPosition) {
                            viewPager.setCurrentItem(currentPage + 1);
                            return;
                        } else if (targetPosition == previousPosition) {
                            viewPager.setCurrentItem(currentPage - 1);
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing for a null fragment, an empty URL or a fragment without a RoleModel; otherwise
     * it parses roleCardJSon and sends it the same way as the grade tap.
     */
    private void openRoleUrl(HomePageBaseFragment fragment, String urlStr) {
        if (fragment == null) return;
        if (TextUtils.isEmpty(urlStr)) return;
        RoleModel roleModel = fragment.getRoleModel();
        if (roleModel != null) {
            try {
                String json = roleModel.roleCardJSon;
                JSONObject jsonObject = new JSONObject(json);
                HomePageInfo pageInfo = fragment.getPageConfig();
                if (pageInfo.myUserId == pageInfo.userId) {
                    RoleCardUtils.sendGameRoleText(gameId, jsonObject, urlStr);
                } else {
                    RoleCardUtils.sendRoleCard(jsonObject, urlStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds role avatar pages from JSON strings and caches each page view by index, so a page
     * removed in destroyItem can be added back without being inflated again. It is an inner class,
     * so it reads the helper's viewPager, imageOptions and isSelf.
     */
    class RolePagerAdapter extends PagerAdapter {
        private List<RoleItem> roles = new ArrayList<>();

        public SparseArray<View> getViewCache() {
            return viewCache;
        }

        /**
         * Maps a page index to its view; cleared whenever new role data arrives, so no view from
         * an earlier list is reused.
         */
        private SparseArray<View> viewCache = new SparseArray<>();

        class RoleItem {
            public boolean isMain;
            public long roleId;
            public String icon;
            public String name;
        }

        /**
         * Each entry must be a JSON string with a data object; other objects, unparsable strings
         * and strings without data are skipped, so the page count can be smaller than the list. A
         * null list keeps the current roles and cache.
         */
        public void setRoleData(List<Object> roleCards) {
            if (roleCards != null) {
                viewCache.clear();
                roles.clear();
                for (Object roleObj : roleCards) {
                    if (roleObj instanceof String) {
                        String roleStr = (String) roleObj;
                        RoleItem roleItem = new RoleItem();
                        try {
                            JSONObject jsonObject = new JSONObject(roleStr);
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null) {
                                roleItem.roleId = StringUtils.parseLong(dataObject.optString("roleId"));
                                roleItem.icon = dataObject.optString("roleIcon");
                                roleItem.name = dataObject.optString("roleName");
                                // On the user's own list the main-role flag comes from the locally
                                // stored Role and stays false when none is found; for another user
                                // it comes from the isMainRole field.
                                if(isSelf){
                                    Role role=RoleManager.getInstance().getRoleByRoleId(roleItem.roleId);
                                    if(role!=null){
                                        roleItem.isMain=role.f_isMainRole;
                                    }
                                }else{
                                    roleItem.isMain=dataObject.optBoolean("isMainRole");
                                }
                                roles.add(roleItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stays false until the first instantiateItem call, so destroyItem caches no views before
         * this adapter has created any.
         */
        private boolean hasInstantiated = false;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            hasInstantiated = true;
            // A cached view is reused only when it has no parent. The index wraps with the role
            // count, so position 5 with 4 roles looks up index 1.
            View itemView = viewCache.get(position % roles.size());
            if (itemView != null && itemView.getParent() == null) {
                container.addView(itemView, 0);
            } else {
                // A new view indexes roles by position directly, so this path relies on the
                // position being below the role count.
                RoleItem item = roles.get(position);
                // Position 0 uses the main avatar layout and keeps a 2 dp border even for a
                // non-main role, white instead of orange. Other positions drop the border to 0 dp
                // unless the role is the main one.
                if (position == 0) {
                    itemView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.cfm_main_role_avatar_layout, container, false);
                    CircleImageView avatar = (CircleImageView) ViewHolderUtil.findViewCached(itemView, R.id.role_avatar);
                    ImageLoader.getInstance().displayImage(item.icon, avatar, imageOptions);
                    TextView roleName = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.role_name);
                    View mainRoleTag = ViewHolderUtil.findViewCached(itemView, R.id.main_role_tag);
                    if (item.isMain) {
                        mainRoleTag.setVisibility(View.VISIBLE);
                        avatar.setBorderWidth(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 2));
                        avatar.setBorderColor(PushManager.getInstance().getContext().getResources().getColor(R.color.orange));
                    } else {
                        mainRoleTag.setVisibility(View.GONE);
                        avatar.setBorderWidth(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 2));
                        avatar.setBorderColor(PushManager.getInstance().getContext().getResources().getColor(R.color.white));
                    }
                    roleName.setText(item.name);
                    // A page is registered for scaling only when there is more than one role,
                    // matching the single mode that layoutRolePager sets for one role.
                    if (roles.size() > 1) {
                        viewPager.addScaleView(itemView);
                    }
                    // Both the avatar and its page carry the role id and position: onClick reads
                    // the avatar's tags, while onPageSelected and the avatar refresh read the
                    // page's tags.
                    avatar.setTag(R.id.cfm_role_id, item.roleId);
                    avatar.setTag(R.id.cfm_role_position, position);
                    itemView.setTag(R.id.cfm_role_id, item.roleId);
                    itemView.setTag(R.id.cfm_role_position, position);
                    // The view is added at index 0 of the container and cached under its raw
                    // position.
                    container.addView(itemView, 0);
                    avatar.setOnClickListener(RoleCardHelper.this);
                    viewCache.put(position, itemView);
                } else {
                    itemView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.cfm_minor_role_avatar_layout, container, false);
                    CircleImageView avatar = (CircleImageView) ViewHolderUtil.findViewCached(itemView, R.id.role_avatar);
                    ImageLoader.getInstance().displayImage(item.icon, avatar, imageOptions);
                    TextView roleName = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.role_name);
                    View mainRoleTag = ViewHolderUtil.findViewCached(itemView, R.id.main_role_tag);
                    roleName.setText(item.name);
                    if (item.isMain) {
                        mainRoleTag.setVisibility(View.VISIBLE);
                        avatar.setBorderWidth(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 2));
                        avatar.setBorderColor(PushManager.getInstance().getContext().getResources().getColor(R.color.orange));
                    } else {
                        mainRoleTag.setVisibility(View.GONE);
                        avatar.setBorderWidth(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 0));
                        avatar.setBorderColor(PushManager.getInstance().getContext().getResources().getColor(R.color.white));
                    }
                    if (roles.size() > 1) {
                        viewPager.addScaleView(itemView);
                    }
                    avatar.setTag(R.id.cfm_role_id, item.roleId);
                    avatar.setTag(R.id.cfm_role_position, position);
                    itemView.setTag(R.id.cfm_role_id, item.roleId);
                    itemView.setTag(R.id.cfm_role_position, position);
                    container.addView(itemView, 0);
                    avatar.setOnClickListener(RoleCardHelper.this);
                    viewCache.put(position, itemView);
                }
            }
            return itemView;
        }

        /**
         * After the first instantiation, the removed view is put back into the cache under its
         * position and then detached; being detached is what lets instantiateItem add it again
         * later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (hasInstantiated) {
                View view = (View) object;
                viewCache.put(position, view);
            }
            container.removeView((View) object);
        }
    }


    /**
     * List adapter for head icons whose items are role JSON strings or PlaceholderEntity objects;
     * a placeholder gets the add-role layout.
     */
    private class HeadIconAdapter extends BaseAdapter {

        private List<Object> items = new ArrayList<>();

        /**
         * A same-size update refreshes only when some pair of string items holds different roleId
         * values; changes to other fields, or to non-string items, keep the old items and views. A
         * different size always replaces the items and refreshes. A null list is ignored.
         */
        public void setItems(List<Object> list) {
            if (list != null) {
                if(list.size()==items.size()){
                    // same size: refresh only when some role id changed
                    boolean needRefresh=false;
                    for(int i=0;i< list.size();++i){
                        Object newItem=list.get(i);
                        Object oldItem=items.get(i);
                        if(newItem instanceof String && oldItem instanceof String){
                            String newJson=(String)list.get(i);
                            String oldJson=(String)items.get(i);
                            try {
                                // A string without a data object throws here; that pair is logged
                                // and treated as unchanged.
                                JSONObject newData=new JSONObject(newJson).getJSONObject("data");
                                JSONObject oldData=new JSONObject(oldJson).getJSONObject("data");
                                long newRoleId=newData.optLong("roleId");
                                long oldRoleId=oldData.optLong("roleId");
                                if(newRoleId!=oldRoleId){
                                    needRefresh=true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(needRefresh){
                        items.clear();
                        items.addAll(list);
                        notifyDataSetChanged();
                    }
                }else{
                    items.clear();
                    items.addAll(list);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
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
        public int getItemViewType(int position) {
            final Object item = getItem(position);
            // Returns type 1 for placeholders and 0 for everything else; getViewTypeCount returns
            // 2, so recycled views never cross between the two layouts.
            return item instanceof PlaceholderEntity ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Parses the item's data for icon and name before choosing the layout. Placeholders and
         * unparsable strings keep empty values, and only type 0 views get the values bound, so the
         * add-role item shows its layout as inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String roleIcon = "";
            String roleName = "";
            if (getItem(position) instanceof String) {
                String role = (String) getItem(position);
                try {
                    JSONObject data = new JSONObject(role).getJSONObject("data");
                    roleIcon = data.optString("roleIcon", "");
                    roleName = data.optString("roleName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            int viewType = getItemViewType(position);
            // A convertView is inflated only when none is passed in; a recycled one already has
            // the matching layout because the list groups recycled views by view type.
            if (convertView == null) {
                if (viewType == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_head_icon_item, parent, false);
                } else if (viewType == 1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_add_role_item, parent, false);
                }
            }
            if (viewType == 0) {
                ImageView roleIconView = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.head_avatar);
                TextView roleNameView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_name);
                ImageLoader.getInstance().displayImage(roleIcon, roleIconView,imageOptions);
                roleNameView.setText(roleName);
            }
            return convertView;
        }
    }
}
