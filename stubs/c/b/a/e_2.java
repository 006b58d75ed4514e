/* Stand-in for the obfuscated file-downloader library's download info (c.b.a.e_2): one entry
   of the download list. Written from its callers; status codes chosen here, 5 = completed as the
   callers expect. */
package c.b.a;

import java.io.File;

public final class e_2 {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;
    /** Finished once, but the file is no longer on disk. */
    public static final int STATUS_FILE_NOT_EXIST = 7;

    private final String url;
    private volatile String saveDir;
    private volatile String fileName;
    private volatile int status = STATUS_UNKNOWN;
    private volatile long fileSize = -1;
    private volatile long downloadedSize;
    private final long createTime = System.currentTimeMillis();

    e_2(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    /** The url, the key of the entry. */
    public String g() {
        return url;
    }

    /** File name (within n()). */
    public String m() {
        return fileName;
    }

    /** Folder the file is saved into. */
    public String n() {
        return saveDir;
    }

    /** Full path of the file. */
    public String o() {
        return new File(saveDir, fileName).getAbsolutePath();
    }

    /** Status code, see the STATUS_ constants. */
    public int e() {
        int s = status;
        if (s == STATUS_COMPLETED && !new File(o()).isFile()) {
            return STATUS_FILE_NOT_EXIST;
        }
        return s;
    }

    /** Total size in bytes, -1 while unknown. */
    public long k() {
        return fileSize;
    }

    /** Bytes on disk so far. */
    public long l() {
        return downloadedSize;
    }

    /** Progress in percent, 0..100 (0 while the size is unknown). */
    public int p() {
        long total = fileSize;
        if (total <= 0) {
            return status == STATUS_COMPLETED ? 100 : 0;
        }
        return (int) Math.min(100, downloadedSize * 100 / total);
    }

    /** When the entry was created (ms since the epoch). */
    public long q() {
        return createTime;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    void setStatus(int status) {
        this.status = status;
    }

    int rawStatus() {
        return status;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    @Override
    public String toString() {
        return "e_2{" + url + ", " + o() + ", status=" + status + ", " + downloadedSize + "/" + fileSize + "}";
    }
}
