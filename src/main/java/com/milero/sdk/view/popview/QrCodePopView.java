/*
 * Popup that shows a QR code bitmap in an inflated layout, rising from below the screen to near
 * the bottom edge and leaving upward with a fade. The constructor inflates the layout through
 * createView and wires the close button to the base hide, which leads to slideUp. When that
 * animation ends, cleanup removes the view unless a new show happened in the meantime.
 */
package com.milero.sdk.view.popview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;

public class QrCodePopView extends BasePopView {

    private int mTranslationY = 0;
    private Bitmap qrBitmap;
    private View qrCodeView;
    private ImageView closeButton;

    public QrCodePopView(Context context, Bitmap qrBitmap) {
        super(context, "QrCodePopView");
        qrCodeView = createView("ppa_qrcode_view");
        closeButton = (ImageView) qrCodeView.findViewById(ResourceUtil.getId(context, "close"));
        ImageView imageView = (ImageView) qrCodeView.findViewById(ResourceUtil.getId(context, "image"));
        imageView.setImageBitmap(qrBitmap);

        // Returning false leaves the long click unconsumed, so the event is not marked as handled.
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.d("12312321321");
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Stores an offset that is added to the start position in showInternal and to the end position
     * in slideUp, so it must be set before show to affect the entry.
     */
    public BasePopView setTranslationY(int y) {
        mTranslationY = y;
        return this;
    }

    @Override
    protected void showInternal() {
        // The view starts transparent, just below the root's bottom edge, then fades in over 300
        // ms while moving to the root height minus its own height minus 10 dp. For example, with a
        // 1920-pixel root and a 400-pixel view it stops 10 dp above 1520.
        ViewHelper.setTranslationX(mParentView, (mRootView.getWidth() - mParentView.getWidth()) / 2);
        ViewHelper.setAlpha(mParentView, 0);
        ViewHelper.setTranslationY(mParentView, mRootView.getHeight() + mTranslationY);
        ViewPropertyAnimator.animate(mParentView).alpha(1f).translationY(mRootView.getHeight()
                - mParentView.getHeight()
                - ViewUtil.dpToPx(10, mParentView))
                .setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                show = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(300).setStartDelay(0).start();
        mVisible = true;
    }

    private void slideUp() {
        slideUp(1000);
    }

    @Override
    protected void slideUp(int delay) {
        // Clearing mReAttached marks an exit in progress, so hide ignores repeated calls. A show
        // during the animation sets the flag back, so the end listener does not remove the newly
        // attached view.
        mReAttached = false;
        // Exits upward to one view height above the top, shifted by mTranslationY, and fades out
        // over 300 ms after the given delay.
        ViewPropertyAnimator.animate(mParentView).setStartDelay(delay).alpha(0f).translationY(-mParentView.getHeight() + mTranslationY).setInterpolator(new AccelerateInterpolator()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mReAttached) {
                    cleanup();
                }
            }
        }).start();
        mVisible = false;
    }

}
