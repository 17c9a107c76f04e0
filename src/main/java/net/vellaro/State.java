package net.vellaro;

public enum State {
    BEFORE,
    ON,
    SETTLEMENT,
    UNKNOWN;

    // Block at which the current state ends
    int deadline() {
        if (this.compareTo(BEFORE) == 0) {
            return Data.start;
        } else if (this.compareTo(ON) == 0) {
            return Data.start + Data.startPeriod;
        } else if (this.compareTo(SETTLEMENT) == 0) {
            return Data.end + Data.endPeriod;
        }
        return Data.currentTime;
    }
}
