/*
 * Wraps a layering step. measure takes the input and output nodes out of the graph and has the
 * secondary layerer number the rest, part by part when several parts exist. It then places the
 * inputs on layer 0 and the outputs on the last layer. The other methods forward to primary or
 * delegate. inputs and outputs are read in measure, and a null or empty list adds no extra layer.
 */
package fentaro;

class StackMerger implements LayoutStep2, LayoutStage, LayerMeasure {
	final LayoutContext context;
	/**
	 * secondary numbers the layers, primary builds layer lists and delegate takes the spacing and
	 * constraint settings.
	 */
	LayerMeasure secondary;
	LayoutStage primary;
	LayoutStep2 delegate;
	NodeList inputs;
	NodeList outputs;
	StackMerger(LayoutContext context) {
		this.context = context;
	}
	private void setInputs(NodeList inputs) {
		this.inputs = inputs;
	}
	private void setOutputs(NodeList outputs) {
		this.outputs = outputs;
	}
	@Override
	public final int measure(LayoutGraph graph, NodeMap layers, EdgeList edgeList) {
		GraphRemover remover = new GraphRemover(graph);
		boolean removedInputs = false;
		if (this.inputs != null && this.inputs.size() > 0) {
			for (ListNode2 cell = this.inputs.head; cell != null; cell = cell.next) {
				Node2 node = (Node2) cell.value;
				if (graph.contains(node)) {
					// Inputs get layer 0 before removal, so the secondary layerer never sees them.
					layers.put(node, 0);
					remover.removeNode(node);
					removedInputs = true;
				}
			}
		}

		boolean removedOutputs = false;
		if (this.outputs != null && this.outputs.size() > 0) {
			for (ListNode2 cell = this.outputs.head; cell != null; cell = cell.next) {
				Node2 node = (Node2) cell.value;
				if (graph.contains(node)) {
					remover.removeNode(node);
					removedOutputs = true;
				}
			}
		}

		// one extra layer each for the input and the output nodes
		int extraLayers = (removedInputs ? 1 : 0) + (removedOutputs ? 1 : 0);
		int layerSpan;
		int partCount;
		// A BoundedLayerer is treated as a single part; otherwise the part count comes from the
		// context's layer property.
		if (this.secondary instanceof BoundedLayerer) {
			partCount = 1;
		} else {
			partCount = BiconnectedUtil.layerCount(graph, this.context.layerProperty);
		}

		if (partCount > 1) {
			layerSpan = 0;
			GraphRemover partRemover = new GraphRemover(graph);

			// measure each part alone and keep the largest span
			for (int part = partCount - 1; part >= 0; --part) {
				NodeIterator cursor = graph.nodes.nodeCursor();

				while (cursor.hasNext()) {
					Node2 node = cursor.current();
					// Nodes of other parts are hidden, so each secondary call numbers only one
					// part.
					if (this.context.layerProperty.getInt(node) != part) {
						partRemover.removeNode(node);
					}

					cursor.advance();
				}

				layerSpan = Math.max(layerSpan, this.secondary.measure(graph, layers, edgeList));
				// Restores the hidden nodes before the next part. Every part writes into the same
				// layers map, and the span is the largest part's.
				partRemover.pruneNodesAndEdges();
			}
		} else {
			layerSpan = this.secondary.measure(graph, layers, edgeList);
		}

		if (removedInputs) {
			// shift everything down to make room for the input layer
			NodeIterator cursor = graph.nodes.nodeCursor();

			while (cursor.hasNext()) {
				Node2 node = cursor.current();
				layers.put(node, layers.getInt(node) + 1);
				cursor.advance();
			}
		}

		// Restores inputs and outputs only after the shift, so their layers are not shifted.
		remover.pruneNodesAndEdges();
		ListNode2 cell;
		Node2 node;
		if (removedInputs) {
			for (cell = this.inputs.head; cell != null; cell = cell.next) {
				node = (Node2) cell.value;
				if (graph.contains(node)) {
					layers.put(node, 0);
				}
			}
		}

		if (removedOutputs) {
			for (cell = this.outputs.head; cell != null; cell = cell.next) {
				node = (Node2) cell.value;
				if (graph.contains(node)) {
					// Example: span 4 with both lists removed gives extraLayers 2, inner nodes on
					// 1..4, outputs on 4 + 2 - 1 = 5 and a return of 6.
					layers.put(node, layerSpan + extraLayers - 1);
				}
			}
		}

		return layerSpan + extraLayers;
	}
	@Override
	public NodeList[] layout(LayoutGraph graph, NodeMap layers, int layerCount) {
		// Layer-list building is left entirely to primary.
		return this.primary.layout(graph, layers, layerCount);
	}
	@Override
	public void layout(LayoutGraph graph, NodeList[] layerLists, PropertyReader reader) {
		this.delegate.layout(graph, layerLists, reader);
	}
	@Override
	public final void setConstraints(NodeMap state) {
		this.delegate.setConstraints(state);
	}
	@Override
	public final void setNodeSpacing(double value) {
		this.delegate.setNodeSpacing(value);
	}
	@Override
	public final void setEdgeSpacing(double value) {
		this.delegate.setEdgeSpacing(value);
	}
	@Override
	public final void setLayerSpacing(double value) {
		this.delegate.setLayerSpacing(value);
	}
	@Override
	public final void setOffset(double value) {
		this.delegate.setOffset(value);
	}

}
