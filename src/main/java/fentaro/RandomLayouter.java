package fentaro;

import java.util.Random;

/**
 * Places all nodes at random locations within a given area.
 */
public final class RandomLayouter
    extends AbstractLayouter
{
    /**
     * Default area spans 0..500 on both axes, starting at the origin.
     */
    private Dimension bounds = new Dimension(0, 0, 500, 500);
    private long seed;

    public RandomLayouter()
    {
        super();
        stagesEnabled = false;
        seed = System.currentTimeMillis();

        if (layoutStage instanceof GroupingLayoutStage)
        {
            ((GroupingLayoutStage) layoutStage).disableAllNodes();
        }
    }

    /**
     * Always returns true, every graph can be laid out.
     */
    @Override
    public final boolean canLayout(LayoutGraph graph)
    {
        return true;
    }

    /**
     * Calculates a layout for the given graph using random node locations
     * within the given bounds. The random sequence is derived from the seed.
     */
    @Override
    public final void doLayout(LayoutGraph graph)
    {
        GraphLayoutUtils.resetAllEdges(graph);
        double maxWidth = 0d;
        double maxHeight = 0d;

        for (NodeCursor nc = graph.nodeList.cursor(); nc.ok(); nc.next())
        {
            maxWidth = Math.max(maxWidth, graph.getWidth(nc.node()));
            maxHeight = Math.max(maxHeight, graph.getHeight(nc.node()));
        }

        // shrink the area so that the nodes placed at its border stay inside the bounds
        Bounds2 rec = new Rectangle3();
        // With bounds 0,0,500,500 and largest node 40 by 20, centers fall in x 20..480 and y
        // 10..490.
        rec
            .setRect(bounds.x + (maxWidth / 2),
                bounds.y + (maxHeight / 2),
                bounds.width - maxWidth, bounds.height - maxHeight);
        // A new generator from the stored seed on every call, so the same seed and node order give
        // the same placement each time.
        Random rand = new Random(seed);

        for (NodeCursor nc = graph.nodeList.cursor(); nc.ok(); nc.next())
        {
            // x is drawn before y for each node in list order; changing either order changes the
            // layout for a given seed.
            Point point = new Point(rand.nextDouble() * rec.getWidth()
                + rec.getX(), rand.nextDouble() * rec.getHeight() + rec.getY());
            graph.setCenter(nc.node(), point);
        }
    }

    private long getSeed()
    {
        return seed;
    }

    private void setSeed(long seed)
    {
        this.seed = seed;
    }

    private void setBounds(Dimension bounds)
    {
        this.bounds = bounds;
    }

    private Dimension getBounds()
    {
        return bounds;
    }
}
