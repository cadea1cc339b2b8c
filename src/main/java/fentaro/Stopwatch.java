/*
 * Accumulates wall-clock milliseconds over spans: start records the current time in since, stop
 * adds the span since then to total, and elapsed adds the still-open span while running. Repeated
 * start or stop calls are ignored, so spans never overlap or count twice.
 */
package fentaro;

/**
 * Measures elapsed wall-clock time in milliseconds, over one or more running spans.
 */
public final class Stopwatch {
    private long total;
    private long since;
    private boolean running;

    /** A stopwatch that runs from now. */
    public Stopwatch() {
        this(true);
    }

    public Stopwatch(final boolean running) {
        if (running) {
            this.start();
        }
    }

    public final void start() {
        if (!this.running) {
            this.since = System.currentTimeMillis();
            this.running = true;
        }
    }

    public final void stop() {
        if (this.running) {
            // Example: started at 1000 and stopped at 1250, total grows by 250.
            this.total += System.currentTimeMillis() - this.since;
            this.running = false;
        }
    }

    /** Starts a stopped watch, stops a running one: pairs of laps add up the time between them. */
    public final void lap() {
        if (this.running) {
            this.stop();
        }
        else {
            this.start();
        }
    }

    /** Zeroes the time; a running watch goes on from now. */
    public final void reset() {
        this.total = 0;
        this.since = System.currentTimeMillis();
    }

    /** Zeroes the time and runs from now. */
    public final void restart() {
        this.reset();
        // Cleared first because start ignores a watch that is already running and would otherwise
        // leave since as reset set it.
        this.running = false;
        this.start();
    }

    public final long elapsed() {
        return this.running ? this.total + System.currentTimeMillis() - this.since : this.total;
    }

    @Override
    public final String toString() {
        return this.elapsed() + " ms";
    }
}
