/*
 * Shows the last crash trace stored under "last_crash" in the private "bizscan_crash" preferences.
 * Copy puts that text on the clipboard; dismiss deletes the stored trace, opens MainActivity and
 * closes this screen.
 */
package com.oblelix.bizscan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CrashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        SharedPreferences prefs = getSharedPreferences("bizscan_crash", MODE_PRIVATE);
        // With no stored trace, the placeholder text is shown and copied instead.
        String trace = prefs.getString("last_crash", "(no crash recorded)");

        TextView tv = findViewById(R.id.trace);
        tv.setText(trace);

        Button copy = findViewById(R.id.btnCopy);
        Button dismiss = findViewById(R.id.btnDismiss);

        copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the value read in onCreate, not a fresh read of the preferences.
            cm.setPrimaryClip(ClipData.newPlainText("BizScan crash", trace));
            Toast.makeText(this, "Copied — paste it to Nimbus", Toast.LENGTH_SHORT).show();
        });

        dismiss.setOnClickListener(v -> {
            // Removing the key first means the same trace is not shown again; apply writes in the
            // background.
            getSharedPreferences("bizscan_crash", MODE_PRIVATE).edit().remove("last_crash").apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }
}
