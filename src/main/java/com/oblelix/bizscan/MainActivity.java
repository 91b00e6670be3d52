/*
 * Lists stored messages and calls from DbHelper under a business tab and a personal tab. The user
 * can grant SMS and call-log access, scan the phone through Scanner on a worker thread, and
 * reclassify, remind, archive or delete rows from a tap menu or a swipe. Each change ends in
 * refresh, which refills the list the adapter shares and rewrites the stat line. Each start first
 * installs a crash handler that saves the stack trace; while a trace is saved, the activity hands
 * over to CrashActivity.
 */
package com.oblelix.bizscan;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ItemAdapter.Listener {

    private static final String[] PERMS = {Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG};
    /** The handler that was there before this app's: each start replaces its own and hands on to this one. */
    private static final Thread.UncaughtExceptionHandler BEFORE = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The adapter holds this same instance and refresh refills it in place, so it must never be
     * reassigned; declaring it before adapter keeps it non-null when the adapter is built.
     */
    private final List<DbHelper.Item> rows = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter(rows, this);
    private DbHelper db;
    private boolean business = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CrashActivity reads and removes the same "last_crash" key in this file.
        SharedPreferences crash = getSharedPreferences("bizscan_crash", MODE_PRIVATE);
        // Installed before the trace check, so even a start that goes straight to CrashActivity
        // has the new handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // commit, not apply: the process is about to die.
            crash.edit().putString("last_crash", trace.toString()).commit();
            if (BEFORE != null) BEFORE.uncaughtException(t, e);
        });
        // Any saved trace redirects, and the key stays until CrashActivity dismisses it. Calling
        // finish in onCreate skips onStart and onResume, and the return skips the setup below, so
        // db and the views stay unset in this instance.
        if (crash.contains("last_crash")) {
            startActivity(new Intent(this, CrashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        db = new DbHelper(this);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView r, RecyclerView.ViewHolder h, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder h, int direction) {
                // The id comes from the adapter at the holder's current position; refresh then
                // drops the archived row. A later scan will not store that message again.
                db.archive(adapter.itemAt(h.getAdapterPosition()).id);
                refresh();
            }
        }).attachToRecyclerView(list);

        findViewById(R.id.btnPerms).setOnClickListener(v -> ActivityCompat.requestPermissions(this, PERMS, 1));
        findViewById(R.id.btnScan).setOnClickListener(v -> scan());
        findViewById(R.id.btnTabBusiness).setOnClickListener(v -> showTab(true));
        findViewById(R.id.btnTabPersonal).setOnClickListener(v -> showTab(false));
        findViewById(R.id.btnMenu).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(new String[]{"Clear all"}, (d, which) -> { db.clear(); refresh(); }).show());
        showTab(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Grants can change while the activity is in the background, for example in system
        // settings, so the panel is rechecked on each resume.
        showSetup();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        showSetup();
    }

    /** The setup panel shows while either permission is missing. */
    private void showSetup() {
        boolean granted = true;
        for (String p : PERMS) {
            granted &= ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
        }
        ((View) findViewById(R.id.setupHeader).getParent()).setVisibility(granted ? View.GONE : View.VISIBLE);
    }

    private void scan() {
        View progress = findViewById(R.id.scanProgress);
        progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // A since value of 0 covers the whole history; fresh[0] counts newly stored SMS and
            // fresh[1] newly stored calls, and rows already stored are not counted again.
            int[] fresh = Scanner.scanAll(this, db, 0);
            runOnUiThread(() -> {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "New: " + fresh[0] + " SMS, " + fresh[1] + " calls", Toast.LENGTH_SHORT).show();
                refresh();
            });
        }).start();
    }

    private void showTab(boolean biz) {
        business = biz;
        markTab(R.id.btnTabBusiness, biz);
        markTab(R.id.btnTabPersonal, !biz);
        refresh();
    }

    private void markTab(int id, boolean chosen) {
        Button tab = findViewById(id);
        tab.setBackgroundColor(ContextCompat.getColor(this, chosen ? R.color.accent : R.color.card));
        tab.setTextColor(ContextCompat.getColor(this, chosen ? R.color.white : R.color.text));
    }

    /** Reloads the chosen tab's rows and the counts; called after every change. */
    private void refresh() {
        rows.clear();
        rows.addAll(db.queryCategory(business));
        adapter.notifyDataSetChanged();
        // counts spans all active rows, not only this tab's, so two rows with one business read "2
        // active · 1 business" on both tabs.
        int[] counts = db.counts();
        ((TextView) findViewById(R.id.stat)).setText(counts[0] + " active · " + counts[1] + " business");
    }

    @Override
    public void onTap(DbHelper.Item item) {
        // The switch below matches on these indexes, so their order is part of the behaviour.
        String[] options = {"Business", "Personal", "Automatic", "Remind…", "Clear reminder", "Archive", "Delete"};
        new AlertDialog.Builder(this).setTitle(item.sender).setItems(options, (d, which) -> {
            switch (which) {
                case 0: db.setUserBiz(item.id, 1); break;
                case 1: db.setUserBiz(item.id, 0); break;
                case 2: db.setUserBiz(item.id, DbHelper.NO_OVERRIDE); break;
                // No refresh here: remind refreshes after a time is set, and a cancelled picker
                // changes nothing.
                case 3: remind(item); return;
                case 4: db.setReminder(item.id, 0); break;
                case 5: db.archive(item.id); break;
                // Unlike archive, delete lets a later scan store the same message again.
                default: db.deleteItem(item.id);
            }
            refresh();
        }).show();
    }

    /** The reminder is the next time the clock shows the picked hour and minute. */
    private void remind(DbHelper.Item item) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, (picker, hour, minute) -> {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // A time not later than now moves a day ahead: at 14:00, picking 09:15 gives 09:15
            // tomorrow, and at 14:00:30 picking 14:00 also gives tomorrow, since seconds are
            // zeroed.
            if (!at.after(Calendar.getInstance())) at.add(Calendar.DATE, 1);
            db.setReminder(item.id, at.getTimeInMillis());
            refresh();
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
