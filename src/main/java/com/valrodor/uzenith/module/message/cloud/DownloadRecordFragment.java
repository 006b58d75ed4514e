/*
 * Lists downloaded files under a title and lets the user rename or delete one from a bottom sheet.
 * getContentView sets up a ListView with DownloadRecordAdapter and an empty view, passes the
 * adapter to i.a and registers the fragment as the adapter's action listener; onDestroy passes it
 * to i.b. A download action opens the download_list menu. Rename asks for a new name in a dialog
 * prefilled with the current one, while delete runs at once. On success each shows a toast and
 * refreshes the list; on failure each only shows a toast.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import c.b.a.e_2;
import c.b.a.i;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.ToastUtils;

/**
 * 下载记录
 */
public class DownloadRecordFragment extends TitleBarFragment implements DownloadRecordAdapter.OnDownloadActionListener {
    /**
     * Set in getContentView and null before it, which is why refreshList checks it.
     */
    private DownloadRecordAdapter adapter;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The title is set while the content view is built because isTitleVisibleDefault returns
        // true for this page.
        setTitle(getString(R.string.label_load_record));

        View root = inflater.inflate(R.layout.layout_download, null, false);
        ListView listView = (ListView) $(root, R.id.lvDownloadFileList);
        View empty = $(root, R.id.not_download_layout);
        adapter = new DownloadRecordAdapter(getActivity());

        // The ListView always gets the adapter; the empty view follows the adapter's contents.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);

        // The adapter goes to i.a here and to i.b in onDestroy, so the two calls bracket the
        // fragment's lifetime with the same instance.
        i.a(adapter);
        adapter.setOnDownloadActionListener(this);
        return root;
    }

    @Override
    protected String getPageName() {
        return "DownloadRecordFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and gets the same adapter instance that i.a received.
        i.b(adapter);
    }

    private void refreshList(){
        // The null check covers a callback that arrives before the view and adapter exist.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onDownloadAction(final e_2 downloadFile) {
        // No title is passed. The which value handled below is matched against the R.id.rename and
        // R.id.delete items of the download_list menu, and any other value does nothing.
        BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.download_list, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                // VdsAgent.onClick gets the same arguments before the choice is handled. The
                // @Instrumented mark belongs to the same library.
                VdsAgent.onClick(this, dialog, which);
                switch (which) {
                    case R.id.rename:
                        // The current name is read through i.a(downloadFile.g()).m() and prefills
                        // the rename dialog.
                        final String oldName  = i.a(downloadFile.g()).m();
                        DialogUtils.showInputDocNameDialog(getActivity(),
                                getString(R.string.lable_confirm_rename_info),null,
                                oldName,
                                null,
                                null,
                                new DialogUtils.DocNameCallback() {
                                    @Override
                                    public void onConfirm(String docName) {
                                        // Of the three callbacks, only b and the two-argument
                                        // error callback act. The one-argument a callback does
                                        // nothing.
                                        i.a(i.a(downloadFile.g()).g(), docName, true, new c.b.a.g.f() {
                                            @Override
                                            public void a(e_2 downloadFile) {

                                            }

                                            @Override
                                            public void b(e_2 downloadFile) {
                                                // A rename that succeeds shows a toast and refreshes
                                                // the list so the new name appears.
                                                ToastUtils.show(getActivity(), getString(R.string.msg_rename_success));
                                                refreshList();
                                            }

                                            @Override
                                            public void a(e_2 downloadFile, c.b.a.g.f.c_2 downloadRenameError) {
                                                ToastUtils.show(getActivity(), getString(R.string.msg_rename_fail));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    case R.id.delete:
                        // Delete has no confirmation step. Here the one-argument a is the success
                        // path and b is empty, the reverse of the rename callback.
                        i.a(i.a(downloadFile.g()).g(), true, new c.b.a.g.a_2() {

                            @Override
                            public void a(e_2 downloadFile) {
                                ToastUtils.show(getActivity(), getString(R.string.msg_delete_success));
                                refreshList();
                            }

                            @Override
                            public void b(e_2 downloadFile) {

                            }

                            @Override
                            public void a(e_2 downloadFile, c.b.a.g.a_2.a_3 downloadOperationError) {
                                // A failed delete only shows a toast and leaves the list as it
                                // was.
                                ToastUtils.show(getActivity(), getString(R.string.msg_delete_fail));
                            }
                        });
                        break;
                }
            }
        });
    }
}
