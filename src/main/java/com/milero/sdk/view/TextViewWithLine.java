/*
 * Custom FrameLayout that shows a text with a line view under it, both taken from a layout
 * resolved by name at runtime. The constructors inflate that layout first and then apply the XML
 * attributes, because parsing the attributes writes into the inflated TextView and line view.
 * Attribute IDs, view IDs and the layout are looked up by name through ResourceUtil rather than
 * through generated R fields. Chained setters change the text, the color, the line height and the
 * line's top margin after construction.
 */
package com.milero.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;

/**
 * 带下划线的TextView
 */
public class TextViewWithLine extends FrameLayout {
    private TextView contentView;
    private View lineView;

    public TextViewWithLine(Context context) {
        this(context, null);
    }

    public TextViewWithLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        parseAttr(context, attrs);
    }

    public TextViewWithLine setText(String text) {
        contentView.setText(text);
        return this;
    }

    public TextViewWithLine setTextColor(int color) {
        contentView.setTextColor(color);
        // The line takes the text color so that the two stay matched.
        lineView.setBackgroundColor(color);
        return this;
    }

    /**
     * 设置下划线的高度
     */
    public TextViewWithLine setLineHeight(int height) {
        // A top margin of 0 means the current margin is left as it is, and a height of 0 makes the
        // call do nothing.
        setLine(height, 0);
        return this;
    }

    /**
     * 设置下划线的上边距
     */
    public TextViewWithLine setLinePaddingTop(int paddingTop) {
        setLine(0, paddingTop);
        return this;
    }
    private void init() {
        // The layout is inflated with a null parent and then added as this FrameLayout's only
        // child.
        View ll = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ppa_text_view"), null);
        contentView = (TextView)ll. findViewById(ResourceUtil.getId(getContext(), "tv_content"));
        lineView = ll.findViewById(ResourceUtil.getId(getContext(), "v_line"));
        addView(ll);
    }


    private void test(Context context, AttributeSet attrs) {
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        // Each attribute gets its own one-element array, so each TypedArray holds a single value,
        // read at index 0.
        int[] text_array = getAttrsId("text");
        int[] textColor_array = getAttrsId("textColor");
        int[] textSize_array = getAttrsId("textSize");
        int[] lineSize_array = getAttrsId("lineSize");
        int[] paddingSize_array = getAttrsId("linePaddingTop");

        //声明的属性下标
        int text_index = ResourceUtil.getStyleable(context, "TextViewWithLine_text");
        int textColor_index = ResourceUtil.getStyleable(context, "TextViewWithLine_textColor");
        int textSize_index = ResourceUtil.getStyleable(context, "TextViewWithLine_textSize");
        int lineSize_index = ResourceUtil.getStyleable(context, "TextViewWithLine_lineSize");
        int paddingSize_index = ResourceUtil.getStyleable(context, "TextViewWithLine_linePaddingTop");

        TypedArray ta1 = context.obtainStyledAttributes(attrs, text_array);
        TypedArray ta2 = context.obtainStyledAttributes(attrs, textColor_array);
        TypedArray ta3 = context.obtainStyledAttributes(attrs, textSize_array);
        TypedArray ta4 = context.obtainStyledAttributes(attrs, lineSize_array);
        TypedArray ta5 = context.obtainStyledAttributes(attrs, paddingSize_array);

        // Absent attributes give null text and zero for the numeric values, and zero then counts
        // as not set.
        String text = ta1.getString(0);
        int textColor = ta2.getColor(0, 0);
        int textSize = ta3.getDimensionPixelOffset(0, 0);
        int lineSize = ta4.getDimensionPixelOffset(0, 0);
        int paddingTop = ta5.getDimensionPixelOffset(0, 0);

        ta1.recycle();
        ta2.recycle();
        ta3.recycle();
        ta4.recycle();
        ta5.recycle();

        //参数为0时不生效
        if (textSize != 0) {
            // The size is read in pixels and converted to dp before setTextSize, which takes
            // scaled units.
            contentView.setTextSize(SystemUtils.px2dp(context, textSize));
        }
        // Because zero means unset, a fully transparent color cannot be applied through this
        // attribute.
        if (textColor != 0) {
            contentView.setTextColor(textColor);
            lineView.setBackgroundColor(textColor);
        }
        // The text is applied even when the attribute is absent, in which case it is null.
        contentView.setText(text);
        setLine(lineSize, paddingTop);
    }

    /**
     * 设置下划线
     *
     * @param lineSize   下划线高度，为0时不修改
     * @param paddingTop 下划线上边距，为0时不修改
     */
    private void setLine(int lineSize, int paddingTop) {
        // Zero leaves that property unchanged, so when both arguments are zero the layout update
        // is skipped entirely.
        if (lineSize == 0 && paddingTop == 0) {
            return;
        }
        // The line view's parent in the inflated layout must be a LinearLayout for this cast to
        // succeed.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        if (lineSize != 0) {
            lp.height = lineSize;
        }
        if (paddingTop != 0) {
            lp.topMargin = paddingTop;
        }
        lineView.setLayoutParams(lp);
    }

    //取R.attr中若干属性的ID
    private int[] getAttrsId(String... attrs) {
        // The output keeps the order of the given names, with one resolved ID per name.
        int[] temp = new int[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            temp[i] = getAttrId(attrs[i]);
        }
        return temp;
    }

    private int getAttrId(String attr) {
        return ResourceUtil.getAttr(getContext(), attr);
    }
}
