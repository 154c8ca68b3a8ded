/*
 * Stand-in for FragmentBackHandler (com.github.ikidou.fragmentBackHandler), which no registry
 * serves: back dispatch over the support fragment tree. The visible fragments of a manager are
 * asked from the most recently added on; for each, its own visible children are asked first
 * (deepest first), then the fragment itself if it is a FragmentBackHandler. The first that handles
 * the press stops the dispatch.
 */
package com.github.ikidou.fragmentBackHandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BackHandlerHelper {

    /** True when a fragment of the activity handled the back press. */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /** True when a child fragment of fragment handled the back press. */
    public static boolean handleBackPress(Fragment fragment) {
        return fragment.isAdded() && handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!isVisible(fragment)) {
                continue;
            }
            if (handleBackPress(fragment)) {
                return true;
            }
            if (fragment instanceof FragmentBackHandler && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVisible(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden()
                && !fragment.isRemoving() && fragment.getUserVisibleHint();
    }
}
