/* Stand-in for the obfuscated file-downloader library's rename listener (c.b.a.g.f). Written
   from its callers. */
package c.b.a.g;

import c.b.a.e_2;

public interface f {

    /** The rename is about to happen. */
    void a(e_2 downloadFile);

    /** The file (and its record) now carry the new name. */
    void b(e_2 downloadFile);

    /** The rename failed; downloadFile may be null when the url is unknown. */
    void a(e_2 downloadFile, c_2 error);

    /** Why a rename failed. */
    class c_2 extends Exception {
        public c_2(String message) {
            super(message);
        }
    }
}
