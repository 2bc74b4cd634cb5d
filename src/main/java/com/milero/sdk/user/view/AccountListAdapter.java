/*
 * Feeds a list of strings to an AdapterView. setData swaps the backing list and tells observers to
 * redraw, and getView fills one row per position from that list, inflating a row layout found by
 * name only when no recycled row is passed in.
 */
package com.milero.sdk.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved-accounts dropdown on the login screen, one account name per row, in the
 * order of the given list.
 */
public class AccountListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 and nothing is drawn before setData is called.
     */
    private List<String> mList = new ArrayList<String>();

    public AccountListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<String> list) {
        // A null list becomes an empty one, so getCount and getView never dereference null.
        mList = list != null ? list : new ArrayList<String>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not an account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text is overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutId(mContext, "ppa_account_list_item"), parent, false);
        }
        TextView accountView = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "tv_account"));
        accountView.setText(mList.get(position));
        return convertView;
    }
}
