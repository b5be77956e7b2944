/*
 * Draws the ImageView's picture as a circle that fits inside the padded area. onDraw takes the
 * bitmap out of the current drawable through getBitmap and paints it with a BitmapShader, scaled
 * to cover the circle and centred on it, so the picture is cropped rather than squashed. When
 * there is no usable bitmap, it clips the canvas to the same circle and lets ImageView draw as
 * usual. The shader is rebuilt only when a different bitmap object shows up, but its matrix is
 * recomputed on every draw, so size and padding changes take effect at once.
 */
package com.cyvivia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

/**
 * 圆形图片（头像）
 */
public class RoundImage extends ImageView {

    /**
     * Anti-aliasing keeps the edge of the drawn circle smooth instead of stair-stepped.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix shaderMatrix = new Matrix();
    private Path clipPath = new Path();
    /**
     * Remembers which bitmap the current shader wraps, so onDraw can reuse the shader while
     * getBitmap keeps returning the same instance.
     */
    private Bitmap shaderBitmap;
    private BitmapShader shader;

    public RoundImage(Context context) {
        super(context);
    }

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room left after padding there is no circle to draw, so drawing falls back to
        // ImageView unchanged.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The circle uses the shorter side: a 100 by 80 content area gives a diameter of 80 and a
        // radius of 40, centred in the padded area.
        float diameter = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        Bitmap bitmap = getBitmap(getDrawable());
        // A missing or recycled bitmap cannot back a shader, so this branch draws the drawable
        // itself and only clips it round.
        if (bitmap == null || bitmap.isRecycled()) {
            // 没有位图时裁成圆形后按原方式绘制
            clipPath.reset();
            clipPath.addCircle(cx, cy, diameter / 2f, Path.Direction.CW);
            // save and restore keep the circular clip from leaking into whatever is drawn on this
            // canvas afterwards.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        // This is a reference comparison, so a new bitmap object gets a new shader even if its
        // pixels are the same.
        if (bitmap != shaderBitmap) {
            shaderBitmap = bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // 居中裁剪到圆内
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // The larger of the two ratios makes the bitmap cover the circle fully: a 200 by 100
        // bitmap with diameter 80 gives max(0.4, 0.8) = 0.8, so it becomes 160 by 80, and the
        // translation then moves its centre onto cx, cy, cropping 40 pixels on each side.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // The local matrix maps bitmap pixels to view coordinates, so drawCircle only shows the
        // part of the scaled bitmap that falls inside the circle.
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    /**
     * Only the two bitmap-backed drawable types yield a bitmap; any other drawable returns null,
     * which sends onDraw to the clip-path branch.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
