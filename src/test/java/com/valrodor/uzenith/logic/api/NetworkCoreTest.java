package com.valrodor.uzenith.logic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.data.model.ContactResult;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.data.remote.ApiCallback;
import com.valrodor.uzenith.data.remote.ContactRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.ContactPresenter;
import com.valrodor.uzenith.presenter.LoginPresenter;
import com.valrodor.uzenith.utils.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/**
 * The app's network core against the HR server stand-in: presenter, repository, ApiCallback,
 * ServerApi and VolleyRequests, over real HTTP on loopback.
 */
public class NetworkCoreTest extends JobTestSupport {

    /** Runs the main looper until the value arrives, as Volley delivers there. */
    private static <T> T await(AtomicReference<T> ref) throws Exception {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    /** A login screen's view: keeps what the presenter shows. */
    private static class LoginView implements ModelListView<LoginPresenter, LoginResult> {
        final AtomicReference<LoginResult> data = new AtomicReference<>();
        final AtomicReference<Boolean> error = new AtomicReference<>();
        LoginPresenter presenter;

        @Override public String getTag() { return "test"; }
        @Override public void attachPresenter(LoginPresenter p) { presenter = p; }
        @Override public void setLoading(boolean active) { }
        @Override public void showData(LoginResult result) { data.set(result); }
        @Override public void showError() { error.set(true); }
    }

    @Test
    public void loginParsesTheTypedDetail() throws Exception {
        LoginResult result = login(EMPLOYEE);

        assertNotNull(result);
        assertFalse(result.token.isEmpty());
        assertEquals("org-valrodor", result.org);
        assertEquals("李娜", result.employee.name);
        assertNotNull(result.config);
    }

    @Test
    public void nonSuccessCodeIsShownAsItsMessage() throws Exception {
        LoginView view = new LoginView();
        new LoginPresenter(new UserRepository(), view).login(EMPLOYEE, "wrong");

        assertEquals(Boolean.TRUE, await(view.error));
        assertNull(view.data.get());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forbiddenSendsTheLogoutBroadcast() throws Exception {
        final AtomicReference<Intent> logout = new AtomicReference<>();
        LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logout.set(intent);
            }
        }, new IntentFilter("com.valrodor.uzenith.logout"));
        final List<Object> calls = new ArrayList<>();

        // Not logged in: no ytoken header, so the server answers 403.
        ServerApi.getLoginStatus(new ResponseCallback<Result>() {
            @Override public void onSuccess(Result data) { calls.add(data); }
            @Override public void onError(int statusCode, String errorMessage) { calls.add(statusCode); }
        }, "test");

        assertNotNull(await(logout));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void plainTextDetailForAModelIsAParseError() {
        Result result = new Result();
        result.code = 200;
        result.detail = "ok";
        final List<Object> calls = new ArrayList<>();
        new ApiCallback<>(new ResultCallback<ContactResult>() {
            @Override public void onSuccess(ContactResult data) { calls.add(data); }
            @Override public void onError(int code, String message) { calls.add(code); }
        }, new TypeToken<ContactResult>() {
        }).onSuccess(result);
        assertEquals(List.of(ApiCallback.PARSE_ERROR_CODE), calls);
    }

    @Test
    public void contactsCarryTheTokenAndParseIntoTheirModel() throws Exception {
        login(EMPLOYEE);
        final AtomicReference<ContactResult> contacts = new AtomicReference<>();
        new ContactPresenter(new ContactRepository(), new ModelListView<ContactPresenter, ContactResult>() {
            @Override public String getTag() { return "test"; }
            @Override public void attachPresenter(ContactPresenter p) { p.loadContacts(UserSession.getOrg()); }
            @Override public void setLoading(boolean active) { }
            @Override public void showData(ContactResult result) { contacts.set(result); }
            @Override public void showError() { }
        });

        List<String> names = new ArrayList<>();
        for (Contact contact : await(contacts).contacts) {
            names.add(contact.name);
        }
        assertTrue(names.contains("张伟"));
        assertTrue(names.contains("赵敏"));
    }
}
