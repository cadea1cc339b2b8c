/*
 * Wraps a group insets reader. Each value is converted with Insets2.fromValue, and a non-null
 * result is reordered by the layouter's rotateInsets, while a null conversion is returned as null.
 */
package fentaro;

final class OrientedBoundsProvider extends BooleanPredicate
   {
     PropertyReader delegate;
     final PartitionOrientationLayouter layouter;

     OrientedBoundsProvider( PartitionOrientationLayouter layouter, PropertyReader delegate )
     {
       this.layouter = layouter;
       this.delegate = delegate;
     }


     @Override
     public final Object getValue( Object node )
     {
       Insets2 insets;

       if( ( insets = Insets2.fromValue( delegate.getValue( node ) ) ) != null )
       {
         return layouter.rotateInsets( insets );
       }

       return insets;
     }
   }
