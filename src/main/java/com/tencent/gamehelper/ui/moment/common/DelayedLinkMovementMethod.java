/*
 * Routes touches inside a TextView to the span under the finger and adds a one-second long press.
 * Down picks the span and schedules the long press. Move cancels everything once the finger leaves
 * that span. Any other action ends the gesture with a release or a link click, unless the long
 * press already fired. touchedSpan, longPressTriggered and touchRect carry state between events,
 * and findSpanAt refreshes touchRect on each lookup. Every event is reported as consumed.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tencent.gamehelper.global.PushManager;

public class DelayedLinkMovementMethod extends LinkMovementMethod {

    /**
     * Span chosen at down. It is null when the touch began outside every handled span, or after a
     * move left that span.
     */
    private SpanTouchCallback touchedSpan;
    private boolean longPressTriggered = false;
    private Rect touchRect = new Rect();
    private Handler handler = PushManager.getInstance().getHandler();
    private final Object longPressToken = new Object();

    @Override
    public boolean onTouchEvent(final TextView view, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedSpan = findSpanAt(view, buffer, event);

            if (touchedSpan != null) {
                touchedSpan.setPressed(true);
                // Selects the span's range so it shows as pressed.
                Selection.setSelection(buffer,
                        buffer.getSpanStart(touchedSpan),
                        buffer.getSpanEnd(touchedSpan));
                longPressTriggered = false;
                // Clears only this method's pending long press on the shared PushManager handler.
                handler.removeCallbacksAndMessages(longPressToken);
                // Runs 1000 ms after down unless a move away or the end of the gesture removes it
                // first. It reads touchedSpan when it runs, not when it is posted.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        longPressTriggered = true;
                        touchedSpan.onLongPress(view, touchRect);
                    }
                }, longPressToken, SystemClock.uptimeMillis() + 1000);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //move超出范围后放弃选中
            SpanTouchCallback span = findSpanAt(view, buffer, event);
            // Only leaving the span cancels. Moving within the same span, or onto a span after a
            // down that hit none, changes nothing.
            if (touchedSpan != null && span != touchedSpan) {
                touchedSpan.setPressed(false);
                touchedSpan = null;
                Selection.removeSelection(buffer);
                longPressTriggered = false;
                handler.removeCallbacksAndMessages(longPressToken);
            }
        } else {
            // Reached for up, cancel and any other action. A LinkClickSpan click goes through
            // LinkMovementMethod, which looks up clickable spans at the touch position itself.
            // Other spans get onRelease with the last touchRect.
            if (touchedSpan != null) {
                if (touchedSpan instanceof LinkClickSpan) {
                    ((LinkClickSpan) touchedSpan).setPressed(false);
                    if (!longPressTriggered) {
                        super.onTouchEvent(view, buffer, event);
                    }
                } else {
                    touchedSpan.setPressed(false);

                    if (!longPressTriggered) {
                        touchedSpan.onRelease(view, touchRect);
                    }
                }
                handler.removeCallbacksAndMessages(longPressToken);
            }
            touchedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }

    /**
     * Maps the touch into layout coordinates by removing the total padding and adding the scroll,
     * then finds the character offset under it. Returns null when none of the four span kinds
     * covers that offset.
     */
    private SpanTouchCallback findSpanAt(TextView textView, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickablePopup clickablePopup[] = buffer.getSpans(off, off, ClickablePopup.class);
        ClickablePopup choosePopup = clickablePopup.length > 0 ? clickablePopup[0] : null;
        LinkClickSpan link[] = buffer.getSpans(off, off, LinkClickSpan.class);
        LinkClickSpan chooseLink = link.length > 0 ? link[0] : null;
        BadgeSpan badgeSpans[] = buffer.getSpans(off, off, BadgeSpan.class);
        BadgeSpan chooseBadge = badgeSpans.length > 0 ? badgeSpans[0] : null;
        ClickableForegroundColorSpan arroundColorSpan[] = buffer.getSpans(off, off, ClickableForegroundColorSpan.class);
        ClickableForegroundColorSpan chooseColor = arroundColorSpan.length > 0 ? arroundColorSpan[0] : null;

        // touchRect covers the touched line vertically in view coordinates, with the padding added
        // back. Left and right both hold the layout x, so the rectangle has zero width.
        touchRect.top = layout.getLineTop(line) + textView.getTotalPaddingTop();
        touchRect.bottom = layout.getLineBottom(line) + textView.getTotalPaddingTop();

        touchRect.left = x;
        touchRect.right = x;

        SpanTouchCallback result = null;
        if (choosePopup != null) {
            // 如果有头衔的点击特效，先考虑头衔的，找不到（没命中）则找普通链接，再找不到找tag，再找不到找括号颜色
            result = choosePopup;
        } else {
            if (chooseLink != null) {
                result = chooseLink;
            } else if (chooseBadge != null) {
                result = chooseBadge;
            } else if (chooseColor != null) {
                result = chooseColor;
            }
        }
        return result;
    }
}
