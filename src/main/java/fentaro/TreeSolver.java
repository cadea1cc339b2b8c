/*
 * Runs a left-right planarity test on each depth-first tree and, when it passes, writes a planar
 * rotation for every node. initializeMemo runs the traversal through visit, which orients each
 * edge away from its root and fills the per-edge low points and nesting depths. testEdges then
 * walks every tree from its root with a stack of Pair conflict intervals, which addConstraints and
 * removeBackEdges merge, link through ref and trim. embed turns the ref chains into final sides
 * with sign and orders each node's outgoing edges by them. All these steps share the per-edge and
 * per-index arrays, so initializeMemo must run before the test, and the test before embed.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

// Planarity test on a depth-first tree. The traversal fills the arc structure
// (vertices, root edges per tree edge sorted by low link, queued back arcs) and
// the left-right test decides, per tree, whether the return edges can be
// split into two sides without conflict.
public class TreeSolver
{
   Graph graph;
   Flags2 context;
   /**
    * Decides which node starts each tree and the order of each node's edges; initializeMemo gives
    * it the graph when it has none.
    */
   TreeOrdering ordering = new TreeOrdering();
   // vertex per graph node, indexed by node index
   Vertex3[] nodes;
   Splice merged = new Splice();
   Splice[] sides = new Splice[] {new Splice(), new Splice()};
   // one arc per depth-first tree; its edges are the graph edges of that tree's component
   LinkedList parts = new LinkedList();

   // left-right data per graph edge index; vertices are compared by traversal index
   private Vertex3[] from;
   private Vertex3[] to;
   private boolean[] oriented;
   /**
    * lowpt is the lowest traversal index that an edge's subtree returns to, and lowpt2 is the
    * second lowest; both start at the edge's start index, so an edge with no return keeps lowpt
    * equal to its start.
    */
   private int[] lowpt;
   private int[] lowpt2;
   /**
    * Sort key for the outgoing edges; embed multiplies it by the edge's final side.
    */
   private int[] nesting;
   /**
    * The edge whose side this edge's side is relative to, or -1 when the side stands alone; side
    * holds 1 or -1.
    */
   private int[] ref;
   private int[] side;
   /**
    * The return edge that reaches lowpt for this edge, or -1 until set.
    */
   private int[] lowptEdge;
   /**
    * The top of the conflict stack when this edge was started, compared by identity to find the
    * pairs that belong to it.
    */
   private Pair[] stackBottom;
   // per traversal index: the tree edge into the vertex (-1 at a root) and the oriented edges out
   private int[] parentEdge;
   private ArrayList[] outEdges;
   /**
    * Conflict stack of Pair with the newest last; computeFor makes a fresh one before each root is
    * tested.
    */
   private LinkedList stack;
   private Edge[] edgeArr;

   public TreeSolver()
   {}
   TreeSolver(GraphElement source)
   {
      this.graph = source.source;
      this.ordering = source instanceof TreeOrdering ? (TreeOrdering)source
         : new TreeOrdering(source.source);
   }
   public boolean check(Flags2 fl)
   {
      // The context is kept so that a later solve on the same graph can embed into it.
      this.context = fl;
      return this.computeFor(fl);
   }
   public boolean checkGraph(Graph source)
   {
      Flags2 fl = new Flags2(source);
      boolean ret = this.check(fl);
      // The temporary context is disposed and forgotten, so checkGraph only returns the answer and
      // leaves no embedding behind.
      fl.dispose();
      this.context = null;
      return ret;
   }
   /**
    * Tests the graph of the context when it is the given one, otherwise a fresh embedding of it.
    */
   public boolean solve(Graph source)
   {
      // With a different or missing context, solve falls back to checkGraph, which returns the
      // test result without calling embed.
      if(this.context == null || this.context.getGraph() != source)
         return this.checkGraph(source);
      if(!this.computeFor(this.context))
         return false;
      // embed needs the side and ref arrays exactly as the test just left them.
      this.embed();
      return true;
   }
   /**
    * Releases the working structures; the parts of the last test stay.
    */
   public void cleanup()
   {
      this.nodes = null;
      this.merged.clear();
      this.sides[0].clear();
      this.sides[1].clear();
      this.context = null;
      this.from = this.to = null;
      this.oriented = null;
      this.lowpt = this.lowpt2 = this.nesting = null;
      this.ref = this.side = this.lowptEdge = null;
      this.stackBottom = null;
      this.parentEdge = null;
      this.outEdges = null;
      this.stack = null;
      this.edgeArr = null;
   }
   public boolean computeFor(Flags2 source)
   {
      this.context = source;
      this.graph = source.getGraph();
      if(!this.initializeMemo())
         return false;
      // nodes is indexed by node index, but only vertices without a parent arc, which are the
      // traversal roots, start a test; each gets its own stack because no return edge crosses from
      // one tree to another.
      for(int i = 0; i < this.nodes.length; i++)
      {
         Vertex3 v = this.nodes[i];
         this.stack = new LinkedList();
         if(v.parentArc == null && !this.testEdges(v))
            return false;
      }
      return true;
   }
   /**
    * Rebuilds the structures for the graph in plain graph order.
    */
   void rebuild(Graph source)
   {
      this.graph = source;
      this.ordering = new TreeOrdering(source);
      // The result is ignored; initializeMemo returns false only when there is no graph.
      this.initializeMemo();
   }
   /**
    * Runs the traversal in the order of the ordering: creates a vertex per node, gives each its
    * traversal index, back depth and low link, a root edge per tree edge (pending on its start and
    * listed there by ascending low link of its end) and queues its back arcs with the highest
    * target last. False without a graph.
    */
   boolean initializeMemo()
   {
      if(this.graph == null)
         return false;
      if(this.ordering.source == null)
         this.ordering.source = this.graph;
      Node2[] regions = this.graph.nodeArray();
      // The per-edge arrays are indexed by Edge.index(), and embed maps an index back to its edge
      // through edgeArr.
      this.edgeArr = this.graph.edgeArray();
      int m = this.edgeArr.length;
      this.nodes = new Vertex3[regions.length];
      for(int i = 0; i < regions.length; i++)
         this.nodes[i] = new Vertex3(regions[i]);
      this.from = new Vertex3[m];
      this.to = new Vertex3[m];
      this.oriented = new boolean[m];
      this.lowpt = new int[m];
      this.lowpt2 = new int[m];
      this.nesting = new int[m];
      this.ref = new int[m];
      this.side = new int[m];
      this.lowptEdge = new int[m];
      this.stackBottom = new Pair[m];
      // Defaults are no reference, side 1 and no lowpoint edge; loops keep these, since visit
      // never gives a loop a start vertex.
      for(int k = 0; k < m; k++)
      {
         this.ref[k] = -1;
         this.side[k] = 1;
         this.lowptEdge[k] = -1;
      }
      // parentEdge, outEdges and roots are indexed by traversal index, not by node index.
      this.parentEdge = new int[regions.length];
      this.outEdges = new ArrayList[regions.length];
      Edge2[] roots = new Edge2[regions.length];
      ArrayList[] backArcs = new ArrayList[regions.length];
      this.parts.clear();
      int count = 0;
      Iterator it = this.ordering.regionIterator();
      while(it.hasNext())
      {
         Vertex3 root = this.nodes[((Node2)it.next()).index()];
         // A node already reached from an earlier root has a traversal index and is skipped; each
         // remaining node starts a new tree with its own part.
         if(root.index >= 0)
            continue;
         Segment2 part = new Segment2(root, root);
         part.edges = new ArrayList();
         this.parts.add(part);
         root.initialize(count, null);
         this.parentEdge[count] = -1;
         // visit returns the next free index, so indices stay unique across trees.
         count = this.visit(root, count + 1, roots, backArcs, part.edges);
      }
      // root edges by ascending low link of their end vertex
      LinkedList[] buckets = new LinkedList[regions.length];
      // lowLink is a traversal index below regions.length, so the buckets act as a counting sort;
      // roots[i] is the root edge into the vertex with index i.
      for(int i = 0; i < roots.length; i++)
      {
         Edge2 root = roots[i];
         if(root == null)
            continue;
         if(buckets[root.end.lowLink] == null)
            buckets[root.end.lowLink] = new LinkedList();
         buckets[root.end.lowLink].add(root);
      }
      for(int i = 0; i < buckets.length; i++)
      {
         if(buckets[i] == null)
            continue;
         for(Iterator bi = buckets[i].iterator(); bi.hasNext();)
         {
            Edge2 root = (Edge2)bi.next();
            // Buckets are drained in ascending order, and each root is inserted before the element
            // after its start's sentinel; root.node keeps the list position that comes back.
            root.node = root.start.edgeList.sentinel.next.insertEdgeBefore(root);
         }
      }
      for(int i = 0; i < backArcs.length; i++)
      {
         if(backArcs[i] == null)
            continue;
         // Sorted by ascending degree of the target, so the target with the highest degree is
         // handed over last.
         Collections.sort(backArcs[i], new Comparator()
         {
            public int compare(Object a, Object b)
            {
               return ((Arc)a).target().getDegree() - ((Arc)b).target().getDegree();
            }
         });
         // Every arc in one list was made with the same source vertex, so the first arc names it.
         Vertex3 v = (Vertex3)((Arc)backArcs[i].get(0)).getSource();
         for(Iterator bi = backArcs[i].iterator(); bi.hasNext();)
            v.removeNode((Arc)bi.next());
      }
      return true;
   }
   // Orients the edges of v away from the root, recursing into unvisited ends; computes the low
   // points and nesting depths of the oriented edges. Returns the next free traversal index.
   private int visit(Vertex3 v, int count, Edge2[] roots, ArrayList[] backArcs,
      java.util.Collection component)
   {
      // -1 at a root; otherwise this is the tree edge whose low points the loop folds in.
      int pe = this.parentEdge[v.index];
      ArrayList out = new ArrayList();
      this.outEdges[v.index] = out;
      Iterator it = this.ordering.iterate(v.region);
      while(it.hasNext())
      {
         Edge e = (Edge)it.next();
         int k = e.index();
         // An edge is taken by whichever end reaches it first, so it is oriented once; the tree
         // edge into v is already oriented and is skipped here.
         if(this.oriented[k])
            continue;
         this.oriented[k] = true;
         component.add(e);
         // A loop joins the component but gets no ends, no low points and no place in out.
         if(e.isLoop())
            continue;
         Vertex3 w = this.nodes[e.opposite(v.region).index()];
         this.from[k] = v;
         this.to[k] = w;
         this.lowpt[k] = v.index;
         this.lowpt2[k] = v.index;
         // An unvisited end makes a tree edge: w gets the next index and an arc to the new root
         // edge, and its recursion fills lowpt[k], because k is w's parent edge.
         if(w.index < 0)
         {
            Edge2 root = new Edge2(v, w);
            Segment2 arc = new Segment2(root, w);
            root.addLastArc(arc);
            w.addLastArc(arc);
            w.initialize(count, arc);
            this.parentEdge[count] = k;
            roots[count] = root;
            v.addPending(root);
            count = this.visit(w, count + 1, roots, backArcs, component);
            v.lowLink = Math.min(v.lowLink, w.lowLink);
         }
         else
         {
            // A back edge returns straight to w, so its lowpt2 stays at v's index.
            this.lowpt[k] = w.index;
            if(backArcs[v.index] == null)
               backArcs[v.index] = new ArrayList();
            backArcs[v.index].add(new Segment2(v, w));
            v.backDepth = Math.min(v.backDepth, w.index);
            v.lowLink = Math.min(v.lowLink, w.index);
         }
         // return edges below v that are not all at one height are chordal
         this.nesting[k] = 2 * this.lowpt[k] + (this.lowpt2[k] < v.index ? 1 : 0);
         // Folds this edge's low points into the parent edge: a lower lowpt pushes the old lowpt
         // into lowpt2. Example: pe with 4 and 6 and an edge with 2 and 5 gives lowpt[pe] 2 and
         // lowpt2[pe] 4.
         if(pe >= 0)
         {
            if(this.lowpt[k] < this.lowpt[pe])
            {
               this.lowpt2[pe] = Math.min(this.lowpt[pe], this.lowpt2[k]);
               this.lowpt[pe] = this.lowpt[k];
            }
            else if(this.lowpt[k] > this.lowpt[pe])
               this.lowpt2[pe] = Math.min(this.lowpt2[pe], this.lowpt[k]);
            else
               this.lowpt2[pe] = Math.min(this.lowpt2[pe], this.lowpt2[k]);
         }
         out.add(Integer.valueOf(k));
      }
      final int[] nest = this.nesting;
      // Sorted by nesting, so testEdges, which reads out in order, meets the edges that return
      // lowest first.
      Collections.sort(out, new Comparator()
      {
         public int compare(Object a, Object b)
         {
            return nest[((Integer)a).intValue()] - nest[((Integer)b).intValue()];
         }
      });
      return count;
   }
   // Visits the edges out of v by nesting depth and adds the constraints of their return edges.
   // False on a conflict that no split into two sides resolves.
   private boolean testEdges(Vertex3 v)
   {
      // -1 at a root. Every edge in a tree returns no lower than the root's index, so the lowpt
      // test below never holds at a root, and e is used as an index only below the root.
      int e = this.parentEdge[v.index];
      ArrayList out = this.outEdges[v.index];
      for(int j = 0; j < out.size(); j++)
      {
         int ei = ((Integer)out.get(j)).intValue();
         // Pairs pushed above this mark belong to ei.
         this.stackBottom[ei] = this.top();
         Vertex3 w = this.to[ei];
         // A tree edge recurses; any other outgoing edge is a back edge and becomes a one-edge
         // interval on the right.
         if(this.parentEdge[w.index] == ei)
         {
            if(!this.testEdges(w))
               return false;
         }
         else
         {
            this.lowptEdge[ei] = ei;
            this.stack.addLast(new Pair(new Interval(-1, -1), new Interval(ei, ei)));
         }
         if(this.lowpt[ei] < v.index)
         {
            // The first edge that returns below v gives e its lowpoint edge; each later one must
            // be fitted against what is already on the stack.
            if(j == 0)
               this.lowptEdge[e] = this.lowptEdge[ei];
            else if(!this.addConstraints(ei, e))
               return false;
         }
      }
      // Once all children are done, the returns that end at v's parent are dropped and e gets its
      // side reference.
      if(e >= 0)
         this.removeBackEdges(e);
      return true;
   }
   private Pair top()
   {
      // Null on an empty stack, which equals a stackBottom recorded before anything was pushed.
      return this.stack.isEmpty() ? null : (Pair)this.stack.getLast();
   }
   private boolean conflicting(Interval i, int b)
   {
      // An interval conflicts with b when its highest edge returns higher than b does; an empty
      // interval never conflicts.
      return !i.isEmpty() && this.lowpt[i.high] > this.lowpt[b];
   }
   private int lowest(Pair p)
   {
      // The lower of the two intervals' lowest return points, using only the nonempty one when the
      // other is empty.
      if(p.left.isEmpty())
         return this.lowpt[p.right.low];
      if(p.right.isEmpty())
         return this.lowpt[p.left.low];
      return Math.min(this.lowpt[p.left.low], this.lowpt[p.right.low]);
   }
   private boolean addConstraints(int ei, int e)
   {
      // Collects ei's constraints: the right side gathers ei's own return edges and the left side
      // gathers the earlier ones that conflict with them.
      Pair p = new Pair(new Interval(-1, -1), new Interval(-1, -1));
      // the return edges of ei all go to one side
      do
      {
         // The loop runs at least once: ei returns below v, so at least one pair was pushed for
         // it.
         Pair q = (Pair)this.stack.removeLast();
         if(!q.left.isEmpty())
            q.swap();
         // A pair with both sides filled means ei's returns already need two sides and cannot be
         // put on one.
         if(!q.left.isEmpty())
            return false;
         // Returns that stay above e's low point are chained into p.right through ref; the others
         // are tied to e's lowpoint edge so that they share its side.
         if(this.lowpt[q.right.low] > this.lowpt[e])
         {
            if(p.right.isEmpty())
               p.right.high = q.right.high;
            else
               this.ref[p.right.low] = q.right.high;
            p.right.low = q.right.low;
         }
         else
            this.ref[q.right.low] = this.lowptEdge[e];
      } while(this.top() != this.stackBottom[ei]);
      // the earlier return edges that conflict with ei go to the other side
      while(!this.stack.isEmpty() && (this.conflicting(this.top().left, ei)
         || this.conflicting(this.top().right, ei)))
      {
         Pair q = (Pair)this.stack.removeLast();
         // The conflicting side is turned to the right; if the left side also conflicts, no split
         // into two sides works.
         if(this.conflicting(q.right, ei))
            q.swap();
         if(this.conflicting(q.right, ei))
            return false;
         // The popped intervals are linked under p's intervals, from p's lowest edge to q's
         // highest.
         if(p.right.low >= 0)
            this.ref[p.right.low] = q.right.high;
         if(q.right.low >= 0)
            p.right.low = q.right.low;
         if(p.left.isEmpty())
            p.left.high = q.left.high;
         else
            this.ref[p.left.low] = q.left.high;
         p.left.low = q.left.low;
      }
      // A pair is pushed only when it holds something.
      if(!p.left.isEmpty() || !p.right.isEmpty())
         this.stack.addLast(p);
      return true;
   }
   // Drops the return edges that end at the start of the tree edge e.
   private void removeBackEdges(int e)
   {
      Vertex3 u = this.from[e];
      // Pairs whose lowest return reaches u are finished; their lowest left edge gets side -1.
      while(!this.stack.isEmpty() && this.lowest(this.top()) == u.index)
      {
         Pair p = (Pair)this.stack.removeLast();
         if(p.left.low >= 0)
            this.side[p.left.low] = -1;
      }
      if(!this.stack.isEmpty())
      {
         // In the top pair, edges that return to u are cut from the high end by following ref; an
         // interval left empty hands its low edge to the other side with side -1.
         Pair p = (Pair)this.stack.removeLast();
         while(p.left.high >= 0 && this.to[p.left.high] == u)
            p.left.high = this.ref[p.left.high];
         if(p.left.high < 0 && p.left.low >= 0)
         {
            this.ref[p.left.low] = p.right.low;
            this.side[p.left.low] = -1;
            p.left.low = -1;
         }
         while(p.right.high >= 0 && this.to[p.right.high] == u)
            p.right.high = this.ref[p.right.high];
         if(p.right.high < 0 && p.right.low >= 0)
         {
            this.ref[p.right.low] = p.left.low;
            this.side[p.right.low] = -1;
            p.right.low = -1;
         }
         this.stack.addLast(p);
      }
      // e goes to the side of its highest return edge
      if(this.lowpt[e] < u.index && !this.stack.isEmpty())
      {
         int hl = this.top().left.high;
         int hr = this.top().right.high;
         // Picks the interval whose highest edge returns higher. Example: lowpt 4 on the left and
         // 2 on the right gives ref[e] = hl, and an empty left side always gives hr.
         if(hl >= 0 && (hr < 0 || this.lowpt[hl] > this.lowpt[hr]))
            this.ref[e] = hl;
         else
            this.ref[e] = hr;
      }
   }
   /**
    * Writes a planar rotation of every node into the context after a successful test: the sides
    * found by the test decide where each back edge enters the rotation at its ancestor. Reverse
    * edges are added to the context where missing.
    */
   private void embed()
   {
      int m = this.edgeArr.length;
      // Loop edges have no start vertex and keep their unsigned nesting.
      for(int k = 0; k < m; k++)
      {
         if(this.from[k] != null)
            this.nesting[k] *= this.sign(k);
      }
      final int[] nest = this.nesting;
      Comparator byNesting = new Comparator()
      {
         public int compare(Object a, Object b)
         {
            return nest[((Integer)a).intValue()] - nest[((Integer)b).intValue()];
         }
      };
      LinkedList[] rotation = new LinkedList[this.nodes.length];
      // rotation is indexed by traversal index and starts as each vertex's outgoing edges in
      // signed nesting order; embedEdges then adds the incoming tree and back edges.
      for(int i = 0; i < this.outEdges.length; i++)
      {
         Collections.sort(this.outEdges[i], byNesting);
         rotation[i] = new LinkedList(this.outEdges[i]);
      }
      int[] leftRef = new int[this.nodes.length];
      int[] rightRef = new int[this.nodes.length];
      for(int i = 0; i < this.nodes.length; i++)
      {
         if(this.nodes[i].parentArc == null)
            this.embedEdges(this.nodes[i], rotation, leftRef, rightRef);
      }
      this.context.createReverseEdges();
      // rank maps each edge, or its twin when the edge ends at the node, to its place in that
      // node's rotation; redirected edges get no rank.
      final java.util.IdentityHashMap rank = new java.util.IdentityHashMap();
      for(int i = 0; i < this.nodes.length; i++)
      {
         Node2 region = this.nodes[i].region;
         int r = 0;
         for(Iterator it = rotation[this.nodes[i].index].iterator(); it.hasNext();)
         {
            Edge e = this.edgeArr[((Integer)it.next()).intValue()];
            if(this.context.isRedirected(e))
               continue;
            rank.put(e.source == region ? e : this.context.twin(e), Integer.valueOf(r++));
         }
      }
      Comparator byRank = new Comparator()
      {
         public int compare(Object a, Object b)
         {
            Integer ra = (Integer)rank.get(a);
            Integer rb = (Integer)rank.get(b);
            // Unranked edges sort last; ranks are non-negative, so the subtraction cannot
            // overflow.
            return (ra == null ? Integer.MAX_VALUE : ra.intValue())
               - (rb == null ? Integer.MAX_VALUE : rb.intValue());
         }
      };
      for(int i = 0; i < this.nodes.length; i++)
         this.nodes[i].region.sortOutEdges(byRank);
   }
   // The final side of e: the product of the sides along its chain of references.
   private int sign(int e)
   {
      ArrayList chain = new ArrayList();
      // The chain ends at the first edge with ref -1. Walking back from the end, each side becomes
      // relative to one already resolved and its ref is cleared, so later calls stop early.
      // Example: e to a to b with sides 1, -1, -1 gives side[a] 1 and side[e] 1.
      for(int k = e; k >= 0; k = this.ref[k])
         chain.add(Integer.valueOf(k));
      for(int i = chain.size() - 2; i >= 0; i--)
      {
         int k = ((Integer)chain.get(i)).intValue();
         this.side[k] *= this.side[this.ref[k]];
         this.ref[k] = -1;
      }
      return this.side[e];
   }
   // Puts each tree edge first at its child and each back edge next to the reference edges of its
   // ancestor, on the side the test gave it.
   private void embedEdges(Vertex3 v, LinkedList[] rotation, int[] leftRef, int[] rightRef)
   {
      ArrayList out = this.outEdges[v.index];
      for(int j = 0; j < out.size(); j++)
      {
         Integer ei = (Integer)out.get(j);
         Vertex3 w = this.to[ei.intValue()];
         LinkedList at = rotation[w.index];
         // A tree edge goes first in the child's rotation and becomes both of v's references; then
         // the child's subtree is placed.
         if(this.parentEdge[w.index] == ei.intValue())
         {
            at.addFirst(ei);
            leftRef[v.index] = ei.intValue();
            rightRef[v.index] = ei.intValue();
            this.embedEdges(w, rotation, leftRef, rightRef);
         }
         else if(this.side[ei.intValue()] == 1)
            at.add(at.indexOf(Integer.valueOf(rightRef[w.index])) + 1, ei);
         else
         {
            at.add(at.indexOf(Integer.valueOf(leftRef[w.index])), ei);
            leftRef[w.index] = ei.intValue();
         }
      }
   }
   /**
    * Merges every root edge of next whose end has low link next2 into next: the root's side
    * ii2 ^ 1 is joined to next's side ii2.
    */
   protected void assignSegmentDepths(Vertex3 next, int ii2, int next2)
   {
      while(next.hasEndAt(next2))
         next.connectSides(next.edgeList.peekLast(), ii2 ^ 1, ii2);
   }
   /**
    * Walks from this1 up the tree, merging each root edge met into its start vertex on side 0,
    * until the root edge that starts at next is met; that root takes the arc this2 on its first
    * end. False when the walk leaves the tree without meeting next.
    */
   protected boolean tryMerge(Vertex3 next, Vertex3 this1, Arc this2)
   {
      Vertex3 v = this1;
      while(v.parentArc != null)
      {
         // The opposite end of the parent arc must be a root edge; otherwise the walk stops with
         // false.
         ListEdge up = v.parentArc.getOpposite(v);
         if(!(up instanceof Edge2))
            return false;
         Edge2 root = (Edge2)up;
         if(root.start == next)
         {
            root.addFirstArc(this2);
            return true;
         }
         // A root is merged only when both it and its start are still linked in their lists.
         if(root.list.isLinked() && root.start.list.isLinked())
            this.connectSidesOf(root.start, root, 0, 0);
         v = root.start;
      }
      return false;
   }
   /**
    * Connects side vs of v with side es of e. A root edge is merged into v through
    * Vertex3.connectSides; any other element is joined to v by a new arc.
    */
   Arc connectSidesOf(Vertex3 v, ListEdge e, int vs, int es)
   {
      // Vertex3.connectSides takes the edge's side before the vertex's side, which is the reverse
      // of this method's order.
      if(e instanceof Edge2)
         return v.connectSides((Edge2)e, es, vs);
      return joinArcs(v, e, vs, es);
   }
   /**
    * A new segment between a and b, put on end ia of a's list and end ib of b's list.
    */
   static Arc joinArcs(ListEdge a, ListEdge b, int ia, int ib)
   {
      Segment2 arc = new Segment2(a, b);
      // End 0 means the front of the list and any other value the back.
      if(ia == 0)
         a.addFirstArc(arc);
      else
         a.addLastArc(arc);
      if(ib == 0)
         b.addFirstArc(arc);
      else
         b.addLastArc(arc);
      return arc;
   }

   // An interval of return edges on one side: the lowest and the highest, -1 when empty.
   private static final class Interval
   {
      int low;
      int high;

      Interval(int low, int high)
      {
         this.low = low;
         this.high = high;
      }
      boolean isEmpty()
      {
         // An interval counts as empty only when both bounds are negative.
         return this.low < 0 && this.high < 0;
      }
   }

   // Two intervals that must lie on different sides.
   private static final class Pair
   {
      Interval left;
      Interval right;

      Pair(Interval left, Interval right)
      {
         this.left = left;
         this.right = right;
      }
      void swap()
      {
         Interval t = this.left;
         this.left = this.right;
         this.right = t;
      }
   }
}
