/*
 * Lays out tag views in rows, starting a new row whenever the next tag would overflow the padded
 * width. setTags builds one TagView per string, using the colours and radius set at that moment,
 * and routes click and long-click to a single listener with the tag's index and text. onMeasure
 * and onLayout walk the children with the same wrapping rule and the same mSpacing between tags
 * and between rows, so the measured height matches where the children are finally placed. onDraw
 * adds a stroked border rectangle around the whole container.
 */
package com.cyvivia.widget.TagView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局，一行放不下就换行
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Transparent by default, so no border is visible until setBorderColor is called.
     */
    private int mBorderColor = Color.TRANSPARENT;
    private int mTagBackgroundColor = Color.WHITE;
    private int mTagBorderColor = Color.LTGRAY;
    /**
     * Treated as a dp value: TagView multiplies it by screen density when building the background.
     */
    private float mTagBorderRadius = 10;
    /** 标签间距 */
    private int mSpacing;
    /**
     * Only the container border uses this paint; the tags draw their own borders.
     */
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the strings in the same order as the child views, so index i here matches child i and
     * the position passed to the listener.
     */
    private List<String> mTags = new ArrayList<String>();
    private TagView.OnTagClickListener mOnTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 8dp converted to pixels and truncated, e.g. density 2.0 gives 16 pixels; the same value
        // is the default padding and the gap between tags and rows.
        mSpacing = (int) (8 * density);
        // The default padding is applied only when every side is zero, so any padding set from XML
        // or a style is kept as is.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(mSpacing, mSpacing, mSpacing, mSpacing);
        }
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Half a dp wide, but never thinner than one pixel, so the border stays visible on
        // low-density screens.
        mBorderPaint.setStrokeWidth(Math.max(1, density * 0.5f));
        // A ViewGroup skips onDraw by default; without this call the container border would never
        // be drawn.
        setWillNotDraw(false);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        // Only the border colour redraws at once; the three tag setters below take effect only for
        // tags created by a later setTags call.
        invalidate();
    }

    public void setTagBackgroundColor(int color) {
        mTagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        mTagBorderColor = color;
    }

    public void setTagBorderRadius(float radius) {
        mTagBorderRadius = radius;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /**
     * 设置标签
     */
    public void setTags(List<String> tags) {
        // The previous tags and their views are always dropped first, so setTags replaces rather
        // than appends, and a null list leaves the container empty.
        removeAllTags();
        if (tags == null) {
            return;
        }
        mTags.addAll(tags);
        for (int i = 0; i < mTags.size(); i++) {
            // The index and text are captured per tag, so each listener reports its own tag rather
            // than the last one built.
            final int position = i;
            final String text = mTags.get(i);
            TagView tagView = new TagView(getContext(), text, mTagBackgroundColor, mTagBorderColor, mTagBorderRadius);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it may be set before or after
                    // setTags.
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(position, text);
                    }
                }
            });
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagLongClick(position, text);
                    }
                    // Returning true consumes the long press, so an ordinary click is not also
                    // reported once the finger lifts.
                    return true;
                }
            });
            addView(tagView);
        }
    }

    public void removeAllTags() {
        mTags.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Room for tags on one row, e.g. a width of 360 with 16 pixels of padding on each side
        // leaves 328.
        int maxLine = width - getPaddingLeft() - getPaddingRight();
        // AT_MOST caps each tag at the row width, so a single very long tag cannot be measured
        // wider than the container.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLine), MeasureSpec.AT_MOST);
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 check keeps at least one tag on each row even when it is wider than
            // maxLine. Example with maxLine 300, spacing 16 and tags 120 wide: after the first x
            // is 136, the second fits (256 <= 300) and x becomes 272, the third would end at 392,
            // so it starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > maxLine) {
                // A finished row adds its tallest tag plus the row gap; x already includes a
                // trailing gap after each tag, and onLayout must use the same arithmetic.
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row is added here; with no children only the padding remains as height.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the full spec size, while resolveSize fits the content height to
        // the parent's constraint.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds actually given in layout, which normally equal the width measured above.
        int maxLine = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrapping test as onMeasure; if the two ever differ, children are placed outside
            // the measured height.
            if (x > 0 && x + w > maxLine) {
                y += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            // Tags are aligned to the top of their row; shorter tags are not centred against
            // taller ones.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the normal drawing so it lies on top of the background.
        super.onDraw(canvas);
        // 容器边框
        mBorderPaint.setColor(mBorderColor);
        // Insetting by half the stroke width keeps the whole stroke inside the view; a stroke
        // centred on the edge would be half clipped.
        float half = mBorderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
    }
}
