/*
 * Loads every Project through the DatabaseSession. It clears the presentation of any project whose
 * presentation is flagged deleted, and persists each such project with update. A project with no
 * presentation is also written back, still with a null presentation. The two static accessors
 * either create the shared instance lazily or replace it outright.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

import java.util.List;

public final class ProjectPresentationCleaner {
    public static ProjectPresentationCleaner instance;

    private static ProjectPresentationCleaner getInstance() {
        if (instance == null) {
            instance = new ProjectPresentationCleaner();
        }
        return instance;
    }

    private static ProjectPresentationCleaner createInstance() {
        instance = new ProjectPresentationCleaner();

        return instance;
    }

    private static void cleanDeletedPresentations() {
        // The unchecked cast relies on findAll returning only Project objects for Project.class.
        List<Project> projects = (List<Project>) DatabaseSession.getInstance().findAll(Project.class);

        for (Project p : projects) {
            if (p.getPresentation() == null) {
                p.setPresentation(null);
                p.update();
            }

            if (p.getPresentation() != null && p.getPresentation().isDeleted()) {
                p.setPresentation(null);
                p.update();
            }
        }
    }
}
