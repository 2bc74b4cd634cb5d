// Stand-in for the DToast library (not served by any registry here): a small working replacement
// that shows the text as a plain Android toast, at the gravity asked for.
package com.dovar.dtoast;

import android.content.Context;
import android.widget.Toast;

public class DToast {

    private final Context context;
    private String text;
    private boolean hasGravity;
    private int gravity;
    private int xOffset;
    private int yOffset;

    private DToast(Context context) {
        this.context = context;
    }

    public static DToast make(Context context) {
        return new DToast(context);
    }

    /**
     * Sets the text to show. The view id names the text view of a custom toast layout; a plain
     * toast has its own, so the id is not used.
     */
    public DToast setText(int viewId, String text) {
        this.text = text;
        return this;
    }

    public DToast setGravity(int gravity, int xOffset, int yOffset) {
        this.hasGravity = true;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public void show() {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (hasGravity) {
            // Text toasts ignore setGravity on Android 11+ for apps targeting API 30 or higher.
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
