/*
 * Lists the pool's phases in time order. deadline gives the block number at which each phase ends,
 * and UNKNOWN returns the current block, so no time remains.
 */
package net.vellaro;

public enum State {
    BEFORE,
    ON,
    SETTLEMENT,
    UNKNOWN;

    // Block at which the current state ends
    int deadline() {
        if (this == BEFORE) {
            return Data.start;
        } else if (this == ON) {
            return Data.start + Data.startPeriod;
        } else if (this == SETTLEMENT) {
            return Data.end + Data.endPeriod;
        }
        return Data.currentTime;
    }
}
