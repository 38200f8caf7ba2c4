package unnamed;

/**
 * A screen that saves its state to the history when the application is paused, so that the next
 * start rebuilds it.
 */
public interface Pausable
{
    /**
     * Called when the application is paused. The implementation must record enough state in the
     * history for the next start to rebuild this screen, including any text the user has typed.
     */
    void pauseApplication();
}
