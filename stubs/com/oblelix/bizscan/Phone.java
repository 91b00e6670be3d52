package com.oblelix.bizscan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays a phone under Robolectric, the host here. The stand-in providers hold
 * stubs/sample.tsv, both permissions are granted, and MainActivity starts; then the views named in
 * -Dpress (R id names, comma separated) are touched in order. Prints the screen and saves
 * target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {

    /** Lets the main thread run until a scan that is under way has ended. */
    static void settle(Activity a) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        while (a.findViewById(R.id.scanProgress).isShown()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProvider.register();
        for (String line : Files.readAllLines(Paths.get("stubs/sample.tsv"))) {
            String[] f = line.split("\t");
            PhoneProvider.add(app, Uri.parse(f[0]), (Object[]) Arrays.copyOfRange(f, 1, f.length));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.isEmpty()) continue;
            View v = a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
            int[] at = new int[2];
            v.getLocationInWindow(at);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                        at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
            }
            settle(a);
        }
        System.out.println(((TextView) a.findViewById(R.id.stat)).getText());
        RecyclerView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder("|");
            for (int id : new int[]{R.id.tag, R.id.sender, R.id.body, R.id.time, R.id.dot}) {
                row.append(' ').append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(" |");
            }
            System.out.println(row);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
