/*
 * Image view that fits a drawable centered inside its padded area. Once enable() is called, the
 * user can pinch-zoom between 1x and 4x, drag, and double-tap to toggle a 2.5x zoom. The draw
 * matrix is the base fit matrix followed by the user's gesture matrix. After each change,
 * applyMatrix() shifts the gesture matrix so the image stays centered when it is smaller than the
 * view and leaves no gap at an edge when it is larger. getInfo() captures the screen and image
 * rectangles, and animaFrom() animates from such a snapshot to the current layout, waiting until
 * both a size and a drawable are present.
 */
package com.cyvivia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /** 图片适应控件的基础矩阵 */
    private Matrix mBaseMatrix = new Matrix();
    /** 用户手势产生的矩阵 */
    private Matrix mSuppMatrix = new Matrix();
    /**
     * Base matrix followed by gesture matrix, rebuilt by updateDrawMatrix() and handed to the
     * ImageView.
     */
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale() so no array is allocated on each gesture step.
     */
    private float[] mValues = new float[9];

    private boolean isEnable;
    /**
     * Snapshot waiting for a layout or a drawable. resetMatrix() consumes it once.
     */
    private Info mPendingInfo;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with the matrix set in
        // updateDrawMatrix().
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // getScale() reads only the gesture matrix, so the limits are relative to the
                // fitted size. Example: at scale 3.5 with factor 1.4, 4.9 clamps to 4, and posting
                // the ratio 4 / 3.5 ≈ 1.14 lands exactly on 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector go on to report the scroll,
                // double-tap and tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector gives the distance as previous point minus current point, so the
                // image moves by the negated values to follow the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x resets to the fitted view. Otherwise it zooms 2.5x around the
                // tapped point, and applyMatrix() then moves the image back within the edges.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    /**
     * 开启缩放
     */
    public void enable() {
        isEnable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until enable() is called, touches get normal ImageView handling. After that, every event
        // is consumed.
        if (!isEnable) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // Scroll and tap detection is skipped during a pinch, so moving two fingers does not also
        // pan the image through onScroll.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable discards the user's zoom and pan and fits the image again.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * 图片居中适应控件
     */
    private void resetMatrix() {
        // When called during the superclass constructor, this class's field initializers have not
        // run yet, so the matrices are still null.
        if (mBaseMatrix == null) {
            return; // 父类构造中调用
        }
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The base fit is skipped while the view or the drawable has no size, which leaves the
        // identity matrix. Example: a 1000x500 image in a 500x500 area scales by 0.5 to 500x250
        // and is moved 125px down to center it.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
        // A deferred animation starts once a drawable and a width exist. The field is cleared
        // first, so animaFrom() can store a new snapshot if it is still not ready.
        if (mPendingInfo != null && d != null && w > 0) {
            Info info = mPendingInfo;
            mPendingInfo = null;
            animaFrom(info);
        }
    }

    /**
     * 修正边界并应用矩阵
     */
    private void applyMatrix() {
        RectF rect = getImageRect();
        if (rect != null) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // On each axis, an image no larger than the area is centered, and a larger one is
            // pulled back only when one of its edges has moved inside the area. Example with an
            // area 500 wide: an 800-wide image with left at 40 gets dx = -40, and a 300-wide image
            // with left at 0 gets dx = 100.
            if (rect.width() <= w) {
                dx = (w - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // The correction is folded into the gesture matrix, so later gestures start from the
            // corrected position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        updateDrawMatrix();
    }

    private void updateDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** 图片在控件内的区域 */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        // Null when there is no drawable or it has no intrinsic size, which skips edge correction
        // in applyMatrix().
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        // The rectangle is in the padded content coordinates, before any padding offset is added.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * Reads the X scale entry of the gesture matrix only, so 1 means the fitted size. No rotation
     * is applied anywhere in this class, so this entry is the zoom.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 获取当前位置信息
     */
    public Info getInfo() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        int left = loc[0] + getPaddingLeft();
        int top = loc[1] + getPaddingTop();
        // rect covers the whole view including padding, while the image rectangle is shifted by
        // the padded origin, so both are in screen coordinates.
        RectF rect = new RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
        RectF imgRect = getImageRect();
        // With no measurable drawable an empty rectangle is stored, and animaFrom() treats that as
        // nothing to animate.
        if (imgRect == null) {
            imgRect = new RectF();
        } else {
            imgRect.offset(left, top);
        }
        return new Info(rect, imgRect, getScale());
    }

    /**
     * 从info的位置动画过渡到当前位置
     */
    public void animaFrom(Info info) {
        if (getWidth() == 0 || getDrawable() == null) {
            // The snapshot is replayed from resetMatrix() after the next size change or drawable
            // set. Only the latest pending snapshot is kept.
            mPendingInfo = info; // 布局或图片未就绪，稍后执行
            return;
        }
        Info now = getInfo();
        if (info.mImgRect.width() <= 0 || now.mImgRect.width() <= 0) {
            return;
        }
        // The start state is expressed relative to the current image: scale by the width ratio
        // around the current image center, then shift by the difference between the centers.
        // Example: an old image 200px wide centered at (100,300) and a current one 800px wide
        // centered at (400,500) give a start scale of 0.25 and an offset of (-300,-200).
        final float startScale = info.mImgRect.width() / now.mImgRect.width();
        final float startDx = info.mImgRect.centerX() - now.mImgRect.centerX();
        final float startDy = info.mImgRect.centerY() - now.mImgRect.centerY();
        // Image center in padded content coordinates, used as the scaling pivot so that scaling
        // does not move the center.
        final float cx = now.mImgRect.centerX() - now.mRect.left - getPaddingLeft();
        final float cy = now.mImgRect.centerY() - now.mRect.top - getPaddingTop();
        // f runs from 1 to 0 over 300 ms. Each frame overwrites the gesture matrix, ending at
        // scale 1 with no offset, which is the fitted view. It calls updateDrawMatrix() rather
        // than applyMatrix(), so edge correction does not move the image during the animation.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                float s = 1f + (startScale - 1f) * f;
                mSuppMatrix.setScale(s, s, cx, cy);
                mSuppMatrix.postTranslate(startDx * f, startDy * f);
                updateDrawMatrix();
            }
        });
        animator.start();
    }
}
