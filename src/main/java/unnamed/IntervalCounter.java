/*
 * Counts the polls of elapsedIntervals that find more than intervalMs passed since the last tick.
 * reset must be called first, and each poll adds at most one.
 */
package unnamed;

public final class IntervalCounter
{
	private final int intervalMs;
	private long lastTickTime = -1;
	private int count = 0;

	public IntervalCounter(int intervalMs)
	{
		this.intervalMs = intervalMs;
	}

	public final void reset()
	{
		lastTickTime = System.currentTimeMillis() ;
		count = 0;
	}

	public final int elapsedIntervals()
	{
		if (lastTickTime < 0)
			return 0;
		if (System.currentTimeMillis() - lastTickTime > intervalMs)
		{
			count++;
			lastTickTime = System.currentTimeMillis() ;
		}
		return count;
	}
}
