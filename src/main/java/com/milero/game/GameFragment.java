/*
 * Test panel fragment that inflates the game_main layout and wires its buttons to the YPSdk
 * singleton. Logout and a fixed role upgrade call the SDK directly, while the money field only
 * updates the payMoney value kept in this fragment.
 */
package com.milero.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lib.platform.sdk.YPSdk;
import com.milero.sdk.cp.Payinfo;
import com.tk.rxjh.R;

public class GameFragment extends Fragment {

    H5GameActivity mActivity;

    Button subRoleButton, logoutButton, upgradeButton, payButton,subMoneyButton;
    EditText levelEditText, moneyEditText;
    /**
     * Amount used for test payments; it starts at 0.1 and is replaced only by whole numbers typed
     * into the money field.
     */
    float payMoney = 0.1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout params from the XML root are dropped;
        // the explicit MATCH_PARENT params set next make it fill its container.
        View view = inflater.inflate(R.layout.game_main, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Views are looked up and listeners bound here, so this must run after inflation and
        // before the view is returned.
        initView(view);

        return view;
    }

    private void initView(View view) {

        logoutButton = (Button) view.findViewById(R.id.logout);
        upgradeButton = (Button) view.findViewById(R.id.upgrade);
        payButton = (Button) view.findViewById(R.id.pay);
        subRoleButton = (Button) view.findViewById(R.id.sub);
        levelEditText = (EditText) view.findViewById(R.id.roleLevel);
        subMoneyButton = (Button) view.findViewById(R.id.subMoney);
        moneyEditText = (EditText) view.findViewById(R.id.money);

        subRoleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lvStr = levelEditText.getText() + "";
                TextUtils.isEmpty(lvStr);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YPSdk.get().logout();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always reports level 5; the value typed into roleLevel is not read here.
                YPSdk.get().roleUpgrade(5);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cpOrderId = (System.currentTimeMillis() / 1000) + "";
                Payinfo payinfo = new Payinfo();
            }
        });

        subMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEditText.getText().toString();
                if (!TextUtils.isEmpty(moneyStr)) {
                    // parseInt accepts only whole numbers: "12" becomes 12.0f, while "1.5" throws
                    // NumberFormatException. An empty field keeps the previous amount.
                    payMoney = Integer.parseInt(moneyStr);
                }
            }
        });
    }
}
