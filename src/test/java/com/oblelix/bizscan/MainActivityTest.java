/*
 * Drives MainActivity under Robolectric with two seeded rows, Acme's invoice and Kim's chat, and
 * reads the screen back as the listed senders followed by the stat line. Taps go through views and
 * through the list of the latest AlertDialog. Phone.settle runs the main looper until any scan has
 * finished, so results are checked only after refresh. The tests cover the setup panel, scanning,
 * tabs, overrides, swipe, delete, reminders, clear all and the crash handler.
 */
package com.oblelix.bizscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A second DbHelper on the same database as the activity's, so rows seeded or inserted here
     * are the ones the activity lists.
     */
    private final DbHelper db = new DbHelper(app);
    private MainActivity a;

    private void start() {
        // Seeded before setup so the first refresh lists them; Acme lands in business and Kim in
        // personal.
        db.insert("SMS", "Messages", "Acme", "Invoice $120.00", 120_000);
        db.insert("SMS", "Messages", "Kim", "see you", 60_000);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The senders listed, then the stat line. */
    private String screen() {
        ItemAdapter adapter = (ItemAdapter) ((RecyclerView) a.findViewById(R.id.list)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) s.append(adapter.itemAt(i).sender).append(", ");
        return s.append(((TextView) a.findViewById(R.id.stat)).getText()).toString();
    }

    private RecyclerView.ViewHolder firstRow() throws InterruptedException {
        // View holders exist only after a layout pass, which runs on the main looper.
        Phone.settle(a);
        return ((RecyclerView) a.findViewById(R.id.list)).findViewHolderForAdapterPosition(0);
    }

    /** Taps the first row, or the view given, then an option of the menu that it opens. */
    private void choose(int option, View... tapped) throws InterruptedException {
        (tapped.length > 0 ? tapped[0] : firstRow().itemView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // The click above fires the dialog's listener with the same index that MainActivity's
        // switch reads; settling lets the refresh that follows land.
        Phone.settle(a);
    }

    private String time() throws InterruptedException {
        return ((TextView) firstRow().itemView.findViewById(R.id.time)).getText().toString();
    }

    private void press(int id) { a.findViewById(id).performClick(); }

    @Test
    public void setupPanelHidesAfterGrant() {
        start();
        View panel = (View) a.findViewById(R.id.setupHeader).getParent();
        press(R.id.btnPerms);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG}, asked);
        // Robolectric grants nothing by default, so the panel is still showing.
        assertTrue(panel.isShown());
        shadowOf(a.getApplication()).grantPermissions(asked);
        // The activity ignores these results and rechecks its grants, so the grant just above is
        // what hides the panel.
        a.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void scanStoresNewRows() throws InterruptedException {
        PhoneProvider.register();
        PhoneProvider.add(app, Telephony.Sms.CONTENT_URI, "address", "Deli", "body", "Quote for 40 guests", "date", 1);
        start();
        press(R.id.btnScan);
        Phone.settle(a);
        assertEquals("New: 1 SMS, 0 calls", ShadowToast.getTextOfLatestToast());
        // Only Deli is new, since Acme was seeded, and Deli counts as business.
        assertEquals("Acme, Deli, 3 active · 2 business", screen());
    }

    @Test
    public void tabsListTheirRowsAndStatCountsThem() {
        start();
        assertEquals("Acme, 2 active · 1 business", screen());
        press(R.id.btnTabPersonal);
        // The stat line counts every active row, so it stays the same on both tabs.
        assertEquals("Kim, 2 active · 1 business", screen());
    }

    @Test
    public void overrideMovesRowAndAutomaticMovesItBack() throws InterruptedException {
        start();
        choose(1);
        assertEquals("2 active · 0 business", screen());
        press(R.id.btnTabPersonal);
        // The first personal row is now Acme; Automatic drops the override and returns it to
        // business.
        choose(2);
        assertEquals("Kim, 2 active · 1 business", screen());
    }

    @Test
    public void swipeArchives() throws InterruptedException {
        start();
        ItemTouchHelper swipe = (ItemTouchHelper) ((RecyclerView) a.findViewById(R.id.list)).getItemDecorationAt(0);
        // ItemTouchHelper registers itself as the list's first item decoration. Its private
        // callback is fetched so that onSwiped can be called without a gesture. The direction
        // argument is ignored.
        ReflectionHelpers.<ItemTouchHelper.Callback>getField(swipe, "mCallback").onSwiped(firstRow(), 0);
        assertEquals("1 active · 0 business", screen());
        // The archived message is refused when inserted again, while the deleted one below is
        // accepted.
        assertFalse(db.insert("SMS", "Messages", "Acme", "Invoice $120.00", 120_000));
    }

    @Test
    public void deleteRemovesRow() throws InterruptedException {
        start();
        choose(6);
        assertEquals("1 active · 0 business", screen());
        assertTrue(db.insert("SMS", "Messages", "Acme", "Invoice $120.00", 120_000));
    }

    @Test
    public void reminderShowsOnRowUntilCleared() throws InterruptedException {
        start();
        choose(3);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 15);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        long in = db.queryCategory(true).get(0).remindAt - System.currentTimeMillis();
        // The reminder must fall after now and at most one day later.
        assertTrue(in > 0 && in <= 86_400_000);
        assertTrue(time().contains("⏰") && time().endsWith(", 09:15"));
        choose(4);
        assertFalse(time().contains("⏰"));
    }

    @Test
    public void clearAllEmptiesListAndStat() throws InterruptedException {
        start();
        choose(0, a.findViewById(R.id.btnMenu));
        assertEquals("0 active · 0 business", screen());
    }

    @Test
    public void crashIsStoredAndNextStartOpensCrashScreen() {
        start();
        // Calls the default handler that onCreate installed, then checks that the saved trace
        // starts with the error's first line.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error("boom"));
        String trace = app.getSharedPreferences("bizscan_crash", 0).getString("last_crash", "");
        assertTrue(trace.startsWith("java.lang.Error: boom"));
        // create alone is enough, since the redirect happens in onCreate.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(CrashActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
