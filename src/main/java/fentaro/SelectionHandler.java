/*
 * Contract only; the queue order and the rating rules are left to the implementing class.
 */
package fentaro;

/**
 * Queue of the candidate nodes a solver picks from: onChange fills it, getSelected takes the best
 * one out, setWeight changes a node's rating, deselect drops a node. isActive is true once the
 * queue is empty.
 */
interface SelectionHandler {
	void onChange(NodeList nodes);

	void select(Node2 node);

	void deselect(Node2 node);

	boolean isActive();

	Node2 getSelected();

	void setWeight(Node2 node, double weight);
}
