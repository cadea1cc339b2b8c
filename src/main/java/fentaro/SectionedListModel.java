/*
 * Groups items into named sections and flattens them into row indices: each section gives one
 * title row, followed by one row per item. getRow and indexOfRow walk the sections in list order
 * to turn a row index into an object and back, and getRowCount sums the same layout. Cells are
 * made on demand by getOrCreateCell and cached in cells under their row index; a cache entry does
 * not change when sections change. Click listeners must be set before a cell is bound, since they
 * are checked only at bind time.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SectionedListModel
{
    /**
     * Keyed by flat row index; an entry stays under its index even if rows shift after items are
     * added.
     */
    public HashMap<Integer, CellView> cells
        = new HashMap<>();

    /**
     * Its order defines row numbering; getSections sorts it in place.
     */
    public List<NamedItemList> sections
        = new ArrayList<>();

    /**
     * Sorting the live list changes which row index each section and item gets, so row indices
     * taken before this call can point elsewhere afterwards.
     */
    public final List<NamedItemList> getSections() {
        // Sort the sections.
        Collections.sort( sections, new SectionTitleComparator( this ) );
        return sections;
    }

    /**
     * Uses the same matching as addItem: null matches only a null name, and other titles match by
     * equals. The first match wins.
     */
    private NamedItemList findOrAddSection( String sectionTitle ) {
        for( NamedItemList ns : sections ) {
            if( ( sectionTitle == null && ns.name == null )
                || ( sectionTitle != null && sectionTitle.equals( ns.name ) ) ) {
                return ns;
            }
        }
        NamedItemList ns;
        ns = new NamedItemList();
        ns.name = sectionTitle;
        ns.items = new ArrayList<>();
        // The untitled section always goes to the beginning.
        if( sectionTitle == null )
            sections.add( 0, ns );
        else
            sections.add( ns );
        
        return ns;
    }

    /**
     * Removes one occurrence of o from each section that holds it, matching by equals as
     * List.contains and remove do.
     */
    private void removeItem( Object o ) {
        // Don't remove anything while looping through the sections, do it
        // afterwards, so that we don't break the iterator.
        List<NamedItemList> emptySections
            = new ArrayList<>();
        
        for( NamedItemList ns : sections ) {
            if( ns.items.contains( o ) ) {
                ns.items.remove( o );
                // If this was the last item, the section is empty and
                // shouldn't exist any more.
                if( ns.items.isEmpty() ) {
                    emptySections.add( ns );
                }
            }
        }
        for( NamedItemList ns : emptySections ) {
            sections.remove( ns );
        }
    }

    /**
     * Duplicates are allowed, and items are appended to the end of their section. Example:
     * addItem(x, "B") then addItem(y, null) gives rows 0 = untitled section, 1 = y, 2 = section B,
     * 3 = x.
     */
    public final void addItem( Object o, String sectionTitle ) {
        // Find the appropriate section. If it doesn't exist, create it.
        NamedItemList section = null;
        for( NamedItemList ns : sections ) {
            if( sectionTitle == null && ns.name == null ) {
                section = ns;
                break;
            }
            else if( sectionTitle != null && sectionTitle.equals( ns.name ) ) {
                section = ns;
                break;
            }
        }
        if( section == null ) {
            section = new NamedItemList();
            section.name = sectionTitle;
            section.items = new ArrayList<>();
            // The untitled section always goes to the beginning.
            if( sectionTitle == null )
                sections.add( 0, section );
            else
                sections.add( section );
        }
        
        // Now that we have the section, add the item.
        section.items.add( o );
    }

    private void clearSections() {
        sections = new ArrayList<>();
    }

    public void refresh() {
    }

    /**
     * Example: sections holding 2 and 3 items give 1 + 2 + 1 + 3 = 7 rows.
     */
    public final int getRowCount() {
        int count = 0;
        for( NamedItemList ns : sections ) {
            // the "+1" is for the section title
            count += 1;
            // The rows of this section are just the contents.
            count += ns.items.size();
        }
        return count;
    }

    /**
     * Counts rows in the same order as getRowCount; with the layout untitled:[y], B:[x], row 2
     * returns section B and row 3 returns x. Negative indices and indices of getRowCount or more
     * return null.
     */
    public final Object getRow( int rowNum ) {
        // For sections, this will return the NamedItemList. For rows, it will
        // return the item.
        int trueRowNum = 0;
        for( int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++ ) {
            if( trueRowNum == rowNum ) {
                // The title of the section is being asked for.
                return sections.get( sectionIndex );
            }
            trueRowNum += 1;

            for( int rowIndex = 0; rowIndex < sections.get( sectionIndex ).items.size(); rowIndex++ ) {
                if( trueRowNum == rowNum ) {
                    return sections.get( sectionIndex ).items.get( rowIndex );
                }
                trueRowNum += 1;
            }
        }
        // Out of range.
        return null;
    }

    /**
     * Matches by identity (==), so an equal but distinct object is not found and gives -1.
     */
    public final int indexOfRow( Object row ) {
        // Works for both section objects and items.
        int trueRowNum = 0;
        for( int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++ ) {
            if( row == sections.get( sectionIndex ) ) {
                // The row is a section title.
                return trueRowNum;
            }
            trueRowNum += 1;

            for( int rowIndex = 0; rowIndex < sections.get( sectionIndex ).items.size(); rowIndex++ ) {
                if( row == sections.get( sectionIndex ).items.get( rowIndex  ) ) {
                    return trueRowNum;
                }
                trueRowNum += 1;
            }
        }
        // Not found.
        return -1;
    }

    private static long widenToLong(int value) {
        return (long) value;
    }

    private static int getDefaultSpan() {
        return 2;
    }

    /**
     * An out-of-range index makes getRow return null, which fails instanceof and gives TYPE_ITEM.
     */
    private int rowType( int rowIndex ) {
        if( this.getRow( rowIndex ) instanceof NamedItemList )
            return TYPE_SECTION;
        else
            return TYPE_ITEM;
    }

    public final static int TYPE_ITEM = 0;
    public final static int TYPE_SECTION = 1;

    /**
     * Checked only when a cell is bound; a cell bound while this is null gets no item-click
     * handler.
     */
    public ItemClickListener itemClickListener
        = null;

    /**
     * Checked only when a cell is bound; a cell bound while this is null gets no handler on its
     * right image.
     */
    public DisclosureListener disclosureListener
        = null;

    public final void bindDisclosureClick( CellView cv, int rowIndex ) {
        if( disclosureListener != null ) {
            cv.rightImage.setOnMouseClicked(
                me -> {
                    // Consuming the click keeps it from bubbling up to handlers on parent nodes.
                    me.consume();
                    // rowIndex is fixed when the cell is bound and is not updated if rows later
                    // shift.
                    disclosureListener.onDisclosureClick( rowIndex );
                }
            );
        }
    }

    /**
     * Clearing the handler with null removes the click binding set by bindDisclosureClick.
     */
    private static void unbindDisclosureClick( CellView cv ) {
        cv.rightImage.setOnMouseClicked( null );
    }


    public final void bindItemClick( CellView cv, int rowIndex ) {
        if( itemClickListener != null ) {
            cv.setOnMouseClicked(
                me -> {
                    me.consume();
                    itemClickListener.onItemClick( rowIndex );
                }
            );
        }
    }

    private static void unbindItemClick( CellView cv ) {
        cv.setOnMouseClicked( null );
    }

    /**
     * put replaces any cell already cached at this index. Handlers are bound only for the flags
     * that are true, and viewType goes to the CellView constructor.
     */
    public final CellView createCell( int rowIndex, boolean isHighlighted, boolean binddc, int viewType ) {
        CellView cv = new CellView( viewType);
        cells.put( rowIndex, cv );
        if( isHighlighted ) {
            bindItemClick( cv, rowIndex );
        }
        if( binddc ) {
            bindDisclosureClick( cv, rowIndex );
        }
        return cv;
    }

    public SectionedListModel() {
    }

    private static void placeholder() {
    }

    /**
     * getRow runs even on a cache hit. On a miss, rowIndex must be in range, because an
     * out-of-range row is null and row.toString() then throws NullPointerException. The flags
     * passed are both false, so cells made here get no click handlers.
     */
    public CellView getOrCreateCell( int rowIndex, ItemListPane list ) {
        Object row = getRow( rowIndex );
        boolean isHighlighted = false;
        boolean isEditAtCreation = false;
        CellView cv = null;
        if( ( cv = cells.get( rowIndex ) ) == null ) {
            // A newly created cell gets the row's text as its title.
            cv = createCell( rowIndex, isHighlighted, isEditAtCreation, 0 );
            // A section title row uses the section object's toString and an item row uses the
            // item's toString.
            cv.setTitle( row.toString() );
        }
            
        return cv;
    }

    private void setSections( NamedItemList[] sections ) {
        // Copies the array into a new list, so later changes to sections do not write through to
        // the caller's array.
        this.sections = new ArrayList<>( Arrays.asList( sections ) );
    }

    /**
     * Returns a new array holding the current sections in order; null or empty sections give a
     * zero-length array.
     */
    private NamedItemList[] getSectionArray() {
        if( sections == null || sections.size() == 0 )
            return new NamedItemList[0];
        else {
            NamedItemList[] nia = new NamedItemList[ sections.size() ];
            for( int i = 0; i < sections.size(); i++ ) {
                nia[ i ] = sections.get( i );
            }
            return nia;
        }
    }
    
    private int getSectionStartRow( int sectionIndex ) {
        int trueRowNum = 0;
        for( int sectionIterator = 0; sectionIterator < sections.size(); sectionIterator++ ) {
            if( trueRowNum == sectionIndex )
                return trueRowNum;
            trueRowNum += 1;

            trueRowNum += sections.get( sectionIterator ).items.size();
        }
        return trueRowNum;
    }
    
    private int getSectionIndex( int cellIndex ) {
        // Returns the index of the section containing the given row, or 0 if
        // the row is out of range.
        int trueRowNum = 0;
        // Example: with sections of 1 and 2 items, rows 0 and 1 give section 0 and rows 2 to 4
        // give section 1; row 5 falls through to 0.
        for( int sectionIterator = 0; sectionIterator < sections.size(); sectionIterator++ ) {
            if( trueRowNum == cellIndex )
                return sectionIterator;
            trueRowNum += 1;

            for( int rowIndex = 0; rowIndex < sections.get( sectionIterator ).items.size(); rowIndex++ ) {
                if( trueRowNum == cellIndex )
                    return sectionIterator;
                trueRowNum += 1;
            }
        }
        return 0;
    }

    private void setItemClickListener( ItemClickListener itemClickListener ) {
        this.itemClickListener = itemClickListener;
    }

    private ItemClickListener getItemClickListener() {
        return itemClickListener;
    }


    private void setDisclosureListener( DisclosureListener disclosureListener ) {
        this.disclosureListener = disclosureListener;
    }

    private DisclosureListener getDisclosureListener() {
        return disclosureListener;
    }

}
