/*
 * Holds the per-run state handed to forces and stages: the layout metrics, the layouter, the
 * iteration counter, a progress value and a random source. It also records the construction time
 * used for elapsed-time queries.
 */
package fentaro;

public final class SolverContext{
    ShuffleRandom random;
    private long startTime;
    LayoutMetrics layoutState;
    OrganicLayouter graph;
    int iteration;
    public double progress;
    
    private SolverContext(LayoutMetrics layoutState,OrganicLayouter layouter){
        // This constructor defaults to the fixed seed.
        this(layoutState,layouter,true);
    }
    
    SolverContext(LayoutMetrics layoutState,OrganicLayouter layouter,boolean seed){
        this.layoutState=layoutState;
        this.graph=layouter;
        this.startTime=System.currentTimeMillis();
        
        // fixed seed gives reproducible layouts
        if(seed){
            this.random=new ShuffleRandom(1337L);
        } else{
            this.random=new ShuffleRandom();
        }
    }
    
    private OrganicLayouter getGraph(){
        return graph;
    }
    
    private long getStartTime(){
        return startTime;
    }
    
    private double getProgress(){
        return progress;
    }
    
    private void setProgress(double progress){
        this.progress=progress;
    }
    
    private LayoutGraphView getLayoutGraph(){
        return layoutState;
    }
    
    private void setLayoutState(LayoutMetrics layoutState){
        this.layoutState=layoutState;
    }
    
    private int getIteration(){
        return iteration;
    }
    
    private void setIteration(int iteration){
        this.iteration=iteration;
    }
    
    private ShuffleRandom getRandom(){
        return random;
    }
    
    public final long getElapsedMillis(){
        // This is a wall-clock difference from System.currentTimeMillis, so it shifts if the
        // system clock changes during a run.
        return System.currentTimeMillis()-startTime;
    }
    
    private LayoutMetrics getLayoutState(){
        return layoutState;
    }
    
    private double getCanvasHeight(){
        // Canvas height comes from the layouter's maximumDistance, and canvas width below from its
        // minimumDistance.
        return graph.maximumDistance;
    }
    
    private double getCanvasWidth(){
        return graph.minimumDistance;
    }
}
