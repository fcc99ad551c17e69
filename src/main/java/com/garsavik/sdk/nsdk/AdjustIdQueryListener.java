/*
 * A two-way callback: for each query exactly one of the two methods runs.
 */
package com.garsavik.sdk.nsdk;

/** The Zytc query's answer, on the main thread: onSuccess for a non-organic install. */
public interface AdjustIdQueryListener {
    void onSuccess();

    void onFail();
}
