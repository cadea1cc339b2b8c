/*
 * Computes the space to leave between two neighbouring vertices of a layer; prepare and finish do
 * nothing, so no call order is needed and the only state is the four gap fields. measureGap looks
 * up each vertex's view, folds its type code into a small group number, remembers the port edge
 * for some types and may take a spacing from that edge's layout options. It then tests group
 * combinations in a fixed order (group 4 insets, group 5 labels, group 6, equal groups, two
 * group-3 vertices, any group 2, then port and edge spacing) and returns the first rule that
 * applies.
 */
package fentaro;

/**
 * default {@link LayoutStep3} that measures the gap between two neighbouring
 * nodes of a layer.
 * 
 * The gaps can be influenced by the defaultGap, edgeGap, portGap and labelGap
 * fields.
 */
public final class GapMeasurer implements LayoutStep3 {

    /** the default gap that is returned by the measureGap method */
    double defaultGap = 30;    

    /** minimum gap between nodes of different groups */
    double edgeGap = 15;

    /** minimum gap between two port nodes */
    double portGap = 10;

    /** gap between two label nodes */
    private double labelGap = 15;

    /**
     * measure the gap between n1 and n2
     */
    @Override
    public final double measureGap(final LayoutGraph g, final Node3 node,
            final EdgeVertexMapper edgeVertexMapper, final Node2 n1, final Node2 n2) {

        // if one of the given items is null, no gap is necessary
        if (n1 == null || n2 == null) {
            return 0;
        }

        // Each view supplies the type code, port edge, source vertex and represented node; both
        // neighbours must have one, as it is used without a check.
        final NodeView vi1 = edgeVertexMapper.getVertexInfo(n1);
        final NodeView vi2 = edgeVertexMapper.getVertexInfo(n2);

        // extract type information and map it to group indices
        final byte t1 = vi1.getType();
        final byte t2 = vi2.getType();
        Edge pe1 = null;
        final int g1;
        Edge pe2 = null;
        // gap holds a spacing taken from a port edge's layout options; only the group-1 and
        // fallback rules below use it, and a value set while mapping n2 replaces one set for n1.
        double gap = 0;
        // Map n1's type code to a group: 0 by default, 1 for port-like codes, 2 to 6 for the codes
        // handled separately below; codes 1, 2, 3, 8, 9 and 10 also record the port edge for later
        // spacing lookups.
        switch (t1) {
            case 1:
            case 8:
            case 9: 
            case 10: 
                pe1 = vi1.getPort();
                g1 = 1;
                break;
            case 2: {
                pe1 = vi1.getPort();
                // The spacing is picked only when n2 is this vertex's source. XOR of the edge's
                // active flag and a leaf n1 (no outgoing edge) chooses nodeSpacing over layerSpacing.
                if (vi1.getSource() == n2) {
                    LayoutOptions gm = edgeVertexMapper.getEdgeInfo(pe1).getMode();
                    if (gm != null) {
                        boolean flipEdge = edgeVertexMapper.getEdgeInfo(pe1).isActive();
                        // Example: an active edge and an n1 with outgoing edges give true ^ false,
                        // so nodeSpacing; an active edge and a leaf n1 give layerSpacing.
                        final boolean leaf = ((n1).outDegree == 0);
                        if (flipEdge ^ leaf) {
                            gap = gm.nodeSpacing;
                        } else {
                            gap = gm.layerSpacing;
                        }
                    }
                }
                g1 = 1;
                break;
            }
            case 3: {
                pe1 = vi1.getPort();
                final LayoutOptions gm = edgeVertexMapper.getEdgeInfo(pe1).getMode();
                if (gm != null && vi1.getSource() == n2) {
                    // Unlike type 2, this tests whether the port edge itself starts at n2, XOR the
                    // active flag. Example: source n2 and inactive gives true, so nodeSpacing;
                    // source n2 and active gives layerSpacing.
                    boolean flipEdge = (pe1.source == n2)
                        ^ edgeVertexMapper.getEdgeInfo(pe1).isActive();
                    if (flipEdge) {
                        gap = gm.nodeSpacing;
                    } else {
                        gap = gm.layerSpacing;
                    }
                }
                g1 = 1;
                break;
            }
            case 4:
                g1 = 2;
                break;
            case 6:
            case 7:
                g1 = 1;
                break;
            case 11:
                g1 = 3;
                break;
            case 12:
                g1 = 4;
                break;
            case 13:
                g1 = 5;
                break;
            case 15:
                g1 = 6;
                break;
            default:
                g1 = 0;
                break;
        }
        final int g2;
        // For n2 the type 2 and 3 cases test for n1 as the source and use n2 for the leaf test.
        switch (t2) {
            case 1:
            case 8:
            case 9: 
            case 10: 
                pe2 = vi2.getPort();
                g2 = 1;
                break;
            case 2: {
                pe2 = vi2.getPort();
                if (vi2.getSource() == n1) {
                    LayoutOptions gm = edgeVertexMapper.getEdgeInfo(pe2).getMode();
                    if (gm != null) {
                        boolean flipEdge = edgeVertexMapper.getEdgeInfo(pe2).isActive();
                        final boolean leaf = ((n2).outDegree == 0);
                        if (flipEdge ^ leaf) {
                            gap = gm.nodeSpacing;
                        } else {
                            gap = gm.layerSpacing;
                        }
                    }
                }
                g2 = 1;
                break;
            }
            case 3: {
                pe2 = vi2.getPort();
                final LayoutOptions gm = edgeVertexMapper.getEdgeInfo(pe2).getMode();
                if (gm != null && vi2.getSource() == n1) {
                    boolean flipEdge = (pe2.source == n1)
                        ^ edgeVertexMapper.getEdgeInfo(pe2).isActive();
                    if (flipEdge) {
                        gap = gm.nodeSpacing;
                    } else {
                        gap = gm.layerSpacing;
                    }
                }
                g2 = 1;
                break;
            }
            case 4:
                g2 = 2;
                break;
            case 6:
            case 7:
                g2 = 1;
                break;
            case 11:
                g2 = 3;
                break;
            case 12:
                g2 = 5;
                break;
            case 13:
                g2 = 4;
                break;
            case 15:
                g2 = 6;
                break;
            default:
                g2 = 0;
                break;
        }

        // handle group-vertices
        if (g1 == 4 && g2 == 4) {
            // Two group-4 vertices: the larger of the minimum width stored for n1's node (0 if
            // none) and that node's top plus bottom inset (defaultGap if no insets are found).
            // Example: width 40 with insets 5 and 10 gives max(40, 15) = 40; with no readers,
            // max(0, 30) = 30.
            final PropertyReader m = g
                .getPropertyReader(GroupingKeys.MINIMUM_BOUNDS_KEY);
            final PropertyReader pm = g
                    .getPropertyReader(GroupingKeys.GROUP_NODE_INSETS_KEY);

            Size s = null;
            if (m != null) {
                s = (Size) m.getValue(vi1.getNode());
            }
            Insets2 i2 = null;
            if (pm != null) {
                i2 = Insets2.of(pm.getValue(vi1.getNode()));
            }
            return Math.max(s != null ? s.width : 0, i2 != null ? i2.top
                    + i2.bottom : defaultGap);
        } else if ((g1 == 4 || g2 == 4)) {
            // Exactly one group-4 vertex: n1's top inset or n2's bottom inset is returned; if the
            // reader or the insets are missing, the pair falls through to the later rules.
            final PropertyReader pm = g
                    .getPropertyReader(GroupingKeys.GROUP_NODE_INSETS_KEY);
            if (pm != null) {
                Insets2 i2;
                if (g1 == 4) {
                    i2 = Insets2.of(pm.getValue(vi1.getNode()));
                    if (i2 != null) {
                        return i2.top;
                    }
                }
                if (g2 == 4) {
                    i2 = Insets2.of(pm.getValue(vi2.getNode()));
                    if (i2 != null) {
                        return i2.bottom;
                    }
                }
            }
        }

        // handle edge labels
        if (g1 == 5 || g2 == 5) {
            // One side is a label vertex: its settings come from the view of the node it
            // represents, and their limit raises the usual gap. Example: limit 20 beside a group-1
            // vertex gives max(15, 20) = 20 with default fields. Two label vertices, or a label
            // beside group 3, 4 or 6, fall through.
            LabelSettings li1 = null;
            if (g1 == 5) {
                li1 = edgeVertexMapper.getVertexInfo(vi1.getNode())
                    .getLabelInfo();
            } else {
                li1 = edgeVertexMapper.getVertexInfo(vi2.getNode())
                    .getLabelInfo();
            }
            double minGap = 0;
            if (li1 != null) {
                minGap = li1.limit;
            }
            if (g2 == 1 || g1 == 1) {
                return Math.max(edgeGap, minGap);
            }
            if (g2 == 2 || g1 == 2
                    || g2 == 0
                    || g1 == 0) {
                return Math.max(defaultGap, minGap);
            }
        }

        // gaps next to nodes of group 6
        if (g1 == 6 || g2 == 6) {
            // Group 6 comes before the equal-group rules: edgeGap next to a default vertex,
            // portGap next to any other group, including another group 6.
            if (g1 == 0 || g2 == 0) {
                return edgeGap;
            }
            return portGap;
        } else if (g1 == g2 && g1 != 3) {
            // Equal groups other than 3: ports take the largest of portGap, both port edges'
            // portSpacing and gap; two group-2 vertices need no space; the remaining equal pairs
            // (groups 0 and 5, since 4 and 6 returned earlier) get defaultGap.
            switch (g1) {
                case 1:
                    double max = portGap;
                    TileContext ctx;
                    LayoutOptions gm;
                    if (pe1 != null && (ctx = edgeVertexMapper
                        .getEdgeInfo(pe1)) != null) {
                        gm = ctx.getMode();
                        if (gm != null) {
                            max = Math.max(max, gm.portSpacing);
                        }
                    }
                    if (pe2 != null && (ctx = edgeVertexMapper
                            .getEdgeInfo(pe2)) != null) {
                        gm = ctx.getMode();
                        if (gm != null) {
                            max = Math.max(max, gm.portSpacing);
                        }
                    }
                    // Example: portGap 10, portSpacings 12 and 8, and gap 20 give 20.
                    return Math.max(gap, max);
                case 2:
                    return 0;
                default:
                    return defaultGap;
            }
        } else if (g1 == 3 && g2 == 3) {
            return labelGap;
        }

        else if (g1 == 2 || g2 == 2) {
            // A group-2 vertex beside any group not handled above gets no space.
            return 0;
        } else {
            // Every remaining mixed pair, such as a port beside a default vertex, starts from
            // edgeGap and is raised by the port edges' portSpacing and by gap. Example: edgeGap 15
            // and one portSpacing of 25 give 25.
            double max = edgeGap;
            TileContext ctx;
            LayoutOptions gm;
            if (pe1 != null && (ctx = edgeVertexMapper.getEdgeInfo(pe1)) != null) {
                gm = ctx.getMode();
                if (gm != null) {
                    max = Math.max(max, gm.portSpacing);
                }
            }
            if (pe2 != null && (ctx = edgeVertexMapper.getEdgeInfo(pe2)) != null) {
                gm = ctx.getMode();
                if (gm != null) {
                    max = Math.max(max, gm.portSpacing);
                }
            }
            return Math.max(gap, max);
        }
    }

    /**
     * @see fentaro.LayoutStep3#finish(fentaro.LayoutGraph, fentaro.LayerList, fentaro.EdgeVertexMapper)
     */
    @Override
    public final void finish(final LayoutGraph g, final LayerList ll, final EdgeVertexMapper edgeVertexMapper) {
    }

    /**
     * @see fentaro.LayoutStep3#prepare(fentaro.LayoutGraph, fentaro.LayerList, fentaro.EdgeVertexMapper)
     */
    @Override
    public final void prepare(final LayoutGraph g, final LayerList ll, final EdgeVertexMapper edgeVertexMapper) {  
    }

    /**
     * @return Returns the defaultGap.
     */
    private double getDefaultGap() {
        return defaultGap;
    }
    
    /**
     * @param defaultGap The defaultGap to set.
     */
    private void setDefaultGap(final double defaultGap) {
        this.defaultGap = defaultGap;
    }
    
    /**
     * @return Returns the edgeGap.
     */
    private double getEdgeGap() {
        return edgeGap;
    }
    
    /**
     * @param edgeGap The edgeGap to set.
     */
    private void setEdgeGap(final double edgeGap) {
        this.edgeGap = edgeGap;
    }
    
    /**
     * @return Returns the portGap.
     */
    private double getPortGap() {
        return portGap;
    }
    
    /**
     * @param portGap The portGap to set.
     */
    private void setPortGap(final double portGap) {
        this.portGap = portGap;
    }

    /**
     * @return Returns the labelGap.
     */
    private double getLabelGap() {
        return labelGap;
    }

    /**
     * @param labelGap The labelGap to set.
     */
    private void setLabelGap(final double labelGap) {
        // labelGap is returned only for two group-3 neighbours.
        this.labelGap = labelGap;
    }
}
