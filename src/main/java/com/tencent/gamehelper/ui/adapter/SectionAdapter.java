package com.tencent.gamehelper.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.view.PinnedHeaderListView;

/**
 * Sectioned list adapter for PinnedHeaderListView. The flat list holds, for each section, a
 * header row and then its rows; after the sections come getEmptyCount() rows that belong to no
 * section (section and row are -1 for them, and index counts from the first of them).
 * For a section row, index is its flat position.
 */
public abstract class SectionAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_FOOTER = 2;
    private static final int TYPE_HEADER = 3;

    /** A place in the list; position -1 marks a load-more row. */
    public static class SectionPosition {
        public int section;
        public int position;
    }

    public abstract Object getItemAt(int section, int row, int index);

    public abstract long getItemIdAt(int section, int row);

    public abstract int querySectionCount();

    public abstract int querySectionItemCount(int section);

    public abstract View getItemView(int section, int row, int index, View convertView, ViewGroup parent);

    public abstract View getSectionView(int section, View convertView, ViewGroup parent);

    public int getItemViewTypeAt(int section, int row, int index) {
        return TYPE_ITEM;
    }

    public int getEmptyCount() {
        return 0;
    }

    public Object getItem(int section, int row, int index) {
        return getItemAt(section, row, index);
    }

    /** Section, and row within it (-1 for the header), of a flat position; section -1 after the sections. */
    private SectionPosition locate(int position) {
        SectionPosition result = new SectionPosition();
        int sections = querySectionCount();
        int start = 0;
        for (int section = 0; section < sections; section++) {
            int size = querySectionItemCount(section) + 1;
            if (position < start + size) {
                result.section = section;
                result.position = position - start - 1;
                return result;
            }
            start += size;
        }
        result.section = -1;
        result.position = position - start;
        return result;
    }

    private int sectionedCount() {
        int count = 0;
        int sections = querySectionCount();
        for (int section = 0; section < sections; section++) {
            count += querySectionItemCount(section) + 1;
        }
        return count;
    }

    @Override
    public int getCount() {
        return sectionedCount() + getEmptyCount();
    }

    @Override
    public Object getItem(int position) {
        SectionPosition p = locate(position);
        if (p.section == -1) {
            return getItemAt(-1, -1, p.position);
        }
        return p.position == -1 ? null : getItemAt(p.section, p.position, position);
    }

    @Override
    public long getItemId(int position) {
        SectionPosition p = locate(position);
        return p.section == -1 || p.position == -1 ? position : getItemIdAt(p.section, p.position);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        SectionPosition p = locate(position);
        if (p.section == -1) {
            return getItemViewTypeAt(-1, -1, p.position);
        }
        return p.position == -1 ? TYPE_HEADER : getItemViewTypeAt(p.section, p.position, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionPosition p = locate(position);
        if (p.section == -1) {
            return getItemView(-1, -1, p.position, convertView, parent);
        }
        if (p.position == -1) {
            return getSectionView(p.section, convertView, parent);
        }
        return getItemView(p.section, p.position, position, convertView, parent);
    }

    @Override
    public boolean isSectionHeader(int position) {
        SectionPosition p = locate(position);
        return p.section != -1 && p.position == -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return locate(position).section;
    }

    @Override
    public int getPositionInSectionForPosition(int position) {
        SectionPosition p = locate(position);
        return p.section == -1 ? -1 : p.position;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return section < 0 ? null : getSectionView(section, convertView, parent);
    }
}
