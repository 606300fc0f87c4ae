package p4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Station logos: the whole logo, scaled to fit, centred on a transparent square of the target
 * size, so logos of any shape line up.
 */
public class LogoTransform extends BitmapTransformation {

    private static final byte[] ID = "p4.LogoTransform".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int side = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(side, side, Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()),
                new RectF(0, 0, side, side), Matrix.ScaleToFit.CENTER);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogoTransform;
    }

    @Override
    public int hashCode() {
        return LogoTransform.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
