/*
 * Loads message index lists and performs single-message operations through MessageRepository,
 * showing the results in ModelListViews. The outer presenter fills a list view from either
 * listMessages or listUnreadMessages. The nested static MsgRecordPresenter, bound to its own view,
 * fetches one record or marks, deletes or pins it, and each of those calls shows the
 * MsgIndexRecord returned. All methods share one cycle: loading on, asynchronous call with the
 * view's tag, loading off and then showData or showError, with ErrorHandler reporting the message
 * last on failure.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.data.remote.MessageRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class MsgIndexPresenter {

    private MessageRepository repository;

    private ModelListView<MsgIndexPresenter, List<MsgIndexRecord>> view;

    public MsgIndexPresenter(MessageRepository repository, ModelListView<MsgIndexPresenter, List<MsgIndexRecord>> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * categories and params are forwarded unchanged, so a null or empty map reaches the repository
     * as given.
     */
    public void loadMsgIndex(String orgId, String categories, Map<String, String> params) {
        view.setLoading(true);
        repository.listMessages(orgId, categories, params, new ResultCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(int code, String message) {
                view.setLoading(false);
                view.showError();
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }

    /**
     * Same flow as loadMsgIndex, but the data comes from listUnreadMessages; both methods write
     * into the same view through showData, and nothing here tells their responses apart.
     */
    public void searchMsgIndex(String orgId, String categories, Map<String, String> params) {
        view.setLoading(true);
        repository.listUnreadMessages(orgId, categories, params, new ResultCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(int code, String message) {
                view.setLoading(false);
                view.showError();
                ErrorHandler.showError(message);
            }
        }, view.getTag());
    }

    /**
     * Listens to user actions from the UI,
     * retrieves the data and updates the UI as required.
     */
    public static class MsgRecordPresenter {

        private MessageRepository repository;

        /**
         * This view is typed to a single MsgIndexRecord, separate from the outer presenter's list
         * view.
         */
        private ModelListView<MsgRecordPresenter, MsgIndexRecord> view;

        /**
         * Being static, this class holds no reference to a MsgIndexPresenter and needs its own
         * repository and view.
         */
        public MsgRecordPresenter(MessageRepository repository, ModelListView<MsgRecordPresenter, MsgIndexRecord> view) {
            this.view = Preconditions.checkNotNull(view, "View cannot be null!");
            this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

            this.view.attachPresenter(this);
        }

        /**
         * category, page and count go to getMessageDetail, and the single record returned is
         * shown.
         */
        public void loadMsgRecord(String orgId, String category, int page, int count) {
            view.setLoading(true);
            repository.getMessageDetail(orgId, category, page, count, new ResultCallback<MsgIndexRecord>() {
                @Override
                public void onSuccess(MsgIndexRecord data) {
                    view.setLoading(false);
                    view.showData(data);
                }

                @Override
                public void onError(int code, String message) {
                    view.setLoading(false);
                    view.showError();
                    ErrorHandler.showError(message);
                }
            }, view.getTag());
        }

        /**
         * markMessageRead receives the same four arguments, and the record it returns replaces
         * what the view shows.
         */
        public void approveMsgRecord(String orgId, String category, int page, int count) {
            view.setLoading(true);
            repository.markMessageRead(orgId, category, page, count, new ResultCallback<MsgIndexRecord>() {
                @Override
                public void onSuccess(MsgIndexRecord data) {
                    view.setLoading(false);
                    view.showData(data);
                }

                @Override
                public void onError(int code, String message) {
                    view.setLoading(false);
                    view.showError();
                    ErrorHandler.showError(message);
                }
            }, view.getTag());
        }

        /**
         * The arguments go to deleteMessage, and on success the returned record is still passed to
         * showData.
         */
        public void rejectMsgRecord(String orgId, String category, int page, int count) {
            view.setLoading(true);
            repository.deleteMessage(orgId, category, page, count, new ResultCallback<MsgIndexRecord>() {
                @Override
                public void onSuccess(MsgIndexRecord data) {
                    view.setLoading(false);
                    view.showData(data);
                }

                @Override
                public void onError(int code, String message) {
                    view.setLoading(false);
                    view.showError();
                    ErrorHandler.showError(message);
                }
            }, view.getTag());
        }

        /**
         * The arguments go to pinMessage, and success and failure are handled exactly as in the
         * other record methods.
         */
        public void deleteMsgRecord(String orgId, String category, int page, int count) {
            view.setLoading(true);
            repository.pinMessage(orgId, category, page, count, new ResultCallback<MsgIndexRecord>() {
                @Override
                public void onSuccess(MsgIndexRecord data) {
                    view.setLoading(false);
                    view.showData(data);
                }

                @Override
                public void onError(int code, String message) {
                    view.setLoading(false);
                    view.showError();
                    ErrorHandler.showError(message);
                }
            }, view.getTag());
        }
    }
}
