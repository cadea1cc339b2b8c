/*
 * Wraps a port constraint reader and answers each lookup with the constraint's side moved into the
 * layouter's rotated frame. The sides 1, 2, 4 and 8 are remapped by orientation, with separate
 * tables for the mirrored and plain mappings. The constraint's mirrored flag is copied onto each
 * new constraint.
 */
package fentaro;

public final class PortConstraintRotator extends BooleanPredicate
   {
     /**
      * Reader whose constraints are remapped; the layouter keeps its own reference to the same
      * reader for restoring.
      */
     PropertyReader delegate;
     final PartitionOrientationLayouter layouter;

     PortConstraintRotator( PartitionOrientationLayouter layouter, PropertyReader delegate )
     {
       this.layouter = layouter;
       this.delegate = delegate;
     }


     @Override
     public final Object getValue( Object object )
     {
       Constraint constraint = (Constraint) delegate.getValue( object );
    

       // Null and empty constraints pass through unchanged. So do sides other than 1, 2, 4 and 8
       // and orientations outside 0..3, which fall out of the switches to the final return.
       if( constraint != null && !constraint.isEmpty() )
       {
         boolean swapped = constraint.mirrored;
         byte orientation = this.layouter.orientation;

         // Mirrored tables: orientations 0 and 2 exchange one pair of sides and keep the other
         // pair, while 1 and 3 reassign all four sides. Example, orientation 0: side 4 becomes 8
         // and side 1 stays 1.
         if( layouter.hasFlag( orientation ) )
         {
           switch( orientation )
           {
             case 0:
               switch( constraint.side )
               {
                 case 1:
                 case 2:
                   return constraint;

                 case 4:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 4, swapped );
               }

               break;

             case 1:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 4, swapped );

                 case 4:
                   return Constraint.create( ( byte ) 2, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 1, swapped );
               }

               break;

             case 2:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 2, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 1, swapped );

                 case 4:
                   return constraint;

                 case 8:
                   return constraint;
               }

               break;

             case 3:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 4, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 4:
                   return Constraint.create( ( byte ) 1, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 2, swapped );
               }

               break;
           }
         }
         else
         {
           // Plain rotation tables: orientation 0 returns the constraint itself, orientation 2
           // exchanges 1 with 2 and 4 with 8, and orientations 1 and 3 move every side. Example,
           // orientation 1: side 1 becomes 4 and side 8 becomes 1.
           switch( orientation )
           {
             case 0:
               return constraint;

             case 1:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 4, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 4:
                   return Constraint.create( ( byte ) 2, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 1, swapped );
               }

               break;

             case 2:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 2, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 1, swapped );

                 case 4:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 4, swapped );
               }

               break;

             case 3:
               switch( constraint.side )
               {
                 case 1:
                   return Constraint.create( ( byte ) 8, swapped );

                 case 2:
                   return Constraint.create( ( byte ) 4, swapped );

                 case 4:
                   return Constraint.create( ( byte ) 1, swapped );

                 case 8:
                   return Constraint.create( ( byte ) 2, swapped );
               }

               break;
           }
         }
       }

       return constraint;
     }
   }
