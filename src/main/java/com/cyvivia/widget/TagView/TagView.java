/*
 * A single-line, centred TextView for one tag, with fixed text size and colour, 10dp by 5dp
 * padding and a rounded rectangle background built from the given fill colour, border colour and
 * radius. OnTagClickListener carries the tag's index and text for the click and long-click events
 * that TagContainerLayout forwards.
 */
package com.cyvivia.widget.TagView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 单个圆角标签
 */
public class TagView extends TextView {

    public TagView(Context context, String text, int backgroundColor, int borderColor, float borderRadius) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        // h and v are the horizontal and vertical padding in pixels, e.g. 20 and 10 at density
        // 2.0.
        int h = (int) (10 * density);
        int v = (int) (5 * density);
        setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        // The border is half a dp wide, rounded down, but never less than one pixel.
        bg.setStroke(Math.max(1, (int) (0.5f * density)), borderColor);
        // The radius is taken in dp, so 10 at density 2.0 becomes 20 pixels.
        bg.setCornerRadius(borderRadius * density);
        setBackgroundDrawable(bg);
    }

    /**
     * 标签点击回调
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }
}
