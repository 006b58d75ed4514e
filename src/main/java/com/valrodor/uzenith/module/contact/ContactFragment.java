/*
 * Contacts tab with pull-to-refresh, an org filter popup and a debounced name search.
 * getContentView builds the views and a ContactPresenter over ContactRepository that uses callback
 * as its view. When logged in with an org, it first shows any ContactResult cached in UserSession,
 * then requests fresh contacts for the session org. Every displayed result goes through
 * showContacts, which resets the master contacts list, the org list and the selected org index;
 * results from the presenter are also cached back into UserSession. Search, the org popup and
 * cancel each recompute what the adapter shows from the master list. Tapping a row opens
 * ContactDetailFragment, and tapping its phone area offers call, save or copy.
 */
package com.valrodor.uzenith.module.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.FilterAnimation;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHelper;
import com.valrodor.uzenith.common.view.ptr.PtrRefreshHandler;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.data.model.ContactResult;
import com.valrodor.uzenith.data.model.Org;
import com.valrodor.uzenith.data.remote.ContactRepository;
import com.valrodor.uzenith.module.BaseTabFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.ContactPresenter;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.DialogUtils.ConfirmCallback;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactFragment extends BaseTabFragment {
    private RecyclerView recyclerView;

    /**
     * Master list from the last shown result. Filters build new lists from it, and the adapter is
     * handed this very list when nothing is filtered.
     */
    private List<Contact> contacts = Collections.synchronizedList(new ArrayList<Contact>());

    private ContactAdapter adapter;

    /**
     * Popup entries. Index 0 is always the "all" org with an empty id, added by showContacts.
     */
    private List<Org> orgs = Collections.synchronizedList(new ArrayList<Org>());

    private PopupMenu orgPopup;
    private View filterView;
    private TextView orgView;

    private View searchContainer;

    private EditText searchBox;

    private View cancelUserView;

    private TextView searchCancelView;

    /**
     * Index into orgs that the popup marks as selected; it is reset to 0 whenever a new result is
     * shown.
     */
    private int selectedOrgIndex = 0;

    private PtrClassicFrameLayout refreshLayout;

    private ContactPresenter presenter;
    private final ModelListView<ContactPresenter, ContactResult> callback = new ModelListView<ContactPresenter, ContactResult>() {
        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void setLoading(boolean isLoading) {
            // Only false is acted on, hiding the inner progress; a true value is ignored.
            if (!isLoading) {
                showInnerProgress(isLoading);
            }
        }

        @Override
        public void showData(ContactResult data) {
            // refreshComplete runs on both success and error so that the pull-to-refresh header
            // always closes.
            refreshLayout.refreshComplete();
            showContacts(data);
            //缓存一份通讯录到当前会话中
            UserSession.setContactResult(data);
        }

        @Override
        public void showError() {
            refreshLayout.refreshComplete();
        }

        @Override
        public void attachPresenter(ContactPresenter loader) {
            // checkNotNull throws on null, so the presenter field is never cleared through this
            // path.
            ContactFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(loader);
        }
    };
    /**
     * The title-bar search button toggles the search bar and clears the box first. When the
     * container is gone, it plays FilterAnimation forward. Otherwise it hides the keyboard,
     * restores the all-contacts label and plays the animation reversed.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            searchBox.setText("");

            FilterAnimation animation = new FilterAnimation(orgView, searchContainer);
            if (searchContainer.getVisibility() == View.GONE) {
                filterView.startAnimation(animation);
            } else {
                ViewHelper.hideKeyboard(getActivity(), searchBox);
                // Label is the "all" text plus the count formatted from contacts.size(), for
                // example 42 for a 42-entry master list.
                orgView.setText(getString(R.string.label_contact_all) + String.format(getString(R.string.label_person_num), contacts.size()));
                animation.reverse();
                filterView.startAnimation(animation);
            }
        }
    };
    /**
     * Cancel puts the master list straight back into the adapter instead of waiting for the
     * debounced filter. Clearing the box still posts a filter message that runs 500 ms later with
     * an empty keyword.
     */
    private OnThrottledClickListener cancelClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            searchBox.setText("");
            adapter.setItems(contacts);
            orgView.setText(getString(R.string.label_contact_all) + String.format(getString(R.string.label_person_num), contacts.size()));
            ViewHelper.hideKeyboard(getActivity(), searchBox);
            FilterAnimation animation = new FilterAnimation(orgView, searchContainer);
            animation.reverse();
            filterView.startAnimation(animation);
        }
    };

    /**
     * Runs the debounced search. Only String payloads are handled, and the keyword is applied to
     * the whole master list rather than to the org-filtered subset.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof String) {
                String keyword = (String) msg.obj;
                adapter.setItems(ContactUtils.filterContacts(contacts, keyword));
            }
        }
    };

    @Override
    protected String getPageName() {
        return "ContactFragment";
    }

    @Override
    protected boolean isShowInnerProgress() {
        return true;
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_contact);
        setLeftViewVisible(false);
        // The title bar's right view is the search toggle.
        setRightView(getString(R.string.label_search), searchClickListener);

        orgPopup = new PopupMenu(getActivity());
        // Closing the popup turns the arrow back down; the org click handler below turns it up
        // when the popup opens.
        orgPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                orgView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_solid_green, 0);
            }
        });

        View v = inflater.inflate(R.layout.layout_contact, null, false);
        recyclerView = (RecyclerView) $(v, R.id.contact_list);
        filterView = $(v, R.id.contact_filter);
        orgView = (TextView) $(v, R.id.contact_org);
        searchContainer = $(v, R.id.search_container);
        cancelUserView = $(v, R.id.cancel_user);
        searchBox = (EditText) $(v, R.id.search_box);
        searchCancelView = (TextView) $(v, R.id.search_cancel);
        bindClick(searchCancelView, cancelClickListener);
        searchBox.setHint(R.string.tip_search_input_name);

        refreshLayout = (PtrClassicFrameLayout) $(v, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads contacts for the current session org; the result reaches
                // callback.showData or showError.
                presenter.loadContacts(UserSession.getOrg());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrHelper.checkContentCanBePulledDown(frame, content, header);
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        bindClick(orgView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showOrgPopup();
                orgView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_solid_green, 0);
            }
        });

        bindClick(cancelUserView, new OnThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                searchBox.setText("");
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change drops the pending what=0 message and posts a new one 500
                // ms later carrying the text. Typing "abc" quickly therefore runs a single filter
                // for "abc", about 500 ms after the last key.
                searchHandler.removeMessages(0);
                searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, s.toString()), 500);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text.
                if (cancelUserView != null) {
                    if (s.length() > 0) {
                        cancelUserView.setVisibility(View.VISIBLE);
                    } else {
                        cancelUserView.setVisibility(View.GONE);
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getResources().getDrawable(R.drawable.bg_divider2)
        ));
        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Contact contact = adapter.getItem(position);
                // getItem may return null, so a click that does not map to an item is ignored.
                if (contact == null) {
                    return;
                }

                // Clicks are dispatched on the id of the tapped child view; ids other than the two
                // cases do nothing.
                switch (view.getId()) {
                    case R.id.contact_main: {
                        Bundle bundle = new Bundle();
                        // The contact is passed under "contact", the key ContactDetailFragment
                        // requires, otherwise it finishes immediately.
                        bundle.putParcelable("contact", contact);
                        PageNavigator.startSinglePage(ContactFragment.this, ContactDetailFragment.class, bundle);
                    }
                    break;
                    case R.id.contact_tel: {
                        // The bottom sheet opens only with a non-empty mobile number and an
                        // attached activity; otherwise a toast reports an invalid phone.
                        if (!TextUtils.isEmpty(contact.mobile) && getActivity() != null) {
                            BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.contact_list, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // which is matched against item ids from the contact_list menu
                                    // resource.
                                    switch (which) {
                                        case R.id.contact_call: {
                                            DialogUtils.showSimpleConfirmDialog(getActivity(),
                                                    String.format(getString(R.string.msg_call_confirm), contact.mobile), new ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            try {
                                                                // Exceptions from callPhone become a "call failed"
                                                                // toast.
                                                                DeviceUtils2.callPhone(getActivity(), contact.mobile);
                                                            } catch (Exception e) {
                                                                ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_call_fail);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });
                                        }
                                        break;
                                        case R.id.contact_save_contact:
                                            ContactUtils.saveToContacts(getActivity(), contact);
                                            break;
                                        case R.id.contact_copy:
                                            // Copies the mobile number, the same value that was
                                            // checked for emptiness above.
                                            DeviceUtils2.copyToClipboard(UZenithApplication.sGlobalContext, contact.mobile);
                                            break;
                                    }
                                }
                            });

                        } else {
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_phone_invalid);
                        }
                    }
                    break;
                }
            }
        });

        // The cached result is shown with the progress hidden before the fresh load is requested,
        // so the list appears at once. Nothing is loaded unless the user is logged in and the
        // session org is non-empty.
        presenter = new ContactPresenter(new ContactRepository(), callback);
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getOrg())) {
            ContactResult result = UserSession.getContactResult();
            if (result != null) {
                showInnerProgress(false);
                showContacts(result);
            }
            presenter.loadContacts(UserSession.getOrg());
        }

        return v;
    }

    /**
     * Replaces the master list with result.contacts, leaving it empty when that field is null. The
     * adapter then gets the master list with its empty view enabled, the org selection resets to
     * "all", and the list scrolls to the top when non-empty. The org list is rebuilt as the "all"
     * org followed by fillDisplayNames(result.orgs), and the label shows the total count.
     */
    private void showContacts(ContactResult result) {
        contacts.clear();
        if (result.contacts != null) {
            contacts.addAll(result.contacts);
        }
        adapter.setShowEmpty(true);
        adapter.setItems(contacts);

        selectedOrgIndex = 0;

        // contacts is assigned once at declaration, so only the size check matters here.
        if (contacts != null && contacts.size() > 0) {
            recyclerView.scrollToPosition(0);
        }

        orgs.clear();
        orgs.add(createAllOrg());
        List<Org> fillOrg = ContactUtils.fillDisplayNames(result.orgs);
        orgs.addAll(fillOrg);
        orgView.setText(getString(R.string.label_contact_all) + String.format(getString(R.string.label_person_num), contacts.size()));
    }

    /**
     * Popup rows are the orgs' display names, in the same order as orgs, so a clicked position
     * indexes orgs directly.
     */
    private void showOrgPopup() {
        List<String> orgNames = new ArrayList<>();
        for (Org org : orgs) {
            orgNames.add(org.displayname);
        }

        orgPopup.show(orgView, orgNames, selectedOrgIndex, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside 0..orgs.size()-1 are ignored.
                if (orgs != null && position >= 0 && position <= orgs.size() - 1) {
                    List<Contact> showContacts = new ArrayList<>();
                    // An empty id marks the "all" entry and shows a copy of the whole master list;
                    // any other id filters contacts by department through ContactUtils.
                    if (TextUtils.isEmpty(orgs.get(position).id)) {
                        showContacts.addAll(contacts);
                    } else {
                        List<Contact> filterContacts = ContactUtils.filterContactsByDept(contacts, orgs.get(position).id);
                        showContacts.addAll(filterContacts);
                    }
                    adapter.setItems(showContacts);
                    selectedOrgIndex = position;
                    // The label uses the org's name, not its displayname, followed by the filtered
                    // count.
                    orgView.setText(orgs.get(position).name + String.format(getString(R.string.label_person_num), showContacts.size()));
                }
            }
        });
    }

    /**
     * Builds the "all" entry. Its empty id is what showOrgPopup checks to skip department
     * filtering.
     */
    private Org createAllOrg() {
        Org org = new Org();
        org.id = "";
        org.name = getString(R.string.label_contact_all);
        org.displayname = org.name;

        return org;
    }

    /**
     * The body is empty, so nothing is written to outState and the superclass implementation is
     * not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void reinteFragment() {
        super.reinteFragment();
        // On re-entry the cached session result is shown if present. Otherwise the list is cleared
        // with a fresh ContactResult and a reload is requested for the session org.
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getOrg())) {
            ContactResult result = UserSession.getContactResult();
            if (result != null) {
                showInnerProgress(false);
                showContacts(result);
            } else {
                showContacts(new ContactResult());
                presenter.loadContacts(UserSession.getOrg());
            }
        }
    }

    @Override
    public void outFragment() {
        // Hides the progress, then clicks search-cancel to reset the search text, list, label,
        // keyboard and bar before leaving the tab.
        callback.setLoading(false);
        searchCancelView.performClick();
        super.outFragment();
    }
}
