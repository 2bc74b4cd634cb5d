/*
 * Update prompt that starts DownloadService for an APK and follows its progress through
 * broadcasts. Tapping update starts the download at once on Wi-Fi; otherwise a CommonDialog asks
 * before using mobile data. The inner receiver is active only between register and unRegister. It
 * moves the progress bar, passes the finished file to InstallGameManager and flips canDownload.
 * startDownloadService checks canDownload so no new download is requested while progress is being
 * reported.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milero.sdk.manager.InstallGameManager;
import com.milero.sdk.services.DownloadService;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

/**
 * FileName: UpdateDialog.java
 */

public class UpdateDialog extends Dialog {
    private View baseView;
    private Context mContext;
    private TextView titleTextView;
    private ImageView closeImageView;
    private Button updateButton;
    /**
     * Starts true. It becomes false when progress broadcasts arrive and true again after success
     * or failure.
     */
    private boolean canDownload = false;
    private ProgressBar mProgressbar;
    class DownloadReceiver extends BroadcastReceiver {
            @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ppa_download_progress")) {
                // Progress is read as an int from the "progress" extra and passed straight to the
                // bar, so its scale must match the bar's maximum.
                int pro = intent.getExtras().getInt("progress");
                mProgressbar.setProgress(pro);
                canDownload = false;
            } else if (action.equals("ppa_download_success")) {
                LogUtil.dwithLine("download success");
                String filepath = intent.getExtras().getString("filePath");
                InstallGameManager.get().installApk(filepath);
                // A download is allowed again after success or failure, which lets the user retry.
                canDownload = true;
            } else if (action.equals("ppa_download_fail")) {
                LogUtil.dwithLine("download fail");
                canDownload = true;
            }
        }
    }

    DownloadReceiver receiver;

    /**
     * * 构造器：
     * * @param context
     */
    public UpdateDialog(@NonNull Context context) {
        //使用自定义Style
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        this.mContext=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击外围不解散
        setCanceledOnTouchOutside(false);
        View baseView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_update"), null);
        setContentView(baseView);
        // Set true so the first tap can start a download.
        canDownload=true;
        receiver=new DownloadReceiver();
        mProgressbar=(ProgressBar)baseView.findViewById(ResourceUtil.getId(mContext,"progressbar"));
        updateButton=(Button) baseView.findViewById(ResourceUtil.getId(mContext,"update"));
        titleTextView=(TextView)baseView.findViewById(ResourceUtil.getId(mContext,"title"));
        closeImageView=(ImageView) baseView.findViewById(ResourceUtil.getId(mContext,"close"));

        titleTextView.setText("下载");
        updateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Wi-Fi check decides between starting immediately and asking the user to
                // confirm mobile data use.
                if(Utils.isWifiAvailable(mContext)){
                    startDownloadService();
                }else{
                    showDialog(mContext);
                }

            }
        });
        setCancelable(true);
        closeImageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel goes through the dialog's cancel path rather than plain dismiss, so any
                // cancel listener runs.
                cancel();
            }
        });
    }


    /**
     * Must be called before the download starts so its broadcasts reach the receiver, and paired
     * with unRegister on the same context.
     */
    public void register(){

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("ppa_download_progress");
        intentfilter.addAction("ppa_download_success");
        intentfilter.addAction("ppa_download_fail");
        // Only this app's DownloadService may send these: from API 33 the receiver is not exported (targetSdk 34
        // throws without the flag), before that a sender must hold the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mContext.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        else mContext.registerReceiver(receiver, intentfilter, mContext.getPackageName() + ".permission.DOWNLOAD_BROADCAST", null);
    }
    public void unRegister(){
        // Throws if the receiver is not currently registered, so call it only after register and
        // only once per register.
        mContext.unregisterReceiver(receiver);
    }
    public void startDownloadService(){
        // Does nothing while a download is reporting progress.
        if(canDownload){
            Intent it = new Intent(mContext,DownloadService.class);
            // DownloadService receives the "flag", "url" and "filetype" extras to begin the
            // download.
            it.putExtra("flag", "start");
            String url = "https://res.example/android/app.apk";
            it.putExtra("url", url);
            it.putExtra("filetype",".apk");
            mContext.startService(it);
        }
    }

    /**
     * Confirms a download over mobile data. The right button closes this prompt and starts the
     * service; the left button only closes it.
     */
    private void showDialog(Context context){
        final CommonDialog dialog=new CommonDialog(context,"确认下载","当前是移动网络，确认使用流量下载？");
        dialog.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownloadService();
            }
        });
        dialog.setLeftButtonText("取消下载");
        dialog.setRightButtonText("确认下载");
        dialog.show();
    }
}
