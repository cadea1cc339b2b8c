/*
 * Wraps a minimum size reader so lookups answer in the layouter's rotated frame. For orientations
 * 1 and 3, each Size comes back with width and height exchanged; other orientations get a new
 * copy. Non-Size values, null included, pass through.
 */
package fentaro;

final class SwappedSizeProvider extends BooleanPredicate
   {
     PropertyReader delegate;
     final PartitionOrientationLayouter layouter;

     SwappedSizeProvider( PartitionOrientationLayouter layouter, PropertyReader delegate )
     {
       this.layouter = layouter;
       this.delegate = delegate;
     }


     @Override
     public final Object getValue( Object object )
     {
       Object obj = delegate.getValue( object );

       //Check if the object provided is an instance of Size
       if( obj instanceof Size )
       {
         Size sz = (Size) obj;

         switch( this.layouter.orientation )
         {
           case 1:
           case 3:
             return new Size( sz.height, sz.width );

           default:
             return new Size( sz.width, sz.height );
         }
       }

       return obj;
     }
   }
