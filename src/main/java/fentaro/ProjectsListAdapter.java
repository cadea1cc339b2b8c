/*
 * Builds list cells for the projects list. NamedItemList rows become header cells, each Project
 * becomes an editable cell marked selected when it is the presenter's project, and the NEW row
 * shows a localized label. A cell already held for the row is reused, and its title and selection
 * are refreshed.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

public final class ProjectsListAdapter extends SectionedListModel
{
	@Override
	public final CellView getOrCreateCell(int whichRow, ItemListPane element) {
		Object row = getRow(whichRow);
		CellView cell = cells.get(whichRow);

		if (row instanceof NamedItemList) {
			if (cell == null) {
				(cell = createCell(whichRow, false, false, 4))
						.setTitle(((NamedItemList) row).name);
			}
		} else if (row instanceof Project) {
			if (cell == null) {
				(cell = createCell(whichRow, true, true, 5))
						.setRightEditVisible(true);
			}
			cell.setTitle(((Project) row).getName());
			if (element instanceof ProjectsListController) {
				cell.setSelected(((ProjectsListController) element).presenter.getProject() == row);
			}
		} else if (row == "NEW") {
			if (cell == null) {
				(cell = createCell(whichRow, true, true, 5))
						.setRightEditVisible(true);
			}
			cell.setTitle(Localizer.getString("neww"));
		}

		// Fallback for any other row: a plain cell titled with the row's toString, or left
		// untitled when the row is null.
		if (cell == null) {
			System.out.println("ProjectsListAdapter.getView creating empty cell");
			cell = createCell(whichRow, true, false, 0);
			if (row != null) {
				cell.setTitle(row.toString());
			}
		}

		return cell;
	}
}
