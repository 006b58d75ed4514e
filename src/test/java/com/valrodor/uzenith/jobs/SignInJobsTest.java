package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.module.index.IndexFragment;

import org.junit.Test;

/** Job 15: sign in on the home page, at the sign-in point. */
public class SignInJobsTest extends JobTestSupport {

    @Test
    public void signInAtTheSignInPointMarksTheDaySigned() throws Exception {
        login(EMPLOYEE);
        IndexFragment home = open(IndexFragment.class, null);
        final Button signIn = home.getView().findViewById(R.id.sign_in);
        assertTrue(waitFor(() -> signIn.isEnabled() && !signIn.isSelected()));

        signIn.performClick();

        assertTrue(waitFor(() -> signIn.isSelected()));
        assertTrue(signIn.getText().toString().startsWith("已签到"));
    }
}
