/*
 * Wraps another GraphFactory and forwards every call to it, adding hooks that subclasses override
 * to act on each copied element. beginCopy runs onBegin before the wrapped factory's beginCopy,
 * and endCopy runs onEnd after it. Stacked wrappers therefore nest: the outermost one begins first
 * and ends last. Node and edge hooks fire only after the wrapped factory has made the element.
 */
package fentaro;

import java.util.Map;

public abstract class DelegatingFactory implements GraphFactory {
  private final GraphFactory fac;

  public DelegatingFactory(final GraphFactory fac) {
    if (fac == null) {
      // A missing delegate is rejected here rather than failing on the first forwarded call.
      throw new NullPointerException("delegatingFactory");
    } else {
      this.fac = fac;      
    }
  }

  @Override
  public final void beginCopy(final Graph src, final Graph tar) {
    this.onBegin(src, tar);
    this.fac.beginCopy(src, tar);
  }
  
  @Override
  public final void endCopy(final Graph src, final Graph tar, 
      final Map ncs, final Map ecs) {
    this.fac.endCopy(src, tar, ncs, ecs);
    this.onEnd(src, tar, ncs, ecs);
  }
  
  @Override
  public final Node2 createNode(final Graph tar, final Node2 ns) {
    final Node2 nt = this.fac.createNode(tar, ns);
    
    // The hooks need the source element, so creation without a prototype skips them.
    if (ns != null) {
      this.onNodeCreated(ns, nt);
    }
    return nt;
  }
  
  @Override
  public final Graph getGraph() {
    return this.fac.getGraph();
  }
  
  public void onBegin(final Graph src, final Graph tar) {
    /* nada */
  }
  
  public void onEnd(final Graph src, final Graph tar, 
      final Map ncs, final Map ecs) {
    /* nada */
  }

  public void onNodeCreated(final Node2 ns, final Node2 nt) {
    /* nada */
  }
  
  protected void onEdgeCreated(final Edge es, final Edge et) {
    /* nada */
  }
  
  @Override
  public final Edge createEdge(final Graph tar, final Node2 ss, 
      final Node2 ts, final Edge es) {
    final Edge et = this.fac.createEdge(tar, ss, ts, es);
    
    if (es != null) {
      this.onEdgeCreated(es, et);
    }
    
    return et;
  }

}
