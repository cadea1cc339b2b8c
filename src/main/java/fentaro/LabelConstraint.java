package fentaro;

//-----------------------------------------------------------------------------------
// Stage constraint class for a single label.
//-----------------------------------------------------------------------------------
final class LabelConstraint extends BaseStage {

   //--- The subject Label2 of this Slot
   Label2 label;


   //--- Build a new Slot with the given value and label.
   //--- The region is resolved at apply() time.
   public LabelConstraint(int val, Label2 lab) {
      // The index always starts at 0 for a label constraint.
      super(val);
      index = 0;
      label = lab;
   }


   //--- Builds the region of the label for the given graph.
   @Override
   public final void apply(LayoutGraph g) {

      // Each call replaces region, so it reflects the graph given last.
      LabelModel lm = label.getModel();
      Object       c = label.getParameter();
      Node2    node = g.labelOwner(label);

      //--- non enabled segment:
      //--- the region is given by the label model
      if (!enabled) {
         // A disabled stage offers every candidate position of the label model. The model is used
         // here without a null check.
         region = lm.candidates(label, g.nodeLayout(node));
      }
      else {
         //--- single placement at the current parameter
         if (lm != null) {                        

            // A label without a parameter is placed at the model's default parameter.
            if (c == null) {
               c = lm.defaultParameter();
            }
            Size box = label.orientedBox().size();

            //--- single-slot region
            region = new LinkedNodeList();
            // The single slot is computed from the label's oriented box at the node's current
            // layout.
            region.add(new LabelPlacement(lm.placement(box, g.nodeLayout(node), c), c, label, false));
         }
         else {
            ErrorLog.report("Label Model null !");
         }
      }
   }


   //--- default position: the default parameter of the label model
   @Override
   public final void reset() {
      // Restores the model's default parameter without rebuilding region; apply() must run again
      // for the region to follow.
      label.setParameter(label.getModel().defaultParameter());
   }


   //--- returns a string representation of the subject Label2 content
   @Override
   public final String toString() {
      return label.toString();
   }

}
