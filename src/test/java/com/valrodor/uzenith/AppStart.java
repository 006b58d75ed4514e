/*
 * Launches the app's main screen against a chosen or local server, then runs the main looper in
 * 100 ms steps and reacts to whatever dialog appeared latest. A paged dialog is stepped through
 * page by page and closed with its done button. The first dialog holding a login button ends the
 * loop. Between steps, draw repaints the screen into the shared frame field, which the final save
 * reads, so the PNG shows the last frame drawn.
 */
package com.valrodor.uzenith;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.HrServer;

/**
 * The app's start in its host, for a person to watch (not a test: it asserts nothing). It launches
 * MainActivity as the launcher does, draws the screen while the main looper runs, and prints the
 * texts of the activity, of each dialog and of each toast. The guide is paged and closed as a
 * first-run user does; the start stops at the login dialog. The last frame goes to
 * target/app-start.png. Runs against -Dapp.server=URL, else against the HR server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Replaced on every draw once the window has a size, so it holds the latest frame only.
     */
    private Bitmap frame;

    @Test
    public void start() throws Exception {
        String url = System.getProperty("app.server");
        // Null when a server URL is given, which is why the stop at the end is guarded.
        HrServer server = url == null ? HrServer.start(0) : null;
        AppUrls.apiUrl = url == null ? server.baseUrl() : url;
        JobTestSupport.placeDevice(31.2304, 121.4737);
        System.out.println("== server " + AppUrls.apiUrl);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, so its window exists for
        // drawing.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print("activity " + main.getClass().getSimpleName(), main.getWindow().getDecorView());

        List<Dialog> seen = new ArrayList<>();
        CharSequence toast = null;
        // At most 100 steps of about 100 ms each, so the walk gives up after roughly ten seconds
        // of looper time.
        for (int step = 0; step < 100; step++) {
            run(main, 100);
            // Printed only when the text differs from the last printed one, so a toast that stays
            // latest over several steps prints once.
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("== toast: " + toast);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The seen list makes each dialog handled once, even while it stays on screen across
            // later steps.
            if (dialog == null || !dialog.isShowing() || seen.contains(dialog)) {
                continue;
            }
            seen.add(dialog);
            ViewPager pager = dialog.findViewById(R.id.pager);
            if (pager == null) {
                print("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                if (dialog.findViewById(R.id.login_confirm) != null) {
                    break;
                }
                continue;
            }
            // Each page gets 300 ms to finish scrolling; the shown page is then the child whose
            // left edge equals the pager's scroll, e.g. scrollX 1080 for the second page of a 1080
            // px pager.
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                run(main, 300);
                for (int n = 0; n < pager.getChildCount(); n++) {
                    if (pager.getChildAt(n).getLeft() == pager.getScrollX()) {
                        print("guide page " + (page + 1), pager.getChildAt(n));
                    }
                }
            }
            System.out.println("== tap: done");
            dialog.findViewById(R.id.done).performClick();
        }
        run(main, 500);
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper for about ms, drawing a frame each 50 ms as the screen would. */
    private void run(Activity main, long ms) throws InterruptedException {
        // Steps of 50 ms, so 100 ms gives two frames and 300 ms six.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time passes too, letting worker threads deliver responses that the next idle
            // then handles.
            Thread.sleep(10);
            draw(main);
        }
    }

    /** Draws the activity, then each shown dialog centred on it. */
    private void draw(Activity main) {
        View decor = main.getWindow().getDecorView();
        // Before layout the window has no size, and Bitmap.createBitmap rejects a zero width.
        if (decor.getWidth() == 0) {
            return;
        }
        frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && view.getWidth() > 0) {
                // Each shown dialog darkens everything already drawn under it.
                canvas.drawColor(Color.argb(100, 0, 0, 0));
                canvas.save();
                // Centres the dialog, e.g. a 900 x 600 dialog on a 1080 x 1920 frame is drawn at
                // 90, 660.
                canvas.translate((frame.getWidth() - view.getWidth()) / 2f, (frame.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
    }

    private static void print(String what, View root) {
        System.out.println("== " + what);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before TextView because an EditText is one; its hint is printed even when the
        // field is empty.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                printTexts(((ViewGroup) view).getChildAt(n));
            }
        }
    }
}
