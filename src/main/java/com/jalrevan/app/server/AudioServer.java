/*
 * Runs one MediaPlayer inside a foreground service and keeps the current list, position, state and
 * trial limit in fields that the start actions and the player callbacks all read and change. A
 * play request goes through play(), which resets the player, works out the trial limit and
 * prepares the source asynchronously. onPrepared then starts playback and a 500 ms handler loop
 * that broadcasts progress and cuts a trial off at its limit. The prepared flag guards each call
 * that needs a ready player. loaded tells whether a source was set, so a repeated ACTION_PLAY for
 * the same good does not reload it.
 */
package com.jalrevan.app.server;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumGoodsActivity;
import com.jalrevan.app.db.PlayHistoryDAOImpl;
import com.jalrevan.app.db.PlayHistoryInfo;
import com.jalrevan.app.model.SdGood;

import java.util.List;
import java.util.Random;

/**
 * 播放音频的服务
 * Plays the goods of one album with a MediaPlayer, on the actions the screens send:
 * ACTION_PLAY / ACTION_PAY_PLAY (extras "goodList" and "position"), ACTION_PAUSE, ACTIVITY_PLAY,
 * ACTION_TO ("seekTo" in ms), ACTION_PREVIOUS, ACTION_NEXT and ACTION_RANDOM. It reports to
 * AlbumGoodsActivity through the STATE_* broadcasts, and writes each good it plays to the play
 * history.
 */
public class AudioServer extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    // 广播给播放页面的状态：1 播放中，2 暂停（或试听结束），3 播放结束
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_END = 3;

    private static final String CHANNEL_ID = "audio_play";
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer mediaPlayer;
    private List<SdGood> goodList;
    /**
     * -1 means no good has been chosen yet; the same-good check and showNotification test the
     * range before they index the list.
     */
    private int mPosition = -1;
    private int mState = STATE_PAUSE;
    /**
     * True only between onPrepared and the next play() or error. Calls such as getCurrentPosition,
     * seekTo and start are made only while it holds, because MediaPlayer rejects them before it is
     * prepared.
     */
    private boolean prepared;
    // 已设置音频地址（准备中或已准备好）
    private boolean loaded;
    /**
     * Ranges from 0 to 100 and is reset to 0 for each new good; sendUpdate turns it into
     * milliseconds.
     */
    private int bufferPercent;

    // 试听的毫秒数，-1 表示可以完整收听
    private int limit = -1;

    /**
     * Message 0 is the progress tick. Each tick broadcasts the progress and posts the next one 500
     * ms later. Every place that posts a tick first removes pending ones, so only one chain runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tick posts the next one only inside this branch, so the chain ends by itself
            // once playback is paused, ended or no longer prepared.
            if (msg.what == 0 && prepared && mState == STATE_PLAYING) {
                // Example: freeTime 30 gives a limit of 30000, and the first tick at or past 30000
                // ms pauses playback. A tick can land up to 500 ms late, so the player is sought
                // back to exactly the limit.
                if (limit >= 0 && mediaPlayer.getCurrentPosition() >= limit) {
                    // 试听结束，停在试听的末尾
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(limit);
                    mState = STATE_PAUSE;
                    sendUpdate();
                    return;
                }
                sendUpdate();
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    /**
     * The service is only started, never bound; screens reach it through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player is kept for the life of the service; play() resets and reuses it instead of
        // creating a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ProgramFragment starts this service with startForegroundService from Android 8.0 on.
        showNotification();
        // An intent without an action does nothing, but the notification above has already been
        // shown for it.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        switch (action) {
            case "ACTION_PLAY":
            case "ACTION_PAY_PLAY":
                if (bundle == null || bundle.getSerializable("goodList") == null) {
                    break;
                }
                List<SdGood> list = (List<SdGood>) bundle.getSerializable("goodList");
                int position = bundle.getInt("position", 0);
                // An out-of-range position is ignored, and the previous list and position stay as
                // they were.
                if (position < 0 || position >= list.size()) {
                    break;
                }
                // ACTION_PLAY keeps the good that is already loaded going; ACTION_PAY_PLAY always
                // loads it again (after a purchase, or from the play history).
                boolean same = action.equals("ACTION_PLAY") && goodList != null
                        && loaded && mPosition >= 0 && mPosition < goodList.size()
                        && goodList.get(mPosition).getId() == list.get(position).getId();
                goodList = list;
                mPosition = position;
                if (same) {
                    // Only the limit is recomputed, because the new list may mark the good as
                    // bought while the same source keeps playing.
                    limit = trialLimit(goodList.get(mPosition));
                    sendUpdate();
                } else {
                    play(position);
                }
                break;
            case "ACTION_PAUSE":
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The state becomes paused even when the player was not playing, and the screen is
                // told so.
                mState = STATE_PAUSE;
                sendUpdate();
                break;
            case "ACTIVITY_PLAY":
                // Ignored until the player is prepared; while it is still preparing, onPrepared
                // starts playback itself.
                if (prepared) {
                    // At the end of a trial it starts over; after the end of a good MediaPlayer
                    // starts over by itself.
                    if (limit >= 0 && mediaPlayer.getCurrentPosition() >= limit) {
                        mediaPlayer.seekTo(0);
                    }
                    mediaPlayer.start();
                    mState = STATE_PLAYING;
                    sendUpdate();
                    // Pending ticks are cleared before a new one is posted, so pressing play
                    // repeatedly still leaves a single 500 ms chain.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 500);
                }
                break;
            case "ACTION_TO":
                if (prepared) {
                    int seekTo = intent.getIntExtra("seekTo", 0);
                    // A seek past the trial is clamped: seekTo 45000 with a limit of 30000 lands
                    // at 30000, where the next tick pauses playback.
                    if (limit >= 0 && seekTo > limit) {
                        seekTo = limit;
                    }
                    mediaPlayer.seekTo(seekTo);
                }
                break;
            case "ACTION_PREVIOUS":
                if (goodList == null) {
                    break;
                }
                // A position of 0, or the unset -1, has no earlier good, so only the start-reached
                // state is sent.
                if (mPosition <= 0) {
                    sendState(AlbumGoodsActivity.STATE_PREV_OVER);
                } else {
                    play(mPosition - 1);
                    sendChange(AlbumGoodsActivity.STATE_PREV);
                    // After stepping back onto index 0, the screen learns at once that there is no
                    // earlier good.
                    if (mPosition == 0) {
                        sendState(AlbumGoodsActivity.STATE_PREV_OVER);
                    }
                }
                break;
            case "ACTION_NEXT":
                if (goodList == null) {
                    break;
                }
                // Example: with 5 goods, index 4 is the last. Stepping from 3 to 4 sends
                // STATE_NEXT and then STATE_NEXT_OVER, and a further ACTION_NEXT sends only
                // STATE_NEXT_OVER.
                if (mPosition >= goodList.size() - 1) {
                    sendState(AlbumGoodsActivity.STATE_NEXT_OVER);
                } else {
                    play(mPosition + 1);
                    sendChange(AlbumGoodsActivity.STATE_NEXT);
                    if (mPosition == goodList.size() - 1) {
                        sendState(AlbumGoodsActivity.STATE_NEXT_OVER);
                    }
                }
                break;
            case "ACTION_RANDOM":
                if (goodList == null || goodList.size() == 0) {
                    break;
                }
                // With a single good, random stays at mPosition and that good starts over. With
                // more goods, the loop draws again until the pick differs from the current one.
                int random = mPosition;
                if (goodList.size() > 1) {
                    while (random == mPosition) {
                        random = new Random().nextInt(goodList.size());
                    }
                }
                play(random);
                // A random pick is reported with the same STATE_NEXT broadcast as a plain step
                // forward.
                sendChange(AlbumGoodsActivity.STATE_NEXT);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the good at position from its start. A good that may not be heard at all (not
     * bought, no trial) is not loaded; what played before stops.
     */
    private void play(int position) {
        mPosition = position;
        SdGood good = goodList.get(position);
        // The tick and the flags are cleared before reset, so no tick or sendUpdate queries a
        // player that reset has returned to idle.
        handler.removeMessages(0);
        prepared = false;
        loaded = false;
        bufferPercent = 0;
        mediaPlayer.reset();
        limit = trialLimit(good);
        // A limit of 0 means a trial of 0 seconds. The player is left reset and idle, and nothing
        // is written to the history.
        if (limit == 0) {
            mState = STATE_PAUSE;
            sendUpdate();
            return;
        }
        try {
            mediaPlayer.setDataSource(good.getUrlPath());
            mediaPlayer.prepareAsync();
            // loaded becomes true only after both calls succeed; prepareAsync returns at once and
            // onPrepared follows later.
            loaded = true;
        } catch (Exception e) {
            Log.e("AudioServer", "play " + good.getUrlPath(), e);
            mState = STATE_PAUSE;
            sendUpdate();
            return;
        }
        // 写入播放历史
        PlayHistoryInfo info = new PlayHistoryInfo();
        info.setAlbumId(good.getAlbumId());
        info.setAlbumName(good.getAlbumName());
        info.setAlbumCover(good.getAlbumCover());
        info.setGoodId(good.getId());
        info.setGoodName(good.getName());
        info.setTimeLenght(good.getTimeLenght());
        new PlayHistoryDAOImpl(this).addItemList(info);
    }

    /**
     * An album that is not bought and not free is heard only for the good's freeTime (seconds).
     */
    private int trialLimit(SdGood good) {
        // Example: a bought good or a price of 0 gives -1, meaning no limit. Otherwise freeTime 30
        // gives 30000 ms, and freeTime 0 gives 0, which play() treats as not playable.
        if (good.isBuy() || good.getAlbumPrice() == 0) {
            return -1;
        }
        return good.getFreeTime() * 1000;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        mState = STATE_PLAYING;
        sendUpdate();
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion without a prepared player is ignored, so no end state is broadcast for a
        // good that never started.
        if (!prepared) {
            return;
        }
        handler.removeMessages(0);
        // Only the end state is broadcast; no next good is started here.
        mState = STATE_END;
        sendUpdate();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeMessages(0);
        prepared = false;
        loaded = false;
        mState = STATE_PAUSE;
        sendUpdate();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * STATE_UPDATA: "seekBarTo" the position and "seekMax" the length (ms), "state", and
     * "percent" the buffered part. The seek bar counts milliseconds, so the buffered part goes
     * out in milliseconds as well.
     */
    private void sendUpdate() {
        // Position and length stay 0 until the player is prepared, because it cannot report them
        // earlier.
        int position = 0;
        int duration = 0;
        if (prepared) {
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }
        Intent intent = new Intent(AlbumGoodsActivity.STATE_UPDATA);
        // Restricts the broadcast to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("seekBarTo", position);
        intent.putExtra("seekMax", duration);
        intent.putExtra("state", mState);
        // Example: a duration of 200000 ms with 40 percent buffered sends 80000.
        intent.putExtra("percent", duration * bufferPercent / 100);
        sendBroadcast(intent);
    }

    /**
     * STATE_PREV / STATE_NEXT: the good now playing, its length (ms) and its place in the list.
     */
    private void sendChange(String action) {
        SdGood good = goodList.get(mPosition);
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("goodId", good.getId());
        // The length comes from the good's timeLenght in seconds rather than from the player,
        // because the new good is still preparing.
        intent.putExtra("seekMax", good.getTimeLenght() * 1000);
        intent.putExtra("mPosition", mPosition);
        sendBroadcast(intent);
    }

    private void sendState(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 on; creating one again with the same
        // id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The notification shows the current good's name once a valid position exists, and the app
        // name before that.
        String title = goodList != null && mPosition >= 0 && mPosition < goodList.size()
                ? goodList.get(mPosition).getName() : getString(R.string.app_name);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .build());
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before release, because a tick arriving later would query a
        // released player.
        handler.removeMessages(0);
        mediaPlayer.release();
        stopForeground(true);
        super.onDestroy();
    }
}
