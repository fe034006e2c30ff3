/*
 * Lays adapter views out in equal grid cells and lets a long-pressed item be dragged to another
 * cell. Touches, including those headed for children, go through onTouch: a press is recorded,
 * moves drag the item under the finger, and release either reports a tap or commits the new order.
 * During a drag, positionMap maps a childViews index to the cell that child now shows in, and
 * unmapped children sit in their own cell. Displaced items move only by translate animations until
 * release, when the children are re-added in map order. A ScrollLockable host must be set first,
 * because a drag locks and unlocks its scrolling.
 */
package com.tencent.gamehelper.view.dragdropgrid;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragDropGrid extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener {

    private OnClickListener clickListener;
    private OnTouchListener touchListener;
    /**
     * Set by DragDropGridView.setAdapter and used without a null check when a drag starts and
     * ends.
     */
    private ScrollLockable scrollController;

    /**
     * Children in index order; layout, hit tests and positionMap keys all index into this list,
     * which is rebuilt in the new order on each drop.
     */
    private List<View> childViews;
    /**
     * Key is a child index and value is the cell that child occupies during a drag; cleared when
     * the order is committed.
     */
    private SparseIntArray positionMap;
    private DragDropAdapter adapter;

    /**
     * Cell size in pixels, set at the end of onMeasure; cellHeight comes out equal to the tallest
     * child's height.
     */
    private int cellWidth;
    private int cellHeight;
    private int maxChildWidth;
    private int maxChildHeight;
    private int columnCount;
    private int rowCount;

    /**
     * The grid's measured width, or the display width when unspecified; the edge checks use it.
     */
    private int screenWidth;
    /**
     * Index of the dragged child, or -1 when no drag is active; isDragActive checks only this.
     */
    private int dragPosition;
    /**
     * Last cell the finger was over, so a shift animates only when the finger enters a new cell.
     */
    private int targetPosition;

    private boolean inEdgeZone;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with each child's on-screen bounds
     * to find the long-pressed item.
     */
    private int downRawX;
    private int downRawY;
    private boolean dragging;
    /**
     * Raw screen position on down, then the event's grid-relative position during moves;
     * layoutChild reads them for the dragged item.
     */
    private int touchX;
    private int touchY;
    private boolean dragEnabled;

    /**
     * Edge-zone width in pixels and shift animation length in milliseconds.
     */
    private static int edgeThreshold = 35;
    private static int animDuration = 250;

    public DragDropGrid(Context context) {
        super(context);

        clickListener = null;
        touchListener = null;
        childViews = new ArrayList<>();
        positionMap = new SparseIntArray();
        screenWidth = 0;
        dragPosition = -1;
        targetPosition = -1;
        inEdgeZone = false;

        init();
    }

    public DragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        clickListener = null;
        touchListener = null;
        childViews = new ArrayList<>();
        positionMap = new SparseIntArray();
        screenWidth = 0;
        dragPosition = -1;
        targetPosition = -1;
        inEdgeZone = false;

        init();
    }

    public DragDropGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        clickListener = null;
        touchListener = null;
        childViews = new ArrayList<>();
        positionMap = new SparseIntArray();
        screenWidth = 0;
        dragPosition = -1;
        targetPosition = -1;
        inEdgeZone = false;

        init();
    }

    private void init() {
        // In the layout editor no adapter is supplied, so an empty one keeps measure and layout
        // from dereferencing null.
        if (isInEditMode() && adapter == null) {
            createEmptyAdapter();
        }

        // The grid listens to its own touches and long presses, and onInterceptTouchEvent sends
        // children's events through the same handler.
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Reports zero items and column count -1, which measurement treats as deriving the columns
     * from the widest child.
     */
    private void createEmptyAdapter() {
        adapter = new DragDropAdapter() {
            @Override
            public View getView(int i) {
                return null;
            }

            @Override
            public Object getTag(int i) {
                return null;
            }

            @Override
            public int getColumnCount() {
                return -1;
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isFixed(View view) {
                return false;
            }
        };
    }

    /**
     * Appends the adapter's views to whatever childViews already holds; reload is the path that
     * clears first.
     */
    public void setAdapter(DragDropAdapter adapter) {
        this.adapter = adapter;

        attachAdapterViews();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Stores the listener instead of registering it on the grid; handleTouchUp calls it with the
     * child under the finger when a touch ends without a drag.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    private void attachAdapterViews() {
        int position = 0;

        while (position < adapter.getCount()) {
            View view = adapter.getView(position);
            // These tags are what getOrderedTags reports, so they identify items after reordering.
            view.setTag(adapter.getTag(position));
            // Detaching first lets the adapter return views that are already children of this
            // grid, because addView throws for a view that still has a parent.
            removeView(view);
            addView(view);
            childViews.add(view);
            ++position;
        }
    }

    /**
     * Detaches every current child, then clears the index list and the swaps so the adapter's
     * views are re-added from a clean state.
     */
    public void reload() {
        extractOrderedViews();

        childViews.clear();
        positionMap.clear();

        attachAdapterViews();
    }

    private void startShaking() {
        // One shared animation instance, so all movable items wobble in step while fixed items
        // stay still.
        Animation animation = createWobble();

        for (int position = 0; position < getItemCount(); position++) {
            View view = getChildAt(position);

            if (!adapter.isFixed(view)) {
                view.startAnimation(animation);
            }
        }
    }

    private void stopShaking() {
        for (int position = 0; position < getItemCount() - 2; position++) {
            View view = getChildAt(position);
            if (!adapter.isFixed(view)) {
                view.clearAnimation();
            }
        }
    }

    /**
     * Returning true takes the rest of the gesture from the child, which happens only once a drag
     * has started.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onTouch(null, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events are consumed, and
        // intercepted from children, only while a drag is active.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
        }

        return isDragActive();
    }

    private void handleTouchUp(MotionEvent event) {
        // Without a drag, the release counts as a tap on the cell under the finger; a cell with no
        // item gives -1, for which getChildAt returns null, so no click fires.
        if (!isDragActive()) {
            if (clickListener != null) {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                View view = getChildAt(position);
                if (view != null) {
                    clickListener.onClick(view);
                }
            }
            return;
        }
        // The item touch listener hears only the release of a drag, and receives the dragged view.
        if (touchListener != null) {
            View touchedView = getDraggedView();
            if (touchedView != null) {
                touchListener.onTouch(touchedView, event);
            }
        }

        stopShaking();
        // Re-adds the children in their dragged order, which also clears every running animation
        // and the swap map.
        applyNewOrder();

        dragging = false;
        dragPosition = -1;
        targetPosition = -1;

        // Lets the parent ScrollView intercept moves and scroll again.
        scrollController.enableScrolling();
    }

    private void applyNewOrder() {
        rebuildOrder();
    }

    /**
     * extractOrderedViews detaches the children in cell order and reattachViews adds them back in
     * that order, so afterwards each child's index equals its cell.
     */
    private void rebuildOrder() {
        List<View> allViews = extractOrderedViews();
        reattachViews(allViews);

        childViews.clear();
        childViews.addAll(allViews);
    }

    /**
     * Raw coordinates, because the long-press hit test uses on-screen child bounds.
     */
    private void recordTouchDown(MotionEvent event) {
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
    }

    /**
     * Each move re-centres the dragged view on the finger, then checks whether the finger entered
     * a new cell and whether it is in an edge zone.
     */
    private void handleTouchMove(MotionEvent event) {
        if (dragging && isDragActive()) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            redraw();
            moveDraggedView(touchX, touchY);
            updateDropTarget(touchX, touchY);
            updateEdgeScroll(touchX);
        }
    }

    private void redraw() {
        invalidate();
    }

    /**
     * Lays the view out directly so it follows the finger; for example, a 200x200 view at touch
     * (500, 300) gets bounds (400, 200, 600, 400).
     */
    private void moveDraggedView(int x, int y) {
        View view = getDraggedView();
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int left = x - (width / 2);
        int top = y - (height / 2);
        view.layout(left, top, width + left, height + top);
    }

    /**
     * Shifts only when the finger is over a cell that holds an item and that cell differs from the
     * previous one, so hovering inside one cell animates once.
     */
    private void updateDropTarget(int x, int y) {
        int position = pointToPosition(x, y);

        if (isValidPosition(position) && position != targetPosition) {
            animateShift(position);
            targetPosition = position;
        }
    }

    private void updateEdgeScroll(int x) {
        // inEdgeZone records whether either edge check currently holds.
        if (either(isNearLeftEdge(x), isNearRightEdge(x))) {
            if (!inEdgeZone) {
                inEdgeZone = true;
            }
        } else {
            if (inEdgeZone) {
            }
            inEdgeZone = false;
        }
    }

    private boolean either(boolean x, boolean y) {
        return x || y;
    }

    private void removeViews(List<View> list) {
        Iterator<View> iterator;
        View view;

        // The loop's update clause removes each view from childViews after it is detached from the
        // grid.
        for (iterator = list.iterator(); iterator.hasNext(); childViews.remove(view)) {
            view = iterator.next();
            removeView(view);
        }
    }

    /**
     * True when x is within edgeThreshold pixels of screenWidth; with a width of 1080 that is x
     * from 1045 up.
     */
    private boolean isNearRightEdge(int x) {
        int distance = screenWidth - x;
        return x > 0 && distance <= edgeThreshold;
    }

    private boolean isNearLeftEdge(int x) {
        int distance = screenWidth - x;
        return x > screenWidth - edgeThreshold && distance < edgeThreshold;
    }

    private void animateShift(int position) {
        // The child currently shown in the hovered cell, found through the swap map.
        int mappedHere = resolveTargetPosition(position);

        // Nothing moves when the hovered cell holds the dragged item itself, and fixed items never
        // move.
        if (mappedHere != dragPosition) {
            View view = getChildView(mappedHere);
            if (!adapter.isFixed(view)) {
                Point newPosition = positionToPoint(mappedHere);
                Point droppedPosition = positionToPoint(positionMap.get(dragPosition, dragPosition));
                // Each child's layout spot stays its home cell, so translations are measured from
                // there: the start is where the child now appears (zero if it never moved) and the
                // end is the dragged item's current cell.
                Point offset = computeOffset(position, mappedHere, newPosition);

                animateView(view, offset, offsetBetween(newPosition, droppedPosition));
                // Example: dragging child 1 over cell 3, which holds unmoved child 3, animates
                // child 3 from offset 0 to cell 1 minus cell 3, then records 3 to 1 and 1 to 3.
                swapPositions(position, mappedHere);
            }
        }
    }

    /**
     * Translation that carries a view laid out at dest over to src.
     */
    private Point offsetBetween(Point dest, Point src) {
        return new Point(src.x - dest.x, src.y - dest.y);
    }

    private Point computeOffset(int position, int mappedHere, Point start) {
        return isDifferentPosition(position, mappedHere) ? offsetBetween(start, positionToPoint(position)) : new Point(0, 0);
    }

    /**
     * The order of these two puts matters: the hovered child takes the dragged item's current
     * cell, which is read before the dragged item's entry is overwritten with the hovered cell.
     */
    private void swapPositions(int position, int mappedHere) {
        positionMap.put(mappedHere, positionMap.get(dragPosition, dragPosition));
        positionMap.put(dragPosition, position);
    }

    private boolean isDifferentPosition(int position, int mappedHere) {
        return mappedHere != position;
    }

    private void animateView(View view, Point startTranslate, Point endTranslate) {
        AnimationSet set = new AnimationSet(true);
        Animation wobble = createWobble();

        TranslateAnimation translate = createTranslate(startTranslate, endTranslate);
        set.addAnimation(wobble);
        set.addAnimation(translate);
        // Clearing first ends any earlier shift, and fill-after keeps the view at its translated
        // spot until the order is committed.
        view.clearAnimation();
        view.startAnimation(set);
    }

    private TranslateAnimation createTranslate(Point start, Point end) {
        // ABSOLUTE pixel deltas relative to the view's laid-out position.
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.x, TranslateAnimation.ABSOLUTE, end.x, TranslateAnimation.ABSOLUTE, start.y, TranslateAnimation.ABSOLUTE, end.y);

        translate.setDuration(animDuration);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());

        return translate;
    }

    private Animation createWobble() {
        // Rotates between -2 and 2 degrees about the view's centre, reversing every 60 ms until
        // the animation is cleared.
        Animation rotateAnimation = new RotateAnimation(-2F, 2F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);

        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(60L);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        return rotateAnimation;
    }

    /**
     * Reverse lookup: the first child mapped into the cell, or the cell itself if none is. Linear
     * in the number of entries.
     */
    private int resolveTargetPosition(int cell) {
        int target = cell;

        for (int k = 0; k < positionMap.size(); k++) {
            if (positionMap.valueAt(k) == cell) {
                target = positionMap.keyAt(k);
                break;
            }
        }

        return target;
    }

    /**
     * Top-left corner of a cell; with 4 columns of 270x300 cells, index 6 is row 1, column 2,
     * which gives (540, 300).
     */
    private Point positionToPoint(int index) {
        int row = index / columnCount;
        int column = index - (columnCount * row);

        return new Point(column * cellWidth, row * cellHeight);
    }

    /**
     * Inverse of positionToPoint, returning -1 when the cell lies past the last item; on the same
     * grid, (600, 350) gives column 2, row 1, position 6.
     */
    private int pointToPosition(int x, int y) {
        int position = xToColumn(x) + (yToRow(y) * columnCount);

        return clampPosition(position);
    }

    /**
     * Negative x maps to column 0 and x past the last column maps to the last one, so every x
     * yields a column in range.
     */
    private int xToColumn(int x) {
        int column;
        for (column = 0; column < columnCount - 1; ) {
            if (x < (cellWidth * (column + 1))) {
                break;
            }
            column++;
        }
        return column;
    }

    private int yToRow(int y) {
        int row;
        for (row = 0; row < rowCount - 1; ) {
            if (y < (cellHeight * (row + 1))) {
                break;
            }
            row++;
        }
        return row;
    }

    /**
     * Detaches the children from both the grid and childViews and returns them in cell order.
     */
    private List<View> extractOrderedViews() {
        List<View> list = buildOrderedList();
        removeViews(list);

        return list;
    }

    private void reattachViews(List<View> list) {
        // Once the children are re-added in cell order, each one sits in its own cell, so no swaps
        // remain.
        positionMap.clear();

        childViews.clear();

        Iterator<View> iterator = list.iterator();

        View view;
        while (iterator.hasNext()) {
            view = iterator.next();
            if (view != null) {
                removeView(view);
                addView(view);
                childViews.add(view);
            }
        }
    }

    /**
     * For each cell, takes the child mapped into it, or else the child with the same index; it
     * clears each child's animation, so calling it during a drag stops the wobble and the shifts.
     */
    private List<View> buildOrderedList() {
        List<View> views = new ArrayList<>();

        for (int index = 0; index < getItemCount(); index++) {
            int position = positionMap.indexOfValue(index);
            View view = getChildView(position >= 0 ? positionMap.keyAt(position) : index);
            view.clearAnimation();
            views.add(view);
        }

        return views;
    }

    /**
     * Tags in the order the user currently sees, including swaps not yet committed.
     */
    public List<Object> getOrderedTags() {
        List<View> views = buildOrderedList();
        List<Object> tags = new ArrayList<>();

        View view;
        for (Iterator<View> iterator = views.iterator(); iterator.hasNext(); tags.add(view.getTag())) {
            view = iterator.next();
        }

        return tags;
    }

    private boolean isValidPosition(int i) {
        return i != -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The display width is used only when the parent gives no width limit.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // These steps must run in this order: children get fixed-size params before they are
        // measured, their sizes are needed to pick the column count, and the row count sets the
        // height and the cell size.
        int width = computeWidth(widthMode, widthSize, display);
        resizeChildren(width);
        measureCells(width);
        measureMaxChildSize();
        computeGridDimensions(width);

        int height = computeHeight();
        setCellSize(width, height);
        setMeasuredDimension(width, height);
    }

    /**
     * Since height is rows times the tallest child, cellHeight equals that child's height; 1080
     * pixels over 4 columns gives cellWidth 270.
     */
    private void setCellSize(int width, int height) {
        cellWidth = width / columnCount;
        cellHeight = height / rowCount;
    }

    /**
     * An adapter column count wins, and -1 fits as many of the widest child as the width allows;
     * width 1080 with a widest child of 250 gives 4 columns, and 10 items give ceil(2.5) = 3 rows.
     * Zero columns or rows become 1, so the later divisions never divide by zero.
     */
    private void computeGridDimensions(int width) {
        if (adapter.getColumnCount() != -1) {
            columnCount = adapter.getColumnCount();
        } else if (maxChildWidth > 0) {
            columnCount = width / maxChildWidth;
        }

        if (columnCount == 0) {
            columnCount = 1;
        }

        rowCount = (int) Math.ceil(1.0F * adapter.getCount() / columnCount);

        if (rowCount == 0) {
            rowCount = 1;
        }
    }

    /**
     * Reads the children in the grid's own child order, for as many children as childViews holds.
     */
    private void measureMaxChildSize() {
        maxChildWidth = 0;
        maxChildHeight = 0;

        for (int i = 0; i < getItemCount(); i++) {
            View view = getChildAt(i);
            if (maxChildHeight < view.getMeasuredHeight()) {
                maxChildHeight = view.getMeasuredHeight();
            }

            if (maxChildWidth < view.getMeasuredWidth()) {
                maxChildWidth = view.getMeasuredWidth();
            }
        }
    }

    private int getItemCount() {
        return childViews.size();
    }

    /**
     * With a fixed column count, every child becomes a square of width divided by columns, for
     * example 1080 / 4 = 270 pixels.
     */
    private void resizeChildren(int w) {
        if (adapter.getColumnCount() == -1 || adapter.getColumnCount() == 0) {
            return;
        }

        int childSize = w / adapter.getColumnCount();

        for (int i = 0; i < getItemCount(); i++) {
            View view = getChildView(i);
            view.setLayoutParams(new LayoutParams(childSize, childSize));
        }
    }

    private void measureCells(int w) {
        if (adapter.getColumnCount() == -1) {
            // Zero specs measure the children UNSPECIFIED, at their natural size; a fixed count
            // instead caps each child at its square cell.
            measureChildren(0, 0);
        } else if (adapter.getColumnCount() != 0) {
            int childSize = w / adapter.getColumnCount();
            measureChildren(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.AT_MOST));
        }
    }

    private int computeHeight() {
        return rowCount * maxChildHeight;
    }

    /**
     * Stores the width as screenWidth for the edge checks.
     */
    private int computeWidth(int widthMode, int widthSize, Display display) {
        int width = widthSize;

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = display.getWidth();
        }

        screenWidth = width;

        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from their index on every pass, so items shifted during a drag keep
        // their home spot in layout and appear moved only through their animations.
        layoutAllChildren();

        if (hasDraggedItem()) {

        }
    }

    private boolean hasDraggedItem() {
        return dragPosition != -1;
    }

    /**
     * Walks the cells row by row and wraps after columnCount; with 4 columns, item 5 lands at row
     * 1, column 1.
     */
    private void layoutAllChildren() {
        int row = 0;
        int column = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            layoutChild(column, row, i);

            column++;
            if (column == columnCount) {
                row++;
                column = 0;
            }
        }
    }

    private void layoutChild(int column, int row, int position) {
        int mappedPosition = clampPosition(position);
        View view = childViews.get(mappedPosition);

        int left;
        int top;

        // Near an edge, the dragged child is placed under the finger and moved a whole screenWidth
        // sideways by computeDragX.
        if (mappedPosition == dragPosition && isNearEdge()) {
            left = computeDragX(view);
            top = touchY - (view.getMeasuredHeight() / 2);
        } else {
            // Centres the view in its cell; with 270-wide cells and a 250-wide view, column 1 gets
            // left 270 + 10 = 280.
            left = (cellWidth * column) + ((cellWidth - view.getMeasuredWidth()) / 2);
            top = (cellHeight * row) + ((cellHeight - view.getMeasuredHeight()) / 2);
        }

        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    private boolean isNearEdge() {
        return isNearLeftEdge(touchX) || isNearRightEdge(touchX);
    }

    private int computeDragX(View view) {
        int x = touchX - (view.getMeasuredWidth() / 2);

        if (isNearLeftEdge(touchX)) {
            x -= screenWidth;
        } else if (isNearRightEdge(touchX)) {
            x += screenWidth;
        }

        return x;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = true;

        // The view argument is this grid, since the listener is registered on itself; the item
        // comes from the recorded down point.
        int position = indexAtTouch(view);

        // Returning false leaves the long press unconsumed when drag is off, no item was pressed,
        // or the item is fixed.
        if (!dragEnabled || position == -1 || adapter.isFixed(getChildView(position))) {
            result = false;
        } else {
            // Stops the enclosing ScrollView from taking the moves that follow.
            scrollController.disableScrolling();
            dragging = true;
            dragPosition = indexAtTouch(view);

            // startShaking wobbles every movable item including this one, and scaleDraggedView
            // then replaces this item's wobble with a 1.4x enlargement.
            bringDraggedToFront();
            startShaking();
            scaleDraggedView();
        }

        return result;
    }

    /**
     * Raising the child changes the grid's child order, so it draws above the others.
     */
    private void bringDraggedToFront() {
        getChildAt(dragPosition).bringToFront();
    }

    private View getDraggedView() {
        return childViews.get(dragPosition);
    }

    private void scaleDraggedView() {
        // The pivot is in absolute pixels at half the largest child's size, and fill-after keeps
        // the view enlarged until the drop clears animations.
        Animation scale = new ScaleAnimation(1.0F, 1.4F, 1.0F, 1.4F, maxChildWidth / 2, maxChildHeight / 2);

        scale.setDuration(200);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);

        if (isDragActive()) {
            View view = getDraggedView();
            view.clearAnimation();
            view.startAnimation(scale);
        }
    }

    private boolean isDragActive() {
        return hasDraggedItem();
    }

    /**
     * Linear scan of childViews; the bounds are strict, so a press exactly on a border matches no
     * item and gives -1.
     */
    private int indexAtTouch(View view) {
        int i = 0;

        do {
            if (i >= getItemCount()) {
                return -1;
            }

            View v = getChildView(i);

            if (isTouchOver(downRawX, downRawY, v)) {
                return i;
            }

            i++;
        }
        while (true);
    }

    private View getChildView(int i) {
        return childViews.get(i);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle.
     */
    private boolean isTouchOver(float x, float y, View view) {
        int[] topLeft = new int[2];
        view.getLocationOnScreen(topLeft);
        return inBounds(x, y, view, topLeft[0], topLeft[1]);
    }

    private boolean inBounds(float x, float y, View view, int viewX, int viewY) {
        return x > viewX && x < viewX + view.getWidth() && y > viewY && y < viewY + view.getHeight();
    }

    public void setScrollController(DragDropGridView dragdropgridview) {
        scrollController = dragdropgridview;
    }

    /**
     * Any position outside 0 to the adapter's count minus one becomes -1.
     */
    private int clampPosition(int position) {
        return position >= 0 && position < adapter.getCount() ? position : -1;
    }
}
