/*
 * After the base install, this layout stage registers a ForceScaler initializer bound to this
 * module, a DampingApplier run each iteration, and a CoolDownKeyApplier as a final stage.
 */
package fentaro;

public final class CoolDownModule extends AbstractLayoutStage{
    /**
     * This is the graph property key that CoolDownKeyApplier reads.
     */
    public static final Object COOL_DOWN_FACTOR_KEY=
            "CoolDownCalculator.DP_KEY_COOL_DOWN_FACTOR";
    double coolDownFactor;
    
    private CoolDownModule(double coolDown){
        this.coolDownFactor=coolDown;
    }
    
    @Override
    public final void install(OrganicLayouter layouter){
        super.install(layouter);
        layouter.addInitializer(new ForceScaler(this));
        layouter.addIterationStage(new DampingApplier());
        layouter.addFinalStage(new CoolDownKeyApplier(this));
    }
    
    private double getCoolDownFactor(){
        return coolDownFactor;
    }
    
    private void setCoolDownFactor(double factor){
        this.coolDownFactor=factor;
    }
}
