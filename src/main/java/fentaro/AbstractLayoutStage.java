/*
 * Install path: install calls configure, which calls registerForces, a no-op here, so subclasses
 * can hook in at either level. requireFeature lets one stage pull in another stage it depends on.
 */
package fentaro;

/**
 * A feature of the organic layouter: installed once, it adds its forces and stages to the
 * layouter.
 */
public abstract class AbstractLayoutStage {

    public void install(final OrganicLayouter layouter) {
        this.configure(layouter);
    }

    protected void configure(final OrganicLayouter layouter) {
        this.registerForces(layouter);
    }

    public void registerForces(final OrganicLayouter layouter) {
    }

    /** Installs a stage of the given class unless the layouter has one already. */
    protected final void requireFeature(final OrganicLayouter layouter, final Class type) {
        // Matches by isInstance, so an instance of a subclass of type already counts as present,
        // and nothing is added.
        for (int i = 0; i < layouter.layoutStages.size(); i++) {
            if (type.isInstance(layouter.layoutStages.get(i))) {
                return;
            }
        }
        try {
            // Needs a no-argument constructor; any reflection failure is turned into an
            // IllegalStateException that names the class.
            layouter.addLayoutStage((AbstractLayoutStage) type.getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName() + ": " + e.getMessage());
        }
    }
}
