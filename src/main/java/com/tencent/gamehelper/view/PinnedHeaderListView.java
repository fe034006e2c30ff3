package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of sections with rows. With a PinnedSectionedHeaderAdapter the header of the section at the
 * top stays pinned over the list (pushed up by the next header), and clicks are reported with
 * their section and row. setShowHeader / setPinnedHeaderEnabled turn the pinned header off.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Sectioned adapter: flat list positions are either a section header or a row of a section. */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    /**
     * Clicks on a section header or a row. onChildClick and onItemClick are the same event; a
     * listener overrides whichever it uses.
     */
    public interface PinnedHeaderListener {
        void onSectionClick(AdapterView<?> parent, View view, int section, long id);

        default void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            onChildClick(parent, view, section, position, id);
        }

        default void onChildClick(AdapterView<?> parent, View view, int section, int position, long id) {
        }
    }

    private PinnedSectionedHeaderAdapter sectionAdapter;
    private OnScrollListener scrollListener;
    private PinnedHeaderListener pinnedHeaderListener;
    private boolean pinnedHeaderEnabled = true;
    private View currentHeader;
    private int currentSection = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dispatchItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        currentHeader = null;
        currentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPinnedHeaderListener(PinnedHeaderListener listener) {
        pinnedHeaderListener = listener;
    }

    public void setOnPinnedHeaderListener(PinnedHeaderListener listener) {
        setPinnedHeaderListener(listener);
    }

    public void setPinnedHeaderEnabled(boolean enabled) {
        pinnedHeaderEnabled = enabled;
        invalidate();
    }

    public void setShowHeader(boolean show) {
        setPinnedHeaderEnabled(show);
    }

    public boolean isPinnedHeaderShown() {
        return pinnedHeaderEnabled && currentHeader != null;
    }

    private void dispatchItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pinnedHeaderListener == null || position < 0) {
            return;
        }
        if (sectionAdapter == null) {
            pinnedHeaderListener.onItemClick(parent, view, 0, position, id);
            return;
        }
        int section = sectionAdapter.getSectionForPosition(position);
        if (sectionAdapter.isSectionHeader(position)) {
            pinnedHeaderListener.onSectionClick(parent, view, section, id);
        } else {
            pinnedHeaderListener.onItemClick(parent, view, section, sectionAdapter.getPositionInSectionForPosition(position), id);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int first = firstVisibleItem - getHeaderViewsCount();
        if (sectionAdapter == null || !pinnedHeaderEnabled || first < 0 || visibleItemCount == 0
                || getAdapter() == null || first >= getAdapter().getCount() - getHeaderViewsCount()) {
            currentHeader = null;
            return;
        }
        int section = sectionAdapter.getSectionForPosition(first);
        View header = sectionAdapter.getSectionHeaderView(section, section == currentSection ? currentHeader : null, this);
        if (header == null) {
            currentHeader = null;
            return;
        }
        if (header.isLayoutRequested() || section != currentSection) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        currentHeader = header;
        currentSection = section;
        headerOffset = 0;
        // the next section's header pushes the pinned one up
        for (int i = 1; i < visibleItemCount; i++) {
            int position = first + i;
            if (position < getAdapter().getCount() - getHeaderViewsCount() && sectionAdapter.isSectionHeader(position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < header.getMeasuredHeight()) {
                    headerOffset = next.getTop() - header.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderEnabled && currentHeader != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            currentHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
