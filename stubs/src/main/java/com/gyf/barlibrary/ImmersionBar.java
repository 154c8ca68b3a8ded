/*
 * Stand-in for ImmersionBar 2 (com.gyf.barlibrary), which no registry serves: the members the app
 * calls, on Android's own window flags and system UI visibility. The status bar is drawn over the
 * content in the chosen colour (transparent until statusBarColorInt is called); a statusBarView
 * placeholder gets the status bar's height and colour. Settings are kept per activity (and per
 * fragment, starting from its activity's) until destroy(), so a later with(x)...init() changes only
 * what it sets.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {
    private static final Map<Object, ImmersionBar> BARS = new WeakHashMap<>();

    private final WeakReference<Activity> activityRef;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;
    private int statusBarColor = Color.TRANSPARENT;
    private WeakReference<View> statusBarViewRef;
    private boolean keyboardEnable;
    private KeyboardListener keyboardListener;

    private ImmersionBar(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public static ImmersionBar with(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + fragment + " is not attached to an activity");
        }
        ImmersionBar bar = BARS.get(fragment);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            ImmersionBar activityBar = BARS.get(activity);
            if (activityBar != null) {
                bar.barHide = activityBar.barHide;
                bar.statusBarColor = activityBar.statusBarColor;
                bar.statusBarViewRef = activityBar.statusBarViewRef;
            }
            BARS.put(fragment, bar);
        }
        return bar;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar statusBarView(View view) {
        statusBarViewRef = view == null ? null : new WeakReference<>(view);
        return this;
    }

    /** True keeps focused inputs above the soft keyboard although content draws under the bars. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // There is no API level check here, and setStatusBarColor needs API 21. ImmersionBar
        // checks the level and uses translucent status on API 19 and 20.
        window.setStatusBarColor(statusBarColor);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        View decor = window.getDecorView();
        int keep = decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags | keep);

        View placeholder = statusBarViewRef == null ? null : statusBarViewRef.get();
        if (placeholder != null) {
            ViewGroup.LayoutParams lp = placeholder.getLayoutParams();
            int height = getStatusBarHeight(activity);
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                lp.height = height;
            }
            placeholder.setLayoutParams(lp);
            placeholder.setBackgroundColor(statusBarColor);
        }

        if (keyboardEnable && keyboardListener == null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                keyboardListener = new KeyboardListener(decor, content);
                decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            }
        } else if (!keyboardEnable && keyboardListener != null) {
            keyboardListener.remove();
            keyboardListener = null;
        }
    }

    /** Forgets the settings of this activity or fragment and stops the keyboard watch. */
    public void destroy() {
        if (keyboardListener != null) {
            keyboardListener.remove();
            keyboardListener = null;
        }
        BARS.values().remove(this);
    }

    /** The status bar's height in pixels, or 0 when the system tells none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            int height = activity.getResources().getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                return insets.getStableInsetTop();
            }
        }
        return 0;
    }

    /**
     * With content laid out under the bars, adjustResize may not shrink it, so the content gets
     * bottom padding equal to the part of it the keyboard covers.
     */
    private static class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View decor;
        private final View content;
        private final int basePaddingBottom;
        private final Rect visible = new Rect();
        private final int[] location = new int[2];

        KeyboardListener(View decor, View content) {
            this.decor = decor;
            this.content = content;
            this.basePaddingBottom = content.getPaddingBottom();
        }

        @Override
        public void onGlobalLayout() {
            decor.getWindowVisibleDisplayFrame(visible);
            content.getLocationOnScreen(location);
            int contentBottom = location[1] + content.getHeight();
            int covered = Math.max(0, contentBottom - visible.bottom);
            // Bars alone cover far less than a keyboard; only a large gap counts.
            if (covered < decor.getHeight() / 5) {
                covered = 0;
            }
            int padding = basePaddingBottom + covered;
            if (content.getPaddingBottom() != padding) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                        content.getPaddingRight(), padding);
            }
        }

        void remove() {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                    content.getPaddingRight(), basePaddingBottom);
        }
    }
}
