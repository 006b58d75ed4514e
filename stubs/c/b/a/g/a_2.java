/* Stand-in for the obfuscated file-downloader library's delete listener (c.b.a.g.a_2). Written
   from its callers: a(e_2) is the success call, b(e_2) comes first, before anything is removed. */
package c.b.a.g;

import c.b.a.e_2;

public interface a_2 {

    /** The record was removed (and the file, when asked). */
    void a(e_2 downloadFile);

    /** The delete is about to happen. */
    void b(e_2 downloadFile);

    /** The delete failed; downloadFile may be null when the url is unknown. */
    void a(e_2 downloadFile, a_3 error);

    /** Why a delete failed. */
    class a_3 extends Exception {
        public a_3(String message) {
            super(message);
        }
    }
}
