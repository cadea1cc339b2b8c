/*
 * Immutable holder: all five fields are final and set only by the constructor, so an entry never
 * changes once it is pushed.
 */
package fentaro;

/**
 * An entry of the decomposition stack: the rectangles a step leads from and to, its kind,
 * direction and phase.
 */
final class RectEntry {
	final RectSet fromRects;
	final RectSet toRects;
	final int kind;
	final DirectionKind dir;
	final int phase;

	RectEntry(RectSet fromRects, RectSet toRects, int kind, DirectionKind dir, int phase) {
		this.fromRects = fromRects;
		this.toRects = toRects;
		this.kind = kind;
		this.dir = dir;
		this.phase = phase;
	}
}
