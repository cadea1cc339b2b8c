/*
 * On install this module turns off random initial positions and adds NodeStateRestorer as an
 * initializer.
 */
package fentaro;

class PositionSeedingModule extends AbstractLayoutStage{
    @Override
    public final void install(OrganicLayouter layouter){
        super.install(layouter);
        layouter.randomInitialPositions=false;
        layouter.addInitializer(new NodeStateRestorer());
    }
}
