/*
 * Runs the TreeSolver computation twice: first with the default TreeOrdering and, if that
 * succeeds, with a DepthOrderedTree built from the same flags. Paths are weighed by depth. depthOf
 * sums arc depths and memoized vertex depths around the chains of pending edges.
 * assignSegmentDepths stamps joined segments with that sum plus two, and tryMerge compares
 * per-side totals to choose which side to close. initializeMemo must run before depthOf reads
 * memo.
 */
package fentaro;

import java.util.Iterator;

// Tree solver that weighs segments by the depth of the edges pending on
// their vertices and visits regions in depth order.
public final class TreeDepthSolver extends TreeSolver
{
   // memoized depth per vertex index, -1 while not computed
   private int[] memo;
   public TreeDepthSolver()
   {}
   private TreeDepthSolver(GraphElement source)
   {
      super(source);
   }
   @Override
   final boolean initializeMemo()
   {
      boolean ret = super.initializeMemo();
      memo = new int[nodes.length];
      for(int i = 0; i < memo.length; i++)
         memo[i] = -1;
      return ret;
   }
   // Sums the arc depths and vertex depths along the chain of every edge
   // pending on the vertex.
   private int depthOf(Vertex3 vi)
   {
      if(memo[vi.index] == -1)
      {
         int amt = 0;
         if(vi.pending != null)
         {
            Iterator i3 = vi.pending.iterator();
            while(i3.hasNext())
            {
               Edge2 et;
               Arc e1;
               // Starts at the edge's first arc and walks arc by arc around its chain back to the
               // edge. It adds each arc's depth and the depth of every element passed, casting
               // each to Vertex3; e.g. arcs of depth 1 and 2 around one vertex of depth 0 add 3.
               ListEdge index = (e1 = (et = (Edge2)i3.next()).list.firstArc()).
                  getOpposite(et);
               amt += e1.getDepth();
                  while(index != et)
                  {
                     amt += depthOf((Vertex3)index);
                     e1 = index.nextArc(e1);
                     amt += e1.getDepth();
                     index = e1.getOpposite(index);
                  }
            }
         }
         memo[vi.index] = amt;
      }
      return memo[vi.index];
   }
   @Override
   protected final void assignSegmentDepths(
      Vertex3 next, int ii2, int next2)
   {
      // Each pass joins the last edge of the vertex's edge list through connectSides, using the
      // edge's end ii2 ^ 1 and the vertex's end ii2, then sets the resulting Segment2's depth. It
      // repeats while that last edge ends at a vertex with low link next2; with depthOf(next) = 3
      // each such segment gets depth 5.
      while(next.hasEndAt(next2))
         ((Segment2)next.connectSides(next.edgeList.peekLast(),
            ii2 ^ 1, ii2)).depth = 2 +
            this.depthOf(next);
   }
   @Override
   protected final boolean tryMerge(Vertex3 next, Vertex3 this1, Arc this2)
   {
      int ii = next.index;
      boolean b3 = false;
      int i = 0;
      int[] sides = new int[2];
      boolean[] stops = new boolean[2];
      Edge2 prevEdge = null;
      int prevSide = 0;
      this.sides[0].clear();
      this.sides[1].clear();
      this.merged.clear();
      this.merged.add(this2);
      int ii2 = 0;
      boolean testing = false;
      int oji = 0;
      // Each round walks both sides of this1 until an edge is met. i counts sides stopped at a
      // shortcut or a queue arc; a second such stop ends the loop without a merge, and an
      // unfinished round resets i.
      while(b3 == false && i < 2)
      {
         // Once true, testing stays true. It turns on when this1 has a shortcut to ii, or after a
         // side stopped at a shortcut and set oji.
         testing = testing == false && oji == 0
            && !(this1.shortcut(ii)) ? false : true;
         // Side 0 is skipped when this1 already holds a non-empty arc list.
         stops[0] = !this1.list.isEmpty();
         stops[1] = false;
         sides[0] = 0;
         sides[1] = 0;
         Edge2 f2 = null;
         int ii3 = 0;
         if(testing == false && this1.hasEndAt(ii))
            this.assignSegmentDepths(this1, 1, ii);
         for(int i2 = 0; i2 < 2; i2++)
         {
            if(stops[i2])
               continue;
            Vertex3 try1 = this1;
            int index = i2;
            ListEdge gen;
            Arc arc;
            // After a first round, side 1 resumes at this1 itself, taking its end 0 as the arc and
            // adding no depth.
            if(i2 == 1 && testing == false && prevEdge != null)
            {
               gen = this1;
               ii2 = i2;
               arc = this1.getEnd(i2 ^ 1);
            }
            else
            {
               gen = (arc = this1.getEnd(i2)).getOpposite(this1);
               sides[i2] += arc.getDepth();
               sides[i2] += this.depthOf(this1);
            }
            boolean slipstream = false;
            while(slipstream == false && !stops[i2])
            {
               // Meeting an edge ends the walk on this side. With side 0 still open, side 1
               // compares totals. In testing mode the deeper side is closed through
               // connectSidesOf, with ties going to side 0; e.g. totals 4 and 6 close side 1.
               // Outside testing mode, side 1 is closed only when strictly deeper, else side 0 is
               // stopped, and side 0 itself is closed at once.
               if(gen instanceof Edge2)
               {
                  Edge2 zuni = (Edge2)gen;
                  slipstream = true;
                  if(testing)
                  {
                     if(i2 == 1 && !stops[0])
                     {
                        if(sides[0] >= sides[1])
                        {
                           this.connectSidesOf(this1, f2, 0, ii3);
                           stops[0] = true;
                        }
                        else
                        {
                           arc = f2.nextArc(this.connectSidesOf(try1, f2,
                              index, ii3 ^ 1));
                           stops[1] = true;
                        }
                     }
                  }
                  else if(i2 == 1)
                  {
                     if(!stops[0] && sides[0] < sides[1])
                     {
                        stops[1] = true;
                        arc = f2.nextArc(this.connectSidesOf(try1, f2,
                           index, ii3 ^ 1));
                     }
                     else
                        stops[0] = true;
                  }
                  else
                     arc = this.connectSidesOf(try1, zuni, index,
                        zuni.getEndIndex(arc, i2 ^ 1));
                  f2 = zuni;
                  ii3 = zuni.getEndIndex(arc, i2 ^ 1);
                  continue;
               }
               if(gen instanceof Vertex3)
               {
                  Vertex3 v = (Vertex3)gen;
                  sides[i2] += this.depthOf(v);
                  // A vertex with a shortcut to ii stops this side. The path is closed onto that
                  // vertex, the side's total is cleared, and oji turns testing on for later
                  // rounds.
                  if(v.shortcut(ii))
                  {
                     i++;
                     stops[i2] = true;
                     this.connectSidesOf(try1,
                        gen, index, v.getEndIndex(
                        arc, 1
                        ^ ii2));
                     sides[i2] = 0;
                     oji = 1;
                     slipstream = !stops[0];
                     continue;
                  }
                  // At a vertex whose last edge or queue tail points at ii, its segments to ii are
                  // closed first. Then the queue's last arc is popped, put at the front of the
                  // vertex's arc list when ii2 is 1 and at the back otherwise, and recorded in
                  // this.sides, and the side's total restarts. In testing mode this also stops the
                  // other side.
                  if(v.hasQueueTailAt(ii))
                  {
                     ii2 = v.getEndIndex(arc, ii2 ^ 1) ^ 1;
                     if(v.hasEndAt(ii))
                        this.assignSegmentDepths(v, ii2, ii);
                     if(!v.queue.isEmpty())
                     {
                        Arc fji = v.listString();
                        index = ii2;
                        try1 = v;
                        sides[i2] = 0;
                        if(index == 1)
                           v.addFirstArc(fji);
                        else
                           v.addLastArc(fji);
                        arc = fji;
                        this.sides[i2].add(fji);
                        if(testing)
                        {
                           if(i2 == 1 && stops[0] == false)
                              this.connectSidesOf(this1, f2, 0, ii3);
                           if(!stops[i2 ^ 1])
                              i++;
                           stops[i2 ^ 1] = true;                     
                        }
                     }
                  }
                  gen = (arc = gen.nextArc(arc)).getOpposite(gen);
                  sides[i2] += arc.getDepth();
               }
            }
         }
         if(i < 2)
         {
            int side = stops[0] ? 1 : 0;
            // Side 1 is kept if side 0 stopped. The previous round's edge list is reversed when it
            // was entered on that same side, then joins this1's list on that side. In the first
            // round this2 goes there instead, and this1's last queued arc is removed.
            if(prevEdge != null)
            {
               if(prevSide == side)
                  prevEdge.listString();
               if(side == 0)
                  this1.list.prependAll(prevEdge.list);
               else this1.list.appendAll(prevEdge.list);
            }
            else
            {
               if(side == 0)
                  this1.addFirstArc(this2);
               else this1.addLastArc(this2);
               this1.listString();
            }
            this.merged.appendAll(this.sides[side]);
            if(testing == false)
               this.merged.prependReversed(this.sides[side ^ 1]);
            // The merge succeeds when the edge reached starts at ii. Each merged arc is owned by
            // f2 and marked contained. The chain goes to the front of f2's list if the walk
            // arrived at its end 0, else it is reversed onto the back.
            if(f2.start.index == ii)
            {
               b3 = true;
               Iterator iale = this.merged.iterator();
               while(iale.hasNext())
               {
                  Arc eljai = (Arc)iale.next();
                  eljai.owner = f2;
                  eljai.contained = true;
               }
               if(ii3 == 0)
                  f2.list.prependAll(this.merged);
               else f2.list.appendReversed(this.merged);
               this.merged.clear();
            }
            else
            {
               // Otherwise f2 is marked processed and unlinked, and the next round starts from its
               // start vertex with i back at 0.
               f2.getList();
               prevEdge = f2;
               prevSide = ii3;
               this1 = f2.start;
               i = 0;
            }
            this.sides[0].clear();
            this.sides[1].clear();
         }
      }
      return b3;
   }
   @Override
   public final boolean computeFor(Flags2 source)
   {
      // The depth order is built only after a pass with the default ordering succeeds; the result
      // then comes from the second pass.
      this.ordering = new TreeOrdering();
      if(super.computeFor(source))
      {
         this.ordering = new
            DepthOrderedTree(source);
         return super.computeFor(source);
      }
      else return false;
   }
   @Override
   final void rebuild(Graph source)
   {
      this.graph = source;
      this.ordering = new TreeOrdering();
      // A temporary Flags2 feeds one pass and the DepthOrderedTree, which reads its faces in its
      // constructor, and is disposed afterwards. Success resets the memo for the new graph;
      // failure falls back to the parent rebuild.
      Flags2 fl = new
         Flags2(source);
      if(super.computeFor(fl))
      {
         this.ordering = new
            DepthOrderedTree(fl);
         this.initializeMemo();
      }
      else
         super.rebuild(source);
      fl.dispose();
   }
}
