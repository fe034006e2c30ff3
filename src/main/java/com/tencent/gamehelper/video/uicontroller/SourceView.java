/*
 * Shows a pop-up list of video qualities, one tappable row per quality string, labeled with the
 * first element of controller.getQualityLabel. The list comes from config.qualityList for
 * VC_VIDEO_SOURCE_TVK sources or from PlayUrlUtils for VC_VIDEO_SOURCE_URL sources, with
 * config.quality as the fallback when that list is empty. applyQuality makes the row tagged with
 * the quality bold, larger and selected, stores it in config.quality and copies its label to the
 * quality text in the root view. Tapping another quality asks the controller to switch; tapping
 * the backdrop or any row hides the panel.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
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

import java.util.ArrayList;
import java.util.List;

public class SourceView extends BasicView implements View.OnClickListener {
    private TextView fullSourceText;
    private VideoController controller;
    private ConfigVideo config;

    /**
     * bottomMoreMargin adds to a 10 dp bottom margin under the quality list; no right margin is
     * set here.
     */
    public SourceView(Context context, View root, int bottomMoreMargin, ConfigVideo config, VideoController controller) {
        super(context);
        this.config = config;
        this.controller = controller;

        View view = LayoutInflater.from(context).inflate(R.layout.live_source_view, this, true);
        ViewInjector.from(this).inject();
        findViewById(R.id.container).setOnClickListener(this);

        // Found in root rather than in this panel; applyQuality and onClick update its text and
        // selected state.
        fullSourceText = (TextView)root.findViewById(R.id.live_full_source);

        // Rows must exist before applyQuality, which can only style a row whose tag matches.
        populateQualities();
        applyQuality(this.config.quality, false);

        //根据横竖屏设置底边距
        view = findViewById(R.id.live_quality_content);
        RelativeLayout.LayoutParams params = (LayoutParams)view.getLayoutParams();
        params.bottomMargin = bottomMoreMargin + DisplayUtils.dipToPx(context, 10);
        view.setLayoutParams(params);
    }

    /**
     * Reconciles rows in place: shared rows get new labels and tags, missing rows are inflated and
     * surplus rows are removed, then the current quality is restyled. The list is read from
     * PlayUrlUtils whatever the source, and an empty list with a non-empty config.quality still
     * gives one row for it.
     */
    @Override
    public void refresh() {
        List<String> list = PlayUrlUtils.getQualityList(config);
        if (list.size() <= 0 && !TextUtils.isEmpty(config.quality)) {
            list.add(config.quality);
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.live_quality_content);
        int currentCount = layout.getChildCount();
        int targetCount = list.size();
        int minCount = Math.min(currentCount, targetCount);
        int maxCount = Math.max(currentCount, targetCount);
        ViewGroup viewGroup;
        TextView textView;
        List<Object> info;

        for (int i = 0; i < maxCount; i++) {
            /*** 1、current和target公有部分的View，只用更改text，不用更改margin等属性 ***/
            if (i < minCount) {
                String t = list.get(i);

                viewGroup = (ViewGroup)(layout.getChildAt(i));
                info = controller.getQualityLabel(t);
                textView = (TextView)(viewGroup.getChildAt(0));
                textView.setText((String)(info.get(0)));

                //默认样式
                textView.setTextColor(getResources().getColor(R.color.white));

                //设置监听器
                viewGroup.setOnClickListener(this);
                viewGroup.setTag(t);
            }

            /*** 2、current不够的时候，add View 把它补齐，不用控制position和margin属性 ***/
            else if (i >= currentCount && i < maxCount) {
                String t = list.get(i);
                info = controller.getQualityLabel(t);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.live_source_item_view, null);
                textView = (TextView)view.findViewById(R.id.live_quality_text);
                textView.setText((String)(info.get(0)));
                view.setOnClickListener(this);
                view.setTag(t);
                layout.addView(view);
            }

            /*** 3、target比较少时，删除多余的View ***/
            else if (i >= targetCount && i < maxCount) {
                // Always removes at index targetCount because each removal shifts later rows down;
                // with 4 rows and 1 quality, three removals each take index 1.
                viewGroup = (ViewGroup)(layout.getChildAt(targetCount));
                layout.removeView(viewGroup);
            }
        }

        applyQuality(config.quality, false);
    }

    /**
     * Both branches hide the panel; the backdrop also clears the quality text's selected state,
     * while a row tap clears it only through applyQuality when the quality changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                this.setVisibility(GONE);
                fullSourceText.setSelected(false);
                break;
            case R.id.live_quality_item:
                String quality = (String)v.getTag();
                if (isDifferentQuality(quality)) {
                    applyQuality(quality, true);
                }

                this.setVisibility(GONE);
                break;
        }
    }

    /**
     * For a source that is neither TVK nor URL the list stays empty and no rows are added; for TVK
     * the rows follow config.qualityList in order.
     */
    private void populateQualities() {
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.live_quality_content);

        List<String> qualityList = new ArrayList<String>();
        if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK) {
            qualityList = config.qualityList;
        }
        else if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
            //从路线列表中得到
            qualityList = PlayUrlUtils.getQualityList(config);
            //如果没有路线列表
            if (qualityList.size() <= 0) {
                // Gives one row for the current quality when the URL source lists none; here
                // config.quality is added without an emptiness check.
                qualityList.add(config.quality);
            }
        }

        List<String> list = qualityList;
        for (String quality : list) {
            // Only element 0 of the returned list is used, as the row text.
            List<Object> info = controller.getQualityLabel(quality);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.live_source_item_view, null);
            TextView textView = (TextView)view.findViewById(R.id.live_quality_text);
            textView.setText((String)(info.get(0)));
            view.setOnClickListener(this);
            view.setTag(quality);
            viewGroup.addView(view);
        }
    }

    /**
     * This returns true and calls switchQuality when the tapped quality differs from the current
     * quality.
     */
    private boolean isDifferentQuality(String quality) {
        boolean ret = false;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_quality_content);
        int count = layout.getChildCount();
        ViewGroup viewGroup;
        for (int i = 0; i < count; i++) {
            viewGroup = (ViewGroup)(layout.getChildAt(i));
            String t = (String)(viewGroup.getTag());
            if (!TextUtils.equals(config.quality, quality)) {
                // The switch is started here, before applyQuality updates config.quality.
                controller.switchQuality(quality);
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Resets every row to the regular style, then styles the first row whose tag equals quality:
     * bold, the 32px size and selected. With no match, config.quality and the quality text keep
     * their old values; selected is true only for taps.
     */
    private void applyQuality(String quality, boolean selected) {
        resetQualityStyles();

        String t;
        TextView textView;
        List<Object> info;
        ViewGroup viewGroup;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_quality_content);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup = (ViewGroup)(layout.getChildAt(i));
            t = (String)(viewGroup.getTag());
            if (TextUtils.equals(t, quality)) {
                config.quality = quality;

                info = controller.getQualityLabel(quality);

                textView = (TextView)(viewGroup.getChildAt(0));
                //字体样式（粗体）
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.n_textsize_32px));
                textView.setSelected(true);

                //设置正标题底栏 "超清|高清|标清"
                fullSourceText.setText((String)(info.get(0)));

                if (selected) {
                    fullSourceText.setSelected(false);
                }

                break;
            }
        }
    }

    /**
     * Regular weight, the 28px size and unselected for every row, so only the row applyQuality
     * picks stands out.
     */
    private void resetQualityStyles() {
        ViewGroup viewGroup;
        TextView textView;
        LinearLayout layout = (LinearLayout)findViewById(R.id.live_quality_content);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup = (ViewGroup)(layout.getChildAt(i));
            textView = (TextView)(viewGroup.getChildAt(0));
            //默认样式（常规）
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.n_textsize_28px));
            textView.setSelected(false);
        }
    }
}
