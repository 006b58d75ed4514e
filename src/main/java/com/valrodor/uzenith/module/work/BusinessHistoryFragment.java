/*
 * Shows the saved business addresses from UserSession in a grouped list with sticky headers,
 * reading them off the main thread. Tapping a row hands that address back to the calling activity
 * as a result and finishes. The pin and delete buttons change the adapter's list, regroup it,
 * reset the sticky headers and store the list without headers back into UserSession, so headers
 * never persist.
 */
package com.valrodor.uzenith.module.work;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.AsyncLoadTask;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.StickyHeaderDecoration;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;

import java.util.List;

public class BusinessHistoryFragment extends TitleBarFragment {

    private RecyclerView recyclerView;
    private BusinessHistoryAdapter adapter;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_business_history);
        View view = inflater.inflate(R.layout.layout_business_history, null);
        recyclerView = (RecyclerView) $(view, R.id.business_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new BusinessHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // Final so the click listener can reset its cached headers after each regroup.
        final StickyHeaderDecoration sticky = new StickyHeaderDecoration();
        recyclerView.addItemDecoration(sticky);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getResources()
                        .getDrawable(R.drawable.bg_divider2)));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null address makes the tap do nothing, whichever child view was hit.
                Address address = adapter.getAddress(position);
                if(address != null) {
                    switch (view.getId()) {
                        case R.id.swipe_surface_view:
                            Intent intent = new Intent();
                            intent.putExtra("business_address", address);
                            // The address travels in the "business_address" extra with RESULT_OK
                            // to whoever started this screen for a result.
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        case R.id.business_history_top:
                            // Flipping top then regrouping moves the address into the other group
                            // of the grouped list.
                            address.top = !address.top;
                            adapter.setAddresses(BusinessSignUtils.groupAddresses(adapter.getAddresses()));
                            sticky.reset();
                            UserSession.setAddressList(BusinessSignUtils.removeHeaders(adapter.getAddresses()));
                            break;
                        case R.id.business_history_del:
                            // position counts rows in the grouped list, headers included, so
                            // removal works on that list before it is regrouped.
                            adapter.getAddresses().remove(position);
                            adapter.setAddresses(BusinessSignUtils.groupAddresses(adapter.getAddresses()));
                            sticky.reset();
                            UserSession.setAddressList(BusinessSignUtils.removeHeaders(adapter.getAddresses()));
                            break;
                    }
                }
            }
        });
        // Reads the session's address list in doInBackground and groups it for the adapter in
        // onPostExecute on the main thread.
        new AsyncLoadTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadAddresses(objects);
            }

            @Override
            protected void onPostExecute(Object list) {
                applyAddresses((List) list);
            }

            protected List<Address> loadAddresses(Object... objects) {
                List<Address> addressList = UserSession.getAddressList();
                return addressList;
            }

            protected void applyAddresses(List<Address> addressList) {
                adapter.setAddresses(BusinessSignUtils.groupAddresses(addressList));
            }
        }.execute();
        return view;
    }

    @Override
    protected String getPageName() {
        return "BusinessHistoryFragment";
    }
}
