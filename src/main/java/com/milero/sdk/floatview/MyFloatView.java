/*
 * A draggable floating button that lives in its own WindowManager window above the host Activity,
 * which the context must be. addToWindow attaches the button and queues a slide to a half-hidden
 * edge position. show returns early unless the view is attached; otherwise it fades the button in
 * and snaps it to the nearer side after three seconds. wmParams is the single record of position:
 * touch moves, the move animators and PositionHelper read or write its x and y, and
 * updateFloatViewPosition pushes it to the window. A short tap released while the button is fully
 * visible opens FloatWindowView, and every tap notifies the IFloatViewClick listener.
 */
package com.milero.sdk.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.milero.sdk.config.YPStyle;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ViewUtil;
import com.milero.sdk.view.PositionHelper;

import java.util.List;

public class MyFloatView extends FrameLayout {

    // 布局参数
    private WindowManager.LayoutParams wmParams;
    private WindowManager wm;
    /**
     * While true, onInterceptTouchEvent claims every gesture, so child views never see touches and
     * this view handles drag and click itself.
     */
    private boolean isAllowTouch = true;
    /**
     * Raw touch-down point minus half the view size, i.e. the window origin that would centre the
     * button under the finger; move positions are compared against it for the drag threshold.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Time of the last down, or of the last release once isClick has run; isClick measures press
     * length from it.
     */
    private long startTouchTime = 0;
    /**
     * The current move animation, kept so a new touch can stop it.
     */
    private AnimatorSet mAnimatorSet;
    private Context context;

    /**
     * 是否显示悬浮窗
     */
    private boolean isShowInLayout = false;

    /**
     * Guards addToWindow against a second add; removeFromWindow clears it even when nothing was
     * attached.
     */
    private boolean isAddedToLayout = false;

    /**
     * Display-cutout data filled in asynchronously by getNotchParams; until it arrives the rects
     * are null and both insets are 0, and getCurrentParams hands them to PositionHelper.
     */
    List<Rect> notchRects = null;
    public int leftSafeInset = 0;
    public int rightSafeInset = 0;
    /**
     * Side chosen by the last moveToEdge, passed to FloatWindowView.show.
     */
    private boolean isOnLeft = true;

    private IFloatViewClick listener;

    public MyFloatView(Context context, int x, int y, int layoutres) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the root's own layout attributes are dropped and
        // FrameLayout defaults apply.
        View targetView = LayoutInflater.from(getContext()).inflate(layoutres, null);
        init(context, targetView, x, y);
    }

    public MyFloatView(Context context, int x, int y, View childview) {
        super(context);
        this.context = context;
        init(context, childview, x, y);
    }

    private void init(Context context, View childview, int x, int y) {
        wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // The vendor check in SystemUtils selects a plain application window type; otherwise a
        // panel attached to the activity window is used.
        if (SystemUtils.isHuawei()) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        }
        // x and y are offsets from the top-left corner, which is why a negative x pushes the
        // button partly off the left side.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;  // 调整悬浮窗口至左上角
        wmParams.format = PixelFormat.RGBA_8888;//设置图片格式，效果为背景透明
        // The activity window's flags are inherited first. No-limits lets the window extend past
        // the screen edge for the half-hidden position, not-focusable leaves key input with the
        // activity, and fullscreen is added.
        int flag = ((Activity) context).getWindow().getAttributes().flags;
        flag = flag |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.flags = flag;

        //设置悬浮窗口长宽数据
        wmParams.width = ViewUtil.dpToPx(65, this);
        wmParams.height = ViewUtil.dpToPx(65, this);

        wmParams.x = x;
        wmParams.y = y;
        // A null child leaves the frame empty, so only the background set in addToWindow shows.
        if (childview != null) {
            addView(childview);
        }
    }

    public void setFloatViewClickListener(IFloatViewClick listener) {
        this.listener = listener;
    }

    /**
     * 以渐显动画显示，并吸附到屏幕边缘
     */
    public void show() {
        // Requires addToWindow to have attached the view; otherwise nothing changes, not even
        // isShowInLayout.
        if (!isAttachedToWindow()) {
            LogUtil.e("XH Float View is not to attch to window!!!");
            return;
        }
        isShowInLayout = true;
        // The 600ms fade starts at once, while the snap to the nearer edge waits 3000ms before its
        // 300ms move.
        showAnim(0f, 1f);
        moveToEdge(3000);
    }

    public void hide() {
        isShowInLayout = false;
        LogUtil.e("hide FloatView");
        // removeFromWindow also clears isAddedToLayout, so a later addToWindow attaches again.
        removeFromWindow();
    }

    public boolean addToWindow() {
        // The cutout lookup is requested on every call, even when the view is already added.
        getNotchParams();
        if (isAddedToLayout) {
            return true;
        }
        isShowInLayout = true;
        isAddedToLayout = true;
        setBackgroundResource(ResourceUtil.getDrawableId(context, YPStyle.FloatImage));
        setIsAllowTouch(true);
        // Posted rather than run now because getWidth() is 0 until the view is laid out in its
        // window, and hideInEdge halves it for the offset.
        post(new Runnable() {
            @Override
            public void run() {
                hideInEdge();
            }
        });
        if (wm != null) {
            // From KitKat on, the result is true only when this call adds the view and false if
            // the view was already attached; older versions check getParent and report true unless
            // addView throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isAttachedToWindow()) {
                    wm.addView(this, wmParams);
                    return true;
                }
            } else {
                try {
                    if (getParent() == null) {
                        wm.addView(this, wmParams);// 创建View
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean removeFromWindow() {
        isAddedToLayout = false;
        if (wm != null) {
            // removeViewImmediate detaches synchronously; the result is true only when something
            // was actually removed on KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAttachedToWindow()) {
                    wm.removeViewImmediate(this);
                    return true;
                }
            } else {
                try {
                    if (getParent() != null) {
                        wm.removeViewImmediate(this);// 移除View
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public void setIsAllowTouch(boolean flag) {
        isAllowTouch = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 拦截事件分发
        return isAllowTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping any running snap or hide animation keeps it from overwriting wmParams
                // while the finger moves the button.
                stopAnim();// 按下时停止移动动画
                startTouchTime = System.currentTimeMillis();
                mTouchStartX = (int) event.getRawX() - getMeasuredWidth() / 2;
                mTouchStartY = (int) event.getRawY() - getMeasuredHeight() / 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                int mMoveStartX = (int) event.getRawX() - getMeasuredWidth() / 2;
                int mMoveStartY = (int) event.getRawY() - getMeasuredHeight() / 2;
                // 更新浮动窗口位置参数
                wmParams.x = mMoveStartX;
                wmParams.y = mMoveStartY;
                // wmParams changes on every move, but the window follows only after either axis
                // moves more than 10px; e.g. a down at raw (200,300) on a 170px button gives
                // (115,215), and a move to (210,300) gives (125,215), a 10px shift that is not yet
                // enough.
                if (Math.abs(wmParams.y - mTouchStartY) > 10 ||
                        Math.abs(wmParams.x - mTouchStartX) > 10) {
                    // 触屏移动超过10px才更新位置
                    setBackgroundResource(ResourceUtil.getDrawableId(context, YPStyle.FloatImage));
                    updateFloatViewPosition(mMoveStartX, mMoveStartY);// 更新浮动窗口位置
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both branches snap to the nearer edge at once; a press held 120ms or longer
                // counts as a drag and does nothing more.
                if (!isClick()) {
                    moveToEdge(0);
                } else {
                    moveToEdge(0);
                    // Checked just after the snap starts, while wmParams.x still holds the release
                    // position, so a tap on the half-hidden button only brings it out and a tap on
                    // a visible button also opens the menu.
                    if (!isHideInEdge()) {
                        FloatWindowView.show(context, isOnLeft);
                    }
                    if (listener != null) {
                        listener.onFloatViewClick();
                    }
                }
                return true;
        }
        return false;
    }

    private ViewGroup getActivityRootView() {
        Window window = ((Activity) context).getWindow();
        return (ViewGroup) window.getDecorView();
    }

    public boolean isShowInLayout() {
        return isShowInLayout;
    }

    private void getNotchParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = ((Activity) context).getWindow().getDecorView();
            // Posted to the decor view so the insets are read later from its queue; before P, or
            // when there is no cutout, the fields keep their earlier values.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout =
                            decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout == null) {
                        return;
                    }
                    leftSafeInset = displayCutout.getSafeInsetLeft();
                    rightSafeInset = displayCutout.getSafeInsetRight();
                    notchRects = displayCutout.getBoundingRects();
                }
            });
        }
    }

    /**
     * 更新浮动窗口位置参数
     *
     * @param newX
     * @param newY
     */
    private void updateFloatViewPosition(int newX, int newY) {
        wmParams.x = newX;
        wmParams.y = newY;
        // Before attachment only the stored params change; they take effect when addToWindow adds
        // the window.
        if (isAttachedToWindow()) {
            wm.updateViewLayout(this, wmParams);
        }
    }

    /**
     * 判断移动悬浮窗靠近屏幕的那个边
     * 并且附加移动动画
     */
    private void moveToEdge(int startDelay) {
        // The right-side target keeps the whole button visible; e.g. a needed width of 2000 and a
        // button width of 170 give endX 1830.
        boolean isLeft = PositionHelper.isNearLeft(context, wmParams.x);
        int endY = PositionHelper.getMoveEndY(context, wmParams, getCurrentParams());
        int endX = isLeft ? 0 : getNeededWidth() - getWidth();
        isOnLeft = isLeft;
        startMoveAnim(wmParams.x, wmParams.y, endX, endY, startDelay);
    }

    /**
     * 将浮窗隐藏在边角
     */
    private void hideInEdge() {
        boolean leftEdge = PositionHelper.isNearLeft(context, wmParams.x);
        // 隐藏时为了露出圆点,需要将浮窗隐形一部分在边界处
        // 左侧隐藏时,浮窗向左说移动宽度的一半,所以需要为负数
        // right 为页面宽度减去整个浮窗宽度加上浮窗宽度的一半
        setBackgroundResource(ResourceUtil.getDrawableId(context, YPStyle.FloatImage));
        int endY = PositionHelper.getMoveEndY(context, wmParams, getCurrentParams());
        // 溢出右边距为浮窗宽度的一半
        int endX = leftEdge ? -(
                getWidth() / 2
        ) : getNeededWidth() - getWidth() / 2;
        // Half the button goes past the edge; with width 170 and needed width 2000, endX is -85 on
        // the left or 1915 on the right, after a 700ms pause.
        startMoveAnim(wmParams.x, wmParams.y, endX, endY, 700);
    }

    public boolean isHideInEdge() {
        // Matches the hideInEdge targets: with width 170 and needed width 2000, x values of -85
        // and 1915 count as hidden, while the snap targets 0 and 1830 do not.
        return wmParams.x < 0 || wmParams.x >= getNeededWidth() - getWidth() / 2;
    }

    /**
     * Builds a fresh snapshot on each call, so it carries whatever cutout data getNotchParams has
     * stored so far.
     */
    public PositionHelper.FloatViewParams getCurrentParams() {
        return new PositionHelper.FloatViewParams(
                notchRects,
                getWidth(),
                leftSafeInset,
                rightSafeInset);
    }

    private void startMoveAnim(int startX, int startY,
                               final int endX, final int endY,
                               long startDelay) {
        // Each child animator writes one coordinate into wmParams and then pushes the full
        // position, so x and y move in step.
        mAnimatorSet = new AnimatorSet();
        ValueAnimator valueAnimatorX = ValueAnimator.ofInt(startX, endX);
        ValueAnimator valueAnimatorY = ValueAnimator.ofInt(startY, endY);

        valueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                wmParams.x = (int) valueAnimator.getAnimatedValue();
                updateFloatViewPosition(wmParams.x, wmParams.y);
                // On its last frame only (even when it started on the edge), an x animation that
                // stopped on a visible edge chains hideInEdge, which waits 700ms and then replaces
                // mAnimatorSet. A touch-down in that window cancels it through stopAnim.
                if (valueAnimator.getAnimatedFraction() == 1f && !isHideInEdge()) {
                    hideInEdge();
                }
            }
        });
        valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                wmParams.y = (int) valueAnimator.getAnimatedValue();
                updateFloatViewPosition(wmParams.x, wmParams.y);
            }
        });

        mAnimatorSet.playTogether(valueAnimatorX, valueAnimatorY);
        // 300ms linear after the given delay: 3000 from show, 0 after a touch release and 700 for
        // the edge hide.
        mAnimatorSet.setDuration(300);
        mAnimatorSet.setStartDelay(startDelay);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.start();
    }

    private void showAnim(float from, float to) {
        // Animates the view's alpha property by name; show passes 0 to 1.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", from, to);
        alphaAnimator.setDuration(600);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());

        alphaAnimator.start();
    }

    /**
     * 停止移动动画
     */
    private void stopAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.pause();
            mAnimatorSet.cancel();
            // Clearing the field means a later stopAnim with no new animation does nothing.
            mAnimatorSet = null;
        }
    }

    /**
     * 获取应用页面最大可以移动距离
     * 检测是横屏 && 有虚拟按键
     * 避开虚拟按键的遮挡，右侧贴近边缘时不会被挡住
     *
     * @return 最大可移动宽度
     */
    private int getNeededWidth() {
        Activity activity = (Activity) context;
        // In landscape with a visible navigation bar, its reported height is taken off the width
        // so the right edge stops short of it; e.g. an application width of 2340 with a 130px bar
        // gives 2210.
        int naviHeight =
                (DeviceUtil.isLandscape(activity) && SystemUtils.isNavBarVisible(activity)) ?
                        SystemUtils.getNavigationBarHeight(context) : 0;
        return SystemUtils.getApplicationWidth(activity) - naviHeight;
    }

    private boolean isClick() {
        long endTouchTime = System.currentTimeMillis();
        // A press shorter than 120ms is a click, e.g. a down at 1000 and an up at 1100;
        // startTouchTime then moves to the release time.
        boolean ans = endTouchTime - startTouchTime < 120;
        startTouchTime = endTouchTime;
        return ans;
    }


    /**
     * Set through setFloatViewClickListener and called after each tap release, whether or not the
     * menu opened.
     */
    public interface IFloatViewClick {
        public void onFloatViewClick();
    }

}
