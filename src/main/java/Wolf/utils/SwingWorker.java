package Wolf.utils;

/**
 * Runs a piece of work on its own thread so the Swing event thread is not held up.
 * Subclasses put the work in construct(); start() begins it and interrupt() asks it to stop.
 */
public abstract class SwingWorker {

    private Thread thread;

    /**
     * The work to do. Runs on the worker's own thread.
     * @return a value of the work; callers may return null
     */
    public abstract Object construct();

    /**
     * Starts the work on a new thread.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } finally {
                    clearThread();
                }
            }
        });
        thread.start();
    }

    /**
     * Interrupts the thread doing the work, if it is still running.
     */
    public synchronized void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
    }

    private synchronized void clearThread() {
        if (thread == Thread.currentThread()) {
            thread = null;
        }
    }
}
