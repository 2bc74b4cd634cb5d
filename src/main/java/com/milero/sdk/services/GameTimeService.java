package com.milero.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CheckindulgeRequestInfo;
import com.milero.sdk.param.LogRequestInfo;
import com.milero.sdk.util.SharePrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Local bound service timing a role's play: the minute heartbeat and the guest and minor limits.
 */
public class GameTimeService extends Service {
    private static final String KEY_GAME_TIME = "key_start_game_time";
    /**
     * One tick per minute, and each tick adds 60 seconds. After three ticks playSeconds is 180.
     */
    private static final long TICK_MS = 60 * 1000;

    /**
     * Main-looper handler, so every tick runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isRunning = false;
    private boolean isLimitPosted = false;
    /** Play time counted by this service (seconds); it goes on after a stop and start. */
    private long playSeconds = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts only whole minutes. A remaining_time of "3600" is reached on the 60th tick.
            playSeconds += 60;
            // The total play time kept in seconds; SdkCore resets it to 0 at init.
            SharePrefUtil.putLong(KEY_GAME_TIME, SharePrefUtil.getLong(KEY_GAME_TIME, 0) + 60);
            // The alive event goes out before the limit check on every tick.
            sendAlive();
            checkRemainingTime();
            // The tick reschedules itself, and only removeCallbacks in stopTimer ends the chain.
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public interface IGameTimeService {
        void startTimer();

        void stopTimer();
    }

    public class GameTimeBinder extends Binder implements IGameTimeService {
        @Override
        public void startTimer() {
            // Without this guard a second start would post a second tick, and each minute would be
            // counted twice.
            if (isRunning) {
                return;
            }
            isRunning = true;
            // Checks at once, so a remaining_time of "0" hits the limit without waiting the first
            // minute.
            checkRemainingTime();
            mHandler.postDelayed(tick, TICK_MS);
        }

        @Override
        public void stopTimer() {
            isRunning = false;
            mHandler.removeCallbacks(tick);
        }
    }

    private final GameTimeBinder mBinder = new GameTimeBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Drops the pending tick so nothing runs after the service is gone.
        mBinder.stopTimer();
        super.onDestroy();
    }

    /**
     * The "alive" event, sent like SdkCore's "start" event; a reply of -4001 stops the play.
     */
    private void sendAlive() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("apitype", "event");
        body.put("ver", 1);
        body.put("data", LogRequestInfo.buildAliveRequestInfo(this));
        RequestHelper.createRequest(body, new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject j = JSONObject.parseObject(response);
                // getIntValue gives 0 when "ret" is missing, so only an explicit -4001 acts.
                if (j.getIntValue("ret") == -4001) {
                    postToSdk(SdkCore.HANDLER_CODE_SHOW_MARQUEEVIEW, j.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, String errMsg) {
            }
        });
    }

    /**
     * Once the logged-in user's remaining_time (seconds) is played, a guest gets the real-name
     * dialog. For a verified user whose login said is_adult 0 (a guest may have verified since) the
     * server is asked at check_under_age_action: only its -4001, a minor, posts the dialog that ends
     * the game, with the login's notice_popup. An adult has no limit.
     */
    private void checkRemainingTime() {
        UserInfo user = AccountManager.get().getUser();
        // The limit is posted at most once per service instance. No user, or an empty
        // remaining_time, means no limit.
        if (isLimitPosted || user == null || TextUtils.isEmpty(user.getRemaining_time())) {
            return;
        }
        // remaining_time must be a decimal count of seconds for parseLong.
        if (playSeconds < Long.parseLong(user.getRemaining_time())) {
            return;
        }
        if (user.getIs_idauth() != 1) {
            postToSdk(SdkCore.HANDLER_CODE_SHOW_TOAST_YOUKE, user.getNotice_popup());
            isLimitPosted = true;
        } else if (user.getIs_adult() == 0) {
            // Set before the request, so later ticks never ask again, whatever the reply or a
            // failure.
            isLimitPosted = true;
            checkUnderAge(user.getNotice_popup());
        }
    }

    /** Asks check_under_age_action, as SdkCore.checkFangcenmi does; -4001 posts the exit dialog. */
    private void checkUnderAge(final String notice) {
        RequestHelper.createRequest(CheckindulgeRequestInfo.buildCheckUnderAgeParams(this), new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                if (JSONObject.parseObject(response).getIntValue("ret") == -4001) {
                    postToSdk(SdkCore.HANDLER_CODE_SHOW_MARQUEEVIEW_EXIT, notice);
                }
            }

            @Override
            public void onFailed(int what, String errMsg) {
            }
        });
    }

    /**
     * content travels as msg.obj to SdkCore's handler, keyed by what.
     */
    private void postToSdk(int what, String content) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = content;
        SdkCore.get().getHandler().sendMessage(msg);
    }
}
