/*
 * Draws the hot-count display at the top of the auxiliary page, inside the ring drawn by the
 * CycleHotView base class. On construction the view sets the base's arc count, ring size, picture
 * and arc colour. drawContent then paints text within ringBounds: the count and a "次" unit centred
 * together as one line, then a title and a subtitle below. A small bitmap sits just after the
 * subtitle. Every vertical position is a dp offset from ringBounds.top, and every line is centred
 * on the ring's horizontal middle.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.tencent.base.ui.CycleHotView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

/**
 * 辅助页顶部热度展示页
 */

public class AuxiliaryCycleHotView extends CycleHotView {
    private static String logTag = "AuxiliaryCycleHotView";

    private Paint textPaint = new Paint();
    private String countText = "0";
    private CharSequence titleText = "";
    private CharSequence subtitleText = "";

    public AuxiliaryCycleHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run the same setup after the base constructor, overwriting the base's
        // values for these fields.
        initiateData();
    }

    public AuxiliaryCycleHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initiateData();
    }

    private void initiateData() {
        // arcCount, ringSizeDp, picture and arcPaint are fields of the base class. These lines only
        // give them starting values for this view.
        arcCount = 5;
        ringSizeDp = 160;
        picture = null;
        arcPaint.setColor(0xffe9a61c);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);

        // The count is measured at 50dp and the unit at 10dp so the pair can be centred together.
        // With a count width of 60 and a unit width of 10 around centerX 200, the count starts at
        // 165 and the unit at 225, right after it.
        final int countSize = dpToPx(getContext(), 50.0F);
        textPaint.setTextSize(countSize);
        float countWidth = textPaint.measureText(countText);
        final int unitSize = dpToPx(getContext(), 10.0F);
        textPaint.setTextSize(unitSize);
        float unitWidth = textPaint.measureText("次");
        int centerX = (int)(ringBounds.left + (ringBounds.right - ringBounds.left) / 2.0F);
        int countY = (int)(ringBounds.top + dpToPx(getContext(), 90));
        // The size must be set again before drawing, because measuring the unit left it at 10dp.
        textPaint.setTextSize(countSize);
        canvas.drawText(countText, (int)(centerX - (countWidth + unitWidth) / 2), countY, textPaint);
        textPaint.setTextSize(unitSize);
        canvas.drawText("次", (int)(centerX + (countWidth - unitWidth) / 2), countY, textPaint);

        // The title is measured and drawn at the 10dp unit size still on the paint. Its colour
        // resource is resolved through PushManager's context.
        int titleTextX = (int)(centerX - textPaint.measureText(String.valueOf(titleText)) / 2);
        int titleTextY = (int)(ringBounds.top + dpToPx(getContext(), 105));
        textPaint.setColor(ContextCompat.getColor(PushManager.getInstance().getContext(), R.color.c4));
        canvas.drawText(titleText.toString(), titleTextX, titleTextY, textPaint);

        // The subtitle's width is kept for placing the bitmap after it.
        final int subtitleSize = dpToPx(getContext(), 12.0F);
        textPaint.setTextSize(subtitleSize);
        float subtitleTextWidth = textPaint.measureText(String.valueOf(subtitleText));
        int subtitleTextX = (int)(centerX - subtitleTextWidth / 2);
        int subtitleTextY = (int)(ringBounds.top + dpToPx(getContext(), 129));
        textPaint.setColor(0xff68d5ed);
        canvas.drawText(subtitleText.toString(), subtitleTextX, subtitleTextY, textPaint);

        // The drawable is cast to BitmapDrawable, so this resource must be a bitmap image.
        Bitmap moreBtn = ((BitmapDrawable)getResources().getDrawable(R.drawable.auxiliary_more_info)).getBitmap();
        // x sits 2dp right of the subtitle's end. y simplifies to subtitleTextY minus the bitmap
        // height minus 1dp, so the bitmap's bottom rests 1dp above the subtitle baseline.
        canvas.drawBitmap(moreBtn, (int)(subtitleTextX + subtitleTextWidth + dpToPx(getContext(), 2.0F)), subtitleSize - moreBtn.getHeight() + (subtitleTextY - subtitleSize) - dpToPx(getContext(), 1.0F), new Paint());
    }
}
