package fentaro;

/**
 * A stage of the edge label layout that works on an analysis context.
 */
public interface LabelLayoutStage {
    void execute();

    void applyTo(AnalysisContext context);

    int getPriority();
}
