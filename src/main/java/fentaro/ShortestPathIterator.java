package fentaro;

/**
 * Enumerates simple paths from source to target one at a time by depth-first search. No node
 * repeats on a path, except target when it equals source.
 */
final class ShortestPathIterator implements ListCursor
{
    final Graph graph;               // the parent graph
    final Node2 source;               // start node of the paths
    final Node2 target;               // end node of the paths
    final boolean directed;          // true to follow outgoing edges only
    EdgeList nextPath;              // the next path to be returned by the iterator
    private EdgeList currentPath;    // the path built by the search so far
    private NodeList pending;        // pending nodes to be resumed, stack
    private NodeMap visited;        // nodes on the current path
    private NodeMap edgeCursors;     // edge cursors over the edges of the nodes visited
    private Filter2 stopCondition;    // decides whether a found path is reported
    private PropertyReader edgeFilter;      // marks edges to be skipped

    /**
     * The first path is computed here, so hasCurrent() is valid right after construction. A null
     * stopCondition reports every path.
     */
    ShortestPathIterator(Graph parent, Node2 source, Node2 target, boolean directed, Filter2 stopCondition)
    {
        if (parent == null || source == null || target == null)
            throw new IllegalArgumentException("Arguments need to be non-null");
        
        // Edges for which edgeFilter reads true are skipped, and a null filter skips none.
        this.edgeFilter = WeightFactory.create(parent, source, target, directed);
        this.graph = parent;
        this.source = source;
        this.target = target;
        this.directed = directed;
        this.stopCondition = stopCondition;

        moveToFirst();
    }

    // obtain the top object in the current cursor position
    @Override
    public final Object current()
    {
        return nextPath;
    }
    
    // required for implementing ListCursor
    @Override
    public final boolean hasCurrent()
    {
        return nextPath != null;
    }

    // counts all paths with a fresh iterator that has no stop condition
    @Override
    public final int size()
    {
        int counter = 0;
        // A fresh iterator leaves this one's position untouched. Because it has no stop condition
        // it counts every path, so the result can exceed what this iterator yields. Each call
        // enumerates all paths again.
        ListCursor it = new ShortestPathIterator(graph, source, target, directed, null);

        while (it.hasCurrent())
        {
            counter++;
            it.advance();
        }

        return counter;
    }

    /**
     * Resets the whole search. Source is marked visited so no path runs back through it midway.
     */
    @Override
    public final void moveToFirst()
    {
        // initialize list of visited nodes and edge cursors
        visited = Containers.fromBooleans(new boolean[graph.nodes.count]);
        edgeCursors = Containers.fromObjects(new EdgeCursor[graph.nodes.count]);

        NodeIterator nt = graph.nodes.cursor();
        while (nt.hasCurrent())
        {
            Node2 v2 = nt.node();
            // An undirected search walks all incident edges, a directed one only outgoing edges.
            edgeCursors.set(v2, directed ? v2.outEdges() : v2.edges());
            nt.advance();
        }

        // initialize the stack and current path
        pending = new NodeList();
        visited.setBool(source, true);
        pending.push(source);
        currentPath = new EdgeList();
        nextPath = computePath();
    }

    @Override
    public final void advance()
    {
        nextPath = computePath();
    }
    
    // iterative depth-first search for the next path from source to target
    // the search state is kept in the fields between calls
    // method returns the next path in the sequence
    private EdgeList computePath()
    {
        while (!pending.isEmpty())
        {
            // Each node's cursor in edgeCursors keeps its position, so a popped node resumes after
            // the last edge it tried.
            Node2 v = pending.pop();
            EdgeCursor ec = (EdgeCursor) edgeCursors.get(v);

            while (ec.hasCurrent())
            {
                Edge e = ec.current();
                if (edgeFilter != null && edgeFilter.getBoolean(e))
                {
                    ec.advance();
                    continue;
                }

                Node2 v2 = e.opposite(v);
                // Target is tested before visited, so it is never descended into and every path
                // ends at its first arrival there.
                if (v2 == target)
                {
                    // when source and target coincide, do not return along the edge just taken
                    if (source == target && !currentPath.isEmpty()
                        && e == (Edge) currentPath.tail.value)
                    {
                        ec.advance();
                        continue;
                    }

                    // The stop condition is asked while currentPath holds the complete candidate.
                    // A rejected path loses its last edge and the scan goes on.
                    currentPath.add(e);
                    ec.advance();

                    // if skip path, continue with further analysis
                    if (stopCondition != null && !stopCondition.accept())
                        currentPath.popLast();
                    else
                    {
                        // Pushing v back lets the next call continue with v's remaining edges.
                        pending.push(v);
                        // A separate list is returned because the target edge is removed from
                        // currentPath right after.
                        EdgeList ret = new EdgeList(currentPath);
                        currentPath.popLast();
                        return ret;
                    }
                }
                else if (!visited.getBool(v2))
                {
                    // mark node as visited and descend to the child node
                    visited.setBool(v2, true);
                    // v goes back on the stack so its remaining edges are tried once everything
                    // below v2 is exhausted. v2 itself is processed in place rather than pushed.
                    pending.push(v);
                    currentPath.add(e);
                    ec.advance();
                    ec = (EdgeCursor) edgeCursors.get(v2);
                    v = v2;
                }
                else
                    ec.advance();
            }

            // out of children for this node, backtrack
            if (!currentPath.isEmpty())
                currentPath.removeCell(currentPath.tail);
            // Unmarking and rewinding let v appear again on later paths that reach it through a
            // different prefix.
            visited.setBool(v, false);
            ec.moveToFirst();
        }

        // no more paths are left
        return null;
    }

    // a stub, ShortestPathIterator doesn't support bi-directional motion
    @Override
    public final void moveToLast()
    {
        throw new UnsupportedOperationException();
    }

    // a stub, ShortestPathIterator doesn't support bi-directional motion
    @Override
    public final void retreat()
    {
        throw new UnsupportedOperationException();
    }
 }
