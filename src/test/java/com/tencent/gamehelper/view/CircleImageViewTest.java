package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Round avatars: the picture is cut to a centred circle, the ring drawn around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    @Test
    public void pictureIsCutToACircleWithItsRing() {
        CircleImageView avatar = new CircleImageView(RuntimeEnvironment.getApplication());
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        avatar.setBorderWidth(4);
        avatar.setBorderColor(Color.BLUE);
        avatar.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));

        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        assertEquals(Color.BLUE, drawn.getPixel(20, 1));
    }
}
