/*
 * Holds spacing values, a ratio and three flags as plain fields, with defaults set by the
 * constructor. Every getter and setter here is private, so code outside the class reads and writes
 * the fields directly, and the package-private fields are reachable only from within fentaro.
 */
package fentaro;

/**
 * Configurable options for controlling the layout algorithm behavior.
 */
public final class LayoutOptions {


    public double nodeSpacing;
    public double layerSpacing;

    /**
     * ratio, straightenEdges and debugMode are package-private, so only code in fentaro can set
     * them.
     */
    double ratio;
    public double portSpacing;
    public double edgeSpacing;
    boolean straightenEdges;
    boolean debugMode;

    public boolean compact;

    /**
     * Defaults are node spacing 10, layer spacing 15, edge spacing 20, port spacing 10 and ratio
     * 0.3, with compact, straightenEdges and debugMode all off.
     */
    public LayoutOptions() {
        nodeSpacing = 10.0;
        layerSpacing = 15.0;
        edgeSpacing = 20.0;
        compact = false;
        ratio = 0.3;
        portSpacing = 10.0;
        straightenEdges = false;
        debugMode = false;
    }

    private void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    private double getNodeSpacing() {
        return nodeSpacing;
    }

    private void setLayerSpacing(double layerSpacing) {
        this.layerSpacing = layerSpacing;
    }

    private double getLayerSpacing() {
        return layerSpacing;
    }

    private void setEdgeSpacing(double edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    private double getEdgeSpacing() {
        return edgeSpacing;
    }

    private void setPortSpacing(double portSpacing) {
        this.portSpacing = portSpacing;
    }

    private double getPortSpacing() {
        return portSpacing;
    }


    private void setRatio(double ratio) {
        this.ratio = ratio;
    }

    private double getRatio() {
        return ratio;
    }

    private boolean isStraightenEdges() {
        return straightenEdges;
    }

    private void setStraightenEdges(boolean straightenEdges) {
        this.straightenEdges = straightenEdges;
    }

    private boolean isDebugMode() {
        return debugMode;
    }

    private void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private void setCompact(boolean compact) {
        this.compact = compact;
    }

    private boolean isCompact() {
        return compact;
    }
}
