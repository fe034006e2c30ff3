/*
 * Animates one egg thrown from a start point to an end point, then the splash it leaves there.
 * Every frame is computed from the milliseconds elapsed since start(). A caller draws it each
 * frame through drawSplash and drawEgg. For the first 450 ms only the egg is drawn, flying and
 * spinning; up to 650 ms the splash holds at a fixed size, and up to 850 ms it grows and fades.
 * After 850 ms isFinished reports true and both draw methods return at once, while the random spin
 * and scale picked in the constructor make each egg look different.
 */
package com.tencent.gamehelper.ui.smoba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.tencent.gamehelper.codol.R;

import java.util.Random;

/**
 * KPL 扔鸡蛋的一个鸡蛋
 */
public class FlyingEgg {
    /**
     * Shared by every egg, so successive eggs take their spin and scale values from one random
     * sequence.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * The flight length: position progress reaches 1 at 450 ms, the moment drawSplash starts to
     * draw.
     */
    private static final long EGG_FLY_START_TO_END_TIME = 450; // for egg fly
    /**
     * Until this elapsed time the splash is drawn at its fixed size; after it, the fade phase runs
     * until 850 ms.
     */
    private static final long EGG_SPLASH_HOLD_END_TIME = 650;
    private PointF startPoint;
    private PointF endPoint;
    private Drawable eggDrawable = null;
    private Drawable splashDrawable = null;
    private float rotation = 0;
    private float spinSpeed;
    private final float scaleFactor;
    private final float endScale;
    /**
     * Null until start() is called; isFinished and both draw methods unbox it, so start() must
     * come before any of them.
     */
    private Long startTime = null;

    public FlyingEgg(Context context, PointF startPoint, PointF endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;

        this.eggDrawable = context.getResources().getDrawable(R.drawable.smoba_icon_battle_egg_small);
        this.splashDrawable = context.getResources().getDrawable(R.drawable.smoba_icon_egg_whater).mutate();
        // Bounds at intrinsic size put each drawable's top-left at the origin, so the translate
        // and scale calls in the draw methods alone place and size it.
        this.eggDrawable.setBounds(0, 0, this.eggDrawable.getIntrinsicWidth(), this.eggDrawable.getIntrinsicHeight());
        this.splashDrawable.setBounds(0, 0, this.splashDrawable.getIntrinsicWidth(), this.splashDrawable.getIntrinsicHeight());

        // A speed of 15 to 24 degrees, added to the rotation on every drawEgg call, and made
        // negative about half the time to pick the spin direction.
        spinSpeed = random.nextInt(10) + 15;
        if (random.nextInt() % 2 == 0) {
            spinSpeed = -spinSpeed;
        }
        // Starting one step back means the first drawEgg call, which adds spinSpeed before
        // drawing, shows the egg at rotation 0.
        rotation = -spinSpeed;

        // A value in [0, 2) that sets the peak egg size 1 + scaleFactor and the splash size 1 +
        // scaleFactor / 2.5.
        scaleFactor = 2 * random.nextFloat();
        endScale = 1.0f;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public boolean isFinished() {
        // True once more than 850 ms, the end of the fade phase, have passed since start().
        return (System.currentTimeMillis() - startTime) * 1.0f / 850.0f > 1;
    }

    public void drawEgg(Canvas canvas) {
        if (isFinished())
            return;
        canvas.save();

        // Not clamped, but x and y are only drawn while time is at most 450 ms, so the egg stays
        // on the line between the two points; at 225 ms progress is 0.5 and the egg is halfway.
        float progress = (System.currentTimeMillis() - startTime) * 1.0f / EGG_FLY_START_TO_END_TIME;
        long time = (System.currentTimeMillis() - startTime);
        float x = startPoint.x + (endPoint.x - startPoint.x) * progress;
        float y = startPoint.y + (endPoint.y - startPoint.y) * progress;
        rotation += spinSpeed;

        // With a scaleFactor of 1.0, the scale at 75 ms is 1.5, and it peaks at 2.0 when time
        // reaches 150 ms.
        if (time <= 150) {
            // 2>初始(0)是小的,然后逐渐变大,直到到达最大效果
            float scale = 1 + time * 1.0f / 150 * this.scaleFactor;
            // Subtracting half the scaled size, then scaling about the new origin, centres the egg
            // on (x, y); the earlier rotate call turns the egg about that same centre.
            float translateX = x - (eggDrawable.getIntrinsicWidth() * scale) / 2;
            float translateY = y - (eggDrawable.getIntrinsicHeight() * scale) / 2;
            canvas.rotate(rotation, x, y);
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale);

            eggDrawable.draw(canvas);
        } else if (time <= 450) {
            // 3>由大(最大值)变小,变成了正常大小
            float scale = 1 + this.scaleFactor;
            // Linear from 1 + scaleFactor at 150 ms down to endScale at 450 ms; with a scaleFactor
            // of 1.0, 300 ms gives 2.0 - 0.5 * 1.0 = 1.5. Between 450 and 850 ms neither branch
            // runs, so the egg is no longer drawn.
            float newScale = scale - (time - 150) * 1.0f / 300 * (scale - this.endScale);

            float translateX = x - (eggDrawable.getIntrinsicWidth() * newScale) / 2;
            float translateY = y - (eggDrawable.getIntrinsicHeight() * newScale) / 2;

            canvas.rotate(rotation, x, y);
            canvas.translate(translateX, translateY);
            canvas.scale(newScale, newScale);
            eggDrawable.draw(canvas);
        }

        // Undoes this call's rotate, translate and scale, so the next egg draws on an unchanged
        // canvas.
        canvas.restore();
    }

    public void drawSplash(Canvas canvas) {
        if (isFinished())
            return;
        canvas.save();

        long time = (System.currentTimeMillis() - startTime);
        // 鸡蛋落地之后才绘制蛋液
        if (time > EGG_FLY_START_TO_END_TIME) {
            float x = endPoint.x;
            float y = endPoint.y;

            // NO.4 第四阶段，蛋液以固定大小显示
            float scale = 1 + this.scaleFactor / 2.5f;
            if (time <= EGG_SPLASH_HOLD_END_TIME) {
                float translateX = x - (splashDrawable.getIntrinsicWidth() * scale) / 2;
                float translateY = y - (splashDrawable.getIntrinsicHeight() * scale) / 2;
                canvas.translate(translateX, translateY);
                canvas.scale(scale, scale);
                splashDrawable.draw(canvas);
            } else {
                // NO.5 最终阶段，放大，渐渐的消失
                int t1 = 150;
                int t2 = 300;
                int t3 = 200;
                // t1+t2+t3 = 650, so fadeProgress goes from 0 at 650 ms to 1 at 850 ms. For example, 750
                // ms gives 0.5.
                float fadeProgress = (time - t1 - t2 - t3) * 1.0f / t3;
                fadeProgress = fadeProgress > 1 ? 1 : fadeProgress;
                // A hold size of 1.4, for example, reaches 1.82 when fadeProgress hits 1 at 850
                // ms.
                scale = scale * (1 + 0.3f * fadeProgress);

                float translateX = x - (splashDrawable.getIntrinsicWidth() * scale) / 2;
                float translateY = y - (splashDrawable.getIntrinsicHeight() * scale) / 2;
                canvas.translate(translateX, translateY);
                canvas.scale(scale, scale);
                // Alpha fades from 255 to 0 while the splash grows up to 1.3 times its size. The
                // alpha is set on this egg's own mutated drawable.
                splashDrawable.setAlpha((int) (255 * (1 - fadeProgress)));
                splashDrawable.draw(canvas);
            }
        }
        canvas.restore();
    }
}
