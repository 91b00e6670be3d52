package com.oblelix.bizscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(ctx);

    /**
     * Registered before each test, since every scan reads these providers.
     */
    @Before
    public void phone() { PhoneProvider.register(); }

    private void sms(String address, String body, long date) {
        PhoneProvider.add(ctx, Telephony.Sms.CONTENT_URI, "address", address, "body", body, "date", date);
    }

    private void call(String number, String name, int type, long date, long duration) {
        PhoneProvider.add(ctx, Calls.CONTENT_URI, "number", number, "name", name, "type", type, "date", date,
                "duration", duration);
    }

    private String rows(boolean business) {
        StringBuilder s = new StringBuilder();
        for (DbHelper.Item i : db.queryCategory(business)) s.append(i.sender).append(": ").append(i.body).append("; ");
        return s.toString();
    }

    @Test
    public void scanSmsStoresAndClassifiesOnce() {
        sms("Acme", "Invoice 12: payment due", 60_000);
        sms("Kim", "see you", 120_000);
        assertEquals(2, Scanner.scanSms(ctx, db, 0));
        // A rescan of the same rows stores nothing new and returns 0.
        assertEquals(0, Scanner.scanSms(ctx, db, 0));
        assertEquals("Acme: Invoice 12: payment due; ", rows(true));
        assertEquals("Kim: see you; ", rows(false));
    }

    @Test
    public void sinceMillisLeavesOlderRowsOut() {
        sms("Kim", "old", 60_000);
        sms("Kim", "new", 600_000);
        call("555", null, Calls.MISSED_TYPE, 60_000, 0);
        // With since set to 300,000, the SMS at 600,000 is stored, and the SMS and call at 60,000
        // are not.
        assertEquals(1, Scanner.scanSms(ctx, db, 300_000));
        assertEquals(0, Scanner.scanCalls(ctx, db, 300_000));
        assertEquals("Kim: new; ", rows(false));
    }

    @Test
    public void scanCallsBuildsLabelAndBody() {
        call("551", "Bob", Calls.MISSED_TYPE, 60_000, 0);
        call("552", null, Calls.INCOMING_TYPE, 120_000, 42);
        call("553", null, Calls.OUTGOING_TYPE, 180_000, 7);
        call("554", null, Calls.REJECTED_TYPE, 240_000, 0);
        assertEquals(4, Scanner.scanCalls(ctx, db, 0));
        // The sender is the name with the number in brackets, or the number alone. The body is the
        // call kind and its duration in seconds, and rows are listed newest first.
        assertEquals("554: Call call, 0s; 553: Outgoing call, 7s; 552: Incoming call, 42s; Bob (551): Missed call, 0s; ",
                rows(false));
    }

    @Test
    public void scanAllReturnsNewRowsOfEachSource() {
        sms("Kim", "one", 60_000);
        sms("Kim", "two", 120_000);
        call("555", null, Calls.MISSED_TYPE, 60_000, 0);
        assertArrayEquals(new int[]{2, 1}, Scanner.scanAll(ctx, db, 0));
        assertArrayEquals(new int[]{0, 0}, Scanner.scanAll(ctx, db, 0));
    }

    @Test
    public void archivedItemStaysOutWhileDeletedOneReturns() {
        sms("Kim", "one", 60_000);
        sms("Kim", "two", 120_000);
        Scanner.scanSms(ctx, db, 0);
        // The newest row, "two", is archived; the next lookup skips it and deletes "one". The
        // rescan then stores "one" again but not "two", and returns 1.
        db.archive(db.queryCategory(false).get(0).id);
        db.deleteItem(db.queryCategory(false).get(0).id);
        assertEquals(1, Scanner.scanSms(ctx, db, 0));
        assertEquals("Kim: one; ", rows(false));
    }
}
