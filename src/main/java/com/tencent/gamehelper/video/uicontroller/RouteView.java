/*
 * Shows a pop-up list of playback routes for URL-sourced video, one tappable row per route,
 * labeled 线路 with a 1-based number and tagged with its route string. Tags are how rows are matched
 * to config.route: applyRoute turns the matching row orange, stores it in config.route and copies
 * its label to the route text in the root view. Tapping another route asks the controller to
 * switch by URL; tapping the backdrop or any row hides the panel. refresh reconciles the rows with
 * the current route list in place.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.PlayUrlUtils;
import com.tencent.gamehelper.video.vicontroller.VideoController;

import java.util.List;

public class RouteView extends BasicView implements View.OnClickListener {
    private TextView fullRouteText;
    private VideoController controller;
    private ConfigVideo config;

    /**
     * bottom sets the right margin and bottomMoreMargin adds to the bottom margin, both against a
     * 10 dp base; where 10 dp is 20 px, bottom 200 gives a right margin of 180 px.
     */
    public RouteView(Context context, View root, int bottom, int bottomMoreMargin, ConfigVideo config, VideoController controller) {
        super(context);
        this.config = config;
        this.controller = controller;

        View view = LayoutInflater.from(context).inflate(R.layout.live_route_view, this, true);
        ViewInjector.from(this).inject();
        findViewById(R.id.container).setOnClickListener(this);

        // Found in root rather than in this panel; applyRoute and onClick update its text and
        // selected state.
        fullRouteText = (TextView)root.findViewById(R.id.live_full_route);

        // Rows must exist before applyRoute, which can only highlight a row whose tag matches.
        populateRoutes();
        applyRoute(this.config.route, false);

        //根据横竖屏设置底边距
        view = findViewById(R.id.live_route_content);
        RelativeLayout.LayoutParams params = (LayoutParams)view.getLayoutParams();
        params.bottomMargin = DisplayUtils.dipToPx(context, 10) + bottomMoreMargin;
        params.rightMargin = bottom - DisplayUtils.dipToPx(context, 10);
        view.setLayoutParams(params);
    }

    /**
     * Reuses existing rows for the first min(current, target) routes, inflates rows for the rest
     * or removes surplus rows, then reapplies the highlight. For example, 3 rows and 2 routes
     * rewrite rows 0 and 1 and remove the third; 1 row and 3 routes rewrite row 0 and add two.
     */
    @Override
    public void refresh() {
        List<String> list = PlayUrlUtils.getRouteList(config);

        LinearLayout layout = (LinearLayout)findViewById(R.id.live_route_content);
        int currentCount = layout.getChildCount();
        int targetCount = list.size();
        int minCount = Math.min(currentCount, targetCount);
        int maxCount = Math.max(currentCount, targetCount);
        ViewGroup viewGroup;
        TextView textView;

        for (int i = 0; i < maxCount; i++) {
            /*** 1、current和target公有部分的View，只用更改text，不用更改margin等属性 ***/
            if (i < minCount) {
                String t = list.get(i);

                viewGroup = (ViewGroup)(layout.getChildAt(i));
                textView = (TextView)(viewGroup.getChildAt(0));
                // Labels come from the position, so row i always reads as route number i+1.
                textView.setText("线路" + (i + 1));

                //默认样式
                textView.setTextColor(getResources().getColor(R.color.white));

                //设置监听器
                viewGroup.setOnClickListener(this);
                viewGroup.setTag(t);
            }

            /*** 2、current不够的时候，add View把它补齐，不用控制position和margin属性 ***/
            else if (i >= currentCount && i < maxCount) {
                String t = list.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.live_route_item_view, null);
                textView = (TextView)view.findViewById(R.id.live_route_text);
                textView.setText("线路" + (i + 1));
                view.setOnClickListener(this);
                view.setTag(t);
                layout.addView(view);
            }

            /*** 3、target比较少时，删除多余的View ***/
            else if (i >= targetCount && i < maxCount) {
                // Always removes at index targetCount because each removal shifts later rows down;
                // with 5 rows and 2 routes, three removals each take index 2.
                viewGroup = (ViewGroup)(layout.getChildAt(targetCount));
                layout.removeView(viewGroup);
            }
        }

        applyRoute(config.route, false);
    }

    /**
     * Both branches hide the panel; the backdrop also clears the route text's selected state,
     * while a row tap clears it only through applyRoute when the route changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                this.setVisibility(GONE);
                fullRouteText.setSelected(false);
                break;
            case R.id.live_route_item:
                String route = (String)v.getTag();
                if (isDifferentRoute(route)) {
                    applyRoute(route, true);
                }

                this.setVisibility(GONE);
                break;
        }
    }

    /**
     * Adds rows only when the source is VC_VIDEO_SOURCE_URL; for other sources the list stays
     * empty and applyRoute has nothing to highlight.
     */
    private void populateRoutes() {
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.live_route_content);

        if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
            List<String> list = PlayUrlUtils.getRouteList(config);

            for (int i = 0; i < list.size(); i++) {
                String route = list.get(i);

                View view = LayoutInflater.from(getContext()).inflate(R.layout.live_route_item_view, null);
                TextView textView = (TextView)view.findViewById(R.id.live_route_text);
                textView.setText("线路" + (i + 1));
                view.setOnClickListener(this);
                view.setTag(route);
                viewGroup.addView(view);
            }
        }
    }

    /**
     * This returns true, and calls selectRoute, when an item is tagged with route and route differs
     * from config.route. Tapping the already selected route returns false.
     */
    private boolean isDifferentRoute(String route) {
        //中途切换了路线，直接判定为不同
        boolean ret = false;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_route_content);
        int count = layout.getChildCount();
        ViewGroup viewGroup;
        for (int i = 0; i < count; i++) {
            viewGroup = (ViewGroup)(layout.getChildAt(i));
            String t = (String)(viewGroup.getTag());
            if (TextUtils.equals(t, route) && !TextUtils.equals(config.route, route)) {
                // The switch is started here, before applyRoute updates config.route, so
                // config.route still holds the old route during this call.
                controller.switchQualityByUrl(route);
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Clears all highlights, then marks the first row whose tag equals route. With no match,
     * config.route and the route text keep their old values. selected is true only for taps, which
     * also clear the route text's selected state.
     */
    private void applyRoute(String route, boolean selected) {
        resetRouteColors();

        String t;
        int count;
        TextView textView;
        ViewGroup viewGroup;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_route_content);
        count = layout.getChildCount();
        int index;
        for (index = 0; index < count; index++) {
            viewGroup = (ViewGroup)(layout.getChildAt(index));
            t = (String)(viewGroup.getTag());
            if (TextUtils.equals(t, route)) {
                config.route = route;

                textView = (TextView)(viewGroup.getChildAt(0));
                textView.setTextColor(getResources().getColor(R.color.live_text_orange));

                //设置正标题底栏 "线路1|线路2|线路3"
                fullRouteText.setText("线路" + (index + 1));

                if (selected) {
                    fullRouteText.setSelected(false);
                }

                break;
            }
        }
    }

    /**
     * Returns every row to white so that only the row applyRoute picks stays orange.
     */
    private void resetRouteColors() {
        ViewGroup viewGroup;
        TextView textView;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_route_content);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup = (ViewGroup)(layout.getChildAt(i));
            textView = (TextView)(viewGroup.getChildAt(0));
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
