package com.valrodor.uzenith.module.message.cloud;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.utils.ViewHelper;

import c.b.a.e_2;
import c.b.a.g.d;
import c.b.a.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载记录列表. The rows are the downloader's list (i.c()); registered with i.a(d), the adapter
 * redraws them on every status change. Tapping a row opens a finished file, or starts / resumes /
 * restarts the download; the row's action button goes to the OnDownloadActionListener.
 */
public class DownloadRecordAdapter extends BaseAdapter implements d {

    /**
     * Told when the action button of a row is tapped (rename / delete menu).
     */
    public interface OnDownloadActionListener {
        void onDownloadAction(e_2 downloadFile);
    }

    private final Context context;
    private final List<e_2> downloadFiles = new ArrayList<e_2>();
    /** Last reported speed (KB/s) of the running downloads, by url. */
    private final Map<String, Float> speeds = new HashMap<String, Float>();
    private OnDownloadActionListener onDownloadActionListener;

    public DownloadRecordAdapter(Context context) {
        this.context = context;
        downloadFiles.addAll(i.c());
    }

    public void setOnDownloadActionListener(OnDownloadActionListener onDownloadActionListener) {
        this.onDownloadActionListener = onDownloadActionListener;
    }

    /**
     * Reloads the rows from the downloader's list and redraws them.
     */
    public void refresh() {
        downloadFiles.clear();
        downloadFiles.addAll(i.c());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloadFiles.size();
    }

    @Override
    public e_2 getItem(int position) {
        return downloadFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadRecordViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_record, parent, false);
            holder = new DownloadRecordViewHolder(convertView);
            convertView.setTag(holder);
            convertView.setOnClickListener(itemClickListener);
            holder.actionView.setOnClickListener(actionClickListener);
        } else {
            holder = (DownloadRecordViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(DownloadRecordViewHolder holder, int position) {
        e_2 downloadFile = getItem(position);
        // The position travels in the tag of the action button; the row's own tag is the holder.
        holder.position = position;
        holder.actionView.setTag(position);

        holder.nameText.setText(downloadFile.m() == null ? "" : downloadFile.m());

        long fileSize = downloadFile.k();
        long downloadedSize = downloadFile.l();
        int status = downloadFile.e();
        if (status == e_2.STATUS_COMPLETED) {
            holder.sizeText.setText(Formatter.formatFileSize(context, fileSize > 0 ? fileSize : downloadedSize));
        } else if (fileSize > 0) {
            holder.sizeText.setText(Formatter.formatFileSize(context, downloadedSize) + "/"
                    + Formatter.formatFileSize(context, fileSize));
        } else {
            holder.sizeText.setText(Formatter.formatFileSize(context, downloadedSize));
        }

        holder.statusText.setText(getStatusText(downloadFile, status));

        // The bar is only shown while the file is not whole on disk.
        if (status == e_2.STATUS_COMPLETED || status == e_2.STATUS_FILE_NOT_EXIST) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(downloadFile.p());
        }
    }

    private String getStatusText(e_2 downloadFile, int status) {
        switch (status) {
            case e_2.STATUS_WAITING:
                return context.getString(R.string.label_download_waiting);
            case e_2.STATUS_PREPARING:
                return context.getString(R.string.label_download_preparing);
            case e_2.STATUS_DOWNLOADING:
                Float speed = speeds.get(downloadFile.g());
                // The speed is in KB/s, shown like "1.2 MB/s"; before the first report the
                // percentage is shown instead.
                if (speed == null) {
                    return downloadFile.p() + "%";
                }
                return Formatter.formatFileSize(context, (long) (speed * 1024)) + "/s";
            case e_2.STATUS_COMPLETED:
                return context.getString(R.string.label_download_completed);
            case e_2.STATUS_ERROR:
                return context.getString(R.string.label_download_failed);
            case e_2.STATUS_FILE_NOT_EXIST:
                return context.getString(R.string.label_download_file_missing);
            case e_2.STATUS_PAUSED:
            default:
                return context.getString(R.string.label_download_paused);
        }
    }

    /**
     * A finished file is opened; any other row is started again (resumed, or downloaded anew when
     * its file is gone). A running download is left as it is by the downloader.
     */
    private final OnThrottledClickListener itemClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof DownloadRecordViewHolder)) {
                return;
            }
            int position = ((DownloadRecordViewHolder) tag).position;
            if (position < 0 || position >= getCount()) {
                return;
            }
            e_2 downloadFile = getItem(position);
            if (downloadFile.e() == e_2.STATUS_COMPLETED) {
                FileOpener.open(downloadFile.o(), context);
            } else {
                i.b(downloadFile.g());
            }
        }
    };

    private final OnThrottledClickListener actionClickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                // Filters out a stale position after the list shrank.
                if (position >= 0 && position < getCount() && onDownloadActionListener != null) {
                    onDownloadActionListener.onDownloadAction(getItem(position));
                }
            }
        }
    };

    // ---------------------------------------------------------------- download status (main thread)

    @Override
    public void a(e_2 downloadFile) {
        onStatusChanged(downloadFile);
    }

    @Override
    public void b(e_2 downloadFile) {
        onStatusChanged(downloadFile);
    }

    @Override
    public void a(e_2 downloadFile, float speedKbps, long remainingSeconds) {
        speeds.put(downloadFile.g(), speedKbps);
        refresh();
    }

    @Override
    public void c(e_2 downloadFile) {
        onStatusChanged(downloadFile);
    }

    @Override
    public void d(e_2 downloadFile) {
        onStatusChanged(downloadFile);
    }

    @Override
    public void a(String url, e_2 downloadFile, d.a_4 reason) {
        speeds.remove(url);
        refresh();
    }

    private void onStatusChanged(e_2 downloadFile) {
        // The speed only stands while bytes keep arriving.
        speeds.remove(downloadFile.g());
        refresh();
    }

    static class DownloadRecordViewHolder {
        TextView nameText;
        TextView sizeText;
        TextView statusText;
        ProgressBar progressBar;
        View actionView;
        int position;

        DownloadRecordViewHolder(View itemView) {
            nameText = (TextView) ViewHelper.findView(itemView, R.id.download_file_name);
            sizeText = (TextView) ViewHelper.findView(itemView, R.id.download_file_size);
            statusText = (TextView) ViewHelper.findView(itemView, R.id.download_file_status);
            progressBar = (ProgressBar) ViewHelper.findView(itemView, R.id.download_file_progress);
            actionView = ViewHelper.findView(itemView, R.id.download_file_action);
        }
    }
}
