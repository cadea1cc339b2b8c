/*
 * Places an edge label by polar coordinates around the source center, which is the source point
 * shifted to the middle of the source insets. Angles are measured from the edge's first leg,
 * running to the first bend or else to the target center, so a parameter turns with the edge.
 * computeParameter derives radius, relative angle and rotation from an existing box, and
 * createLabelBox puts the box center back at that offset.
 */
package fentaro;

public final class RadialLabelModel implements LabelPlacementStrategy 
{

	@Override
	public final Object createDefaultParameter() 
	{
		// Radius 20, theta 20 radians from the first leg, and no rotation.
		return createParameter(20, 20, 0);
	}

	@Override
	public final Object computeParameter(final LabelShape label, final BendList bends, final Bounds4 sourceInsets, final Bounds4 targetInsets) 
	{
		if (GraphLayoutUtils.hasNaNCoordinate(label))
			throw new IllegalArgumentException("Invalid label bounds: " + label);
		
		final Point anchor = bends.getSource();
		final Point anchorCenter = new Point(anchor.x + sourceInsets.getX() + sourceInsets.getWidth() / 2, anchor.y + sourceInsets.getY() + sourceInsets.getHeight() / 2);
		final Point v0 = bends.getBendCount() != 0 ? bends.getBend(0) : (new Point(bends.getTarget().x + targetInsets.getX() + targetInsets.getWidth() / 2, bends.getTarget().y + targetInsets.getY() + targetInsets.getHeight() / 2));
		// Example: source center (0,0), target center (10,0) and label center (0,5) give n = 0,
		// theta = pi/2 and radius 5.
		final double n = angleBetween(anchorCenter, v0);
		final Bounds3 labelBounds = label.getBoundsReference();
		final Point ctr = new Point(labelBounds.originX + labelBounds.width / 2, labelBounds.originY + labelBounds.height / 2);
		final double theta = angleBetween(anchorCenter, ctr) - n;
		final double dx = ctr.x - anchorCenter.x;
		final double dy1 = ctr.y - anchorCenter.y;
		double radius = ( (dx == 0) && (dy1 == 0) ? 0 : Math.sqrt( dx * dx + dy1 * dy1 ));
		// Turns the label's direction vector into an angle; direction (0,-1) gives atan2(0,1) = 0.
		double rotation = Math.atan2(-label.dirX,-label.dirY);
		return createParameter(radius,theta,rotation);
	}
	
	private static Object createParameter(double radius, double theta, double rotation) 
	{
		return new PolarParameter(radius,theta,rotation);
	}

	private static double angleBetween(final Point a, final Point v0) 
	{
		double dx = v0.x - a.x;
		double dy = v0.y - a.y;
		// Coincident points give angle 0 instead of depending on atan2 with two zeros.
		if (dx == 0 && dy == 0) {
			return 0;
		}
		return java.lang.Math.atan2(dy, dx);
	}

	@Override
	public final LabelShape createLabelBox(final Size size, final BendList points, final Bounds4 sourceInsets, final Bounds4 targetInsets, final Object parameter) 
	{

		final Point sourcePoint = points.getSource();
		final Point sourceCenter = new Point(sourcePoint.x + sourceInsets.getX() + sourceInsets.getWidth() / 2, sourcePoint.y + sourceInsets.getY() + sourceInsets.getHeight() / 2);
		final Point targetPoint = points.getBendCount() != 0 ? points.getBend(0) : (new Point(points.getTarget().x + targetInsets.getX() + targetInsets.getWidth() / 2, points.getTarget().y + targetInsets.getY() + targetInsets.getHeight() / 2));
		final double n = angleBetween(sourceCenter, targetPoint);	
				
		// A null parameter falls back to the default of radius 20 and theta 20.
		PolarParameter temp = (parameter != null) ? ((PolarParameter) parameter) : ((PolarParameter) createDefaultParameter());
		
		double thta = n + temp.theta;
		
		final double c = java.lang.Math.cos(thta);
		final double s = Math.sin(thta);
		
		LabelShape box = new LabelShape(0,0, size.width, size.height);
		box.setOrientation(temp.rotation);
		Size size0 = box.getBoundsReference();
		// Taking off half the rotated bounds and adding it back cancels, so the center is the
		// source center plus radius times (cos, sin). The example parameter above yields center
		// (0,5).
		Point point0 = new Point(sourceCenter.x + c * temp.radius - size0.width / 2, sourceCenter.y + s * temp.radius - size0.height / 2);
		double cx = point0.x + size0.width * 0.5;
		double cy = point0.y + size0.height * 0.5;
		box.setCenter(cx,cy);
		
		return box;
	}

	@Override
	public final LinkedNodeList createCandidates(final Arc arc, final BendList bends, final Bounds4 sourceInsets, final Bounds4 targetInsets) 
	{
		final LinkedNodeList list = new LinkedNodeList();
		list.add(new LabelCandidate(arc.getX(), arc.getY(), arc));
		return list;
	}
}
