package com.milero.sdk.user;

import android.content.Context;
import android.content.Intent;

import com.milero.sdk.floatview.FloatWebViewActivity;

/**
 * The account screens' web page (the user protocol), shown in FloatWebViewActivity's titled WebView.
 */
public class UserWebViewActivity extends FloatWebViewActivity {

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, UserWebViewActivity.class);
        // NEW_TASK lets this intent be started from a non-activity context, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }
}
