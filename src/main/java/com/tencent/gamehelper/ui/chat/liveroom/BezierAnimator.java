/*
 * Builds random upward paths for floating heart animations, each made of two joined cubic Bezier
 * segments. Subclasses decide how a view is attached through bindView. Path geometry comes from an
 * AnimConfig that fromTypedArray fills from styled attributes, with resource defaults. buildPath
 * and randomOffset share one Random.
 */
package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BezierAnimator {

    protected final AnimConfig config;

    private final Random random;

    public BezierAnimator(AnimConfig config) {
        this.config = config;
        this.random = new Random();
    }

    /**
     * Returns uniform jitter in [-14.3, 14.3): nextFloat gives [0, 1), which is scaled by 28.6 and
     * shifted down by 14.3.
     */
    public float randomOffset(){
        return random.nextFloat() * 28.6f - 14.3f;
    }

    /**
     * The climb height dy grows 15 px per counter value, plus length per level, plus a random
     * extra. The path rises from startY above the view's bottom, bends through c1 at the midpoint
     * and ends at c2. bezierXRand must be at least 3 and lengthRand must be positive, or nextInt
     * throws; bezierFactor must be nonzero.
     */
    public Path buildPath(AtomicInteger counter, View heart, int level) {

        float xRand = this.random.nextInt(config.bezierXRand);
        float xRand2 = this.random.nextInt(config.bezierXRand);
        float y = heart.getHeight() - config.startY;
        // Example: with counter 2, length 100, level 1 and a random draw of 20, dy is 150. With
        // bezierFactor 3, dx is 50. With a view height of 200 and startY 20, y is 180, cy is 105
        // and by is 30.
        int dy = (15 * counter.intValue()) + config.length * level + this.random.nextInt(config.lengthRand);
        int dx = dy/this.config.bezierFactor;
        float c1 = xRand + this.random.nextInt(config.bezierXRand / 3);
        float c2 = xRand2 + this.random.nextInt(config.bezierXRand / 3);
        float by = y - dy;
        float cy = y - dy/2;

        Path path = new Path();
        path.moveTo(this.config.startX, (int) y);
        path.cubicTo(this.config.startX, (int) (y - dx), c1, (int) (cy + dx), c1, (int) cy);
        path.moveTo(c1, (int) cy);
        path.cubicTo(c1, (int) (cy - dx), c2, (int) (by + dx), c2, (int) by);

        return path;
    }

    public abstract void bindView(View heart, ViewGroup rootView);

    public static class AnimConfig{
        public int startX;
        public int startY;
        public int bezierXRand;
        public int lengthRand;
        public int index;
        public int length;
        public int level;
        public int variant;
        public int duration;
        public int bezierFactor;

        /**
         * Reads attribute indices 0, 1, 2, 3, 5, 8 and 9, falling back to baseX/baseY and to app
         * resources. index, level and variant are copied from the caller.
         */
        public static AnimConfig fromTypedArray(TypedArray ta, float baseX, float baseY, int index, int level, int variant) {
            AnimConfig config = new AnimConfig();
            Resources resources = ta.getResources();
            config.startX = (int) ta.getDimension(0, baseX);
            config.startY = (int) ta.getDimension(1, baseY);
            config.bezierXRand = (int) ta.getDimension(2, resources.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            config.length = (int) ta.getDimension(5, resources.getDimensionPixelOffset(R.dimen.heart_anim_length));
            config.lengthRand = (int) ta.getDimension(3, resources.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            config.bezierFactor = ta.getInteger(8, resources.getInteger(R.integer.heart_anim_bezier_factor));

            config.index = index;
            config.level = level;
            config.variant = variant;

            config.duration  = ta.getInteger(9, resources.getInteger(R.integer.anim_duration));

            return config;
        }
    }

}
