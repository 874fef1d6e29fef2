package com.transsion.aiexternal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;

import com.transsion.aiexternal.activity.MainActivity;
import com.transsion.aivoiceassistant.external.VoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the demo under Robolectric, which stands in for the phone. It does the host's part
 * only: installs the stand-in voice assistant, starts MainActivity, taps the views that
 * -Dtap=id,id,... names, in order, and hands each service intent started for the assistant to
 * the stand-in. Run with: mvn -q test -Dtest=Launcher -Dtap=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Makes the assistant's service bindable by the component that ExternalConstants names. */
    public static VoiceService installAssistant() {
        VoiceService assistant = Robolectric.setupService(VoiceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ExternalConstants.AI_VOICE_PACKAGE, ExternalConstants.AI_VOICE_SERVICE),
                assistant.onBind(null));
        return assistant;
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        VoiceService assistant = installAssistant();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("tap " + name);
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
            shadowOf(getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (ExternalConstants.AI_VOICE_PACKAGE.equals(intent.getPackage())) {
                    assistant.onStartCommand(intent, 0, 1);
                }
            }
        }
        do {
            shadowOf(getMainLooper()).runToEndOfTasks();
        } while (!shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
        System.out.println("aiexternal preferences: "
                + activity.getSharedPreferences("aiexternal", Context.MODE_PRIVATE).getAll());
    }
}
