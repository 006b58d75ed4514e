/* Stand-in for the obfuscated file-downloader library's download status listener (the callers
   only pass an implementation to c.b.a.i.a(...) / c.b.a.i.b(...); name and methods chosen here).
   All calls come on the main looper; e_2.e() holds the new status code. */
package c.b.a.g;

import c.b.a.e_2;

public interface d {

    /** Queued, waiting for a free download slot (status 1). */
    void a(e_2 downloadFile);

    /** Connecting to the server (status 2). */
    void b(e_2 downloadFile);

    /** Bytes arrived (status 3): speed in KB/s, remainingSeconds -1 when unknown. */
    void a(e_2 downloadFile, float speedKbps, long remainingSeconds);

    /** Stopped before the end, can be resumed with c.b.a.i.b(url) (status 4). */
    void c(e_2 downloadFile);

    /** The whole file is on disk (status 5). */
    void d(e_2 downloadFile);

    /** Failed after the configured retries (status 6). */
    void a(String url, e_2 downloadFile, a_4 reason);

    /** Why a download failed. */
    class a_4 extends Exception {
        public a_4(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
