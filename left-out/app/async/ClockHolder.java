package app.async;

import p3.h_2;

import z0.s_2;

public final class ClockHolder {

    public final s_2 clock;

    /**
     * The clock is stored once in a final field and never replaced.
     */
    public ClockHolder(s_2 clock) {
        h_2.e(clock, "clock");
        this.clock = clock;
    }
}
