package unnamed;

/**
 * Measures elapsed time from the first call after a reset; the constructor and reset() leave the
 * start unset as -1.
 */
public final class Backoff {
    private long startTime;
    private int count;

    public Backoff() {
        this.count = 0;
        reset();
    }

    public final void reset() {
        this.count = 0;
        this.startTime = -1;
    }

    // Doubles for every 3 seconds since the first call after a reset
    public final int getDoublingFactor() {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.startTime == -1) {
            this.startTime = currentTimeMillis;
        }
        // For example, 7 s after the start gives 2 intervals, so the factor is 4. It stops
        // doubling at 2^30, before it would overflow int.
        long intervals = (currentTimeMillis - this.startTime) / 3000;
        int factor = 1;
        for (int n = 0; n < intervals && factor < (1 << 30); n++) {
            factor *= 2;
        }
        return factor;
    }

    // Counts down from 3 every 500 ms; returns 0 once step 1 has been seen more than twice
    public final int getStep() {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.startTime == -1) {
            this.startTime = currentTimeMillis;
        }
        // For example, 1200 ms gives 2 intervals, so the step is 1. A step below 1 returns 0.
        long intervals = (currentTimeMillis - this.startTime) / 500;
        int step = 3;
        for (int n = 0; n < intervals; n++) {
            step--;
        }
        if (step == 1) {
            this.count++;
        }
        return this.count <= 2 && step > 0 ? step : 0;
    }
}
