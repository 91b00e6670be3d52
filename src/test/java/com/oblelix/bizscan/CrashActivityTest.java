/*
 * Runs CrashActivity under Robolectric against the "bizscan_crash" preferences that MainActivity's
 * crash handler writes. It checks that the activity shows the saved trace or a placeholder, copies
 * the trace to the clipboard, and on dismiss removes it and starts MainActivity.
 */
package com.oblelix.bizscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("bizscan_crash", Context.MODE_PRIVATE);
    private CrashActivity a;

    private String start() {
        // setup drives the activity through create, start and resume, so the trace is already
        // displayed when it is read.
        a = Robolectric.buildActivity(CrashActivity.class).setup().get();
        return ((TextView) a.findViewById(R.id.trace)).getText().toString();
    }

    @Test
    public void showsStoredTraceAndCopiesIt() {
        // Written with commit before start, so the activity finds it on create.
        prefs.edit().putString("last_crash", "boom").commit();
        assertEquals("boom", start());
        a.findViewById(R.id.btnCopy).performClick();
        assertEquals("boom", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void showsPlaceholderWithoutTrace() {
        assertEquals("(no crash recorded)", start());
    }

    @Test
    public void dismissRemovesTraceAndStartsMain() {
        prefs.edit().putString("last_crash", "boom").commit();
        start();
        a.findViewById(R.id.btnDismiss).performClick();
        // Removing the key matters: MainActivity redirects here for as long as the key exists.
        assertFalse(prefs.contains("last_crash"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
