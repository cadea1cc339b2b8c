/*
 * Clears and then drops the shared adjacency index in ModelSetup. Once it runs, models that read
 * setup.checker see null and add nothing.
 */
package fentaro;

final class LayoutResetter implements Updater {

    final ModelSetup setup;

    LayoutResetter(ModelSetup outer) {
        setup = outer;
    }

    @Override
    public final void apply(SolverContext context, LayoutMetrics state) {
        if (setup.checker != null) {
            setup.checker.clear();
            setup.checker = null;
        }
    }
}
