/*
 * Extends the JzvdStd video player to replace its start-button handling and to report state
 * changes to one optional OnVideoStatusChange callback. The new click handler refuses to play when
 * there is no data source or current URL. For remote sources off Wi-Fi it shows the Wi-Fi prompt
 * unless that was already shown; otherwise it moves between start, pause, resume and restart based
 * on the current state. The overridden state hooks run the base behaviour first and then notify
 * the callback.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class MyOwnPlayer extends JzvdStd {
    /**
     * When null, the state hooks skip notification.
     */
    public OnVideoStatusChange onVideoStatusChange;
    public int mDuration;

    public void setOnVideoStatusChange(MyOwnPlayer.OnVideoStatusChange onVideoStatusChange) {
        this.onVideoStatusChange = onVideoStatusChange;
    }

    @Override
    public  void init(Context context) {
        super.init(context);
        // This must follow super.init, which sets up startButton; the listener set here replaces
        // whatever the base class attached.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("JZVD", "onClick start [" + this.hashCode() + "] ");
                // With no source or no current URL, the user gets a toast saying the album must be
                // bought first, and playback does not start.
                if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
                    Toast.makeText(getContext(), "请先购买此专辑", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 0: 未开始播放
                if (state == STATE_NORMAL) {
                    // Sources beginning with "file" or "/" are local, so they skip the Wi-Fi
                    // check. For example, "/sdcard/a.mp4" starts directly even on mobile data.
                    if (!jzDataSource.getCurrentUrl().toString().startsWith("file")
                            && !jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                            !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                        showWifiDialog();
                        return;
                    }
                    startVideo();
                } else if (state == STATE_PLAYING) {
                    // 4: 播放中
                    Log.d("JZVD", "pauseVideo [" + this.hashCode() + "] ");
                    // Pauses the media first, then updates the UI through onStatePause, which also
                    // fires onVideoPause.
                    mediaInterface.pause();
                    onStatePause();
                } else if (state == STATE_PAUSE) {
                    // 5: 已暂停
                    mediaInterface.start();
                    onStatePlaying();
                } else if (state == STATE_AUTO_COMPLETE) {
                    // 6: 已经播放完成，重新开始播放
                    startVideo();
                }
            }
        });
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
    }


    public MyOwnPlayer(Context context) {
        super(context);

    }

    public MyOwnPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (progress >= duration){
            goOnPlayOnPause();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (onVideoStatusChange != null){
            onVideoStatusChange.onVideoPlay();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (onVideoStatusChange != null){
            onVideoStatusChange.onVideoPause();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (onVideoStatusChange != null){
            onVideoStatusChange.onVideoStop();
        }
    }

    public void setMax(int duration) {
        this.mDuration = duration;
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs.
     */
    public static abstract class OnVideoStatusChange{
        public  void onVideoStop(){}
        public  void onVideoPause(){}
        public  void onVideoPlay(){}
    }
}
