/*
 * Hosts a single fragment whose class name arrives in the "fragment" extra and passes every intent
 * extra to it as arguments. A missing extra finishes the activity immediately.
 */
package com.valrodor.uzenith.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrodor.uzenith.R;

public class SinglePageActivity extends BaseTitleActivity {

    @Override
    protected boolean showsTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page);
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("fragment")) {
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        String fragmentName = bundle.getString("fragment");
        if (TextUtils.isEmpty(fragmentName)) {
            finish();
        }
        // On recreation the fragment manager restores the earlier fragment, so no new one is
        // added.
        if (savedInstanceState != null) {
            return;
        }
        // Any failure to instantiate or commit, such as an unknown class name, is logged and
        // finishes the activity.
        try {
            Bundle args = new Bundle();
            args.putAll(getIntent().getExtras());
            Fragment fragment = Fragment.instantiate(this, fragmentName, args);
            getSupportFragmentManager().beginTransaction().replace(R.id.single_page_container, fragment).commit();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }
}
