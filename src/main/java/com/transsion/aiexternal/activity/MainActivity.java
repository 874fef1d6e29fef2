/*
 * A test screen that drives AiVoiceController speech playback and keeps four playback toggles.
 * Each switch writes its state to the "aiexternal" SharedPreferences under the keys custom, time,
 * weather and schedule, and onCreate restores the switches from those keys. Button four loads the
 * saved flags into fields and plays the enabled items one at a time: each playEnd callback calls
 * playNext, which plays the next item in the fixed order custom, time, weather, schedule. The
 * other buttons play the time text, play the weather speech or stop playback, and the entrance
 * view starts the voice service by intent.
 */
package com.transsion.aiexternal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.transsion.aiexternal.AiVoiceController;
import com.transsion.aiexternal.ExternalConstants;
import com.transsion.aiexternal.R;
import com.transsion.aiexternal.view.VoiceButton;

public class MainActivity extends AppCompatActivity {

    private String TAG = MainActivity.class.getSimpleName();

    private Handler mHandler = new Handler();

    Button mButton1;
    Button mButton2;
    Button mButton3;
    Button mButton4;

    Switch mSwTime;
    Switch mSwWeather;
    Switch mSwCustom;
    Switch mSwSchedule;

    VoiceButton mEntrance;

    /**
     * These flags act as a queue for playNext, which clears each one before starting its item so
     * that no item plays twice in a run.
     */
    boolean playCustom;
    boolean playTime;
    boolean playWeather;
    boolean playSchedule;

    private String mCustomTts;
    private String mTimeTts;
    private String mScheduleTts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mCustomTts = getResources().getString(R.string.tts_custom);
        mTimeTts = getResources().getString(R.string.tts_time);
        mScheduleTts = getResources().getString(R.string.tts_schedule);

        mEntrance = findViewById(R.id.voice_entrance);

        mButton1 = findViewById(R.id.button1);
        mButton2 = findViewById(R.id.button2);
        mButton3 = findViewById(R.id.button3);
        mButton4 = findViewById(R.id.button4);

        mSwCustom = findViewById(R.id.sw_custom);
        mSwTime = findViewById(R.id.sw_time);
        mSwWeather = findViewById(R.id.sw_weather);
        mSwSchedule = findViewById(R.id.sw_schedule);

        // Restoring the switches before their listeners are attached keeps setChecked from writing
        // the same values back to preferences.
        initSwitch();

        mSwWeather.setOnCheckedChangeListener((buttonView, isChecked) -> setTtsSwitch("weather", isChecked));
        mSwCustom.setOnCheckedChangeListener((buttonView, isChecked) -> setTtsSwitch("custom", isChecked));
        mSwTime.setOnCheckedChangeListener((buttonView, isChecked) -> setTtsSwitch("time", isChecked));
        mSwSchedule.setOnCheckedChangeListener((buttonView, isChecked) -> setTtsSwitch("schedule", isChecked));

        // The intent is bound to the voice package, carries the clock wake-up type and a fixed
        // version string, and is sent with startService.
        mEntrance.setOnClickListener(v -> {
            final String EXTERNAL_VERSION = "8888";
            Intent intent = new Intent(ExternalConstants.AI_VOICE_ACTION);
            intent.putExtra(ExternalConstants.WAKEUP_TYPE_KEY, ExternalConstants.WAKEUP_BY_CLOCK);
            intent.putExtra(ExternalConstants.WAKEUP_APP_VERSION_KEY, EXTERNAL_VERSION);
            intent.setPackage(ExternalConstants.AI_VOICE_PACKAGE);
            startService(intent);
        });

        mButton1.setOnClickListener(v -> {
            AiVoiceController.getInstance().startTts(MainActivity.this, mTimeTts, voiceCallback);
        });

        mButton2.setOnClickListener(v -> {
            AiVoiceController.getInstance().startWeatherTts(MainActivity.this, voiceCallback);
        });

        mButton3.setOnClickListener(v -> {
            AiVoiceController.getInstance().stopTts();
        });

        mButton4.setOnClickListener(v -> {
            getTtsSwitchValue();
            playNext();
        });
    }

    /**
     * commit writes to storage synchronously before returning, so a later getTtsSwitchValue reads
     * the new value.
     */
    private void setTtsSwitch(String type, boolean isChecked) {
        SharedPreferences sharePre = getSharedPreferences("aiexternal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePre.edit();
        editor.putBoolean(type, isChecked);
        editor.commit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install queues nothing.
     */
    private void getTtsSwitchValue() {
        SharedPreferences sharePre = getSharedPreferences("aiexternal", Context.MODE_PRIVATE);
        playCustom = sharePre.getBoolean("custom", false);
        playTime = sharePre.getBoolean("time", false);
        playWeather = sharePre.getBoolean("weather", false);
        playSchedule = sharePre.getBoolean("schedule", false);
    }

    private void initSwitch() {
        SharedPreferences sharePre = getSharedPreferences("aiexternal", Context.MODE_PRIVATE);
        mSwCustom.setChecked(sharePre.getBoolean("custom", false));
        mSwTime.setChecked(sharePre.getBoolean("time", false));
        mSwWeather.setChecked(sharePre.getBoolean("weather", false));
        mSwSchedule.setChecked(sharePre.getBoolean("schedule", false));
    }

    private void playNext() {
        // The check runs later on the handler's thread rather than inside the caller. For example,
        // with custom and weather on, the custom text plays first, its playEnd queues weather, and
        // the next playEnd finds every flag false and ends the chain.
        mHandler.post(() -> {
            if (playCustom) {
                playCustom = false;
                AiVoiceController.getInstance().startTts(MainActivity.this, mCustomTts, voiceCallback);
            } else if (playTime) {
                playTime = false;
                AiVoiceController.getInstance().startTts(MainActivity.this, mTimeTts, voiceCallback);
            } else if (playWeather) {
                playWeather = false;
                AiVoiceController.getInstance().startWeatherTts(MainActivity.this, voiceCallback);
            } else if (playSchedule) {
                playSchedule = false;
                AiVoiceController.getInstance().startTts(MainActivity.this, mScheduleTts, voiceCallback);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Removing the shared callback in onDestroy ensures playEnd no longer calls back into a
        // destroyed activity.
        AiVoiceController.getInstance().removeVoiceCallback(voiceCallback);
    }

    /**
     * Buttons one and two share this callback, so their playEnd also resumes any flags left over
     * from an earlier button four run.
     */
    final AiVoiceController.VoiceCallback voiceCallback = new AiVoiceController.VoiceCallback() {
        @Override
        public void playStart() {
            Log.d(TAG, "playStart");
        }

        @Override
        public void playEnd(int errorCode) {
            Log.d(TAG, "playEnd errorCode is " + errorCode);
            // The chain moves on whatever the error code is, so a failed item does not stop the
            // later ones.
            playNext();
        }
    };
}
