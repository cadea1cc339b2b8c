/*
 * Plain holder: the constructor fixes the identifying fields, while sortKey and node stay unset
 * until the code that sorts and routes the edge fills them in.
 */
package fentaro;

/**
 * Sort data of a backbone edge of a bus port: the port, the index of its bus node, its kind, the
 * cost it is ordered by and its cell in the port's route.
 */
final class SweepEvent8 {
	final Edge edge;
	final BusPort owner;
	final int index;
	final byte kind;
	double sortKey;
	ListNode2 node;

	SweepEvent8(Edge edge, BusPort owner, int index, byte kind) {
		this.edge = edge;
		this.owner = owner;
		this.index = index;
		this.kind = kind;
	}
}
