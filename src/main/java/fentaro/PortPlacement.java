/*
 * Has no fields or methods beyond a constructor without arguments; instances differ only by
 * identity.
 */
package fentaro;

/**
 * Port assignment of the hierarchic core (getCore().portAssigner) used by the VSM and BPMN lane
 * layouts. The ends of an edge lie on the node sides that face each other in flow direction, which
 * is the core's own placement, so this policy needs no settings.
 */
public final class PortPlacement {

    public PortPlacement() {
    }
}
