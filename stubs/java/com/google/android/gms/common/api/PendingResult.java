/*
 * Stand-in for Google Play services' PendingResult: the stand-in's work is done by the call
 * itself, so await returns the result at once.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await(long time, TimeUnit unit) {
        return mResult;
    }
}
