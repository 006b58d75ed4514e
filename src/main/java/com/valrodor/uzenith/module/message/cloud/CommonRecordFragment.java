/*
 * Shows one folder of cloud documents for the current organization, taken from the
 * "docment_detail" argument, and lets the user open sub-entries, download files and upload photos.
 * getContentView checks the argument, creates CloudDocPresenter with docView and requests the
 * entries for the folder's typeCode. docView.showDocs then picks a list layout for sub-folders or
 * a three-column grid for files. A picked photo goes through ImageGetterLauncher, then
 * CropActivity with request code 5. onActivityResult hands the cropped path to the presenter, and
 * a successful upload arrives in appendDocs, which reloads the folder.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.contract.CloudDocContract;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.data.remote.CloudDocRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.CloudDocPresenter;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import c.b.a.e_2;
import c.b.a.i;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CommonRecordFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {
    /**
     * The folder being shown; it is set from the arguments and later callbacks read its typeCode
     * and canUpload.
     */
    private CloudDocDetail doc;
    private RecyclerView recyclerView;
    /**
     * Backing list for the grid: the fetched docs plus, when uploads are allowed, one placeholder
     * at the end.
     */
    private List<CloudDocDetail> docList = Collections.synchronizedList(new ArrayList<CloudDocDetail>());
    private CloudDocContract.CloudDocActions presenter;
    private CloudDocContract.CloudDocView docView = new CloudDocContract.CloudDocView() {
        @Override
        public void setLoading(boolean pullToRefresh) {
            showLoading(pullToRefresh);
        }

        @Override
        public void showDocs(List<CloudDocDetail> docs) {
            // Entries that carry a typeCode are treated as sub-folders and go to the list. An
            // empty folder that cannot take uploads also uses the list, so the empty image shows.
            // Any other case, including an empty folder that accepts uploads, uses the grid so
            // that the upload tile appears.
            if ((docs.size() > 0 && !TextUtils.isEmpty(docs.get(0).typeCode))
                    || (docs.size() <= 0 && !doc.canUpload)) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider1)));
                final CloudFileEmptyAdapter adapter = new CloudFileEmptyAdapter();
                adapter.setShowEmpty(true, true, R.drawable.ic_null_file_msg);
                recyclerView.setAdapter(adapter);

                adapter.setItems(docs);
                adapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        CloudDocDetail detail = (CloudDocDetail) adapter.getItem(pos);
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("docment_detail", detail);
                        // Opens another instance of this fragment for the chosen sub-folder,
                        // passing it under the same argument key that getContentView reads.
                        PageNavigator.startSinglePage(CommonRecordFragment.this, CommonRecordFragment.class, arguments);
                    }
                });
            } else {
                CommonRecordFragment.this.showDocGrid(docs);
            }
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void appendDocs(List<CloudDocDetail> docs) {
            // After an upload succeeds, the whole folder is requested again instead of merging the
            // returned docs.
            ToastUtils.show(getActivity(), R.string.msg_uploading_success);
            presenter.onDocsRequested(UserSession.getOrg(), doc.typeCode);
        }

        @Override
        public void retry() {
            ToastUtils.show(getActivity(), R.string.msg_uploading_fail);
        }

        @Override
        public void attachPresenter(CloudDocContract.CloudDocActions presenter) {
            CommonRecordFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected String getFragmentId() {
        // Each call appends a newly drawn random int to the base id, so stacked instances of this
        // fragment, which it opens for nested folders, do not share an id.
        return super.getFragmentId() + new Random().nextInt();
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        Bundle bundle = getArguments();
        doc = bundle.getParcelable("docment_detail");
        // Without a folder, typeCode or name there is nothing to request, so the page closes and
        // returns no view.
        if (doc == null || TextUtils.isEmpty(doc.typeCode) || TextUtils.isEmpty(doc.name)) {
            finish();
            return null;
        }
        setTitle(doc.name);
        View view = inflater.inflate(R.layout.layout_common_file_list, null, false);
        recyclerView = (RecyclerView) $(view, R.id.common_list);
        presenter = new CloudDocPresenter(new CloudDocRepository(), docView);
        presenter.onDocsRequested(UserSession.getOrg(), doc.typeCode);
        return view;
    }

    private void showDocGrid(List<CloudDocDetail> docs) {
        // Clearing first stops repeated reloads from piling up entries; the new layout manager and
        // adapter also replace any list set up by an earlier showDocs.
        docList.clear();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        final CloudFileDetailAdapter adapter = new CloudFileDetailAdapter();
        recyclerView.setAdapter(adapter);

        docList.addAll(docs);
        if (doc.canUpload) {
            // This local shadows the field. The placeholder with an empty name is the upload tile
            // and is always the last item in the grid.
            CloudDocDetail doc = new CloudDocDetail();
            doc.name = "";
            docList.add(doc);
        }

        adapter.setShowEmpty(true);
        adapter.setItems(docList);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CloudDocDetail doc = (CloudDocDetail) adapter.getItem(position);
                // The field doc, not the local one, decides whether the last position is the
                // upload tile. For example, with 4 files and uploads allowed the count is 5, and
                // position 4 opens the camera/gallery sheet.
                if (CommonRecordFragment.this.doc.canUpload && position == adapter.getItemCount() - 1) {
                    BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            switch (which) {
                                case R.id.camera:
                                    ImageGetterLauncher.startCamera(getActivity(), CommonRecordFragment.this);
                                    break;
                                case R.id.photo:
                                    ImageGetterLauncher.startGallery(getActivity(), CommonRecordFragment.this);
                                    break;
                            }
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(doc.typeCode) && !TextUtils.isEmpty(doc.downloadPath)) {
                        // 详细信息中的downpath如果不为空，说明为文件
                        try {
                            downloadDoc(doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     */
    private void downloadDoc(final CloudDocDetail doc) {
        // The callback has three methods of the same name. The one with a file size asks for a
        // save name before downloading. The one with only a url looks up a task and either opens
        // its file or resumes it. The one with an error shows a generic failure toast.
        i.a(doc.downloadPath, new c.b.a.g.b_2() {
            @Override
            public void a(final String url, String fileName, final String savePath, long fileSize) {
                // 询问文件名称弹框
                StringBuffer sb = new StringBuffer();
                // Size is shown in megabytes with two decimals: 3,670,016 bytes is 3.5, times 100
                // is 350, then rounded and divided by 100 it shows as 3.5M. 1,500,000 bytes gives
                // 143.05, rounds to 143 and shows as 1.43M.
                sb.append(getString(R.string.label_file_size))
                        .append(Math.round((float) fileSize / 1024 / 1024 * 100) / 100f)
                        .append("M");
                // The dialog is filled in with the entry's name, or left empty when it has none;
                // only confirming passes the chosen name on with the url and save path.
                DialogUtils.showInputDocNameDialog(getActivity(), getString(R.string.label_confirm_save_name), sb,
                        TextUtils.isEmpty(doc.name) ? "" : doc.name, null, null,
                        new DialogUtils.DocNameCallback() {
                            @Override
                            public void onConfirm(String newName) {
                                i.a(url, savePath, newName);
                                ToastUtils.show(getActivity(), getString(R.string.msg_file_start_download));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

            @Override
            public void a(String url) {
                e_2 task = i.a(url);
                if (task.e() == 5) {
                    // 状态为5时直接打开该文件
                    FileOpener.open(task.o(), getActivity());
                } else {
                    // 开始或继续下载文件
                    ToastUtils.show(getActivity(), getString(R.string.msg_file_continue_download));
                    i.b(url);
                }
            }

            @Override
            public void a(String url, c.b.a.g.b_2.a_2 e) {
                // Uses the exception message first, falls back to its cause's localized message,
                // and stays null when neither exists. This text only goes to the log, while the
                // user sees a generic toast.
                String errorMsg = null;
                if (e != null) {
                    errorMsg = e.getMessage();
                    if (TextUtils.isEmpty(errorMsg)) {
                        Throwable throwable = e.getCause();
                        if (throwable != null) {
                            errorMsg = throwable.getLocalizedMessage();
                        }
                    }
                }
                ToastUtils.show(getActivity(), getString(R.string.msg_op_fail));
                Log.e("FileDownload", "出错回调，探测文件出错：" + errorMsg + "," + url);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "CommonRecordFragment";
    }

    @Override
    public void onErrorMessage(int requestCode, String message) {
        // Here message holds the picked image path. Files of 5 MB (5,242,880 bytes) or more are
        // refused before cropping; a missing file reports length 0 and so passes this check.
        if (new File(message).length() >= 5 * 1024 * 1024) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
        } else {
            // Either of the two picker request codes sends the image to CropActivity with request
            // code 5, which onActivityResult handles.
            switch (requestCode) {
                case 9998:
                case 9999:
                    Bundle param = new Bundle();
                    param.putString("src_path", message);
                    PageNavigator.startActivityForResultFromFragment(this, CropActivity.class, param, 5);
                    break;
            }
        }
    }

    @Override
    public void onError(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // With no result Intent nothing is uploaded; otherwise the cropped file path under
                // "output" is saved into the current folder's typeCode.
                if (data != null) {
                    String out = data.getStringExtra("output");
                    presenter.onDocSavedWithRemark(UserSession.getOrg(), doc.typeCode, out);
                }
                break;
        }
    }
}
