/*
 * Stand-in for Luban (top.zibin.luban), which no registry serves: the listener called on the main
 * thread around each compression.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
