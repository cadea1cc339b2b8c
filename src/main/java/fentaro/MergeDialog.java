/*
 * Lists every project except the merge target, sorted by name, and merges the clicked one into the
 * project of the given ProjectEditWindow. setup must run first, because the title and rebuild both
 * read the target. Before merging, the model types of the selected project, and then those of the
 * window's project, go through the same seven migration steps. Each of the window project's types
 * then merges the selected project. After that the window's project is deleted with cascade, the
 * window is hidden and its controller is notified.
 */
package fentaro;

import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.control.Button;

public final class MergeDialog extends ItemListPane implements PaneContent {
   private ProjectEditWindow mergeContext;
   private Project target;

    @Override
    public final String hideSeparators() {

        // Returns the title text: the localized merge string with {0} replaced by the target's
        // name; it throws if setup has not set a target.
        return Localizer.getString("merge").replace("{0}", this.target.getName());
    }

    @Override
    public final List<Button> getRightButtons() {

        return new ArrayList();
    }

    @Override
    public final List<Button> getLeftButtons() {

        return new ArrayList();
    }

    public final void setup(Project target, ProjectEditWindow mergeContext) {

        this.mergeContext = mergeContext;
        this.target = target;
        this.rebuild();
    }

    @Override
    public final void rebuild() {

        ProjectsListAdapter adapter = new ProjectsListAdapter();
        adapter.itemClickListener = this::mergeSelected;
        List<Project> projects = new ArrayList<>(Project.getAll());
        projects.sort((first, second) -> first.getName().compareTo(second.getName()));
        String label = Localizer.getString("project");
        Iterator iterator = projects.iterator();

        while (iterator.hasNext()) {
            Project project = (Project)iterator.next();

            // Exclusion is by reference, so only the exact target instance is left out.
            if (this.target != project) {
                adapter.addItem(project, label);
            }
        }

        super.model = adapter;
        super.rebuild();
    }

    @Override
    public final boolean setupScrollPane() {

        return true;
    }

    private void mergeSelected(int row) {

        // Rows whose item is not a Project are ignored.
        Object item = this.getModel2().getRow(row);

        if (item instanceof Project) {
            ProjectEditWindow editWindow = this.mergeContext;
            Project source = (Project)item;
            Iterator types = source.getModelTypes().iterator();

            // Bring both projects' model types up to date before merging
            while (types.hasNext()) {
                ModelType type = (ModelType)types.next();
                BpmnModelMigrator.migrateBpmnModel(type);
                ModelUpgrader.migrateModelVersion(type);
                NodeEdgeLayoutMigration.migrate(type);
                ModelVersionUpgrader.upgradeVersion(type);
                Uml20Migration.migrate(type);
                VsmMigration.migrate(type);
                VersionMigrator.migrate(type);
            }

            // All of the selected project's types are migrated before the first merge; each type
            // of the window's project is migrated just before it merges.
            types = editWindow.project.getModelTypes().iterator();

            while (types.hasNext()) {
                ModelType type = (ModelType)types.next();
                BpmnModelMigrator.migrateBpmnModel(type);
                ModelUpgrader.migrateModelVersion(type);
                NodeEdgeLayoutMigration.migrate(type);
                ModelVersionUpgrader.upgradeVersion(type);
                Uml20Migration.migrate(type);
                VsmMigration.migrate(type);
                VersionMigrator.migrate(type);
                type.merge(source);
            }

            editWindow.project.deleteCascade();
            editWindow.getWindow().hide();
            editWindow.controller.onProjectMerged(editWindow.project);
        }
    }

}
