/* Stand-in for the obfuscated file-downloader library's detect listener (c.b.a.g.b_2): told
   what a remote file is before a download is created. Written from its callers. */
package c.b.a.g;

public interface b_2 {

    /** The url is new: the remote file was reached; fileSize is in bytes (-1 when unknown). */
    void a(String url, String fileName, String savePath, long fileSize);

    /** The url is already in the download list (see c.b.a.i.a(String)). */
    void a(String url);

    /** Detecting failed (bad url, network or HTTP error). */
    void a(String url, a_2 e);

    /** Why a detect failed. */
    class a_2 extends Exception {
        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
