package com.transsion.aivoiceassistant.external;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.transsion.external.IExternalCallback;
import com.transsion.external.IExternalInterface;

/**
 * Stand-in for the voice assistant app's speech service, another app on the phone that cannot be
 * had here. It renders no sound: it logs the text it speaks, reports playStart at once and
 * playEnd(0) when the playback's time is up, or a nonzero playEnd when stopped first. It also logs
 * the wake-up intents it is started with.
 */
public class VoiceService extends Service {
    private static final String TAG = "VoiceService";
    private static final long PLAYBACK_MILLIS = 2000;
    private static final int STOPPED = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPlaybackDone = () -> endPlayback(0);
    private IExternalCallback mCallback;
    private boolean mPlaying;

    private final IExternalInterface.Stub mBinder = new IExternalInterface.Stub() {
        @Override
        public void registerCallback(IExternalCallback callback) {
            mCallback = callback;
        }

        @Override
        public void startTts(String text) throws RemoteException {
            speak(text);
        }

        @Override
        public void startWeatherTts() throws RemoteException {
            speak("Weather: sunny, 24 degrees.");
        }

        @Override
        public void stopTts() {
            if (mPlaying) {
                endPlayback(STOPPED);
            }
        }
    };

    private void speak(String text) throws RemoteException {
        mHandler.removeCallbacks(mPlaybackDone);
        mPlaying = true;
        Log.i(TAG, "speaks: " + text);
        mCallback.playStart();
        mHandler.postDelayed(mPlaybackDone, PLAYBACK_MILLIS);
    }

    private void endPlayback(int code) {
        mHandler.removeCallbacks(mPlaybackDone);
        mPlaying = false;
        Log.i(TAG, "playback ended: " + code);
        try {
            mCallback.playEnd(code);
        } catch (RemoteException e) {
            Log.e(TAG, "playEnd", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "woken: " + intent.getAction() + ", wakeup_type=" + intent.getStringExtra("wakeup_type")
                + ", external_version=" + intent.getStringExtra("external_version"));
        return START_NOT_STICKY;
    }
}
