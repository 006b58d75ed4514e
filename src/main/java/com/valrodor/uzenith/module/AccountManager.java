/*
 * Callback contract that lets a fragment register itself with its host activity when it attaches.
 */
package com.valrodor.uzenith.module;

public interface AccountManager {

    void onFragmentAttached(BaseFragment fragment);
}
