/*
 * Stand-in for FragmentBackHandler (com.github.ikidou.fragmentBackHandler), which no registry
 * serves: a support Fragment that takes part in BackHandlerHelper's dispatch. By default it leaves
 * the press unhandled (its visible children have already been asked by then).
 */
package com.github.ikidou.fragmentBackHandler;

import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment implements FragmentBackHandler {

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
