/*
 * Sizes a ListView of discover rows so that only part of the rows shows below a header, which
 * holds a background image, a toolbox header and an animated arrow. After setHeaderView and
 * setDiscoverAdapter, the first layout (and the first one after applyConfig) runs computeLayout.
 * computeLayout totals the rows' full height and measures the height of the first downRowCount and
 * upRowCount visual rows to get minScroll and maxScroll. refreshLayout turns these into the spacer
 * height passed to the adapter, the list's own height, the toolbox header's bottom padding and the
 * arrow state. Scrolling moves the background image at 0.3 times the first child's offset, and
 * touches above the first child's top plus the scroll offset are left unhandled.
 */
package com.tencent.gamehelper.ui.discover;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;

import java.util.List;
import java.util.Map;

public class DiscoverListView extends ListView {

    /**
     * Passed to getPaddingForType; the value 0 selects that method's other branch.
     */
    public static final Integer MODULE_TYPE = 1;

    private View headerView;
    private DiscoverAdapter adapter;
    private View toolboxHeader;
    /**
     * minScroll is the pixel height of the first downRowCount rows; maxScroll is the height of the
     * first upRowCount rows, capped by the header height less its avatar container.
     */
    private int minScroll;
    private int maxScroll;

    private View backgroundImage;

    /**
     * Read once at construction; the later dimensions are truncated to int before being stored as
     * float, while dividerHeight keeps its fraction.
     */
    private final float dividerHeight = getResources().getDimension(R.dimen.dc_divider_height);
    private final float gridSpace = (int) getResources().getDimension(R.dimen.dc_grid_space);
    /**
     * Module title height plus its divider, counted once for each grid module.
     */
    private final float moduleNameHeight = (int)getResources().getDimension(R.dimen.dc_module_name_height) + (int) getResources().getDimension(R.dimen.dc_module_name_divider);
    private final float horizontalHeight = (int)getResources().getDimension(R.dimen.dc_horizontal_height);
    /**
     * Pixels added to the padding when all rows fit within minScroll.
     */
    private final float extraScroll = 5;
    private int totalHeight = 0;
    /**
     * Cleared by applyConfig and set by computeLayout, so the heights are recomputed only once per
     * configuration.
     */
    private boolean layoutComputed = false;
    /**
     * Defaults used until applyConfig supplies "downRow" and "upRow".
     */
    private int downRowCount = 3;
    private int upRowCount = 6;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Only while the first item is on screen; as it scrolls up its top turns negative, so
            // a top of -100 moves the background up 30 px.
            if (firstVisibleItem == 0) {
                View firstChild = getChildAt(firstVisibleItem);
                if(firstChild != null) {
                    int top = firstChild.getTop();
                    ViewHelper.setTranslationY(backgroundImage, top * 0.3f);

                    if (arrowShown) {
                        // Once the list is scrolled the arrow is hidden; only refreshLayout,
                        // through updateArrow, shows it again.
                        if (top < 0) {
                            setArrowVisible(false);
                        }
                    }
                }
            }
        }
    };

    public DiscoverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before any layout pass, because computeLayout, refreshLayout and
     * setArrowVisible use headerView without a null check.
     */
    public void setHeaderView(View header) {
        headerView = header;
        backgroundImage = headerView.findViewById(R.id.discover_background_image);
        this.setOnScrollListener(scrollListener);
    }

    /**
     * The typed reference is what computeLayout reads, so this must also happen before the first
     * layout.
     */
    public void setDiscoverAdapter(DiscoverAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * Resetting totalHeight and layoutComputed makes the next onLayout run computeLayout again
     * with the new row counts.
     */
    public void applyConfig(ButtonInfo config) {
        totalHeight = 0;
        layoutComputed = false;
        if (config != null) {
            // The current counts act as fallbacks, so a missing key keeps the earlier value.
            downRowCount = config.param.optInt("downRow", downRowCount);
            upRowCount = config.param.optInt("upRow", upRowCount);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Wrap content is only temporary; refreshLayout later sets an exact height.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The requestLayout inside refreshLayout triggers another onLayout, but the flag is
        // already set by then, so that pass does not recompute.
        if (!layoutComputed) {
            computeLayout();
        }
    }

    public void computeLayout() {
        // Set first so that layout passes requested during this method do not start it again.
        layoutComputed = true;
        totalHeight = computeTotalHeight();

        minScroll = 0;
        maxScroll = 0;

        // rows counts visual rows: one per non-empty strip and ceil(count/2) per grid. Rows past
        // downRowCount add only to upHeight, and the loop ends after upRowCount rows.
        int rows = 0;
        float upHeight = 0;
        float downHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_SPACE) {
                downHeight += 0;
                upHeight += 0;
            } else if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_HORIZONTAL) {
                // Empty strips add no height and no row here.
                if (((List)((Map)adapter.getItem(i)).get("content")).size() == 0) {
                    continue;
                }
                rows += 1;
                float height = horizontalHeight + dividerHeight;
                if (rows <= downRowCount) {
                    downHeight += height;
                    upHeight += height;
                } else if (rows > downRowCount && rows <= upRowCount) {
                    upHeight += height;
                } else {
                    break;
                }
            } else if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_GRID) {
                Map row = (Map) adapter.getItem(i);
                int imageHeight = (Integer)row.get("height");
                int count = ((List)row.get("content")).size();
                if (count == 0) {
                    continue;
                }
                // grid modules show two items per row
                int newRows = rows + ((int)Math.ceil(count * 1.0f / 2));
                int chatterBoxRow = Math.min(newRows, downRowCount) - rows;
                if (chatterBoxRow > 0) {
                    downHeight += gridSpace + chatterBoxRow * (imageHeight + gridSpace) + moduleNameHeight + dividerHeight;
                }
                int otherRow = Math.min(newRows, upRowCount) - rows;
                if (otherRow > 0) {
                    upHeight += gridSpace + otherRow * (imageHeight + gridSpace) + moduleNameHeight + dividerHeight;
                } else {
                    // No row of this grid fits under upRowCount, so later rows cannot fit either.
                    break;
                }
                rows = newRows;
            } else {
                downHeight += 0;
                upHeight += 0;
            }
        }

        // Drop the divider after the last counted row, but only when something was counted.
        downHeight = downHeight > 0 ? downHeight - dividerHeight : downHeight;
        upHeight = upHeight > 0 ? upHeight - dividerHeight : upHeight;

        minScroll = (int) downHeight;
        // Needs a measured header, since getHeight is 0 before layout.
        maxScroll = headerView.getHeight() - headerView.findViewById(R.id.tgt_id_toolbox_avatar_container).getLayoutParams().height;
        maxScroll = Math.min(maxScroll, (int) upHeight);
        // Snap values closer than 20 px. For example, minScroll 400 and maxScroll 410 both become
        // 410, and maxScroll 590 becomes 600 when totalHeight is 600.
        if (Math.abs(maxScroll - minScroll) < 20) {
            minScroll = maxScroll;
        }
        if (Math.abs(maxScroll - totalHeight) < 20) {
            maxScroll = totalHeight;
        }

        refreshLayout();
    }


    public void refreshLayout() {
        toolboxHeader = headerView.findViewById(R.id.tgt_id_toolbox_header);

        if (adapter != null) {
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);

            // One offset feeds the spacer height in the adapter, and the list height is that
            // offset plus padding, with the same padding applied below the toolbox header.
            int scrollOffset = getScrollOffset();
            adapter.setDividerHeight(scrollOffset);
            int padding = getPaddingForType(MODULE_TYPE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.height = scrollOffset + padding;
            setLayoutParams(lp);
            toolboxHeader.setPadding(0, 0, 0, padding);
            requestLayout();
            // Posted so the selection runs after the layout just requested.
            postSelectionAfterHeader();
            updateArrow();
        }
    }

    public int getScrollOffset() {
        // Never negative. With totalHeight 900, minScroll 300 and maxScroll 600, this gives
        // min(600, 300) = 300; when totalHeight is below minScroll it gives 0.
        return Math.max(0, Math.min(totalHeight - minScroll, maxScroll - minScroll));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches inside the header area above the offset are not handled by the list.
        if (getFirstVisiblePosition() == 0) {
            View firstItem = getChildAt(0);
            if (firstItem != null && ev.getY() < firstItem.getTop() + getScrollOffset()) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Mirrors the last setArrowVisible call; the scroll listener reads it.
     */
    private boolean arrowShown;

    private void updateArrow() {
        // The arrow shows only while the rows are taller than the collapsed height minScroll.
        if (totalHeight > minScroll) {
            setArrowVisible(true);
        } else {
            setArrowVisible(false);
        }
    }

    /** An inactive list (its page is gone) stops its arrow animation. */
    public void setActive(boolean active) {
        if (!active && headerView != null) {
            setArrowVisible(false);
        }
    }

    public void setArrowVisible(boolean visible) {
        View arrow = headerView.findViewById(R.id.arrow_flush);
        if (arrow != null) {
            // The arrow's background must be an AnimationDrawable, and the isRunning checks keep
            // an animation from being restarted or stopped twice.
            AnimationDrawable anim = (AnimationDrawable) arrow.getBackground();
            if (visible) {
                arrowShown = true;
                arrow.setVisibility(View.VISIBLE);
                if (!anim.isRunning()) {
                    anim.start();
                }
            } else {
                arrowShown = false;
                if (anim.isRunning()) {
                    anim.stop();
                }
                arrow.setVisibility(View.GONE);
            }
        }
    }

    private void postSelectionAfterHeader() {
        Handler handler = getHandler();
        // Without a handler (the view is not attached), the selection is skipped.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setSelectionAfterHeaderView();
            }
        });
    }

    public int getPaddingForType(int type) {
        int padding = 0;
        if (type == MODULE_TYPE) {
            // MODULE_TYPE yields minScroll when content exceeds it, otherwise totalHeight plus 5,
            // so 250 against a minScroll of 300 gives 255. Type 0 yields min(totalHeight,
            // maxScroll), and any other type yields 0.
            padding = totalHeight > minScroll ? minScroll : (int)(totalHeight + extraScroll);
        } else if (type == 0) {
            padding = totalHeight > maxScroll ? maxScroll : totalHeight;
        }
        return padding;
    }

    /**
     * Sums the full height of every row: an empty strip adds only its divider, an empty grid still
     * adds two grid spaces and its title, and spacers add nothing. A divider follows every row
     * except the last, matching DiscoverAdapter hiding the last row's divider.
     */
    private int computeTotalHeight() {
        float headerHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_HORIZONTAL) {
                if (((List)((Map)adapter.getItem(i)).get("content")).size() > 0) {
                    headerHeight += horizontalHeight;
                }
                if (i < adapter.getCount() - 1) {
                    headerHeight += dividerHeight;
                }
            } else if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_GRID) {
                Map row = (Map) adapter.getItem(i);
                int imageHeight = (Integer) row.get("height");
                int count = ((List) row.get("content")).size();
                // Two items per grid row: 5 items give ceil(2.5) = 3 rows.
                int rows = (int) Math.ceil((count * 1.0f/ 2));
                if (rows > 0) {
                    headerHeight += gridSpace + rows * (imageHeight + gridSpace) + moduleNameHeight;
                } else {
                    headerHeight += gridSpace + gridSpace + moduleNameHeight;
                }
                if (i < adapter.getCount() - 1) {
                    headerHeight += dividerHeight; // divider
                }
            } else if (adapter.getItemViewType(i) == DiscoverAdapter.TYPE_SPACE) {
                headerHeight += 0;
            }
        }

        return (int)headerHeight;
    }
}
