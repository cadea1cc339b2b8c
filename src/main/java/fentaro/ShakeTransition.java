/*
 * Shakes the node's window left and right for one second after a 0.2 second delay, then calls the
 * given finish handler. The transition drives an inner timeline that animates offsetX, and a
 * listener moves the window to its constructor-time X plus that offset; while the transition runs,
 * node caching is switched to SPEED and restored afterward.
 */
package fentaro;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.util.Duration;

public final class ShakeTransition extends Transition {
    private final Interpolator interpolator = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);

    private final Timeline timeline;

    private final Node node;

    private final double originalX;
    /**
     * Horizontal displacement in pixels from originalX; the listener below turns every change into
     * a window move.
     */
    private final DoubleProperty offsetX = new SimpleDoubleProperty();

    private boolean wasCached = false;
    private CacheHint previousCacheHint = CacheHint.DEFAULT;
    private final boolean keepCache = true;

    public ShakeTransition(Node node, EventHandler<ActionEvent> onFinished) {
        this.node = node;

        // setup handling of node cache
        statusProperty().addListener((observable, oldValue, newValue) -> {
            switch (newValue) {
                case RUNNING:
                    wasCached = node.isCache();
                    previousCacheHint = node.getCacheHint();
                    node.setCache(true);
                    node.setCacheHint(CacheHint.SPEED);
                    break;
                default:
                    node.setCache(wasCached);
                    node.setCacheHint(previousCacheHint);
                    break;
            }
        });


        // Alternates between -10 and +10 every 100 ms and returns to 0 at 1000 ms, each segment
        // eased by the spline interpolator.
        timeline = new Timeline(
                new KeyFrame(Duration.millis(0), new KeyValue(offsetX, 0, interpolator)),
                new KeyFrame(Duration.millis(100), new KeyValue(offsetX, -10, interpolator)),
                new KeyFrame(Duration.millis(200), new KeyValue(offsetX, 10, interpolator)),
                new KeyFrame(Duration.millis(300), new KeyValue(offsetX, -10, interpolator)),
                new KeyFrame(Duration.millis(400), new KeyValue(offsetX, 10, interpolator)),
                new KeyFrame(Duration.millis(500), new KeyValue(offsetX, -10, interpolator)),
                new KeyFrame(Duration.millis(600), new KeyValue(offsetX, 10, interpolator)),
                new KeyFrame(Duration.millis(700), new KeyValue(offsetX, -10, interpolator)),
                new KeyFrame(Duration.millis(800), new KeyValue(offsetX, 10, interpolator)),
                new KeyFrame(Duration.millis(900), new KeyValue(offsetX, -10, interpolator)),

                new KeyFrame(Duration.millis(1000), new KeyValue(offsetX, 0, interpolator))
        );


        // The node must already be in a scene with a window when this is constructed; later window
        // moves are overwritten, because the shake always centers on this X.
        originalX = node.getScene().getWindow().getX();


        offsetX.addListener((observable, oldValue, newValue) -> {
            node.getScene().getWindow().setX(originalX + newValue.doubleValue());
        });

        setCycleDuration(Duration.seconds(1.0));

        setDelay(Duration.seconds(0.2));
        setOnFinished(onFinished);
    }

    private void enableCache() {
        wasCached = node.isCache();
        previousCacheHint = node.getCacheHint();

        node.setCache(true);
        node.setCacheHint(CacheHint.SPEED);
    }

    private void restoreCache() {
        node.setCache(wasCached);
        node.setCacheHint(previousCacheHint);
    }

    @Override
    protected final void interpolate(double frac) {
        // frac runs from 0 to 1 and is used directly as seconds, which matches the one-second
        // timeline; e.g. frac 0.25 seeks to 250 ms, on the way from -10 to +10.
        timeline.playFrom(Duration.seconds(frac));
        timeline.stop();
    }
}
