/*
 * Base for dialog fragments that build their dialog from a layout id or a ready-made view supplied
 * by a subclass, then call initView so the subclass can fill it in. Helpers resolve view ids from
 * string tags through ResourceUtil and return this so calls can be chained. A missing content view
 * or target view makes them throw a NullPointerException prefixed with the class name. The context
 * captured in onAttach serves every resource lookup and is cleared in onDetach, so the helpers
 * belong between those two callbacks.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milero.sdk.util.ResourceUtil;

/**
 * FileName: BaseDialogFragment
 */

public abstract class BaseDialogFragment extends DialogFragment {
    protected Context mContext;
    private View dialogView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreateDialog and the tag helpers need a context. It is set here because
        // attach runs before the dialog is created.
        this.mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "ppa_waite_dialog"));
        // A non-zero layout id takes precedence over setLayoutView. If a subclass overrides
        // neither, dialogView stays null, the dialog gets no content, and any findView call from
        // initView throws.
        if (setLayoutId() != 0) {
            dialogView = LayoutInflater.from(mContext).inflate(setLayoutId(), null);
        } else {
            dialogView = setLayoutView();
        }
        if (dialogView != null)
            dialog.setContentView(dialogView);
        // initView runs after dialogView is assigned, so subclass overrides can look up views
        // through findView.
        initView();
        return dialog;
    }

    /**
     * 设置布局layoutId
     *
     * @return id
     */
    protected int setLayoutId() {
        return 0;
    }

    /**
     * 设置布局视图
     *
     * @return view
     */
    protected View setLayoutView() {
        return null;
    }

    /**
     * 可在子类重写
     */
    protected void initView() {
    }

    /**
     * 设置文字
     *
     * @param viewTag tag
     * @param text    text
     */
    protected BaseDialogFragment setText(String viewTag, CharSequence text) {
        setText(getViewId(viewTag), text);
        return this;
    }

    protected BaseDialogFragment setText(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        checkNotNull(textView, "setText but target view is null");
        textView.setText(text);
        return this;
    }

    /**
     * 设置背景
     *
     * @param viewId viewId
     * @param resId  resId
     */
    protected BaseDialogFragment setIvBackground(int viewId, int resId) {
        ImageView iv = findView(viewId);
        checkNotNull(iv, "setIvBackground but target view is null");
        iv.setBackgroundResource(resId);
        return this;
    }

    protected BaseDialogFragment setIvBackground(String viewTag, int resId) {
        setIvBackground(getViewId(viewTag), resId);
        return this;
    }

    /**
     * 获取输入框内容
     *
     * @param editText editText
     * @return String
     */
    protected String getEditTextString(EditText editText) {
        checkNotNull(editText, "getEditTextString but target view is null");
        return editText.getText().toString();
    }

    /**
     * 设置控件点击事件
     *
     * @param resTag id
     * @param lis    lis
     */
    protected BaseDialogFragment setViewClick(String resTag, View.OnClickListener lis) {
        setViewClick(getViewId(resTag), lis);
        return this;
    }

    protected BaseDialogFragment setViewClick(int viewId, View.OnClickListener lis) {
        View view = findView(viewId);
        checkNotNull(view, "setViewClick but tartget view is null");
        view.setOnClickListener(lis);
        return this;
    }

    /**
     * 获取控件
     *
     * @param viewTag viewTag
     * @param <T>     <T>
     * @return <T extends View>
     */
    protected <T extends View> T findView(String viewTag) {
        return findView(getViewId(viewTag));
    }

    protected <T extends View> T findView(int viewId) {
        // Fails early with a clear message when onCreateDialog produced no content view, instead
        // of calling findViewById on null.
        checkNotNull(dialogView, "thd dialog content view is null,check it again");
        return dialogView.findViewById(viewId);
    }

    public void show(FragmentActivity activity, String tag) {
        // An empty tag falls back to this class's name. A null tag throws on isEmpty.
        tag = tag.isEmpty() ? BaseDialogFragment.class.getName() : tag;
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity. After this, the
        // resource helpers and toast receive a null context.
        mContext = null;
    }

    protected int getLayoutId(String layoutTag) {
        return ResourceUtil.getLayoutId(mContext, layoutTag);
    }

    protected int getViewId(String viewTag) {
        return ResourceUtil.getId(mContext, viewTag);
    }

    protected void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void checkNotNull(Object object, String msg) {
        if (object == null
                )
            throw new NullPointerException(BaseDialogFragment.class.getName() + ":" + msg);
    }
}
