/*
 * Keeps, for one node or segment, eight lists (sideA to sideH), one per side, used by a two-pass
 * sweep. Sides A to D belong to the vertical pass and E to H to the horizontal pass. Events and
 * nodes share the same list for a side, and every add puts the item at the front, so walking a
 * list from its head visits the most recently added item first. All eight lists are created with
 * each instance, even when one pass never uses some of them.
 */
package fentaro;

/**
 * Sweep data of a node or of a segment: for each of the eight sides (A to D in the vertical pass,
 * E to H in the horizontal one) the events or nodes met there, newest first.
 */
public class NodeSegments
{
	public LinkedNodeList sideA = new LinkedNodeList();
	public LinkedNodeList sideB = new LinkedNodeList();
	public LinkedNodeList sideC = new LinkedNodeList();
	public LinkedNodeList sideD = new LinkedNodeList();
	public LinkedNodeList sideE = new LinkedNodeList();
	public LinkedNodeList sideF = new LinkedNodeList();
	public LinkedNodeList sideG = new LinkedNodeList();
	public LinkedNodeList sideH = new LinkedNodeList();

	/**
	 * Each side has an event adder and a node adder with the same effect, addFirst on that side's
	 * list. Only the parameter type differs, so both kinds end up interleaved in one list.
	 */
	public final void addEventA(final EventPoint event)
	{
		sideA.addFirst(event);
	}

	public final void addNodeA(final Node2 node)
	{
		sideA.addFirst(node);
	}

	public final void addEventB(final EventPoint event)
	{
		sideB.addFirst(event);
	}

	public final void addNodeB(final Node2 node)
	{
		sideB.addFirst(node);
	}

	public final void addEventC(final EventPoint event)
	{
		sideC.addFirst(event);
	}

	public final void addNodeC(final Node2 node)
	{
		sideC.addFirst(node);
	}

	public final void addEventD(final EventPoint event)
	{
		sideD.addFirst(event);
	}

	public final void addNodeD(final Node2 node)
	{
		sideD.addFirst(node);
	}

	public final void addEventE(final EventPoint event)
	{
		sideE.addFirst(event);
	}

	public final void addNodeE(final Node2 node)
	{
		sideE.addFirst(node);
	}

	public final void addEventF(final EventPoint event)
	{
		sideF.addFirst(event);
	}

	public final void addNodeF(final Node2 node)
	{
		sideF.addFirst(node);
	}

	public final void addEventG(final EventPoint event)
	{
		sideG.addFirst(event);
	}

	public final void addNodeG(final Node2 node)
	{
		sideG.addFirst(node);
	}

	public final void addEventH(final EventPoint event)
	{
		sideH.addFirst(event);
	}

	public final void addNodeH(final Node2 node)
	{
		sideH.addFirst(node);
	}
}
