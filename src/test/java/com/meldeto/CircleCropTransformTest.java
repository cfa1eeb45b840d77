/*
 * Checks that CircleCropTransform cuts a 400×300 picture down to a 300×300 circle taken from its
 * centre. The picture's middle is red and its 50-pixel side bands are blue, so the result should
 * be red inside and transparent at the corners.
 */
package com.meldeto;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCropTransformTest {
    @Test
    public void aWidePictureBecomesACentredCircleWithClearCorners() {
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 50; x++) {
                source.setPixel(x, y, Color.BLUE);
                source.setPixel(399 - x, y, Color.BLUE);
            }
        }
        Bitmap circle = new CircleCropTransform(RuntimeEnvironment.getApplication())
                .transform(new BitmapPoolAdapter(), source, 60, 60);
        assertEquals(300, circle.getWidth());
        assertEquals(300, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(299, 299)));
        assertEquals(Color.RED, circle.getPixel(150, 150));
        // Columns 2 and 297 lie just inside the circle on the middle row. Red there shows the blue
        // bands at x 0 to 49 and 350 to 399 fell outside the centred square.
        assertEquals(Color.RED, circle.getPixel(2, 150));
        assertEquals(Color.RED, circle.getPixel(297, 150));
    }
}
