package fentaro;

/**
 * Cell factory that shows object and property relations with renderer thumbnails.
 */
public final class ObjectTypeCellFactory extends PropertyListViewAdapter {
    /**
     * Returns a cached or new cell and sets object/property titles and icons.
     */
    @Override
    public final CellView getOrCreateCell(int index, ItemListPane listItem) {
        Object obj = getRow(index);

        if(obj instanceof ObjectRelation) {
            // Cells are cached by index. The title and image are set only when a cell is first
            // created and are not refreshed on reuse.
            CellView cell = this.cells.get(index);

            if(cell == null) {
                cell = createCell(index, true, false, 2);
                ObjectRelation objectAllocation = (ObjectRelation)obj;
                cell.setTitle(objectAllocation.objectType.getName(Localizer.getDefaultLocale().getLanguage()));

                if(objectAllocation.rendererClass != null) {
                    // A throwaway renderer draws a 40 by 40 thumbnail at scale 1.0. A relation
                    // without a renderer class gets an empty image holder.
                    cell.setLeftImage(RendererFactory.createRenderer(objectAllocation.rendererClass).render(null, 1.0f, new Size2(40.0f, 40.0f)).image, true);
                } else {
                    cell.setLeftImageHolder((Bitmap)null);
                }
            }

            return cell;
        }

        return super.getOrCreateCell(index, listItem);
    }
}
