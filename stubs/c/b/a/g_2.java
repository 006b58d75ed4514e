/* Stand-in for the obfuscated file-downloader library's configuration (c.b.a.g_2) and its
   builder g_2.a_2. Written from its callers. */
package c.b.a;

import android.content.Context;

import java.io.File;

public final class g_2 {
    final String downloadDir;
    final int maxTaskCount;
    final int retryCount;
    final boolean debug;
    final int connectTimeout;

    private g_2(a_2 builder) {
        this.downloadDir = builder.downloadDir;
        this.maxTaskCount = builder.maxTaskCount;
        this.retryCount = builder.retryCount;
        this.debug = builder.debug;
        this.connectTimeout = builder.connectTimeout;
    }

    public static final class a_2 {
        private String downloadDir;
        private int maxTaskCount = 2;
        private int retryCount = 0;
        private boolean debug;
        private int connectTimeout = 15000;

        public a_2(Context context) {
            File base = null;
            if (context != null) {
                base = context.getExternalFilesDir(null);
                if (base == null) {
                    base = context.getFilesDir();
                }
            }
            if (base != null) {
                downloadDir = new File(base, "file_downloader").getAbsolutePath();
            }
        }

        /** Folder the downloads are saved into (created when needed). */
        public a_2 a(String downloadDir) {
            if (downloadDir != null && downloadDir.trim().length() > 0) {
                this.downloadDir = downloadDir;
            }
            return this;
        }

        /** How many downloads run at the same time (1..10). */
        public a_2 a(int maxTaskCount) {
            this.maxTaskCount = Math.max(1, Math.min(10, maxTaskCount));
            return this;
        }

        /** How many times a failed download is tried again (0..10). */
        public a_2 b(int retryCount) {
            this.retryCount = Math.max(0, Math.min(10, retryCount));
            return this;
        }

        /** Log what the downloader does. */
        public a_2 a(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Connect (and read) timeout in milliseconds (1000..120000). */
        public a_2 e(int connectTimeout) {
            this.connectTimeout = Math.max(1000, Math.min(120000, connectTimeout));
            return this;
        }

        public g_2 a() {
            if (downloadDir == null) {
                throw new IllegalStateException("download dir not set");
            }
            return new g_2(this);
        }
    }
}
