package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.index.IndexFragment;
import com.valrodor.uzenith.module.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Job 7: switching company from the home title popup. */
public class SwitchCompanyJobsTest extends JobTestSupport {

    private static final String HOME_ORG = "Valrodor 科技有限公司";
    private static final String OTHER_ORG = "青山数据服务有限公司";

    /** Job 7: 李娜 belongs to two companies; picking the second logs her into it and the home reloads there. */
    @Test
    public void homeTitlePopupSwitchesToTheOtherCompany() throws Exception {
        String homeOrg = SessionJobsTest.loginPastWelcome(EMPLOYEE).org;
        String homeToken = UserSession.getLoginResult().token;
        IndexFragment home = open(IndexFragment.class, null);
        final TextView title = home.getView().findViewById(R.id.title_bar_center);
        // The down arrow appears once the company list holds a real choice.
        assertTrue(waitFor(() -> title.getCompoundDrawables()[2] != null));
        assertEquals(HOME_ORG, title.getText().toString());

        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        pump(100);
        RecyclerView menu = popup.getContentView().findViewById(R.id.popup_menu_list);
        assertEquals(2, menu.getChildCount());
        TextView first = menu.getChildAt(0).findViewById(R.id.menu_name);
        TextView second = menu.getChildAt(1).findViewById(R.id.menu_name);
        assertEquals(HOME_ORG, first.getText().toString());
        assertTrue("the current company is highlighted", first.isSelected());
        assertEquals(OTHER_ORG, second.getText().toString());
        menu.getChildAt(1).performClick();

        // A new session for the other company replaces the old one; the home reloads under it.
        assertTrue(waitFor(() -> !homeOrg.equals(UserSession.getOrg())));
        assertNotEquals(homeToken, UserSession.getLoginResult().token);
        assertEquals(OTHER_ORG, UserSession.getEmployee().comp);
        pump(500);
        assertEquals(OTHER_ORG, title.getText().toString());
        assertNull("no error toast", ShadowToast.getTextOfLatestToast());
        // The server answers the new company's own requests for the new session.
        List<String> names = new ArrayList<>();
        for (Company c : companies(UserSession.getOrg())) {
            names.add(c.name);
        }
        assertEquals(List.of(HOME_ORG, OTHER_ORG), names);
    }

    private static List<Company> companies(String org) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        new UserRepository().listCompanies(org, new ResultCallback<List<Company>>() {
            @Override public void onSuccess(List<Company> data) { answer.set(data); }
            @Override public void onError(int code, String message) { answer.set(code + " " + message); }
        }, "test");
        assertTrue(waitFor(() -> answer.get() != null));
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof List);
        @SuppressWarnings("unchecked")
        List<Company> list = (List<Company>) answer.get();
        assertNotNull(list);
        return list;
    }
}
