/*
 * Stand-in for Google Fit's Fitness entry point: the History API over an in-memory history.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api HISTORY_API = new Api();
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
