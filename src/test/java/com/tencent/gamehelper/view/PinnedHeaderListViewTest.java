package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contact lists: clicks come back as section and row of a sectioned adapter. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    /** Two sections of two rows: positions 0 and 3 are headers. */
    static class Sections extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(isSectionHeader(position) ? "section" : "row");
            return view;
        }

        @Override
        public boolean isSectionHeader(int position) {
            return position % 3 == 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position / 3;
        }

        @Override
        public int getPositionInSectionForPosition(int position) {
            return position % 3 - 1;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
    }

    private final List<String> clicks = new ArrayList<>();

    private PinnedHeaderListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinnedHeaderListView list = new PinnedHeaderListView(activity);
        list.setAdapter(new Sections());
        activity.setContentView(list);
        return list;
    }

    @Test
    public void rowAndHeaderClicksCarrySectionAndRow() {
        PinnedHeaderListView list = list();
        list.setOnPinnedHeaderListener(new PinnedHeaderListView.PinnedHeaderListener() {
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                clicks.add("section " + section);
            }

            @Override
            public void onChildClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add("row " + section + "/" + position);
            }
        });
        list.performItemClick(null, 5, 5);
        list.performItemClick(null, 3, 3);
        assertEquals("[row 1/1, section 1]", clicks.toString());
    }

    @Test
    public void listenerUsingOnItemClickGetsRows() {
        PinnedHeaderListView list = list();
        list.setPinnedHeaderListener(new PinnedHeaderListView.PinnedHeaderListener() {
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add("row " + section + "/" + position);
            }
        });
        list.performItemClick(null, 1, 1);
        assertEquals("[row 0/0]", clicks.toString());
    }
}
