/*
 * Fragment whose view is the inflated login_main layout. Because it inflates with a null parent,
 * the layout root's own layout parameters are dropped, and the fragment host attaches the returned
 * view.
 */
package com.milero.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tk.rxjh.R;

public class LoginFragment extends Fragment {

    H5GameActivity mActivity;
    ImageView imageview = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.login_main,null);
        return view;
    }

    private void initView(View view) {
        imageview = (ImageView) view.findViewById(com.yp.sdk.R.id.image);
    }

    private Button loginBtn;

    public void gotoGameFragment(){

    }
}
