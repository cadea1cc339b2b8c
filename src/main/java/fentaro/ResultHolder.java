/*
 * Pairs a Bounds2 owner with a list of items.
 */
package fentaro;

import java.util.List;

final class ResultHolder {
	public Bounds2 owner;
	public List items;
}
