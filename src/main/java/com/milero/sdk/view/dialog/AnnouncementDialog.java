/*
 * Shows an announcement whose title and HTML body come from the shared SdkCore announcement info,
 * which is read once when the dialog is built. The body is parsed from HTML, and each URL link in
 * it is replaced by a span that opens the link through an ACTION_VIEW intent. Tapping a link
 * therefore hands the URI to whatever app can handle it. Touching outside the dialog closes it.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;

/**
 * FileName: AnnouncementDialog.java
 */

public class AnnouncementDialog extends Dialog {

    /**
     * * 构造器：
     * * @param context
     */
    public AnnouncementDialog(Context context) {
        //使用自定义Style
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置点击外围解散
        setCanceledOnTouchOutside(true);
        View baseView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_announcement_dialog"), null);
        setContentView(baseView);
        TextView titleTextView=(TextView)baseView.findViewById(ResourceUtil.getId(context,"title"));
        TextView contentTextView=(TextView)baseView.findViewById(ResourceUtil.getId(context,"content"));
        // The announcement info is read here, at construction time, so later changes to it do not
        // update a dialog that already exists.
        titleTextView.setText(SdkCore.get().mAnnouncementInfo.getTitle());
        setTextViewHTML(context,contentTextView,SdkCore.get().mAnnouncementInfo.getContent());
    }

    /**
     * * 显示dialog，读取用户的不再提示设置后总是显示。
     */
    @Override
    public void show() {
        AccountManager.get().getUser().getNotice_no_popup();
        super.show();
    }

    /**
     * * 让超链接可以点击
     *
     * @param strBuilder
     * @param span
     */
    protected void makeLinkClickable(Context context, SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are captured before removeSpan, because the builder no longer
        // reports a range for a removed span. The replacement covers exactly the same text range
        // with the same flags.
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new MyClickableSpan(context, span);
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * * 设置TextView的html内容
     *
     * @param text
     * @param html
     */
    protected void setTextViewHTML(Context context, TextView text, String html) {

        CharSequence htmlText = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlText);
        // Scans the whole converted text, so every link from the HTML is found. With no links the
        // loop does nothing and the text shows as plain styled text.
        URLSpan[] urls = strBuilder.getSpans(0, htmlText.length(), URLSpan.class);
        for (URLSpan span : urls) {
            LogUtil.e(span.getURL());
            makeLinkClickable(context, strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick, so
        // the links would not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static class MyClickableSpan extends ClickableSpan {

        URLSpan span;
        Context context;

        public MyClickableSpan(Context context, URLSpan span) {
            this.span = span;
            this.context = context;
        }

        @Override
        public void onClick(@NonNull View widget) {
            LogUtil.e(span.getURL());

            // Any failure to parse or launch, such as no installed app handling the URI, is caught
            // and reported with a fixed toast instead of crashing.
            try {
                Uri uri = Uri.parse(span.getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                SdkCore.get().showToast("打开失败，是否安装抖音");
                e.printStackTrace();
            }
        }
    }

}
