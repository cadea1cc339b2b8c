/*
 * Keeps the configuration a Scheduler2 works with: a list of items, a NodeForceApplier and an
 * InitialPlacer, each replaced through a final setter, while reset does nothing at this level.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BaseContextHolder implements Scheduler2{
    protected List items;
    protected NodeForceApplier layoutConfig;
    protected InitialPlacer stepRule;
    
    public BaseContextHolder(){
        items=new ArrayList();
    }
    
    private List getItems(){
        return Collections.unmodifiableList(items);
    }
    
    @Override
    public final void setItems(List items){
        // The list is cleared before copying, so it holds only the items of the latest call; a
        // null argument throws from addAll after the old items are already gone.
        this.items.clear();
        this.items.addAll(items);
    }
    
    private NodeForceApplier getLayoutConfig(){
        return layoutConfig;
    }
    
    @Override
    public final void setLayoutConfig(NodeForceApplier layoutConfig){
        this.layoutConfig=layoutConfig;
    }
    
    private InitialPlacer getStepRule(){
        return stepRule;
    }
    
    @Override
    public final void setStepRule(InitialPlacer step){
        this.stepRule=step;
    }
    
    @Override
    public void reset(){
    }
}
