/*
 * Tracks an index that moves one step at a time inside a fixed range and can jump back to its
 * start; each move returns false when it had to clamp.
 */
package unnamed;

// Position kept within 0..size-1; steps past either end clamp to it
public final class BoundedCounter {
    private final int origin;
    private final int last;
    public int position;

    /**
     * For size 5, last becomes 4, so position runs 0..4; start is stored as given and reset
     * returns to it.
     */
    public BoundedCounter(int size, int start) {
        position = start;
        origin = start;
        last = size - 1;
    }

    public final boolean moveNext() {
        return stepForward(1);
    }

    private boolean stepForward(int step) {
        // With last 4, stepping from 4 leaves position at 4 and returns false.
        if ((position + step) > last) {
            position = last;

            return false;
        } else {
            position += step;
        }

        return true;
    }

    public final boolean movePrevious() {
        return stepBack(1);
    }

    private boolean stepBack(int step) {
        if (step > position) {
            position = 0;

            return false;
        } else {
            position -= step;
        }

        return true;
    }

    public final void reset() {
        position = origin;
    }

    public final int getSize() {
        return last + 1;
    }
}
