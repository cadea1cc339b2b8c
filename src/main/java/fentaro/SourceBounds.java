/*
 * Bounds at a segment's start, sized end minus start; getBounds returns the object itself.
 */
package fentaro;

final class SourceBounds extends Bounds3 {
	Segment4 source;
	
	SourceBounds(Segment4 source) {
		super(source.start.x, source.start.y, source.end.x - source.start.x, source.end.y - source.start.y);
		this.source = source;
	}
	
	@Override
	public final Bounds3 getBounds() {
		return this;
	}
}
