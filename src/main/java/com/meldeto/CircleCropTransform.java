/*
 * Turns a loaded bitmap into a round image for Glide. transform hands the source to cropCircle,
 * which keeps the centered square and paints it through a shader onto a pooled or new ARGB_8888
 * bitmap of the same side. Only the circle is drawn.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransform extends BitmapTransformation {

    public CircleCropTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used: the output side is always the shorter edge of the
        // source.
        return cropCircle(pool, toTransform);
    }

    // Cuts the centered square out of the source and draws it as a circle.
    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        // For a 400x300 source, size is 300, x is 50 and y is 0, so the middle 300x300 block is
        // kept.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Glide's pool is tried first for a bitmap of this size and config; a null return means
        // none was free, so one is allocated below.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle is centered at (r, r) with radius r, so it touches all four edges; with size
        // 300 its center is 150,150.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public String getId() {
        // Glide builds cache keys from this id, so every instance shares one key; the output
        // depends only on the source.
        return getClass().getName();
    }
}
