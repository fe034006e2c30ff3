/*
 * Draws a row or column of dots, one per page of a bound HomePageBaseViewPager, and moves a filled
 * dot to mark the current page. The pager reports scrolling through the page-change callbacks.
 * These map pager positions to real positions, through the adapter for a LoopPagerAdapter, and
 * store them in currentPage, snapPage and pageOffset. They then redraw and pass the real position
 * to any listener set here. onDraw and onMeasure read those fields and the paints built from
 * styled attributes. Taps on the outer thirds switch pages, and drags beyond the touch slop become
 * fake drags of the pager. Until setViewPager runs, drawing and touch do nothing and
 * setCurrentItem throws.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.tencent.gamehelper.BaseR;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.information.LoopPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class HomePageCirclePageIndicator extends View implements HomePageViewPagerListener {
   /**
    * Fill for each unselected dot; flag 1 is Paint.ANTI_ALIAS_FLAG, as for the other paints here.
    */
   private final Paint fillPaint = new Paint(1);
   /**
    * Compared with LinearLayout.HORIZONTAL; any other value lays the dots out vertically and swaps
    * the measure specs in onMeasure.
    */
   private int orientation;
   /**
    * Outline around each unselected dot; onDraw draws it only when a positive stroke width has
    * shrunk the fill radius.
    */
   private final Paint strokePaint = new Paint(1);
   private float radius;
   /**
    * Fill for the selected dot, drawn after the unselected dots and over them.
    */
   private final Paint selectedPaint = new Paint(1);
   /**
    * Outline for the selected dot, drawn only when highlightEnabled is set.
    */
   private final Paint selectedStrokePaint = new Paint(1);
   private boolean centered;
   private HomePageBaseViewPager viewPager;
   private HomePageBaseViewPager.OnPageChangeListener pageChangeListener;
   /**
    * Real page index used for the unsnapped selected dot and for tap navigation; onDraw clamps it
    * when it reaches the page count.
    */
   private int currentPage;
   /**
    * Page the selected dot sits on when snap is set; it changes only on selection or restore, not
    * during scrolling, so the dot jumps instead of sliding.
    */
   private int snapPage;
   /**
    * Fraction of the way from currentPage to the next page, taken from onPageScrolled; it is added
    * to the dot position only when snap is off.
    */
   private float pageOffset;
   private int scrollState;
   /**
    * X of the tracked pointer at the last drag step; the difference from it is the delta passed to
    * fakeDragBy.
    */
   private float lastTouchX = -1.0F;
   /**
    * Id of the pointer that drives dragging; -1 when no gesture is being tracked.
    */
   private int activePointerId = -1;
   /**
    * Set once a move passes touchSlop; while it is false, an up is treated as a tap.
    */
   private boolean isDragging;
   /**
    * Scaled paging slop from ViewConfiguration; it stays 0 in edit mode because the constructor
    * skips setup there.
    */
   private int touchSlop;
   private final Paint normalPaint = new Paint(1);
   private boolean highlightEnabled = false;
   /**
    * Distance between dot centres along the long axis; it defaults to three times the radius.
    */
   private float pageSpacing;
   private Map<String, String> attributeMap = new HashMap<>();
   /**
    * When true, the selected dot ignores pageOffset and sits on snapPage.
    */
   private boolean snap;

   public HomePageCirclePageIndicator(Context context) {
      this(context, null);
   }

   public HomePageCirclePageIndicator(Context context, AttributeSet attrs) {
      this(context, attrs, R.attr.hp_homepageCirclePageIndicator);
   }

   /**
    * Reads colours, sizes and flags from styled attributes and falls back to resource defaults. In
    * edit mode it skips all of this, which leaves radius, spacing and slop at 0 and the paints at
    * their constructed state.
    */
   public HomePageCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      if(!this.isInEditMode()) {
         Resources res = this.getResources();
         int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
         int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
         int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
         int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
         float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
         float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
         boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
         boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
         int defaultNormalColor = res.getColor(R.color.default_circle_normal_indicator_fill_color);
         // The styleable is read by index and each value is applied to the field shown; index 3
         // supplies both stroke widths and index 4 both selected colours.
         TypedArray array = context.obtainStyledAttributes(attrs, BaseR.styleable.HomePageCirclePageIndicator, defStyle, 0);
         this.centered = array.getBoolean(2, defaultCentered);
         this.orientation = array.getInt(0, defaultOrientation);
         this.fillPaint.setStyle(Paint.Style.FILL);
         this.fillPaint.setColor(array.getColor(5, defaultPageColor));
         this.strokePaint.setStyle(Paint.Style.STROKE);
         this.strokePaint.setColor(array.getColor(8, defaultStrokeColor));
         this.strokePaint.setStrokeWidth(array.getDimension(3, defaultStrokeWidth));
         this.selectedStrokePaint.setStyle(Paint.Style.STROKE);
         this.selectedStrokePaint.setColor(array.getColor(4, defaultFillColor));
         this.selectedStrokePaint.setStrokeWidth(array.getDimension(3, defaultStrokeWidth));
         this.highlightEnabled = array.getBoolean(11, false);
         this.selectedPaint.setStyle(Paint.Style.FILL);
         this.selectedPaint.setColor(array.getColor(4, defaultFillColor));
         this.radius = array.getDimension(6, defaultRadius);
         this.snap = array.getBoolean(7, defaultSnap);
         this.normalPaint.setColor(array.getColor(10, defaultNormalColor));
         this.normalPaint.setStyle(Paint.Style.FILL);
         // The default spacing depends on radius, so radius must be read first; a 4 px radius
         // gives a default spacing of 12 px.
         this.pageSpacing = array.getDimension(9, this.radius * 3.0F);
         Drawable background = array.getDrawable(1);
         if(background != null) {
            this.setBackgroundDrawable(background);
         }

         // Recycling hands the TypedArray back for reuse, so every read, including the background
         // drawable, must come before this line.
         array.recycle();
         ViewConfiguration configuration = ViewConfiguration.get(context);
         this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
      }
   }

   /**
    * Sets the same width on both outline paints. A width of 0 leaves the fill radius equal to
    * radius, so onDraw then skips the unselected outlines.
    */
   public void setStrokeWidth(float strokeWidth) {
      this.strokePaint.setStrokeWidth(strokeWidth);
      this.selectedStrokePaint.setStrokeWidth(strokeWidth);
      this.invalidate();
   }

   /**
    * Only redraws: pageSpacing keeps its current value, and the measured size is recomputed only
    * on a later layout pass.
    */
   public void setRadius(float radius) {
      this.radius = radius;
      this.invalidate();
   }

   /**
    * Number of dots: 0 with no adapter, getItemCount for a LoopPagerAdapter, otherwise getCount.
    * It dereferences viewPager, so callers check it first.
    */
   private int getPageCount() {
      int count;
      if(this.viewPager.getAdapter() == null) {
         count = 0;
      } else if(this.viewPager.getAdapter() instanceof LoopPagerAdapter) {
         count = ((LoopPagerAdapter)this.viewPager.getAdapter()).getItemCount();
      } else {
         count = this.viewPager.getAdapter().getCount();
      }

      return count;
   }

   /**
    * Maps a pager position to a dot index. A LoopPagerAdapter with items yields its
    * getItemViewType(position), one with no items yields 0, and any other adapter passes the
    * position through.
    */
   private int getRealPosition(int position) {
      PagerAdapter adapter = this.viewPager.getAdapter();
      int realPosition;
      if(adapter instanceof LoopPagerAdapter) {
         LoopPagerAdapter loopAdapter = (LoopPagerAdapter)this.viewPager.getAdapter();
         if(adapter.getCount() > 0) {
            realPosition = loopAdapter.getItemViewType(position);
         } else {
            realPosition = 0;
         }
      } else {
         realPosition = position;
      }

      return realPosition;
   }

   /**
    * Draws nothing until a pager with at least one page is bound.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(this.viewPager != null) {
         int count = this.getPageCount();
         if(count != 0) {
            // An out-of-range page is clamped through setCurrentItem, which also moves the pager
            // and invalidates. This frame draws nothing, and the next frame draws the clamped
            // state.
            if(this.currentPage >= count) {
               this.setCurrentItem(count - 1);
            } else {
               int longSize;
               int longPaddingBefore;
               int longPaddingAfter;
               int shortPaddingBefore;
               // The long axis is the one the dots spread along; on the short axis only the
               // leading padding plus radius sets the centre line.
               if(this.orientation == LinearLayout.HORIZONTAL) {
                  longSize = this.getWidth();
                  longPaddingBefore = this.getPaddingLeft();
                  longPaddingAfter = this.getPaddingRight();
                  shortPaddingBefore = this.getPaddingTop();
               } else {
                  longSize = this.getHeight();
                  longPaddingBefore = this.getPaddingTop();
                  longPaddingAfter = this.getPaddingBottom();
                  shortPaddingBefore = this.getPaddingLeft();
               }

               float spacing = this.pageSpacing;
               float shortOffset = this.radius + (float)shortPaddingBefore;
               float longOffset = this.radius + (float)longPaddingBefore;
               if(this.centered) {
                  // Shifts the first centre by half the free space minus half the row length. A
                  // 100 px content width, 3 dots, 12 px spacing and a 4 px radius give 4 + 50 -
                  // 18, so centres fall at 36, 48 and 60.
                  longOffset += ((float)longSize - (float)longPaddingBefore - (float)longPaddingAfter) / 2.0F - (float)count * spacing / 2.0F;
               }

               // Shrinks the fill so the inner half of the outline covers its edge; radius 4 with
               // stroke 2 gives a fill radius of 3.
               float pageFillRadius = this.radius;
               if(this.strokePaint.getStrokeWidth() > 0.0F) {
                  pageFillRadius -= this.strokePaint.getStrokeWidth() / 2.0F;
               }

               for(int page = 0; page < count; ++page) {
                  float drawLong = (float)page * spacing + longOffset;
                  float drawX;
                  float drawY;
                  if(this.orientation == LinearLayout.HORIZONTAL) {
                     drawX = drawLong;
                     drawY = shortOffset;
                  } else {
                     drawX = shortOffset;
                     drawY = drawLong;
                  }

                  // A fully transparent fill is skipped rather than drawn.
                  if(this.fillPaint.getAlpha() > 0) {
                     canvas.drawCircle(drawX, drawY, pageFillRadius, this.fillPaint);
                  }

                  // The outline is drawn only when the fill was shrunk above, that is, when the
                  // stroke width is positive.
                  if((double)Math.abs(pageFillRadius - this.radius) > 1.0E-6D) {
                     canvas.drawCircle(drawX, drawY, this.radius, this.strokePaint);
                  }
               }

               // Without snap, currentPage 1, pageOffset 0.5 and 12 px spacing put the selected
               // dot 18 px past the first centre, halfway between dots 1 and 2.
               float selectedPage = this.snap?this.snapPage:this.currentPage;
               float selectedOffset = selectedPage * spacing;
               if(!this.snap) {
                  selectedOffset += this.pageOffset * spacing;
               }

               float selectedX;
               float selectedY;
               if(this.orientation == LinearLayout.HORIZONTAL) {
                  selectedX = longOffset + selectedOffset;
                  selectedY = shortOffset;
               } else {
                  selectedX = shortOffset;
                  selectedY = longOffset + selectedOffset;
               }

               // Drawn last so it covers the unselected dot beneath it.
               canvas.drawCircle(selectedX, selectedY, this.radius, this.selectedPaint);
               if(this.highlightEnabled) {
                  canvas.drawCircle(selectedX, selectedY, this.radius, this.selectedStrokePaint);
               }
            }
         }
      }

   }

   /**
    * Consumes every event while a pager with pages is bound, even when super did not handle it;
    * otherwise it returns false.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled;
      if(super.onTouchEvent(event)) {
         handled = true;
      } else if(this.viewPager != null && this.getPageCount() != 0) {
         // Masking drops the pointer-index bits, so the pointer down and up actions match their
         // cases.
         int action = event.getAction() & MotionEvent.ACTION_MASK;
         switch(action) {
         case MotionEvent.ACTION_DOWN:
            this.activePointerId = MotionEventCompat.getPointerId(event, 0);
            // lastTouchX is the reference for the slop check until dragging starts.
            this.lastTouchX = event.getX();
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            // A gesture that never passed the slop is a tap. With a 300 px width, taps left of 100
            // go back a page and taps right of 200 go forward, within the page range. A cancel
            // matches the same tests but changes nothing.
            if(!this.isDragging) {
               int count = this.getPageCount();
               int width = this.getWidth();
               float halfWidth = (float)width / 2.0F;
               float sixthWidth = (float)width / 6.0F;
               if(this.currentPage > 0 && event.getX() < halfWidth - sixthWidth) {
                  if(action != MotionEvent.ACTION_CANCEL) {
                     this.viewPager.setCurrentItem(this.currentPage - 1);
                  }
                  break;
               }

               if(this.currentPage < count - 1 && event.getX() > halfWidth + sixthWidth) {
                  if(action != MotionEvent.ACTION_CANCEL) {
                     this.viewPager.setCurrentItem(this.currentPage + 1);
                  }
                  break;
               }
            }

            // Reached after a drag or a tap in the middle third; ending any fake drag lets the
            // pager settle on a page.
            this.isDragging = false;
            this.activePointerId = -1;
            if(this.viewPager.isFakeDragging()) {
               this.viewPager.endFakeDrag();
            }
            break;
         case MotionEvent.ACTION_MOVE:
            // Reads the tracked pointer by id, so a second finger does not make the drag jump.
            float x = MotionEventCompat.getX(event, MotionEventCompat.findPointerIndex(event, this.activePointerId));
            float deltaX = x - this.lastTouchX;
            // Because lastTouchX advances only while dragging, the slop is measured from the down
            // point.
            if(!this.isDragging && Math.abs(deltaX) > (float)this.touchSlop) {
               this.isDragging = true;
            }

            if(this.isDragging) {
               this.lastTouchX = x;
               // The first dragging step starts a fake drag; if the pager refuses, this move is
               // dropped.
               if(this.viewPager.isFakeDragging() || this.viewPager.beginFakeDrag()) {
                  this.viewPager.fakeDragBy(deltaX);
               }
            }
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            // A new finger takes over tracking, starting from its own position.
            int pointerIndex = MotionEventCompat.getActionIndex(event);
            this.lastTouchX = MotionEventCompat.getX(event, pointerIndex);
            this.activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
            break;
         case MotionEvent.ACTION_POINTER_UP:
            int actionIndex = MotionEventCompat.getActionIndex(event);
            if(MotionEventCompat.getPointerId(event, actionIndex) == this.activePointerId) {
               // If the tracked finger lifts, tracking moves to the other of the first two
               // pointers.
               int newPointerIndex = actionIndex == 0?1:0;
               this.activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            }

            // Resets lastTouchX to the tracked pointer so the next delta does not jump.
            int activeIndex = MotionEventCompat.findPointerIndex(event, this.activePointerId);
            this.lastTouchX = MotionEventCompat.getX(event, activeIndex);
         }

         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   /**
    * Rebinding the same pager does nothing. The old pager's listener is cleared, and a pager with
    * no adapter is rejected with IllegalStateException.
    */
   public void setViewPager(HomePageBaseViewPager pager) {
      if(this.viewPager != pager) {
         if(this.viewPager != null) {
            this.viewPager.setOnPageChangeListener((HomePageBaseViewPager.OnPageChangeListener)null);
         }

         if(pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
         } else {
            this.viewPager = pager;
            // From here the pager's callbacks reach this indicator; code that wants them too
            // registers through this class's setOnPageChangeListener and receives real positions.
            this.viewPager.setOnPageChangeListener((HomePageBaseViewPager.OnPageChangeListener)this);
            this.invalidate();
         }
      }
   }

   /**
    * Moves the pager and the dot together; the item is stored as given, without the real-position
    * mapping that the callbacks apply.
    */
   public void setCurrentItem(int item) {
      if(this.viewPager == null) {
         throw new IllegalStateException("ViewPager has not been bound.");
      } else {
         this.viewPager.setCurrentItem(item);
         this.currentPage = item;
         this.invalidate();
      }
   }

   /**
    * Needed when the page count changes, because measureWidth depends on the count and invalidate
    * alone does not remeasure.
    */
   public void refresh() {
      this.requestLayout();
      this.invalidate();
   }

   @Override
   public void onPageScrollStateChanged(int state) {
      this.scrollState = state;
      if(this.pageChangeListener != null) {
         this.pageChangeListener.onPageScrollStateChanged(state);
      }

   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int realPosition = this.getRealPosition(position);
      this.currentPage = realPosition;
      this.pageOffset = positionOffset;
      this.invalidate();
      if(this.pageChangeListener != null) {
         this.pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
      }

   }

   /**
    * Sets both currentPage and snapPage to the real position, so the snapped dot moves only here.
    */
   @Override
   public void onPageSelected(int position) {
      int realPosition = this.getRealPosition(position);
      if(this.snap) {
         this.snapPage = realPosition;
      }

      this.currentPage = realPosition;
      this.snapPage = realPosition;
      this.invalidate();
      if(this.pageChangeListener != null) {
         this.pageChangeListener.onPageSelected(realPosition);
      }

   }

   /**
    * The listener is called after this indicator has updated itself, with real positions in place
    * of pager positions.
    */
   public void setOnPageChangeListener(HomePageBaseViewPager.OnPageChangeListener listener) {
      this.pageChangeListener = listener;
   }

   /**
    * In vertical orientation the specs are swapped, so measureWidth always sizes the long axis.
    */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if(this.orientation == LinearLayout.HORIZONTAL) {
         this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
      } else {
         this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
      }

   }

   /**
    * The computed length equals count*spacing - radius + padding + 1. For example, 3 dots, 12 px
    * spacing, a 4 px radius and no padding give 3*(12-4) + 2*4 + 1 = 33 px.
    */
   private int measureWidth(int measureSpec) {
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
      int result;
      // The size is taken as given when exact or when no pager
      // is bound.
      if(specMode != MeasureSpec.EXACTLY && this.viewPager != null) {
         int count = this.getPageCount();
         float width = (float)(this.getPaddingLeft() + this.getPaddingRight()) + (float)count * (this.pageSpacing - this.radius);
         result = (int)((float)(count - 1) * this.radius + width + 1.0F);
         // The computed size is capped by the parent's limit.
         if(specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
         }
      } else {
         result = specSize;
      }

      return result;
   }

   /**
    * Fits one dot across plus padding and 1 px; a 4 px radius with no padding gives 9 px, capped
    * by an AT_MOST limit.
    */
   private int measureHeight(int measureSpec) {
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
      if(specMode != MeasureSpec.EXACTLY) {
         int result = (int)(2.0F * this.radius + (float)this.getPaddingTop() + (float)this.getPaddingBottom() + 1.0F);
         if(specMode == MeasureSpec.AT_MOST) {
            specSize = Math.min(result, specSize);
         } else {
            specSize = result;
         }
      }

      return specSize;
   }

   /**
    * Restores only the page, into both currentPage and snapPage; pageOffset is not restored and
    * the pager itself is not moved.
    */
   @Override
   public void onRestoreInstanceState(Parcelable state) {
      HomePageCirclePageIndicator.SavedState savedState = (HomePageCirclePageIndicator.SavedState)state;
      super.onRestoreInstanceState(savedState.getSuperState());
      int page = savedState.currentPage;
      this.currentPage = page;
      this.snapPage = page;
      this.requestLayout();
   }

   /**
    * Saves only currentPage, because snapPage is rebuilt from it on restore.
    */
   @Override
   public Parcelable onSaveInstanceState() {
      Parcelable superState = super.onSaveInstanceState();
      HomePageCirclePageIndicator.SavedState savedState = new HomePageCirclePageIndicator.SavedState(superState);
      int page = this.currentPage;
      savedState.currentPage = page;
      return savedState;
   }

   /**
    * Parcelable holder for the page; the int is written after the superclass data and must be read
    * back in that same order.
    */
   static class SavedState extends BaseSavedState {
      int currentPage;
      /**
       * Parcelable uses this to rebuild instances through the private Parcel constructor.
       */
      public static final Creator<HomePageCirclePageIndicator.SavedState> CREATOR = new Creator<HomePageCirclePageIndicator.SavedState>() {
         @Override
         public HomePageCirclePageIndicator.SavedState createFromParcel(Parcel in) {
            return new HomePageCirclePageIndicator.SavedState(in);
         }

         @Override
         public HomePageCirclePageIndicator.SavedState[] newArray(int size) {
            return new HomePageCirclePageIndicator.SavedState[size];
         }
      };

      public SavedState(Parcelable superState) {
         super(superState);
      }

      private SavedState(Parcel in) {
         super(in);
         int page = in.readInt();
         this.currentPage = page;
      }

      @Override
      public void writeToParcel(Parcel out, int flags) {
         super.writeToParcel(out, flags);
         int page = this.currentPage;
         out.writeInt(page);
      }
   }
}
