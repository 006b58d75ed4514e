/*
 * Shows the user's payment records of one of two kinds, chosen by the payment_type argument: 1 for
 * social insurance and 2 for the accumulation fund. getContentView builds the list and sets the
 * title. It also adds a right-hand icon that opens the matching web page and closes this screen,
 * then creates the PaymentPresenter. Loading waits for onResume, which requires login before
 * fetching. paymentRecords keeps the last result between resumes, so a later resume shows it again
 * without a new request.
 */
package com.valrodor.uzenith.module.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.PaymentRepository;
import com.valrodor.uzenith.data.model.PaymentRecord;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.UrlRouter;
import com.valrodor.uzenith.presenter.PaymentPresenter;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 缴费记录Fragment
 */
public class PaymentRecordFragment extends TitleBarFragment {
    private PaymentPresenter paymentPresenter;
    private PaymentRecordAdapter paymentAdapter;
    /**
     * Overwritten from the arguments in getContentView. Values other than 1 or 2 get no title and
     * trigger no load.
     */
    private int paymentType = 1;
    /**
     * Kept across onResume calls, and whether it is empty decides if a resume fetches again.
     */
    private List<PaymentRecord> paymentRecords = Collections.synchronizedList(new ArrayList<PaymentRecord>());

    private ModelListView<PaymentPresenter, List<PaymentRecord>> paymentCallback = new ModelListView<PaymentPresenter, List<PaymentRecord>>() {
        @Override
        public void setLoading(boolean isLoading) {
            // Uses the inner progress view rather than the full loading state.
            showInnerProgress(isLoading);
        }

        @Override
        public void showData(List<PaymentRecord> data) {
            // Each response replaces the list as a whole, with no paging.
            paymentRecords.clear();
            paymentRecords.addAll(data);
            // The empty view is enabled only once a response has arrived.
            paymentAdapter.setShowEmpty(true);
            paymentAdapter.setItems(paymentRecords);
        }

        @Override
        public void showError() {

        }

        @Override
        public void attachPresenter(PaymentPresenter presenter) {
            paymentPresenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.layout_common_list, null);
        RecyclerView recyclerView = (RecyclerView) $(contentView, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(contentView.getContext()
                .getResources().getDrawable(R.drawable.bg_divider1)));
        paymentAdapter = new PaymentRecordAdapter();
        recyclerView.setAdapter(paymentAdapter);
        // The arguments must be present, and a missing key yields -1.
        paymentType = getArguments().getInt("payment_type", -1);
        if (paymentType == -1) {
            // Without a type the screen closes and a null view is returned. No presenter is
            // created in that case.
            finish();
            contentView = null;
        } else {
            switch (paymentType) {
                case 1:
                    setTitle(R.string.label_social_insurance);
                    break;
                case 2:
                    setTitle(R.string.label_accumulation_fund);
                    break;
            }
            setRightViewVisible(true);
            // Gives the icon an 18dp square size, pins it right and centres it vertically, with
            // 18dp margins on both sides.
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dpToPx(18.0F), DensityUtils.dpToPx(18.0F));
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rightParams.setMargins(DensityUtils.dpToPx(18.0F), 0, DensityUtils.dpToPx(18.0F), 0);
            setRightViewParams(rightParams);
            setRightView(R.drawable.ic_more, new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Bundle bundle = new Bundle();
                    // Each branch opens the web page for its type and then closes this screen.
                    // Other type values do nothing.
                    switch (paymentType) {
                        case 1:
                            bundle.putString("title", getString(R.string.label_social_insurance));
                            UrlRouter.openUrl(getActivity(), "browser://http://shanghaicity.openservice.kankanews.com/public/social/sblogin", bundle, false);
                            finish();
                            break;
                        case 2:
                            bundle.putString("title", getString(R.string.label_accumulation_fund));
                            UrlRouter.openUrl(getActivity(), "browser://http://hyxt2.shgjj.com/gjjwx/h5/user.php", bundle, false);
                            finish();
                            break;
                    }
                }
            });
            paymentPresenter = new PaymentPresenter(new PaymentRepository(), paymentCallback);
        }
        return contentView;
    }

    @Override
    protected String getPageName() {
        return "PaymentRecordFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the displayed rows before the login check, while paymentRecords itself is kept.
        paymentAdapter.setItems(new ArrayList<PaymentRecord>());
        UserSession.requireLogin(getActivity(), new UserSession.LoginCallback() {
            @Override
            public void onSuccess() {
                // Example: on the first resume with no records, type 1 calls loadPayments and type
                // 2 calls searchPayments. After data has arrived, a later resume skips the request
                // and shows the cached list again.
                if (paymentRecords.isEmpty()) {
                    if (paymentType == 1) { // 社保缴费记录
                        paymentPresenter.loadPayments(UserSession.getOrg());
                    } else if (paymentType == 2) { // 公积金缴费记录
                        paymentPresenter.searchPayments(UserSession.getOrg());
                    }
                } else {
                    paymentAdapter.setItems(paymentRecords);
                }
                // Shown after every successful login check, whether or not a request was made.
                DialogUtils.showGestureGuideDialog(getActivity());
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {
                // Cancelling the login closes this screen.
                finish();
            }
        });
    }
}
