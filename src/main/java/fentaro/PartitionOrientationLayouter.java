/*
 * Runs a wrapped layout filter in a rotated or mirrored coordinate frame and then maps the result
 * back. applyLayout first moves partition column and row positions into the rotated frame.
 * transformGraph then moves node centers, edge points, bends and labels through rotatePoint, and
 * replaces the port constraint, group insets and minimum size readers with wrappers that answer in
 * the rotated frame. After the filter runs, restoreGraph applies unrotatePoint and reinstates the
 * original readers, and the partition positions are mapped back last. The original port readers
 * are held in fields between the two calls, so each transformGraph must be followed by
 * restoreGraph before this instance transforms again.
 */
package fentaro;

public class PartitionOrientationLayouter extends AbstractDelegatingFilter implements Filter
 {
   /**
    * Original port constraint readers found by transformGraph. restoreGraph puts them back and
    * clears them, so they are non-null only between the two calls.
    */
   PropertyReader sourcePortProvider;
   PropertyReader targetPortProvider;
   /**
    * The PortConstraintRotator wrappers installed in place of the originals; they are cleared
    * together with the originals.
    */
   PropertyReader sourcePortAdapter;
   PropertyReader targetPortAdapter;
   /**
    * Orientation in 0..3. Any other value leaves points, insets and port sides unchanged and makes
    * hasFlag false.
    */
   public byte orientation;
   /**
    * Bit set of SIDE_ values that selects which orientations use the mirrored mapping instead of
    * the plain rotation. hasFlag maps orientations 0, 1, 2 and 3 to SIDE_A, SIDE_D, SIDE_C and
    * SIDE_B, so the default 4 mirrors only orientation 2.
    */
   public int flags = 4;
   public static final int NONE = 0;
   public static final int SIDE_A = 1;
   public static final int SIDE_B = 2;
   public static final int SIDE_C = 4;
   public static final int SIDE_D = 8;
   /**
    * Graph key under which applyLayout registers a provider for this layouter while the layout
    * runs; it is removed as the final step.
    */
   static final String PARTITION_KEY_NAME = "PARTITION_ORIENTATION_DPKEY";

   /**
    * Sets the filter and leaves orientation 0, which is the identity mapping unless flags contains
    * SIDE_A.
    */
   public PartitionOrientationLayouter( Filter filter )
   {
     this();
     setFilter( filter );
     orientation = 0;
   }


   public PartitionOrientationLayouter()
   {
   }


   /**
    * Sets no filter, so applyLayout still transforms and restores the graph but skips apply until
    * setFilter is called.
    */
   public PartitionOrientationLayouter( byte orientation )
   {
     this.orientation = orientation;
   }


   private void setOrientation( byte orientation )
   {
     this.orientation = orientation;
   }


   private byte getOrientation()
   {
     return orientation;
   }


   private int getFlags()
   {
     return flags;
   }


   private void setFlags( int flags )
   {
     this.flags = flags;
   }


   /**
    * True for orientations 1 and 3, where the x and y axes trade places, so node widths and
    * heights and the partition column and row coordinates must be exchanged.
    */
   public final boolean isSwapped()
   {
     return orientation == 1 || orientation == 3;
   }


   @Override
   public final boolean appliesTo( LayoutGraph graph )
   {
     return accept( graph );
   }


   @Override
   public final void applyLayout( LayoutGraph graph )
   {
     // Registered before any coordinates change and removed only after everything is restored, so
     // the provider is present while the filter runs.
     graph.setValue( PARTITION_KEY_NAME, CutSetUtils.providerFor( this ) );

     final PointTransformer transformer = new PointTransformer( this );

     AlignmentInfo info = AlignmentInfo.fromGraph( graph );

     // Each column position is treated as an x value and each row position as a y value; when axes
     // are swapped, the rotated value is read from the other coordinate. Example, orientation 1
     // without the mirror flag: column 10 becomes (0, 10) and is stored as 10, and row 7 becomes
     // (-7, 0) and is stored as -7.
     if( info != null )
     {
       boolean swapped = isSwapped();

       ListCursor columnCursor = info.columns.cursor();

       while( columnCursor.hasCurrent() )
       {
         PartitionCell column = ( PartitionCell ) columnCursor.current();
         Point rotated = transformer.toRotated( new Point( column.position, 0.0 ) );
         column.position = swapped ? rotated.y : rotated.x;
         columnCursor.advance();
       }

       ListCursor rowCursor = info.rows.cursor();

       while( rowCursor.hasCurrent() )
       {
         PartitionRow row = ( PartitionRow ) rowCursor.current();
         Point rotated = transformer.toRotated( new Point( 0.0, row.position ) );
         row.position = swapped ? rotated.x : rotated.y;
         rowCursor.advance();
       }
     }

     // transformGraph installs the wrappers that restoreGraph expects to find, so the two calls
     // must bracket the filter call in this order.
     transformGraph( graph );

     // apply is called only when a filter is set. Without one, the graph is still transformed and
     // restored.
     if( getFilter() != null )
     {
       apply( graph );
     }

     restoreGraph( graph );

     // Reverses the first pass by putting each stored value back on the axis it was read from and
     // unrotating it. Continuing the example, row -7 becomes (-7, 0), which unrotates to (0, 7)
     // and gives 7 again.
     if( info != null )
     {
       boolean swapped = isSwapped();

       ListCursor columnCursor = info.columns.cursor();

       while( columnCursor.hasCurrent() )
       {
         PartitionCell column = ( PartitionCell ) columnCursor.current();
         column.position = transformer.toOriginal( swapped ? new Point( 0.0, column.position ) : new Point( column.position, 0.0 ) ).x;
         columnCursor.advance();
       }

       ListCursor rowCursor = info.rows.cursor();

       while( rowCursor.hasCurrent() )
       {
         PartitionRow row = ( PartitionRow ) rowCursor.current();
         row.position = transformer.toOriginal( swapped ? new Point( row.position, 0.0 ) : new Point( 0.0, row.position ) ).y;
         rowCursor.advance();
       }
     }

     graph.removeValue( PARTITION_KEY_NAME );
   }


   /**
    * Tells whether the given orientation uses the mirrored mapping. The parameter shadows the
    * field, and values outside 0..3 give false. Example: with the default flags 4, only
    * orientation 2 answers true.
    */
   public final boolean hasFlag( byte orientation )
   {
     boolean result = false;

     switch( orientation )
     {
       case 0:
         result = ( flags & SIDE_A ) != 0;

         break;

       case 1:
         result = ( flags & SIDE_D ) != 0;

         break;

       case 2:
         result = ( flags & SIDE_C ) != 0;

         break;

       case 3:
         result = ( flags & SIDE_B ) != 0;

         break;
     }

     return result;
   }


   public void transformGraph( LayoutGraph graph )
   {
     NodeIterator nodeCursor = graph.nodes.nodeIterator();

     while( nodeCursor.hasCurrent() )
     {
       // The center is read before the size swap and then set to the rotated point, so each node
       // stays centered on its mapped location, with width and height exchanged when isSwapped.
       Point p = graph.getCenter( nodeCursor.current() );

       if( this.isSwapped() )
       {
         Bounds4 bounds = graph.getBounds( nodeCursor.current() );
         bounds.setSize( bounds.getHeight(), bounds.getWidth() );
       }

       graph.setCenter( nodeCursor.current(), rotatePoint( p ) );
       nodeCursor.advance();
     }

     EdgeCursor edgeCursor = graph.edges.edgeCursor();

     while( edgeCursor.hasCurrent() )
     {
       // Source point, target point and every bend use the same mapping as the node centers, so
       // edge ends stay on their nodes.
       BendList bendList = graph.getBends( ( Object ) edgeCursor.current() );
       Point point = rotatePoint( bendList.getSourcePoint() );
       bendList.setSourcePoint( point );
       bendList.setTargetPoint( rotatePoint( bendList.getTargetPoint() ) );

       for( int i = 0; i < bendList.size(); i++ )
       {
         point = rotatePoint( bendList.getBend( i ) );
         bendList.setBend( i, point.x, point.y );
       }

       edgeCursor.advance();
     }

     //Transform port constraints
     sourcePortProvider = graph.getValue( Constraint.SOURCE_PORT_KEY );

     // The previous reader stays in sourcePortProvider so restoreGraph can reinstate it. When
     // there is no reader, nothing is wrapped and nothing is restored later.
     if( sourcePortProvider != null )
     {
       sourcePortAdapter = new PortConstraintRotator( this, sourcePortProvider );
       graph.setValue( Constraint.SOURCE_PORT_KEY, sourcePortAdapter );
     }

     targetPortProvider = graph.getValue( Constraint.TARGET_PORT_KEY );

     if( targetPortProvider != null )
     {
       targetPortAdapter = new PortConstraintRotator( this, targetPortProvider );
       graph.setValue( Constraint.TARGET_PORT_KEY, targetPortAdapter );
     }

     // Labels keep their sizes; only their centers and origins change, plus the alignment bits of
     // edge labels.
     transformLabelLayouts( graph, true );

    

     //Handle group insets and minimum bounds

     PropertyReader insetsProvider = graph.getValue( GroupingKeys.GROUP_NODE_INSETS_KEY );
     // Insets are wrapped only while AdjacencyIndex.isActive holds. restoreGraph tests the same
     // condition, so it must not change between the two calls.
     if ( AdjacencyIndex.isActive( graph ) && insetsProvider != null )
     {
       OrientedBoundsProvider orientedBoundsProvider = new OrientedBoundsProvider( this, insetsProvider );
       graph.setValue( GroupingKeys.GROUP_NODE_INSETS_KEY, orientedBoundsProvider );
     }

     PropertyReader minimumSizeProvider;

     // Minimum sizes are wrapped whenever a reader exists, so that widths and heights are
     // exchanged for orientations 1 and 3.
     if( ( minimumSizeProvider = graph.getValue( GroupingKeys.MINIMUM_BOUNDS_KEY ) ) != null )
     {
       SwappedSizeProvider swappedSizeProvider = new SwappedSizeProvider( this, minimumSizeProvider );
       graph.setValue( GroupingKeys.MINIMUM_BOUNDS_KEY, swappedSizeProvider );
     }
   }

   /**
    * Performs the same minimum size wrapping as the end of transformGraph, as a separate step.
    */
   private void wrapSwappedSizes( LayoutGraph graph )
   {
     PropertyReader minimumSizeProvider;

     if( ( minimumSizeProvider = graph.getValue( GroupingKeys.MINIMUM_BOUNDS_KEY ) ) != null )
     {
       SwappedSizeProvider swappedSizeProvider = new SwappedSizeProvider( this, minimumSizeProvider );
       graph.setValue( GroupingKeys.MINIMUM_BOUNDS_KEY, swappedSizeProvider );
     }
   }


   /**
    * Expects the reader under the key to be a SwappedSizeProvider, as left by wrapSwappedSizes;
    * any other reader fails the cast.
    */
   private static void unwrapSwappedSizes( LayoutGraph graph )
   {
     PropertyReader minimumSizeProvider;

     if( ( minimumSizeProvider = graph.getValue( GroupingKeys.MINIMUM_BOUNDS_KEY ) ) != null )
     {
       SwappedSizeProvider swappedSizeProvider = ( SwappedSizeProvider ) minimumSizeProvider;
       PropertyReader original = swappedSizeProvider.delegate;
       graph.removeValue( GroupingKeys.MINIMUM_BOUNDS_KEY );

       graph.setValue( GroupingKeys.MINIMUM_BOUNDS_KEY, original );
     }
   }


   /**
    * Performs the same insets wrapping as transformGraph, under the same AdjacencyIndex.isActive
    * condition.
    */
   private void wrapOrientedBounds( LayoutGraph graph )
   {
     PropertyReader insetsProvider = graph.getValue( GroupingKeys.GROUP_NODE_INSETS_KEY );
     if ( AdjacencyIndex.isActive( graph ) && insetsProvider != null )
     {
       OrientedBoundsProvider orientedBoundsProvider = new OrientedBoundsProvider( this, insetsProvider );
       graph.setValue( GroupingKeys.GROUP_NODE_INSETS_KEY, orientedBoundsProvider );
     }
   }


   /**
    * Unwraps only an OrientedBoundsProvider, so any other reader under the key is left in place.
    */
   private static void unwrapOrientedBounds( LayoutGraph graph )
   {
     PropertyReader insetsProvider = graph.getValue( GroupingKeys.GROUP_NODE_INSETS_KEY );
     if ( AdjacencyIndex.isActive( graph ) && insetsProvider instanceof OrientedBoundsProvider )
     {
       PropertyReader original = ( ( OrientedBoundsProvider ) insetsProvider ).delegate;
       graph.removeValue( GroupingKeys.GROUP_NODE_INSETS_KEY );
       graph.setValue( GroupingKeys.GROUP_NODE_INSETS_KEY, original );
     }
   }

   /**
    * Rotates each node center with rotatePoint and leaves edges, labels and readers untouched.
    */
   private void rotateNodeCenters( LayoutGraph graph )
   {
     NodeIterator nodeCursor = graph.nodes.nodeIterator();

     while( nodeCursor.hasCurrent() )
     {
       Point p = graph.getCenter( nodeCursor.current() );

       if( this.isSwapped() )
       {
         Bounds4 bounds = graph.getBounds( nodeCursor.current() );
         bounds.setSize( bounds.getWidth(), bounds.getHeight() );
       }

       graph.setCenter( nodeCursor.current(), rotatePoint( p ) );
       nodeCursor.advance();
     }
   }

   /**
    * Counterpart of rotateNodeCenters that maps each node center back with unrotatePoint.
    */
   private void restoreNodeCenters( LayoutGraph graph )
   {
     NodeIterator nodeCursor = graph.nodes.nodeIterator();

     while( nodeCursor.hasCurrent() )
     {
       Point p = graph.getCenter( nodeCursor.current() );

       if( this.isSwapped() )
       {
         Bounds4 bounds = graph.getBounds( nodeCursor.current() );
         bounds.setSize( bounds.getWidth(), bounds.getHeight() );
       }

       graph.setCenter( nodeCursor.current(), unrotatePoint( p ) );
       nodeCursor.advance();
     }
   }

   /**
    * Undoes transformGraph step by step with unrotatePoint. The width and height exchange is its
    * own inverse, so applying it again returns the original sizes.
    */
   public void restoreGraph( LayoutGraph graph )
   {
     NodeIterator nodeCursor = graph.nodes.nodeIterator();

     while( nodeCursor.hasCurrent() )
     {
       Point p = graph.getCenter( nodeCursor.current() );

       if( this.isSwapped() )
       {
         Bounds4 bounds = graph.getBounds( nodeCursor.current() );
         bounds.setSize( bounds.getHeight(), bounds.getWidth() );
       }

       graph.setCenter( nodeCursor.current(), unrotatePoint( p ) );
       nodeCursor.advance();
     }

     EdgeCursor edgeCursor = graph.edges.edgeCursor();

     while( edgeCursor.hasCurrent() )
     {
       BendList bendList = graph.getBends( ( Object ) edgeCursor.current() );
       Point point = unrotatePoint( bendList.getSourcePoint() );
       bendList.setSourcePoint( point );
       bendList.setTargetPoint( unrotatePoint( bendList.getTargetPoint() ) );

       for( int i = 0; i < bendList.size(); i++ )
       {
         point = unrotatePoint( bendList.getBend( i ) );
         bendList.setBend( i, point.x, point.y );
       }

       edgeCursor.advance();
     }

     // Puts the original readers back and clears both fields, so a second restoreGraph without a
     // new transformGraph leaves the port keys alone.
     if( sourcePortProvider != null )
     {
       graph.setValue( Constraint.SOURCE_PORT_KEY, sourcePortProvider );
       sourcePortProvider = null;
       sourcePortAdapter = null;
     }

     if( targetPortProvider != null )
     {
       graph.setValue( Constraint.TARGET_PORT_KEY, targetPortProvider );
       targetPortProvider = null;
       targetPortAdapter = null;
     }

     // false selects unrotatePoint for every label center and origin.
     transformLabelLayouts( graph, false );

     //restore the insets and minimum size providers

     PropertyReader insetsProvider = graph.getValue( GroupingKeys.GROUP_NODE_INSETS_KEY );

     // Only a wrapper installed by transformGraph is unwrapped; any other reader stays as it is.
     if( AdjacencyIndex.isActive( graph ) && insetsProvider instanceof OrientedBoundsProvider )
     {
       PropertyReader original = ( ( OrientedBoundsProvider ) insetsProvider ).delegate;
       graph.removeValue( GroupingKeys.GROUP_NODE_INSETS_KEY );
       graph.setValue( GroupingKeys.GROUP_NODE_INSETS_KEY, original );
     }

     PropertyReader minimumSizeProvider;

     // Assumes the reader is still the SwappedSizeProvider installed by transformGraph; any other
     // reader under this key fails the cast.
     if( ( minimumSizeProvider = graph.getValue( GroupingKeys.MINIMUM_BOUNDS_KEY ) ) != null )
     {
       SwappedSizeProvider swappedSizeProvider = ( SwappedSizeProvider ) minimumSizeProvider;
       PropertyReader original = swappedSizeProvider.delegate;
       graph.removeValue( GroupingKeys.MINIMUM_BOUNDS_KEY );

       graph.setValue( GroupingKeys.MINIMUM_BOUNDS_KEY, original );
     }
   }

   private void rotateLabelLayouts( LayoutGraph graph )
   {
     transformLabelLayouts( graph, true );
   }


   private void rotateEdgeBends( LayoutGraph graph )
   {
     EdgeCursor edgeCursor = graph.edges.edgeCursor();

     while( edgeCursor.hasCurrent() )
     {
       BendList bendList = graph.getBends( ( Object ) edgeCursor.current() );
       Point point = rotatePoint( bendList.getSourcePoint() );
       bendList.setSourcePoint( point );
       bendList.setTargetPoint( rotatePoint( bendList.getTargetPoint() ) );

       for( int i = 0; i < bendList.size(); i++ )
       {
         point = rotatePoint( bendList.getBend( i ) );
         bendList.setBend( i, point.x, point.y );
       }

       edgeCursor.advance();
     }
   }


   /**
    * Counterpart of rotateEdgeBends that maps the source point, target point and bends back with
    * unrotatePoint.
    */
   private void restoreEdgeBends( LayoutGraph graph )
   {
     EdgeCursor edgeCursor = graph.edges.edgeCursor();

     while( edgeCursor.hasCurrent() )
     {
       BendList bendList = graph.getBends( ( Object ) edgeCursor.current() );
       Point point = unrotatePoint( bendList.getSourcePoint() );
       bendList.setSourcePoint( point );
       bendList.setTargetPoint( unrotatePoint( bendList.getTargetPoint() ) );

       for( int i = 0; i < bendList.size(); i++ )
       {
         point = unrotatePoint( bendList.getBend( i ) );
         bendList.setBend( i, point.x, point.y );
       }

       edgeCursor.advance();
     }
   }


   /**
    * Same reinstating step as in restoreGraph: the original port readers are set back and the
    * fields cleared.
    */
   private void unwrapPortProviders( LayoutGraph graph )
   {
     if( sourcePortProvider != null )
     {
       graph.setValue( Constraint.SOURCE_PORT_KEY, sourcePortProvider );
       sourcePortProvider = null;
       sourcePortAdapter = null;
     }

     if( targetPortProvider != null )
     {
       graph.setValue( Constraint.TARGET_PORT_KEY, targetPortProvider );
       targetPortProvider = null;
       targetPortAdapter = null;
     }
   }

   private void restoreLabelLayouts( LayoutGraph graph )
   {
     transformLabelLayouts( graph, false );
   }


   /**
    * Same wrapping step as in transformGraph, remembering the originals in the fields for
    * unwrapPortProviders.
    */
   private void wrapPortProviders( LayoutGraph graph )
   {
     sourcePortProvider = graph.getValue( Constraint.SOURCE_PORT_KEY );

     if( sourcePortProvider != null )
     {
       sourcePortAdapter = new PortConstraintRotator( this, sourcePortProvider );
       graph.setValue( Constraint.SOURCE_PORT_KEY, sourcePortAdapter );
     }

     targetPortProvider = graph.getValue( Constraint.TARGET_PORT_KEY );

     if( targetPortProvider != null )
     {
       targetPortAdapter = new PortConstraintRotator( this, targetPortProvider );
       graph.setValue( Constraint.TARGET_PORT_KEY, targetPortAdapter );
     }
   }


   /**
    * true selects rotatePoint and false selects unrotatePoint, letting the label code run in both
    * directions.
    */
   private Point transformPoint( Point point, boolean rotate )
   {
     return ( rotate ) ? rotatePoint( point ) : unrotatePoint( point );
   }


   /**
    * With the mirror flag, every case is a reflection and therefore its own inverse. Without it,
    * orientations 1 and 3 are quarter turns and 2 is a half turn. Example, orientation 1
    * unmirrored: (3, 5) becomes (-5, 3). Unmirrored orientation 0 and orientations outside 0..3
    * return the argument itself.
    */
   protected final Point rotatePoint( Point point )
   {
     if( hasFlag( orientation ) )
     {
       switch( orientation )
       {
         case 0:
           return new Point( -point.x, point.y );
         case 1:
           return new Point( point.y, point.x );

         case 2:
           return new Point( point.x, -point.y );

         case 3:
           return new Point( -point.y, -point.x );

         default:
           return point;
       }
     }
     else
     {
       switch( orientation )
       {
         case 0:
           return point;
         case 1:
           return new Point( -point.y, point.x );

         case 2:
           return new Point( -point.x, -point.y );

         case 3:
           return new Point( point.y, -point.x );

         default:
           return point;
       }
     }
   }


   /**
    * Inverse of rotatePoint: the mirrored cases repeat the same reflection, and the quarter turns
    * go the other way. Example, orientation 1 unmirrored: (-5, 3) becomes (3, 5).
    */
   protected final Point unrotatePoint( Point point )
   {
     if( hasFlag( orientation ) )
     {
       switch( orientation )
       {
         case 0:
           return new Point( -point.x, point.y );

         case 1:
           return new Point( point.y, point.x );

         case 2:
           return new Point( point.x, -point.y );

         case 3:
           return new Point( -point.y, -point.x );

         default:
           return point;
       }
     }
     else
     {
       switch( orientation )
       {
         case 0:
           return point;

         case 1:
           return new Point( point.y, -point.x );

         case 2:
           return new Point( -point.x, -point.y );

         case 3:
           return new Point( -point.y, point.x );

         default:
           return point;
       }
     }
   }


   /**
    * Label readers are looked up under string keys, and a kind of label with no reader is skipped.
    * Each node's or edge's label array is changed in place.
    */
   private void transformLabelLayouts( LayoutGraph graph, boolean direction ) //transform node labels
   {
     PropertyReader nodeLabelLayoutKey = graph.getValue( "LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY" );

     if( nodeLabelLayoutKey != null )
     {
       NodeIterator nodeIterator = graph.nodes.nodeIterator();

       while( nodeIterator.hasCurrent() )
       {
         EdgeLabelLayout[] labels = ( EdgeLabelLayout[] ) nodeLabelLayoutKey.getValue( nodeIterator.current() );

         if( ( labels != null ) && ( labels.length > 0 ) )
         {
           for( int i = 0; i < labels.length; i++ )
           {
             transformNodeLabel( labels[i], direction );
           }
         }

         nodeIterator.advance();
       }
     }

     // transform edge labels
     PropertyReader edgeLabelLayoutKey = graph.getValue( "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY" );

     if( edgeLabelLayoutKey != null )
     {
       EdgeCursor edgeCursor = graph.edges.edgeCursor();

       while( edgeCursor.hasCurrent() )
       {
         EdgeLabelLayout[] labels = ( EdgeLabelLayout[] ) edgeLabelLayoutKey.getValue( edgeCursor.current() );

         if( labels != null )
         {
           for( int i = 0; i < labels.length; i++ )
           {
             transformEdgeLabel( labels[i], direction );
           }
         }

         edgeCursor.advance();
       }
     }
   }


   /**
    * Maps the label's center rather than its corner, then places the box back around the new
    * center with unchanged width and height, so the label stays centered on the mapped point. The
    * origin is mapped separately with the same transform.
    */
   private void transformNodeLabel( EdgeLabelLayout label, boolean rotate )
   {
     Point center = transformPoint( new Point( label.getX() + ( label.getWidth() / 2 ), label.getY() + ( label.getHeight() / 2 ) ), rotate );
     Point origin = transformPoint( new Point( label.origin.x, label.origin.y ), rotate );
     label.origin.setLocation( origin.x, origin.y );

     label.setPosition( center.x - ( label.getWidth() / 2 ), center.y - ( label.getHeight() / 2 ) );
   }


   private void transformEdgeLabel( EdgeLabelLayout label, boolean rotate )
   {
     Point center = transformPoint( new Point( label.getX() + ( label.getWidth() / 2 ), label.getY() + ( label.getHeight() / 2 ) ), rotate );
     Point origin = transformPoint( new Point( label.origin.x, label.origin.y ), rotate );
     label.origin.setLocation( origin.x, origin.y );

     boolean swap = hasFlag( orientation );
     label.setPosition( center.x - ( label.getWidth() / 2 ), center.y - ( label.getHeight() / 2 ) );

     if( swap )
     {
       // Applied only with the mirror flag. Bits 0 to 2 and bit 8 are kept, bits 16 and 32 are
       // exchanged, and any higher bits are dropped. The exchange undoes itself, so it runs in
       // both directions. Example: 17 (1 | 16) becomes 33 (1 | 32).
       int alignment = ( label.alignment & 7 );
       int am = ( label.alignment & 56 );

       if( ( am & 8 ) != 0 )
         alignment |= 8;

       if( ( am & 16 ) != 0 )
         alignment |= 32;

       if( ( am & 32 ) != 0 )
         alignment |= 16;

       label.alignment = ( byte ) alignment;
     }
   }


   /**
    * Passes a copy, so even when rotateInsets returns its argument unchanged, the caller never
    * gets its own instance back.
    */
   private Insets2 rotateBox( Insets2 bounds )
   {
     return rotateInsets( new Insets2( bounds ) );
   }


   /**
    * Builds a new Insets2 with the four sides reordered for the orientation, using separate tables
    * for the mirrored and plain mappings. Unmirrored orientation 0 and unknown orientations return
    * the argument itself. The mirrored default branch, which also covers orientation 0, builds a
    * new object from top, right, bottom and left.
    */
   public final Insets2 rotateInsets( Insets2 insets )
   {
     if( hasFlag( this.orientation ) )
     {
       switch( orientation )
       {
         case 1:
           return new Insets2( insets.left, insets.top, insets.right, insets.bottom );
         case 2:
           return new Insets2( insets.bottom, insets.left, insets.top, insets.right );
         case 3:
           return new Insets2( insets.right, insets.bottom, insets.left, insets.top );
         default:
           return new Insets2( insets.top, insets.right, insets.bottom, insets.left );
       }
     }
     else
     {
       // plain rotation: shift the sides around the perimeter
       switch( orientation )
       {
         case 1:
           return new Insets2( insets.left, insets.bottom, insets.right, insets.top );

         case 2:
           return new Insets2( insets.bottom, insets.right, insets.top, insets.left );

         case 3:
           return new Insets2( insets.right, insets.top, insets.left, insets.bottom );

         default:
           return insets;
       }
     }
   }


   /**
    * Exchanges width and height for orientations 1 and 3 and otherwise copies the size, the same
    * rule SwappedSizeProvider applies.
    */
   private Size swapDimension( Size d )
   {
     switch( this.orientation )
     {
       case 1:
       case 3:
         return new Size( d.height, d.width );

       default:
         return new Size( d.width, d.height );
     }
   }

 }
