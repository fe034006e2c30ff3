/*
 * Shows a full-screen popup about the next level: a heading, a remaining-level line, and a list of
 * FightValue sections under a header row. The constructor does all building and binding, while
 * show and dismiss only act on the window, which stays null when sections is null or empty.
 * SectionAdapter renders each section's value and name and inflates rows through the context
 * field, so that field must be set before bindContent runs.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;

import java.util.ArrayList;
import java.util.List;

public class NextLevelPopup {
    private static final String TAG = "dnfhome|" + NextLevelPopup.class.getSimpleName();

    private Context context;
    private ListView sectionList;
    private PopupWindow popupWindow;
    private SectionAdapter sectionAdapter;
    private View anchorView;

    public NextLevelPopup(Context context, ViewGroup parentView, String levelHeadText
            , int remainLevel, String remainLevelText, List<DNFCombatChileFragment.FightValue> sections) {
        // With no sections the popup is never built, so show and dismiss do nothing.
        if (CollectionUtils.isEmpty(sections)) {
            TLog.e(TAG, "section is empty");
            return;
        }
        TLog.d(TAG, "next level popu window, name=" + levelHeadText + " value =" + remainLevel
                + " wording=" + remainLevelText + " sectionSize=" + sections.size());
        this.context = context;
        this.anchorView = parentView;
        // Inflated against parentView for its layout parameters but not attached to it; it is
        // added to the backdrop instead.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dnf_next_level_pop, parentView, false);
        createPopupWindow(context, rootView);
        bindContent(rootView, levelHeadText, remainLevel, remainLevelText, sections);
    }

    private void createPopupWindow(Context context, View rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.popup_dnf_equip, null);
        // Same semi-transparent backdrop as the equipment popup; tapping it dismisses the window.
        relativeLayout.setBackgroundColor(0x4D000000);
        relativeLayout.addView(rootView);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A non-null background lets PopupWindow handle outside touches on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void bindContent(final View rootView, String levelHeadText, int remainLevel,
                             String remainLevelText, List<DNFCombatChileFragment.FightValue> sections) {
        TextView headText = (TextView)rootView.findViewById(R.id.tv_level_des);
        headText.setText(levelHeadText);
        TextView pre = (TextView) rootView.findViewById(R.id.tv_level_pre);
        TextView left = (TextView) rootView.findViewById(R.id.tv_level_left);
        TextView tail = (TextView) rootView.findViewById(R.id.tv_level_tail);
        // A remaining level of 0 shows only the first text, filled with remainLevelText
        // (String.valueOf turns null into "null"). Otherwise all three parts show with the number
        // in the middle, for example 3 as "3", and the first and last keep their layout text.
        if (remainLevel == 0) {
            pre.setVisibility(View.VISIBLE);
            left.setVisibility(View.GONE);
            tail.setVisibility(View.GONE);
            pre.setText(String.valueOf(remainLevelText));
        } else {
            pre.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            tail.setVisibility(View.VISIBLE);
            left.setText(String.valueOf(remainLevel));
        }
        TextView okText = (TextView)rootView.findViewById(R.id.tv_level_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sectionList = (ListView)rootView.findViewById(R.id.section_list);
        View section = LayoutInflater.from(context).inflate(R.layout.layout_dnf_next_level_pop_head, null);
        // The header is added before setAdapter, the order older ListView versions require. The
        // list wraps the adapter, so the header does not shift adapter positions.
        sectionList.addHeaderView(section);
        sectionAdapter = new SectionAdapter(sections);
        sectionList.setAdapter(sectionAdapter);
    }

    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    class SectionAdapter extends BaseAdapter {
        private List<DNFCombatChileFragment.FightValue> sections;

        public SectionAdapter(List<DNFCombatChileFragment.FightValue> sections) {
            this.sections = sections;
            // A null list becomes empty, which leaves a list holding only the header.
            if (this.sections == null) {
                this.sections = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; each call rewrites both text fields, so no old values
            // remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_dnf_next_level_pop_item, null);
            }
            DNFCombatChileFragment.FightValue section = sections.get(position);
            TextView sectionText = (TextView)convertView.findViewById(R.id.tv_section);
            sectionText.setText(section.value);
            TextView nameText = (TextView)convertView.findViewById(R.id.tv_name);
            nameText.setText(section.name);
            return convertView;
        }
    }
}
