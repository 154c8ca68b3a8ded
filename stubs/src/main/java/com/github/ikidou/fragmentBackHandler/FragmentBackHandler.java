/*
 * Stand-in for FragmentBackHandler (com.github.ikidou.fragmentBackHandler), which no registry
 * serves: what a fragment implements to take part in back dispatch.
 */
package com.github.ikidou.fragmentBackHandler;

public interface FragmentBackHandler {
    /** True when the fragment handled the back press, so it goes no further. */
    boolean onBackPressed();
}
