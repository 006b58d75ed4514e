package com.valrodor.uzenith;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.LoginPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import server.HrServer;

/**
 * Shared steps of the job tests: the HR server stand-in on loopback, the device placed at the
 * sign-in point, a logged-in employee, and the main looper run while Volley answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

    /** Seed accounts (password 123456): the manager approves the two employees. */
    protected static final String MANAGER = "13800000001";
    protected static final String EMPLOYEE = "13800000002";
    protected static final String PASSWORD = "123456";

    protected HrServer server;

    @Before
    public void startServer() throws Exception {
        server = HrServer.start(0);
        AppUrls.apiUrl = server.baseUrl();
        // The session is static: an earlier test's login must not leak into this one.
        UserSession.setLoginResult(new LoginResult(), false);
        placeDevice(31.2305, 121.4738);
        // A static singleton: earlier tests' activities must not receive this test's broadcasts.
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        // Cleared here too: the next test's application starts its device loop before @Before.
        UserSession.setLoginResult(new LoginResult(), false);
        LocationClient.setMockLocation(null);
        server.stop();
        closeDialogs();
    }

    /** Dialogs live in static fields of the app (UserSession, DialogUtils): none may outlive a test. */
    protected static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** The position the location client reports from now on. */
    protected static void placeDevice(double latitude, double longitude) {
        BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setRadius(20);
        location.setAddrStr("上海市黄浦区人民大道200号");
        LocationClient.setMockLocation(location);
    }

    /** Runs the main looper, advancing its clock, for about ms of real time. */
    protected static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds or 15 s have passed. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call()) && System.currentTimeMillis() < end) {
            pump(50);
        }
        return Boolean.TRUE.equals(condition.call());
    }

    /** Logs in through the app's own presenter and keeps the session, as the login dialog does. */
    protected static LoginResult login(String mobile) throws Exception {
        final AtomicReference<LoginResult> result = new AtomicReference<>();
        new LoginPresenter(new UserRepository(), new ModelListView<LoginPresenter, LoginResult>() {
            @Override public String getTag() { return "test"; }
            @Override public void attachPresenter(LoginPresenter presenter) { presenter.login(mobile, PASSWORD); }
            @Override public void setLoading(boolean active) { }
            @Override public void showData(LoginResult data) { result.set(data); }
            @Override public void showError() { }
        });
        waitFor(() -> result.get() != null);
        UserSession.setLoginResult(result.get());
        return result.get();
    }

    /** Opens a fragment the way PageNavigator does: in SinglePageActivity, args as extras. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F open(Class<F> fragmentClass, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePageActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragment", fragmentClass.getName());
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        pump(300);
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.single_page_container);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the bottom sheet (BottomSheetUtils) showing the given text. */
    protected static void pickBottomSheetItem(String text) {
        Dialog sheet = latestDialog();
        assertNotNull(sheet);
        View row = findText(sheet.getWindow().getDecorView(), text);
        assertNotNull("no sheet row " + text, row);
        row.performClick();
        pump(100);
    }

    /** The first text view under view that shows exactly text. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                View found = findText(((ViewGroup) view).getChildAt(n), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
