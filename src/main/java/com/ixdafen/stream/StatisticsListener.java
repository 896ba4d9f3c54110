/*
 * Callback for packet-loss reports, given as a drop count and a total, and for errors.
 */
package com.ixdafen.stream;

public interface StatisticsListener {
    void onStatistics(int dropCount, int sum);

    void onError(String err);
}
