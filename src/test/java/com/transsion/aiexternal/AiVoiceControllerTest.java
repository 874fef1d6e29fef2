/*
 * Checks AiVoiceController.isVoiceShow against the provider registered at the assistant's URI. The
 * expected answer for a type follows the showVoice of the latest row added for it. It is false for
 * a null type, and false when no provider is set up.
 */
package com.transsion.aiexternal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.transsion.aivoiceassistant.external.VoiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiVoiceControllerTest {
    private static final Uri URI = Uri.parse(ExternalConstants.AI_VOICE_URL);

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes through the application's resolver, so the row reaches whatever provider is registered
     * at URI's authority; each call appends, and earlier rows of the same type stay.
     */
    private void addRow(String type, int showVoice) {
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("showVoice", showVoice);
        app.getContentResolver().insert(URI, row);
    }

    @Test
    public void isVoiceShowFollowsTheLastMatchingRow() {
        Robolectric.setupContentProvider(VoiceProvider.class, URI.getAuthority());
        addRow("clock", 1);
        addRow("contact", 0);
        assertTrue(AiVoiceController.getInstance().isVoiceShow(app, "clock"));
        assertFalse(AiVoiceController.getInstance().isVoiceShow(app, "contact"));
        assertFalse(AiVoiceController.getInstance().isVoiceShow(app, null));
        // This contact row with showVoice 1 comes after the earlier 0, so the expected answer
        // flips to true.
        addRow("contact", 1);
        assertTrue(AiVoiceController.getInstance().isVoiceShow(app, "contact"));
    }

    @Test
    public void isVoiceShowIsFalseWithoutProvider() {
        // setupContentProvider is not called here, so the query has no provider to reach.
        assertFalse(AiVoiceController.getInstance().isVoiceShow(app, "clock"));
    }
}
