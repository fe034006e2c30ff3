/*
 * Draws a filled triangle in feed_bg_gray whose x positions are fixed dip values and whose two
 * bottom corners follow the view's height. The constructor builds the vertices with y 0,
 * onSizeChanged moves the tip and right vertices to the bottom edge, and onDraw traces all three
 * into a path on every draw.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.DisplayUtils;

public class TriangleView extends View {

    private Paint paint;

    // 三个顶点: leftPoint 位于顶端, tipPoint 与 rightPoint 位于底部, 高度跟View一样
    private Point leftPoint, tipPoint, rightPoint;

    public TriangleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.feed_bg_gray));

        // 初始化三个点:底下设置高度
        leftPoint = new Point(DisplayUtils.dipToPx(context, 7), 0);
        tipPoint = new Point(DisplayUtils.dipToPx(context, 4), 0);
        rightPoint = new Point(DisplayUtils.dipToPx(context, 12), 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tipPoint.y = h;
        rightPoint.y = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(leftPoint.x, leftPoint.y);
        path.lineTo(tipPoint.x, tipPoint.y);
        path.lineTo(rightPoint.x, rightPoint.y);
        path.lineTo(leftPoint.x, leftPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }
}
