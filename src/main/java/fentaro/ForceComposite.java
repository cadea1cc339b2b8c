/*
 * Adds the outputs of a list of AbstractForce components into one vector. Each component writes
 * into a single scratch buffer, and its returned vector is added to the caller's vector. With no
 * components, the vector is returned as given.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForceComposite implements Force {

    private List components = new ArrayList();

    private void addComponent(AbstractForce c) {
        components.add(c);
    }

    private void removeComponent(AbstractForce c) {
        int index;
        if ((index = components.indexOf(c)) < 0)
            return;
        components.remove(index);
    }

    private void clearComponents() {
        components.clear();
    }

    /**
     * Callers get a read-only view, so the list can only change through the add, remove and clear
     * methods.
     */
    private List getComponents() {
        return Collections.unmodifiableList(components);
    }

    @Override
    public final Vector3 apply(LayoutNode2 vertex, SolverContext context, MutableVector3 vector) {
        MutableVector3 buffer = new DefaultVector3();
        for (int i = 0; i < components.size(); i++) {
            AbstractForce c = (AbstractForce)components.get(i);
            // Zeroing before each call keeps one component's output from carrying into the next.
            buffer.setZero();
            vector.add(c.apply(vertex, context, buffer));
        }
        return vector;
    }
}
