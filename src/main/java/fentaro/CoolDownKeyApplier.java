/*
 * Final stage that, when the graph has a property under CoolDownModule.COOL_DOWN_FACTOR_KEY,
 * installs it as the graph's node map; otherwise it does nothing.
 */
package fentaro;

final class CoolDownKeyApplier implements Updater{
    final CoolDownModule owner;
    
    CoolDownKeyApplier(CoolDownModule owner){
        this.owner=owner;
    }
    
    @Override
    public final void apply(SolverContext ctx,LayoutMetrics state){
        LayoutGraph g=state.graph;
        PropertyReader coolDown;
        
        if((coolDown=g.getProperty(CoolDownModule.
                COOL_DOWN_FACTOR_KEY))==null){
            return;
        }
        
        // The property must be a NodeMap, or the cast throws ClassCastException.
        g.setNodeMap((NodeMap)coolDown);
    }
}
