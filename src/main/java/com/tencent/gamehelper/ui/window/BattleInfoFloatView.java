/*
 * Shows a floating window with two columns of per-player battle stats, one row per list position.
 * Any thread can call showBattleInfo with a JSON body. The body is posted to a main-thread
 * handler, which parses "camp1" and "camp2" into row maps and refreshes the adapter. Parsing also
 * records which row matches one of battleRoleIds, and the lowest and highest win-rate row in each
 * camp. The inner adapter reads these shared fields when it binds each row. In landscape the
 * window is re-centred after each update.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.JobImageUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.honor_img.AuxiliaryStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleInfoFloatView extends FloatView implements View.OnTouchListener {
    /**
     * Maps a skilledLevel value to its badge drawable. Only levels 1 to 5 have an entry, and the
     * adapter looks a level up only when it is above 0.
     */
    private static Map<Integer, Integer> skilledLevelIcons = new HashMap<Integer, Integer>();
    private ListView listView = null;
    private TextView bottomAdView = null;
    private Button closeButton = null;
    private BattleAdapter adapter = null;
    private String hideTip = null;

    /**
     * Camp number (1 or 2) of the row whose roleId matched battleRoleIds, set during parsing.
     * While it is 0, the adapter treats it like 2: camp2Rows go in the rival column and camp1Rows
     * in the "we" column.
     */
    private int camp = 0;
    /**
     * Index of the matched row inside its camp list. The adapter compares it with the position in
     * the rival column to pick the highlight name colour.
     */
    private int myRoleIndex = -1;
    private boolean selfFound = false;
    /**
     * Row indices of the highest and lowest parsed win rate per camp, written by fillCampRows and
     * read by setRateColor. They stay -1 until a rate containing "%" has been parsed.
     */
    private int camp1MaxRateIndex = -1;
    private int camp1MinRateIndex = -1;
    private int camp2MaxRateIndex = -1;
    private int camp2MinRateIndex = -1;
    /**
     * One map per player, filled by fillCampRows. getView casts the int-valued keys back to
     * Integer, so those keys must keep being stored with optInt.
     */
    private List<HashMap<String, Object>> camp1Rows = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> camp2Rows = new ArrayList<HashMap<String, Object>>();

    static {
        skilledLevelIcons.put(1, R.drawable.skilled_level_1);
        skilledLevelIcons.put(2, R.drawable.skilled_level_2);
        skilledLevelIcons.put(3, R.drawable.skilled_level_3);
        skilledLevelIcons.put(4, R.drawable.skilled_level_4);
        skilledLevelIcons.put(5, R.drawable.skilled_level_5);
    }

    /**
     * Message 0 carries the JSON body. Handling it on the main looper means the views and adapter
     * lists are only changed on the UI thread, whichever thread called showBattleInfo.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject obj = (JSONObject)msg.obj;
                    handleBattleInfo(obj);
                    break;
            }
        }

    };

    /**
     * initViews uses view and context, so both must already be set when the superclass constructor
     * returns.
     */
    public BattleInfoFloatView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.float_view_smoba, null);
    }

    private void initViews() {
        closeButton = (Button)view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatWindow.hide(true);
            }
        });
        listView = (ListView)view.findViewById(R.id.lv_battle);
        adapter = new BattleAdapter(context);
        listView.setAdapter(adapter);
        bottomAdView = (TextView)view.findViewById(R.id.bottom_ad);

        // With the "against_skill" flag on, a touch that lifts or is cancelled on the root, the
        // list or the bottom text hides the window. With the flag off, only the close button hides
        // it.
        if(AuxiliaryStatus.getFlag(context, "against_skill", false)) {
            view.setOnTouchListener(this);
            listView.setOnTouchListener(this);
            bottomAdView.setOnTouchListener(this);
        }
    }

    /**
     * Returns false so the touched view still gets the event, for example to let the list scroll
     * before the window hides on ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            floatWindow.hide(true);
        }
        return false;
    }

    /**
     * Entry point for new data from any thread. The body is passed on unchanged and parsed later
     * on the main thread.
     */
    public void showBattleInfo(JSONObject body) {
        Message message = handler.obtainMessage(0, body);
        handler.sendMessage(message);
    }

    /**
     * Runs on the main thread. Both camp lists are rebuilt before notifyDataSetChanged, so the
     * adapter never binds a half-updated pair. selfFound is reset first so the current body can
     * pick the matched row again, with camp1 scanned before camp2.
     */
    private void handleBattleInfo(JSONObject body) {
        try {
            selfFound = false;

            // getJSONArray throws JSONException when the key is missing, so the update stops in
            // the catch block. If only camp2 is missing, camp1Rows is already refilled and the
            // catch block notifies the adapter.
            JSONArray camp1 = body.getJSONArray("camp1");
            if (camp1 != null) {
                fillCampRows(camp1, camp1Rows, 1);
            }

            JSONArray camp2 = body.getJSONArray("camp2");
            if (camp2 != null) {
                fillCampRows(camp2, camp2Rows, 2);
            }

            // optString yields an empty string when a key is absent. hideTip is therefore replaced
            // on every update, but the bottom text changes only when "ad" is non-empty and
            // otherwise keeps its earlier text.
            hideTip = body.optString("hideTip");
            String adTip = body.optString("ad");
            if (!TextUtils.isEmpty(adTip)) {
                bottomAdView.setText(adTip);
            }
            adapter.notifyDataSetChanged();

            // The window is re-centred only in landscape. In portrait the layout from FloatView is
            // left as it is.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateWindowLayout();
            }
            TLog.i("SmobaFloatView", "Show battle info view, orientation: " + context.getResources().getConfiguration().orientation);

            GameStatReporter.reportEvent530("22515");
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * Clears rivalRows and refills it from players in order, so row index equals array index. A
     * player entry that is not a JSONObject throws JSONException, which handleBattleInfo catches.
     * The same pass also finds the matched role and the min and max win-rate rows for campNumber.
     */
    private void fillCampRows(JSONArray players, List<HashMap<String, Object>> rivalRows, int campNumber) throws JSONException {
        rivalRows.clear();
        float campMaxRate = -1;
        float campMinRate = 101;
        for (int index = 0; index < players.length(); index++) {
            // Missing string keys become "" and missing int keys become 0. So isHide defaults to
            // shown, sex to no icon, and roleJobId, skilledLevel and faceId to hidden or empty.
            HashMap<String, Object> rivalInfo = new HashMap<String, Object>();
            JSONObject item = players.getJSONObject(index);
            long rivalRoleId = StringUtils.getJsonLong(item, "roleId");
            rivalInfo.put("roleId", rivalRoleId);
            rivalInfo.put("roleName", item.optString("roleName"));
            rivalInfo.put("roleJob", item.optString("roleJob"));
            rivalInfo.put("roleJobId", item.optInt("roleJobId"));
            rivalInfo.put("heroIcon", item.optString("heroIcon"));
            rivalInfo.put("count", item.optString("count"));
            rivalInfo.put("winRate", item.optString("winRate"));
            rivalInfo.put("skillId", item.optString("skillId"));
            rivalInfo.put("sex", item.optInt("sex"));
            rivalInfo.put("isHide", item.optInt("isHide"));
            rivalInfo.put("v", item.optString("v"));
            rivalInfo.put("color", item.optString("color"));
            rivalInfo.put("faceId", item.optInt("faceId"));
            rivalInfo.put("skilledLevel", item.optInt("skilledLevel"));
            rivalInfo.put("skilledTitle", item.optString("skilledTitle"));
            rivalRows.add(rivalInfo);

            // Scans battleRoleIds only until the first match in this update. A later row with a
            // matching id in either camp does not move camp or myRoleIndex.
            if (!selfFound && battleRoleIds != null && battleRoleIds.length > 0) {
                for (int i = 0; i < battleRoleIds.length; i++) {
                    if (rivalRoleId == battleRoleIds[i]) {
                        myRoleIndex = index;
                        this.camp = campNumber;
                        selfFound = true;
                        break;
                    }
                }
            }

            // Only rates containing "%" take part. For example "56.5%" is cut to "56.5" and parsed
            // as 56.5. The starting bounds -1 and 101 make the first parsed rate both the max and
            // the min. A rate without "%" leaves that row unranked.
            String winRate = item.optString("winRate");
            if (winRate.contains("%")) {
                float rate = new Float(winRate.substring(0, winRate.indexOf("%")));
                // Strict comparisons keep the first row on a tie. For rates 50%, 60% and 60%, the
                // max index is 1 and the min index is 0.
                if (rate > campMaxRate) {
                    if (campNumber == 1) {
                        camp1MaxRateIndex = index;
                        campMaxRate = rate;
                    } else {
                        camp2MaxRateIndex = index;
                        campMaxRate = rate;
                    }
                }
                if (rate < campMinRate) {
                    if (campNumber == 1) {
                        camp1MinRateIndex = index;
                        campMinRate = rate;
                    } else {
                        camp2MinRateIndex = index;
                        campMinRate = rate;
                    }
                }
            }
        }
    }

    /**
     * Turns a decimal colour value into a string for Color.parseColor. Zeros are padded on the
     * left up to 6 hex digits, or from 7 to 8. For example "255" becomes "ff", then "#0000ff", and
     * 16711680 becomes "#ff0000". An 8-digit result is read as #AARRGGBB.
     */
    private static String toColorHex(String value) {
        String hex = Long.toHexString(StringUtils.parseLong(value));
        while (hex.length() < 6 || hex.length() == 7) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Centres the window on the screen and moves it up by the status bar height. For example, a
     * 1920x1080 screen with an 1200x800 window and a 48 px bar gives x = 360 and y = 140 - 48 =
     * 92. If the "status_bar_height" resource is missing, the bar height counts as 0.
     */
    public void updateWindowLayout() {
        int statusBarHeight = 0;
        int statusBarHeightId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        int width = (int)context.getResources().getDimension(R.dimen.float_window_width);
        int height = (int)context.getResources().getDimension(R.dimen.float_window_height);
        int x = (DisplayUtils.screenWidth(context) - width) / 2;
        int y = (DisplayUtils.screenHeight(context) - height) / 2 - statusBarHeight;
        floatWindow.updateLayout(width, height, x, y);
    }

    /**
     * Colours a rate or count cell by comparing its list position with the stored extreme indices
     * of campId. Any campId other than 1 uses the camp 2 indices.
     */
    private void setRateColor(TextView textView, int campId, int index) {
        int maxIndex = -1;
        int minIndex = -1;
        if (campId == 1) {
            maxIndex = camp1MaxRateIndex;
            minIndex = camp1MinRateIndex;
        } else {
            maxIndex = camp2MaxRateIndex;
            minIndex = camp2MinRateIndex;
        }

        // The max test runs first, so a camp with a single ranked row shows that row in the max
        // colour even though it is also the min.
        if (index == maxIndex) {
            textView.setTextColor(context.getResources().getColor(R.color.c9));

        } else if (index == minIndex) {
            textView.setTextColor(context.getResources().getColor(R.color.c4));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.c1));
        }
    }

    /**
     * Each list position shows one row from each camp side by side. The adapter reads the outer
     * class's lists and indices directly, so it must only be used on the main thread, where
     * handleBattleInfo changes them.
     */
    private class BattleAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public BattleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * The longer camp sets the row count. Positions past the end of the shorter list are drawn
         * with that side hidden.
         */
        @Override
        public int getCount() {
            return camp1Rows.size() > camp2Rows.size() ? camp1Rows.size() : camp2Rows
                    .size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: item views are inflated and their children looked up once, then
            // reused through the view tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.float_view_smoba_item, null);
                holder.rivalRatio = (TextView)convertView.findViewById(R.id.tv_rival_victor_ratio);
                holder.rivalHeroCount = (TextView)convertView.findViewById(R.id.tv_rival_hero_count);
                holder.rivalTip = (TextView)convertView.findViewById(R.id.tv_rival_tip);
                holder.rivalSex = (ImageView)convertView.findViewById(R.id.iv_rival_sex);
                holder.rivalName = (TextView)convertView.findViewById(R.id.tv_rival_name);
                holder.rivalVerified = (ImageView)convertView.findViewById(R.id.iv_rival_v);
                holder.rivalSkill = (ImageView)convertView.findViewById(R.id.iv_rival_skill);
                holder.rivalLevel = (ImageView)convertView.findViewById(R.id.iv_rival_level);
                holder.rivalSkilled = (ImageView)convertView.findViewById(R.id.iv_rival_skilled);
                holder.rivalIcon = (ImageView)convertView.findViewById(R.id.iv_rival_icon);
                holder.rivalSkin = (ImageView)convertView.findViewById(R.id.iv_rival_skin);
                holder.vsIcon = (ImageView)convertView.findViewById(R.id.iv_vs);

                holder.weIcon = (ImageView)convertView.findViewById(R.id.iv_we_icon);
                holder.weSkin = (ImageView)convertView.findViewById(R.id.iv_we_skin);
                holder.weName = (TextView)convertView.findViewById(R.id.tv_we_name);
                holder.weVerified = (ImageView)convertView.findViewById(R.id.iv_we_v);
                holder.weSex = (ImageView)convertView.findViewById(R.id.iv_we_sex);
                holder.weLevel = (ImageView)convertView.findViewById(R.id.iv_we_level);
                holder.weSkilled = (ImageView)convertView.findViewById(R.id.iv_we_skilled);
                holder.weSkill = (ImageView)convertView.findViewById(R.id.iv_we_skill);
                holder.weTip = (TextView)convertView.findViewById(R.id.tv_we_tip);
                holder.weHeroCount = (TextView)convertView.findViewById(R.id.tv_we_hero_count);
                holder.weRatio = (TextView)convertView.findViewById(R.id.tv_we_victor_ratio);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The rival column shows the camp stored in camp, so myRoleIndex, which belongs to
            // that camp, is checked only in this column. rivalCampId picks which camp's rate
            // indices setRateColor uses.
            List<HashMap<String, Object>> rivalList;
            if (camp == 1) {
                rivalList = camp1Rows;
            } else {
                rivalList = camp2Rows;
            }
            int rivalCampId = camp == 1 ? 1 : 2;
            if (position < rivalList.size()) {
                // Resets every rival child to VISIBLE first. A reused view may still carry GONE or
                // INVISIBLE from an earlier row, and the branches below only hide children again.
                setRivalVisibility(holder, View.VISIBLE);
                // When isHide is 1, rate and count are hidden and the tip shows skilledTitle, or
                // hideTip if the title is empty. Otherwise only the tip is hidden.
                if ((Integer)rivalList.get(position).get("isHide") == 1) {
                    holder.rivalRatio.setVisibility(View.GONE);
                    holder.rivalHeroCount.setVisibility(View.GONE);
                    String skilledTitle = (String)rivalList.get(position).get("skilledTitle");
                    if (!TextUtils.isEmpty(skilledTitle)) {
                        holder.rivalTip.setText(skilledTitle);
                    } else {
                        holder.rivalTip.setText(hideTip);
                    }
                } else {
                    holder.rivalTip.setVisibility(View.GONE);
                    holder.rivalRatio.setText((String)(rivalList.get(position).get("winRate")));
                    setRateColor(holder.rivalRatio, rivalCampId, position);
                    holder.rivalHeroCount.setText((String)(rivalList.get(position).get("count")));
                    setRateColor(holder.rivalHeroCount, rivalCampId, position);
                }
                int sex = (Integer)rivalList.get(position).get("sex");
                if (sex == 1) {
                    holder.rivalSex.setImageResource(R.drawable.contact_male);
                } else if (sex == 2) {
                    holder.rivalSex.setImageResource(R.drawable.contact_female);
                } else {
                    holder.rivalSex.setImageDrawable(null);
                }
                holder.rivalName.setText((String)(rivalList.get(position).get("roleName")));
                if (!TextUtils.isEmpty((String)rivalList.get(position).get("v"))) {
                    holder.rivalVerified.setVisibility(View.VISIBLE);
                } else {
                    holder.rivalVerified.setVisibility(View.GONE);
                }

                // The matched player's name always gets the c2 colour. Other names use the server
                // "color" through toColorHex, or c4 when it is empty.
                if (position == myRoleIndex) {
                    int color = context.getResources().getColor(R.color.c2);
                    holder.rivalName.setTextColor(color);
                } else {
                    if (!TextUtils.isEmpty((String)rivalList.get(position).get("color"))) {
                        int color = Color.parseColor(toColorHex((String)rivalList.get(position).get("color")));
                        holder.rivalName.setTextColor(color);
                    } else {
                        holder.rivalName.setTextColor(context.getResources().getColor(R.color.c4));
                    }
                }

                // A job id of 0 or below hides the level image. A positive id loads its icon
                // asynchronously through ImageLoader.
                int jobId = (Integer)rivalList.get(position).get("roleJobId");
                if (jobId > 0) {
                    String iconUrl = JobImageUtil.getIconUrl(1, jobId);
                    ImageLoader.getInstance().displayImage(iconUrl, holder.rivalLevel);
                } else {
                    holder.rivalLevel.setVisibility(View.GONE);
                }

                // Levels above 0 index skilledLevelIcons directly. A level of 0 clears the image
                // so a reused view does not keep an old badge.
                int skilledLevel = (Integer)rivalList.get(position).get("skilledLevel");
                if (skilledLevel > 0) {
                    holder.rivalSkilled.setImageResource(skilledLevelIcons.get(skilledLevel));
                } else {
                    holder.rivalSkilled.setImageDrawable(null);
                }

                holder.rivalSkin.setVisibility((Integer)rivalList.get(position).get("faceId") > 0 ? View.VISIBLE : View.GONE);

                ImageLoader.getInstance().displayImage((String)rivalList.get(position).get("heroIcon"), holder.rivalIcon);
                ImageLoader.getInstance().displayImage("http://cdn.example/images/skill/" + rivalList.get(position).get("skillId") + ".png", holder.rivalSkill);
            } else {
                // INVISIBLE, not GONE, keeps the empty side's space so the other column stays
                // aligned.
                setRivalVisibility(holder, View.INVISIBLE);
            }

            // The VS image goes on the middle position of the longer list, using integer division.
            // Five rows give position 2, and four rows also give position 2.
            int listSize = camp1Rows.size() > camp2Rows.size() ? camp1Rows.size() : camp2Rows.size();
            if (position == listSize / 2) {
                holder.vsIcon.setImageResource(R.drawable.vs);
            } else {
                holder.vsIcon.setImageDrawable(null);
            }

            // The "we" column always shows the camp other than camp. With camp at 0 this is
            // camp1Rows.
            List<HashMap<String, Object>> weList;
            if (camp == 1) {
                weList = camp2Rows;
            } else {
                weList = camp1Rows;
            }
            int weCampId = camp == 1 ? 2 : 1;
            if (position < weList.size()) {
                setWeVisibility(holder, View.VISIBLE);
                holder.weSkin.setVisibility((Integer)weList.get(position).get("faceId") > 0 ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().displayImage((String)weList.get(position).get("heroIcon"), holder.weIcon);
                ImageLoader.getInstance().displayImage("http://cdn.example/images/skill/" + weList.get(position).get("skillId") + ".png", holder.weSkill);
                int sex = (Integer)weList.get(position).get("sex");
                if (sex == 1) {
                    holder.weSex.setImageResource(R.drawable.contact_male);
                } else if (sex == 2) {
                    holder.weSex.setImageResource(R.drawable.contact_female);
                } else {
                    holder.weSex.setImageDrawable(null);
                }

                holder.weName.setText((String)weList.get(position).get("roleName"));
                holder.weVerified.setVisibility(TextUtils.isEmpty((String)weList.get(position).get("v")) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty((String)weList.get(position).get("v"))) {
                    holder.weVerified.setVisibility(View.VISIBLE);
                } else {
                    holder.weVerified.setVisibility(View.GONE);
                }

                // No highlight colour is applied in this column. A name uses the server "color"
                // or, when it is empty, c4.
                if (!TextUtils.isEmpty((String)weList.get(position).get("color"))) {
                    int color = Color.parseColor(toColorHex((String)weList.get(position).get("color")));
                    holder.weName.setTextColor(color);
                } else {
                    holder.weName.setTextColor(context.getResources().getColor(R.color.c4));
                }

                int jobId = (Integer)weList.get(position).get("roleJobId");
                if (jobId > 0) {
                    String iconUrl = JobImageUtil.getIconUrl(1, jobId);
                    ImageLoader.getInstance().displayImage(iconUrl, holder.weLevel);
                } else {
                    holder.weLevel.setVisibility(View.GONE);
                }

                int skilledLevel = (Integer)weList.get(position).get("skilledLevel");
                if (skilledLevel > 0) {
                    holder.weSkilled.setImageResource(skilledLevelIcons.get(skilledLevel));
                } else {
                    holder.weSkilled.setImageDrawable(null);
                }

                if ((Integer)weList.get(position).get("isHide") == 1) {
                    String skilledTitle = (String)weList.get(position).get("skilledTitle");
                    if (!TextUtils.isEmpty(skilledTitle)) {
                        holder.weTip.setText(skilledTitle);
                    } else {
                        holder.weTip.setText(hideTip);
                    }
                    holder.weHeroCount.setVisibility(View.GONE);
                    holder.weRatio.setVisibility(View.GONE);
                } else {
                    holder.weTip.setVisibility(View.GONE);
                    holder.weHeroCount.setText((String)(weList.get(position).get("count")));
                    holder.weRatio.setText((String)(weList.get(position).get("winRate")));
                    setRateColor(holder.weRatio, weCampId, position);
                    setRateColor(holder.weHeroCount, weCampId, position);
                }
            } else {
                setWeVisibility(holder, View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Applies one visibility to every rival-side child except the VS image, which getView
         * handles by setting or clearing its drawable.
         */
        private void setRivalVisibility(ViewHolder holder, int visibility) {
            holder.rivalRatio.setVisibility(visibility);
            holder.rivalHeroCount.setVisibility(visibility);
            holder.rivalTip.setVisibility(visibility);
            holder.rivalSex.setVisibility(visibility);
            holder.rivalName.setVisibility(visibility);
            holder.rivalSkill.setVisibility(visibility);
            holder.rivalLevel.setVisibility(visibility);
            holder.rivalSkilled.setVisibility(visibility);
            holder.rivalIcon.setVisibility(visibility);
            holder.rivalSkin.setVisibility(visibility);
            holder.rivalVerified.setVisibility(visibility);  // 控制姓名旁的V图标
        }

        private void setWeVisibility(ViewHolder holder, int visibility) {
            holder.weRatio.setVisibility(visibility);
            holder.weHeroCount.setVisibility(visibility);
            holder.weTip.setVisibility(visibility);
            holder.weSex.setVisibility(visibility);
            holder.weName.setVisibility(visibility);
            holder.weSkill.setVisibility(visibility);
            holder.weLevel.setVisibility(visibility);
            holder.weSkilled.setVisibility(visibility);
            holder.weIcon.setVisibility(visibility);
            holder.weSkin.setVisibility(visibility);
            holder.weVerified.setVisibility(visibility);  // 控制姓名旁的V图标
        }

        /**
         * Child views of one list item. Fields prefixed rival and we belong to the two columns
         * chosen in getView, and vsIcon sits between them.
         */
        private final class ViewHolder {
            public TextView rivalRatio;
            public TextView rivalHeroCount;
            public TextView rivalTip;
            public ImageView rivalSex;
            public TextView rivalName;
            public ImageView rivalVerified;
            public ImageView rivalSkill;
            public ImageView rivalLevel;
            public ImageView rivalSkilled;
            public ImageView rivalIcon;
            public ImageView rivalSkin;
            public ImageView vsIcon;

            public ImageView weIcon;
            public ImageView weSkin;
            public TextView weName;
            public ImageView weVerified;
            public ImageView weSex;
            public ImageView weLevel;
            public ImageView weSkilled;
            public ImageView weSkill;
            public TextView weTip;
            public TextView weHeroCount;
            public TextView weRatio;
        }
    }
}
