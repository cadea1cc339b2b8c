/*
 * Wraps a scroll pane whose content node is rebuilt from a SectionedListModel. rebuildContent
 * fetches each row's cell through the model's getOrCreateCell, which caches cells by row index, so
 * repeated rebuilds reuse the same CellView objects. If every cell is image-only or of type 4, the
 * cells go into a five-column grid; otherwise they are stacked in a vertical box with optional
 * separator lines, and each cell is sized to the viewport's width. model must be assigned before
 * any method that reaches getModel2, and rebuild must run before requestFocus, which walks the
 * built content.
 */
package fentaro;

import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.util.Duration;

// Scrollable list of cells, laid out either as a grid or as a vertical list.
public class ItemListPane extends BorderPane
{
    /**
     * Holds the cell cache as well as the rows; every lookup here goes through it.
     */
    public SectionedListModel model;

    /**
     * Replaced by a new pane on each rebuildContent; null until the first one.
     */
    private Pane content;

    /**
     * Read only when the vertical-list layout is built, so a change shows up at the next rebuild.
     */
    public boolean showSeparators = true;

	public ItemListPane() {
        setupScrollPane();
    }

    private void setupScrollPane() {
        // The viewport node exists only after a skin is installed, which is why its background is
        // set from a skin listener and not here.
        ScrollPane sp = new FocuslessScrollPane( this );
        sp.skinProperty().addListener(
            // Once a skin is installed, give its viewport an opaque background.
            (sobv, oskin, nskin) -> {
                if( ! ( nskin instanceof SkinBase ) ) {
                    return;
                }

                for( Node n : ( ( SkinBase<?> )( nskin ) ).getChildren() ) {
                    Pane pane;
                    // The viewport is found by its "viewport" style class among the skin's direct
                    // children; other children keep their backgrounds.
                    if( n instanceof Pane && ( pane = ( Pane )( n ) ).getStyleClass().contains( "viewport" ) ) {
                        pane.setBackground( new Background( new BackgroundFill[] { new BackgroundFill( AppToolBar.BACKGROUND_COLOR, CornerRadii.EMPTY, Insets.EMPTY ) } ) );
                    }
                }
            }
        );

        this.setCenter( sp );
        // No horizontal bar is needed because the list layout pins its width to the viewport.
        sp.setHbarPolicy( ScrollPane.ScrollBarPolicy.NEVER );
        sp.setVbarPolicy( ScrollPane.ScrollBarPolicy.AS_NEEDED );
    }

    /**
     * content is null until rebuildContent has run, so calling this earlier throws
     * NullPointerException.
     */
    @Override
    public void requestFocus() {
        // Hand focus to the first cell that has an editor, slightly delayed.
        for( Node child : content.getChildren() ) {
            final ValidatedTextField editor;
            if( child instanceof CellView && ( editor = ( ( CellView )( child ) ).editor ) != null ) {
                Transition t;
                ( t = new PauseTransition( Duration.millis( 10 ) ) ).setOnFinished(
                    e -> editor.requestFocus()
                );
                // play returns at once; the editor's requestFocus runs on the FX thread when the
                // 10 ms pause ends, after this method has returned.
                t.play();
                break;
            }
        }
    }
    
    /**
     * Goes through getOrCreateCell, so a row with no cached cell gets one created and cached
     * before it is selected.
     */
    public final void setCellSelected( int rowIndex, boolean status ) {
        final CellView cv
            = getModel2().getOrCreateCell( rowIndex, this );
        if( cv != null )
            cv.setSelected( status );
    }

    /**
     * Empties the current pane but keeps it; rebuildContent replaces it with a new pane.
     */
    public final void clearContent() {
        if( content == null )
            return;
        content.getChildren().clear();
    }
    
    public final void rebuildContent() {
        // With no rows the grid test is skipped and an empty vertical box is built.
        boolean isGridBacked = getModel2().getRowCount() > 0;
        if( isGridBacked ) {
            for( int i = 0; i < getModel2().getRowCount(); i++ ) {
                // Every cell is created here, even after the grid test has already failed, so the
                // cache is full before either layout runs.
                final CellView cv
                    = getModel2().getOrCreateCell( i, this );
                // Grid layout only if every cell is image-only (no title or
                // subtitle text) or a full-width cell of type 4.
                isGridBacked = isGridBacked && ( ( ! ( cv.titleLabel != null && cv.titleLabel.getText() != null && cv.titleLabel.getText().length() > 0 )
                    && ! ( cv.subtitleLabel != null && cv.subtitleLabel.getText() != null && cv.subtitleLabel.getText().length() > 0 )
                    && ( cv.leftImage != null && cv.leftImage.getImage() != null ) )
                 || cv.type == 4 );
            }
        }
        if( isGridBacked ) {
            content = new FocuslessGridPane( this );
            content.setFocusTraversable( false );
            ( ( ScrollPane )( this.getCenter() ) ).setContent( content );
            
            // Example: types 0, 0, 4, 0 are placed at (0,0) and (1,0); the type 4 cell starts row
            // 1 and spans five columns; the last cell goes to (0,2).
            int column = 0;
            int row = 0;
            for( int i = 0; i < getModel2().getRowCount(); i++ ) {
                final CellView cv
                    = getModel2().getOrCreateCell( i, this );
                if( cv.type == 4 ) {
                    // Type 4 cells take a full row of five columns.
                    if( column != 0 ) {
                        column = 0;
                        row += 1;
                    }
                    ( ( GridPane )( content ) ).add( cv, column, row, 5, 1 );
                    // Column is already 0 here, so the next cell always starts a fresh row.
                    row += 1;
                }
                else {
                    // Wraps only when a normal cell is about to take a sixth column; the sixth
                    // such cell in a row goes to column 0 of the next row.
                    if( column == 5 ) {
                        column = 0;
                        row += 1;
                    }
                    final CellView cell = cv;
                    ( ( GridPane )( content ) ).add(
                        cell,
                        column, row,
                        1, 1
                    );
                    column += 1;
                }
            }
        }
        else {
            content = new FocuslessVBox( this );
            content.setFocusTraversable( false );
            ( ( ScrollPane )( this.getCenter() ) ).setContent( content );
            // Start as if the previous cell were of type 4 so that no
            // separator is inserted above the first cell.
            int previousCellType
                = 4;
            for( int i = 0; i < getModel2().getRowCount(); i++ ) {
                final CellView cv
                    = getModel2().getOrCreateCell( i, this );

                // A separator goes between two adjacent non-type-4 cells only; for types 0, 0, 4,
                // 0 only the first two cells are separated.
                if( showSeparators && ( cv.type != 4 && previousCellType != 4 ) ) {
                    final Line separator;
                    // Only CellView nodes are resized by setContentWidth, so the line keeps this
                    // fixed length of 10.
                    separator = new Line( 0, 0, 10, 0 );
                    separator.setStrokeWidth( 1 );
                    separator.setStroke( Color.WHITE );
                    content.getChildren().add( separator );
                }
                content.getChildren().add( cv );

                previousCellType
                    = cv.type;

            }
            // Keep the cells as wide as the viewport.
            setContentWidth( ( ( ScrollPane )( this.getCenter() ) ).getViewportBounds().getWidth() );
            
            ( ( ScrollPane )( this.getCenter() ) ).viewportBoundsProperty().addListener(
                ( ov, ob, nb ) -> setContentWidth( nb.getWidth() )
            );
        }
    }

    /**
     * Setting min, pref and max to the same value fixes each cell's width; separator lines fail
     * the instanceof check and are left alone.
     */
    private void setContentWidth( double width ) {
        for( final Node n : content.getChildren() ) {
            if( n instanceof CellView ) {
                ( ( CellView )( n ) ).setMinWidth( width );
                ( ( CellView )( n ) ).setPrefWidth( width );
                ( ( CellView )( n ) ).setMaxWidth( width );
            }
        }
        // The container is pinned to the same width so it matches the viewport.
        content.setMinWidth( width );
        content.setPrefWidth( width );
        content.setMaxWidth( width );
    }
    
    public SectionedListModel getModel2() {
        return model;
    }

    private void setModel( SectionedListModel model ) {
        this.model = model;
    }
    
    /**
     * Clears the old pane's children, then builds and installs a new pane from the model's current
     * rows.
     */
    public void rebuild() {
        clearContent();
        rebuildContent();
    }

    /**
     * Delegates to AppToolBar.createIconButton with the given text and handler.
     */
    private static Button createButton( String text, EventHandler<ActionEvent> handler ) {
        return AppToolBar.createIconButton( text, handler );
    }

    /**
     * True only when a cell is returned and its read-only property is set; like setCellSelected,
     * it may create and cache the cell.
     */
    public final boolean isReadOnly( int i ) {
        final CellView cv;
        if( ( cv = getModel2().getOrCreateCell( i, this ) ) != null && cv.selectedState.getReadOnlyProperty().get() ) {
            return true;
        }
        return false;
    }

    private void hideSeparators() {
        // Takes effect at the next rebuild, since the current content is left as it is.
        this.showSeparators = false;
    }

}
