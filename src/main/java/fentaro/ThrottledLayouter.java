/*
 * Runs the organic layout with throttling, pausing and termination. After each step, afterStep
 * sleeps 50 ms whenever the accumulated sleep is below the share of time that speed leaves idle.
 * Once the stop criterion holds, isConverged blocks on pauseLock until resume or terminate wakes
 * it. stopped and terminating are read and written under stateLock, and finish notifies stateLock
 * so awaitTermination can wait on it. Node lookups go through the animator.
 */
package fentaro;

public final class ThrottledLayouter extends OrganicLayouter {

    private static final double DEFAULT_SPEED = 0.9;
    private static final int SLEEP_MILLIS = 50;

    private boolean stopped;
    /**
     * speed sets the target share of busy time: 0.9 aims for about 10% of the elapsed time spent
     * sleeping.
     */
    public double speed = DEFAULT_SPEED;
    private long workTime;
    private long sleepTime;
    private long lastStart;
    private boolean paused;
    private boolean working;
    private final Object pauseLock = new Object();
    /**
     * lastActivity is refreshed by start, finish and resume. idleMillis measures from it, and
     * DefaultStopCriterion compares that against maxTime.
     */
    public long lastActivity;
    public LayoutAnimator animator = new DirectViewAccessor();
    public boolean finished;
    public boolean running;
    private boolean terminating;
    public final Object stateLock = new Object();

    public ThrottledLayouter() {
        this(true);
    }

    public ThrottledLayouter(boolean incremental) {
        super(incremental);
        // The stopCriterion field is inherited, and DefaultStopCriterion casts the context's graph
        // back to this class.
        this.stopCriterion = new DefaultStopCriterion();
    }

    @Override
    public final void start(LayoutGraph layoutGraph) {
        lastActivity = System.currentTimeMillis();
        // After terminate, start does nothing.
        synchronized (stateLock) {
            if (terminating)
                return;
        }
        synchronized (stateLock) {
            stopped = false;
        }
        // The timing counters are reset so that throttling only measures this run.
        workTime = 0;
        sleepTime = 0;
        super.start(layoutGraph);
    }

    @Override
    public final void finish(LayoutGraph graph) {
        lastActivity = System.currentTimeMillis();
        synchronized (stateLock) {
            // A terminated instance skips the layout but still marks itself finished and notifies,
            // so anyone waiting in awaitTermination wakes up.
            if (terminating) {
                running = false;
                finished = true;
                stateLock.notifyAll();
                return;
            }
            running = true;
            finished = false;
        }
        try {
            super.finish(graph);
        }
        finally {
            synchronized (stateLock) {
                running = false;
                finished = true;
                stateLock.notifyAll();
            }
        }
    }

    private void sleepIfAhead() {
        if (workTime * (1.0 - speed) <= sleepTime + workTime)
            return;
        long before = System.currentTimeMillis();
        try {
            Thread.sleep(SLEEP_MILLIS);
        }
        catch (InterruptedException ie) {
            Heartbeat.restoreInterrupt();
        }
        finally {
            sleepTime += System.currentTimeMillis() - before;
        }
    }

    @Override
    protected final boolean isConverged() {
        if (isStopped())
            return true;
        // The run is never treated as converged while the animator is active or busy.
        if (animator.isActive() || animator.isBusy())
            return false;
        if (stopCriterion.isConverged(getLayoutContext())) {
            // Once converged, the layouter pauses unless it has been stopped, and waits until
            // resume clears paused. An interrupt does not end the wait. It is remembered and
            // passed to Heartbeat.restoreInterrupt afterwards.
            synchronized (pauseLock) {
                paused = !isStopped();
                boolean interrupted = false;
                while (paused) {
                    try {
                        pauseLock.wait();
                    }
                    catch (InterruptedException ie) {
                        interrupted = true;
                    }
                }
                if (interrupted)
                    Heartbeat.restoreInterrupt();
            }
            if (isStopped())
                return true;
            // lastStart marks the restart time that afterStep uses to add to workTime.
            lastStart = System.currentTimeMillis();
            working = true;
        }
        return false;
    }

    @Override
    protected final void prepareStep(int step) {
        super.prepareStep(step);
        // When the animator is active, it begins a frame and the initializers run again. A busy
        // animator is ended.
        if (animator.isActive()) {
            animator.begin(context);
            runInitializers();
        }
        if (animator.isBusy()) {
            animator.end(context);
        }
    }

    public final void resume() {
        synchronized (pauseLock) {
            if (paused) {
                paused = false;
                pauseLock.notifyAll();
            }
        }
        lastActivity = System.currentTimeMillis();
    }

    @Override
    protected final void afterStep() {
        // Work time counts from the last lastStart, so steps that run before any pause measure
        // from its initial value.
        workTime += System.currentTimeMillis() - lastStart;
        working = false;
        super.afterStep();
        // Sleeps SLEEP_MILLIS only when (sleepTime + workTime) * (1 - speed) exceeds sleepTime.
        if ((sleepTime + workTime) * (1.0 - speed) <= sleepTime)
            return;
        long before = System.currentTimeMillis();
        try {
            Thread.sleep(SLEEP_MILLIS);
        }
        catch (InterruptedException ie) {
            Heartbeat.restoreInterrupt();
        }
        finally {
            sleepTime += System.currentTimeMillis() - before;
        }
    }

    private void accumulateWork() {
        workTime += System.currentTimeMillis() - lastStart;
        working = false;
    }

    private void startWork() {
        lastStart = System.currentTimeMillis();
        working = true;
    }

    private void setAnimator(LayoutAnimator animator) {
        this.animator = animator;
    }

    private LayoutAnimator getAnimator() {
        return animator;
    }

    public final void animate(Runnable action) {
        animator.run(action);
    }

    private boolean isWorking() {
        return working;
    }

    /**
     * The flags are set under stateLock first, so a paused isConverged that is woken by resume
     * sees stopped and returns true.
     */
    public final void terminate() {
        synchronized (stateLock) {
            terminating = true;
            stopped = true;
        }
        if (isPaused())
            resume();
    }

    /**
     * Returns at once unless a finish is in progress. An interrupt does not end the wait; the loop
     * simply waits again.
     */
    private void awaitTermination() {
        terminate();
        synchronized (stateLock) {
            while (running && !finished) {
                try {
                    stateLock.wait();
                }
                catch (InterruptedException ie) {
                }
            }
        }
    }

    private double getSpeed() {
        return speed;
    }

    private void setSpeed(double newSpeed) {
        speed = newSpeed;
    }

    private void resetStopped() {
        synchronized (stateLock) {
            stopped = false;
        }
    }

    public final boolean isStopped() {
        synchronized (stateLock) {
            return stopped;
        }
    }

    public final boolean isPaused() {
        synchronized (pauseLock) {
            return paused;
        }
    }

    private long getLastActivity() {
        return lastActivity;
    }

    /**
     * DefaultStopCriterion reads this to apply its time limit.
     */
    final long idleMillis() {
        return System.currentTimeMillis() - lastActivity;
    }

    /**
     * Returns null until graphState is available. Otherwise the lookup is delegated to the
     * animator.
     */
    public final LayoutNode2 getNode(Object id) {
        LayoutMetrics state = graphState;
        if (state == null)
            return null;
        return animator.getNodeState(state, id);
    }

    /**
     * Without layout state, it falls back to the graph's stored location, and any exception there
     * yields null.
     */
    public final Point getNodePosition(Node2 node) {
        LayoutNode2 metrics = getNode(node);
        if (metrics == null) {
            try {
                return ((LayoutGraph)node.graph).getLocation(node);
            }
            catch (Exception e) {
                return null;
            }
        }
        Vector3 position = metrics.getPosition();
        return new Point(position.getX(), position.getY());
    }

}
