/*
 * Drives MainActivity under Robolectric by tapping its views, then checks the results through
 * preferences, started and bound service records, and log lines. Before each test the assistant
 * service is made bindable. After each test every bound connection is disconnected, so the
 * one-per-process controller starts unbound again. Spoken text is read from the VoiceService log
 * lines that start with "speaks: ", and playback callbacks from the MainActivity tag. Delayed
 * work, such as the assistant's timed playEnd, runs only when playToEnd advances the main looper
 * clock.
 */
package com.transsion.aiexternal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.transsion.aiexternal.activity.MainActivity;
import com.transsion.aiexternal.view.VoiceButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Same package and service pair that installAssistant binds; the tests pass it to
     * onServiceDisconnected and declareComponentUnbindable.
     */
    private static final ComponentName ASSISTANT =
            new ComponentName(ExternalConstants.AI_VOICE_PACKAGE, ExternalConstants.AI_VOICE_SERVICE);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the activity reads its switches from;
     * switchTapIsStoredAndShownOnNextLaunch expects it to hold no keys at the start of a test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("aiexternal", Context.MODE_PRIVATE);

    @Before
    public void installAssistant() {
        // Must run before any launch, so that a bind made during the test finds a binder.
        Launcher.installAssistant();
    }

    /** AiVoiceController is one per process: disconnect it so that every test starts unbound. */
    @After
    public void disconnectAssistant() {
        // Clears the controller's bound state by reporting each recorded connection as lost.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(ASSISTANT);
        }
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs only tasks already due, so a playback started by this tap is still in progress
        // afterwards; button3StopsThePlaybackInProgress depends on that.
        shadowOf(getMainLooper()).idle();
    }

    private static void playToEnd() {
        // A minute is well past the assistant's 2000 ms playback, so every pending playEnd(0)
        // fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private List<String> spoken() {
        // Keeps only spoken text, dropping the "playback ended" and "woken" lines from the same
        // tag.
        return logs("VoiceService").stream().filter(msg -> msg.startsWith("speaks: ")).collect(Collectors.toList());
    }

    @Test
    public void launchShowsEveryViewWithSwitchesFromPreferences() {
        prefs.edit().putBoolean("time", true).putBoolean("schedule", true).commit();
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.voice_entrance) instanceof VoiceButton);
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // custom and weather are not in the preferences, so these switches must default to off.
        assertEquals(false, ((Switch) activity.findViewById(R.id.sw_custom)).isChecked());
        assertEquals(true, ((Switch) activity.findViewById(R.id.sw_time)).isChecked());
        assertEquals(false, ((Switch) activity.findViewById(R.id.sw_weather)).isChecked());
        assertEquals(true, ((Switch) activity.findViewById(R.id.sw_schedule)).isChecked());
    }

    @Test
    public void switchTapIsStoredAndShownOnNextLaunch() {
        tap(launch(), R.id.sw_weather);
        // Tapping turns weather from off to on, and only that key is stored.
        assertEquals(Collections.singletonMap("weather", true), prefs.getAll());
        assertTrue(((Switch) launch().findViewById(R.id.sw_weather)).isChecked());
    }

    @Test
    public void entranceStartsTheAssistantWithWakeUpExtras() {
        tap(launch(), R.id.voice_entrance);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ExternalConstants.AI_VOICE_ACTION, intent.getAction());
        assertEquals(ExternalConstants.AI_VOICE_PACKAGE, intent.getPackage());
        assertEquals(ExternalConstants.WAKEUP_BY_CLOCK, intent.getStringExtra(ExternalConstants.WAKEUP_TYPE_KEY));
        assertEquals("8888", intent.getStringExtra(ExternalConstants.WAKEUP_APP_VERSION_KEY));
    }

    @Test
    public void button1SpeaksTheTimeAndReportsPlayback() {
        tap(launch(), R.id.button1);
        playToEnd();
        assertEquals(Collections.singletonList("speaks: " + app.getString(R.string.tts_time)), spoken());
        // errorCode 0 is the playback running out its time, not being stopped.
        assertEquals(Arrays.asList("playStart", "playEnd errorCode is 0"), logs("MainActivity"));
    }

    @Test
    public void speakingBindsWithTheApplicationSoTheBindingOutlivesTheActivity() {
        List<Context> bindingContexts = new ArrayList<>();
        // Records each bindService call made on the activity context itself; an empty list means
        // the controller bound through some other context.
        Context activity = new ContextWrapper(launch()) {
            @Override
            public boolean bindService(Intent service, ServiceConnection connection, int flags) {
                bindingContexts.add(this);
                return super.bindService(service, connection, flags);
            }
        };
        AiVoiceController.getInstance().startTts(activity, "hello");
        playToEnd();
        assertEquals(Collections.emptyList(), bindingContexts);
        assertEquals(Collections.singletonList("speaks: hello"), spoken());
    }

    @Test
    public void button2SpeaksTheWeather() {
        tap(launch(), R.id.button2);
        // No playToEnd is needed: the assistant logs its text as soon as it starts speaking.
        assertTrue(logs("ESConnection").contains("startWeatherTts ext interface is not null"));
        assertEquals(1, spoken().size());
    }

    @Test
    public void button3StopsThePlaybackInProgress() {
        MainActivity activity = launch();
        tap(activity, R.id.button1);
        tap(activity, R.id.button3);
        playToEnd();
        // Stopping before the 2000 ms timer ends playback with code 1, and the timer is cancelled,
        // so only one playEnd follows.
        assertEquals(Arrays.asList("playStart", "playEnd errorCode is 1"), logs("MainActivity"));
    }

    @Test
    public void button4PlaysEnabledItemsInOrder() {
        prefs.edit().putBoolean("custom", true).putBoolean("time", true)
                .putBoolean("weather", true).putBoolean("schedule", true).commit();
        tap(launch(), R.id.button4);
        playToEnd();
        List<String> spoken = spoken();
        // With all four switches on, four items are expected in order: custom, time, weather,
        // schedule. The weather text at index 2 is not compared.
        assertEquals(4, spoken.size());
        assertEquals("speaks: " + app.getString(R.string.tts_custom), spoken.get(0));
        assertEquals("speaks: " + app.getString(R.string.tts_time), spoken.get(1));
        assertEquals("speaks: " + app.getString(R.string.tts_schedule), spoken.get(3));
    }

    @Test
    public void nothingPlaysWithoutSwitchesOrWhileUnbound() {
        MainActivity activity = launch();
        tap(activity, R.id.button3);
        tap(activity, R.id.button4);
        playToEnd();
        // With no switch on, button4 has nothing to play, and button3 with nothing playing must
        // not bind the assistant either.
        assertEquals(Collections.emptyList(), logs("VoiceService"));
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void onlyTheLastRequestBeforeConnectingIsReplayed() {
        // Both requests arrive before the connection completes; after it completes, only the
        // second may be spoken.
        AiVoiceController.getInstance().startTts(app, "first");
        AiVoiceController.getInstance().startTts(app, "second");
        playToEnd();
        assertEquals(Collections.singletonList("speaks: second"), spoken());
    }

    @Test
    public void unbindableAssistantSpeaksNothing() {
        MainActivity activity = launch();
        // The first tap meets a bindService that returns false; the second meets one that throws
        // SecurityException. Neither may speak, and the exception must not escape the tap.
        shadowOf(app).declareComponentUnbindable(ASSISTANT);
        tap(activity, R.id.button1);
        shadowOf(app).setThrowInBindService(new SecurityException("not allowed"));
        tap(activity, R.id.button2);
        playToEnd();
        assertEquals(Collections.emptyList(), logs("VoiceService"));
    }
}
