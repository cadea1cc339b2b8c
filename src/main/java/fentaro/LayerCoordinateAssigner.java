/*
 * Positions every helper node of a layered drawing and then re-sorts each layer by x. The first
 * passes derive a top and bottom bound for each layer from its normal nodes (vertex type 0) and
 * fill the bounds of layers that have none from their neighbours. From these bounds each layer
 * gets one center y, with layers of kind 2 and 3 placed in the gap between their neighbours. Each
 * helper node is then centered on that y, with x either interpolated along the bend points of the
 * edge it stands for or taken from a node definition's bounds. Finally the layers are re-sorted by
 * center x and handed to the SequenceGraph held in the graph field.
 */
package fentaro;

import java.util.Arrays;

/**
 * Spezialisierter Layoutschritt, der die x- und y-Koordinate der Knoten im
 * Graphen zuweist.
 */
public final class LayerCoordinateAssigner implements SequenceLayouter
{
	/**
	 * Re-read from the layout graph at the start of every layoutNodes call; used for node
	 * definitions in cases 12 and 13 and for the final updateLayers call.
	 */
	private SequenceGraph graph;

	@Override
	public final void layoutNodes(final LayoutGraph basicGraph, final LayerList layerHints, final EdgeVertexMapper helper, LayeringGraph clusters)
	{
		// Expects the layout graph to carry a SequenceGraph under LayoutKeys.SEQUENCE_GRAPH; the
		// cast fails for any other value.
		graph = (SequenceGraph)basicGraph.getDataProvider(LayoutKeys.SEQUENCE_GRAPH).get(basicGraph);

		// Bestimme zunaechst fuer jede Schicht die kleinste und die groesste
		// y-Koordinate ihrer normalen Knoten
		final int layerCount = layerHints.size();
		// Both arrays start at opposite extremes so that the first normal node of a layer sets
		// both bounds; layers without normal nodes keep these markers, and the next two passes
		// test for them.
		final double[] y0 = new double[layerCount];
		final double[] y1 = new double[layerCount];
		Arrays.fill(y0, java.lang.Double.MAX_VALUE);
		Arrays.fill(y1, -java.lang.Double.MAX_VALUE);

		for (int i = 0; i < layerCount; i++)
		{
			for (ListNode2 curBorderNode = layerHints.getNode(i).getBorder().head;
					 curBorderNode != null;
					 curBorderNode = curBorderNode.next)
			{
				final Node2 curBorderVertex = (Node2)curBorderNode.value;
				// Only normal nodes (type 0) define a layer's extent, because helper nodes are
				// moved later and their old coordinates would distort the bounds.
				if (helper.getVertexInfo(curBorderVertex).getType() != 0)
				{
					continue;
				}

				final double vertexHeight = basicGraph.getHeight(curBorderVertex);
				final double vertexY = basicGraph.getY(curBorderVertex);
				// y0 keeps the smallest top y and y1 the largest y plus height; for nodes at y 10
				// with height 20 and at y 40 with height 10, the layer spans 10 to 50.
				final double yNew = vertexY + vertexHeight;
				if (y1[i] < yNew)
				{
					y1[i] = yNew;
				}
				if (y0[i] > vertexY)
				{
					y0[i] = vertexY;
				}
			}
		}

		// Forward pass for layers without a top bound: a layer starts one unit below the previous
		// layer's bottom, or one unit below the previous layer's top when that bottom is also
		// unset; with y1 of layer 0 equal to 50, an empty layer 1 gets y0 = 51.
		for (int i = 0; i < layerCount; i++)
		{
			if (y0[i] == java.lang.Double.MAX_VALUE)
			{
				if (i <= 0)
				{
					y0[i] = y1[i] - 1;
				}
				else
				{
					if (y1[i - 1] != -java.lang.Double.MAX_VALUE)
					{
						y0[i] = y1[i - 1] + 1;
					}
					else
					{
						y0[i] = y0[i - 1] + 1;
					}
				}
			}
		}

		// Backward pass, run after the forward one so that y0[i + 1] is already filled: a missing
		// bottom becomes the next layer's top, and the last layer gets y0 + 1; with y0 of 51 and
		// 100 for layers 1 and 2, y1[1] becomes 100.
		for (int i = layerCount - 1; i >= 0; i--)
		{
			if (y1[i] == -java.lang.Double.MAX_VALUE)
			{
				if (i < (layerCount - 1))
				{
					y1[i] = y0[i + 1];
				}
				else
				{
					y1[i] = y0[i] + 1;
				}
			}
		}

		// A kind 2 layer immediately followed by a kind 3 layer splits the gap between the
		// surrounding layers into quarters; with y1[i - 1] = 100 and y0[i + 2] = 200, the kind 2
		// layer lands at 125 and the kind 3 layer at 175. The indexing requires kind 2 and kind 3
		// layers to have neighbours on both sides.
		final double[] layerY = new double[layerCount];
		for (int i = 0; i < layerCount; ++i)
		{
			final Node3 curLayer = layerHints.getNode(i);
			if (curLayer.getKind() == 2)
			{
				if (layerHints.getNode(i + 1).getKind() == 3)
				{
					layerY[i] = (y1[i - 1] * 3 + y0[i + 2]) * .25;
				}
				else
				{
					layerY[i] = (y1[i - 1] + y0[i + 1]) * .5;
				}
			}
			else if (curLayer.getKind() == 3)
			{
				if (layerHints.getNode(i - 1).getKind() == 2)
				{
					layerY[i] = (y1[i - 2] + 3 * y0[i + 1]) * .25;
				}
				else
				{
					layerY[i] = (y1[i - 1] + y0[i + 1]) * .5;
				}
			}
			else
			{
				layerY[i] = (y0[i] + y1[i]) * .5;
			}
		}

		// The same pairing rule picks the enclosing layers, so a kind 2 layer looks past a
		// following kind 3 layer and the reverse; only case 6 reads nextLayer and only case 7
		// reads prevLayer.
		for (int i = 0; i < layerCount; ++i)
		{
			final int prevLayer;
			final int nextLayer;
			final Node3 curLayer = layerHints.getNode(i);
			if (curLayer.getKind() == 2)
			{
				prevLayer = i - 1;
				if (layerHints.getNode(i + 1).getKind() == 3)
				{
					nextLayer = i + 2;
				}
				else
				{
					nextLayer = i + 1;
				}
			}
			else if (curLayer.getKind() == 3)
			{
				nextLayer = i + 1;
				if (layerHints.getNode(i - 1).getKind() == 2)
				{
					prevLayer = i - 2;
				}
				else
				{
					prevLayer = i - 1;
				}
			}
			else
			{
				prevLayer = i - 1;
				nextLayer = i + 1;
			}

			final double layerCenterY = layerY[i];
			for (ListNode2 curBorderNode = curLayer.getBorder().head;
					 curBorderNode != null;
					 curBorderNode = curBorderNode.next)
			{
				final Node2 curBorderVertex = (Node2)curBorderNode.value;
				final NodeView curHint = helper.getVertexInfo(curBorderVertex);

				basicGraph.getCenterX(curBorderVertex);

				double xNew;
				switch (curHint.getType())
				{
					case 6:
					{
						// Averages over all outgoing edges: each edge is followed through its
						// first link, and once more if that link has one of its own, to reach the
						// edge whose path is read; that path is interpolated between its own start
						// y and the top of nextLayer.
						double xAvg = 0;

						for (Edge curEdge = curBorderVertex.firstOut;
								curEdge != null;
								curEdge = curEdge.nextOut)
						{
							Edge layer0Edge = helper.getEdgeInfo(curEdge).getFirstLink();
							final TileContext info0 = helper.getEdgeInfo(layer0Edge);
							if ((info0 != null) && (info0.getFirstLink() != null))
							{
								layer0Edge = info0.getFirstLink();
							}
							final LinkedNodeList layer0ConnectorPts = basicGraph.getPathList(layer0Edge);

							xAvg += interpolateAlongSegments(layer0ConnectorPts, ((Point)layer0ConnectorPts.head.value).y, y0[nextLayer], layerCenterY);
						}

						xNew = xAvg / curBorderVertex.outDegree;
						break;
					}

					case 7:
						{
							// Mirror of case 6 for incoming edges, interpolating between the
							// bottom of prevLayer and the path's end y.
							double xAvg = 0;

							Edge curEdge = curBorderVertex.firstIn;
							while (curEdge != null)
							{
								Edge layer0Edge = helper.getEdgeInfo(curEdge).getFirstLink();
								final TileContext info0 = helper.getEdgeInfo(layer0Edge);
								if ((info0 != null) && (info0.getFirstLink() != null))
								{
									layer0Edge = info0.getFirstLink();
								}
								final LinkedNodeList layer0ConnectorPts = basicGraph.getPathList(layer0Edge);

								xAvg += interpolateAlongSegments(layer0ConnectorPts, y1[prevLayer], ((Point)layer0ConnectorPts.tail.value).y, layerCenterY);
								curEdge = curEdge.nextIn;
							}

							xNew = xAvg / curBorderVertex.inDegree;
							break;
						}

					case 8:
						{
							// The port edge is replaced by its first link when it has one, and the
							// point list is then extended at both ends with port points.
							Edge edge = curHint.getPort();
							final TileContext eInfo = helper.getEdgeInfo(edge);
							if (eInfo.getFirstLink() != null)
							{
								edge = eInfo.getFirstLink();
							}
							final LinkedNodeList connectorPts = basicGraph.getPointList(edge);

							// Fuege den Quell- und den Zielport des inneren
							// Segments
							// zum Anfang bzw. zum Ende der Punktliste hinzu
							connectorPts.addFirst(basicGraph.getSourcePointAbs((Edge)curHint.getFirstEdge().value));
							connectorPts.addLast(basicGraph.getTargetPointAbs(edge));

							// Iteriere durch die Segmentknickpunkte, um
							// festzustellen, in welchem Segmentintervall sich
							// die y-Koordinate befindet.
							Point p0, p1;
							// Starts from the whole span and walks backward from the second-last
							// point; the first point lying above both the head and the layer
							// center becomes the upper end p1, its successor the lower end p0. If
							// no point matches, the end points are used.
							p0 = (Point)connectorPts.tail.value;
							p1 = (Point)connectorPts.head.value;
							ListNode2 curPtNode = connectorPts.tail.prev;
							while (curPtNode != null)
							{
								final Point curPt = (Point)curPtNode.value;
								if ((curPt.y < p1.y)
									&& (curPt.y < layerCenterY))
								{
									p1 = curPt;
									p0 = (Point)curPtNode.next.value;
									break;
								}

								curPtNode = curPtNode.prev;
							}

							// Interpoliere zwischen p0 und p1, um die
							// x-Koordinate
							// des Knotens zu bestimmen.
							xNew = p1.x + (p0.x - p1.x) * ((layerCenterY - p1.y) / (p0.y - p1.y));
							break;
						}

					case 9:
						{
							Edge edge = curHint.getPort();
							final TileContext eInfo = helper.getEdgeInfo(edge);
							if (eInfo.getFirstLink() != null)
							{
								edge = eInfo.getFirstLink();
							}
							final LinkedNodeList connectorPts = basicGraph.getPointList(edge);

							// Fuege den Quell- und den Zielport des inneren
							// Segments
							// zum Anfang bzw. zum Ende der Punktliste hinzu
							connectorPts.addLast(basicGraph.getTargetPointAbs((Edge)curHint.getFirstEdge().value));
							connectorPts.addFirst(basicGraph.getSourcePointAbs(edge));

							// Iteriere durch die Segmentknickpunkte, um
							// festzustellen, in welchem Segmentintervall sich
							// die y-Koordinate befindet.
							Point p0, p1;
							// Mirror of case 8: walks forward from the second point and keeps the
							// first point lying below both the tail and the layer center, together
							// with its predecessor.
							p0 = (Point)connectorPts.head.value;
							p1 = (Point)connectorPts.tail.value;
							ListNode2 curPtNode = connectorPts.head.next;
							while (curPtNode != null)
							{
								final Point curPt = (Point)curPtNode.value;
								if ((curPt.y > p1.y)
									&& (curPt.y > layerCenterY))
								{
									p0 = (Point)curPtNode.prev.value;
									p1 = curPt;
									break;
								}

								curPtNode = curPtNode.next;
							}

							// Interpoliere zwischen p0 und p1, um die
							// x-Koordinate
							// des Knotens zu bestimmen.
							xNew = p0.x + (p1.x - p0.x) * ((layerCenterY - p0.y) / (p1.y - p0.y));
							break;
						}

					case 10:
						{
							final Edge edge = curHint.getPort();
							final Constraint cInTOUT = helper.getEdgeInfo(edge).getSourceConstraint();
							final Constraint cInTIN = helper.getEdgeInfo(edge).getTargetConstraint();

							// rKind chooses which direction of travel along the loop is searched:
							// segments with increasing y when a leading source or trailing target
							// constraint exists, otherwise segments with decreasing y.
							final boolean rKind = ((((cInTOUT != null) && cInTOUT.isLeading())
								|| ((cInTIN != null) && cInTIN.isTrailing())));

							final LinkedNodeList connectorPts = basicGraph.getPointList(edge);

							final Edge selfLoopEdge0 = (Edge)curHint.getFirstEdge().value;
							final Edge selfLoopEdge1 = (Edge)curHint.getFirstEdge().next.value;

							// The self-loop edge whose opposite end is the port edge's source
							// supplies the start point, and the other loop edge supplies the end
							// point.
							if (selfLoopEdge0.opposite(curBorderVertex) == edge.source)
							{
								connectorPts.addFirst(basicGraph.getSourcePointAbs(selfLoopEdge0));
								connectorPts.addLast(basicGraph.getTargetPointAbs(selfLoopEdge1));
							}
							else
							{
								connectorPts.addFirst(basicGraph.getSourcePointAbs(selfLoopEdge1));
								connectorPts.addLast(basicGraph.getTargetPointAbs(selfLoopEdge0));
							}

							// Iteriere durch die Segmentknickpunkte, um
							// festzustellen, in welchem Segmentintervall sich
							// die mittlere y-Koordinate befindet.
							Point p0, p1;
							p0 = (Point)connectorPts.head.value;
							p1 = (Point)connectorPts.tail.value;
							// The search looks for a segment of the chosen direction that spans
							// the midpoint of the end y's, but x is then evaluated at layerCenterY
							// on that segment; p0 is always the upper end of the segment.
							final double yPrev = (p0.y + p1.y) * .5;
							ListNode2 curPtNode = connectorPts.head.next;
							while (curPtNode != null)
							{
								final Point prevPt = (Point)curPtNode.prev.value;
								final Point curPt = (Point)curPtNode.value;

								if (rKind == (curPt.y > prevPt.y))
								{
									p0 = curPt.y < prevPt.y ? curPt : prevPt;
									p1 = curPt.y > prevPt.y ? curPt : prevPt;

									if (p0.y < yPrev)
									{
										if (p1.y >= yPrev)
										{
											break;
										}
									}
								}

								curPtNode = curPtNode.next;
							}

							// A horizontal segment gives no usable slope, so the mean x of the
							// path's end points is used instead.
							if (p1.y - p0.y != 0)
							{
								xNew = p0.x + (p1.x - p0.x) * ((layerCenterY - p0.y) / (p1.y - p0.y));
							}
							else
							{
								xNew = (((Point)connectorPts.head.value).x + ((Point)connectorPts.tail.value).x) * .5;
							}

							break;
						}

					case 1:
						{
							final Edge edge = curHint.getPort();
							final TileContext eInfo = helper.getEdgeInfo(edge);

							final NodeView sourceHint = helper.getVertexInfo(edge.source),
								targetHint = helper.getVertexInfo(edge.target);
							final LinkedNodeList connectorPts;

							Point fixedPt0 = null, fixedPt1 = null;
							Node2 fixedV0 = edge.source, fixedV1 = edge.target;
							Edge layer0Edge = edge;

							// Kind 3 port edges first try their first link; without one, the
							// source's outgoing edges and then the target's incoming edges are
							// searched for an edge whose first link carries the source hint's
							// value as payload and the target hint's value as owner.
							if (eInfo.getKind() == 3)
							{
								layer0Edge = eInfo.getFirstLink();
								if (layer0Edge == null)
								{
									Edge iterEdge = edge.source.firstOut;
									Edge innerEdge = helper.getEdgeInfo(iterEdge).getFirstLink();
									TileContext innerEInfo = helper.getEdgeInfo(innerEdge);
									while ((iterEdge != null) &&
										(!sourceHint.getValue().equals(innerEInfo
											.getPayload()) ||
											!targetHint.getValue()
												.equals(innerEInfo.getOwner())))
									{
										iterEdge = iterEdge.nextOut;
										if (iterEdge == null)
										{
											break;
										}
										innerEdge = helper.getEdgeInfo(iterEdge).getFirstLink();
										innerEInfo = helper.getEdgeInfo(innerEdge);
									}

									layer0Edge = innerEdge;
									if (iterEdge == null)
									{
										iterEdge = edge.target.firstIn;
										innerEdge = helper.getEdgeInfo(iterEdge).getFirstLink();
										innerEInfo = helper.getEdgeInfo(innerEdge);
										while ((iterEdge != null) &&
											(!sourceHint.getValue().equals(innerEInfo
												.getPayload()) ||
												!targetHint.getValue()
													.equals(innerEInfo.getOwner())))
										{
											iterEdge = iterEdge.nextIn;
											innerEdge = helper.getEdgeInfo(iterEdge).getFirstLink();
											innerEInfo = helper.getEdgeInfo(innerEdge);
										}

										layer0Edge = innerEdge;
									}
								}

								// For kind 3 both end points are fixed from the edge that was
								// found; otherwise only an end attached to a type 6 or 7 helper is
								// fixed, after stepping through one first link.
								fixedV0 = edge.source;
								fixedV1 = edge.target;
								fixedPt0 = basicGraph.getSourcePointAbs(layer0Edge);
								fixedPt1 = basicGraph.getTargetPointAbs(layer0Edge);
							}
							else
							{
								if ((sourceHint.getType() == 6) ||
									(sourceHint.getType() == 7))
								{
									fixedV0 = edge.source;
									layer0Edge = helper.getEdgeInfo(layer0Edge).getFirstLink();
									fixedV1 = layer0Edge.target;
									fixedPt0 = basicGraph.getSourcePointAbs(layer0Edge);
								}

								if ((targetHint.getType() == 6) ||
									(targetHint.getType() == 7))
								{
									fixedV1 = layer0Edge.target;
									layer0Edge = helper.getEdgeInfo(layer0Edge).getFirstLink();
									fixedV0 = layer0Edge.source;
									fixedPt1 = basicGraph.getTargetPointAbs(layer0Edge);
								}
							}

							connectorPts = basicGraph.getPointList(layer0Edge);

							if (fixedPt0 != null)
							{
								connectorPts.addFirst(fixedPt0);
							}
							else
							{
								// Durchlaufe die Kantenkette rueckwaerts, bis
								// die Kante erreicht ist, die am Knoten fixedV0
								// beginnt.
								Edge iterEdge = curBorderVertex.firstIn;
								while ((iterEdge != null) &&
									(iterEdge.source != fixedV0))
								{
									iterEdge = iterEdge.source.firstIn;
								}

								// Fuege den Anfangspunkt der Kante als ersten
								// Punkt ein
								if (iterEdge != null)
								{
									connectorPts.addFirst(basicGraph.getSourcePointAbs(iterEdge));
								}
							}

							if (fixedPt1 != null)
							{
								connectorPts.addLast(fixedPt1);
							}
							else
							{
								// Durchlaufe die Kantenkette vorwaerts, bis
								// die Kante erreicht ist, die am Knoten fixedV1
								// endet.
								Edge iterEdge = curBorderVertex.firstOut;
								while ((iterEdge != null) &&
									(iterEdge.target != fixedV1))
								{
									iterEdge = iterEdge.target.firstOut;
								}

								// Fuege den Endpunkt der Kante als letzten
								// Punkt ein
								if (iterEdge != null)
								{
									connectorPts.addLast(basicGraph.getTargetPointAbs(iterEdge));
								}
							}

							// Unlike cases 6 and 7, the interpolation range here is the node's own
							// layer, y0[i] to y1[i].
							xNew = interpolateAlongSegments(connectorPts, y0[i], y1[i], layerCenterY);
							break;
						}

					case 12:
						{
							// Places the node's center x on the left edge of its node definition's
							// bounds; case 13 uses the right edge, bounds.x + bounds.width.
							xNew = graph.getNodeDefinition(curHint.getDefinitionKey()).bounds.x;
							break;
						}

					case 13:
						{
							final NodeDefinition nDefs = graph
								.getNodeDefinition(curHint.getDefinitionKey());
							xNew = nDefs.bounds.x + nDefs.bounds.width;
							break;
						}

					default:
						// Normale und sonstige Knoten behalten ihre Position
						continue;
				}

				// Every helper node in a layer gets the same y, the layer center computed above.
				basicGraph.setCenter(curBorderVertex, xNew, layerCenterY);
			}
		}

		// Moving nodes can break the left-to-right order inside a layer, so each layer is
		// re-sorted by center x through CoordinateComparator2 before updateLayers receives the
		// layers.
		final NodeSorter2 s = new NodeSorter2();
		s.comparator = new CoordinateComparator2(this, basicGraph);
		s.layoutNodes(basicGraph, layerHints, helper, clusters);

		graph.updateLayers(layerHints);
	}


	/**
	 * Interpoliert zwischen Linienknickpunkten, um die x-Koordinate
	 * zu bestimmen.
	 * 
	 * @param connectorPts
	 *        die Liste von Linienknickpunkten, zwischen denen
	 *        interpoliert werden soll.
	 * @param y0
	 *        die untere Grenze des Bereichs, in dem interpoliert wird.
	 * @param y1
	 *        die obere Grenze des Bereichs, in dem interpoliert wird.
	 * @param yInner
	 *        die y-Koordinate, fuer die eine x-Koordinate bestimmt werden soll.
	 * @return die bestimmte x-Koordinate.
	 */
	private static final double interpolateAlongSegments(final LinkedNodeList connectorPts, final double y0, final double y1, final double yInner)
	{
		// Paths with fewer than three points are treated as one straight line; from (0,0) to
		// (10,20) at yInner 5 this gives x 2.5, and a horizontal line gives the mean x.
		if (connectorPts.size() < 3)
		{
			// Weniger als drei Punkte - interpoliere direkt zwischen dem
			// ersten und dem letzten Punkt
			final Point first = (Point)connectorPts.head.value;
			final Point last = (Point)connectorPts.tail.value;
			if (last.y != first.y)
			{
				return (first.x + (last.x - first.x) *
					((yInner - first.y) / (last.y - first.y)));
			}
			else
			{
				return (first.x + last.x) * .5;
			}
		}

		// Bestimme den Bereich, in dem die y-Koordinate des zu setzenden
		// Knotens
		// sein darf
		ListNode2 curPtNode = connectorPts.head.next;
		// beginNode is the first point, counted from the second, that is not above y0; the walk
		// stops at the last point.
		while ((curPtNode.next != null) &&
			(((Point)curPtNode.value).y < y0))
		{
			curPtNode = curPtNode.next;
		}

		final ListNode2 beginNode = curPtNode;
		// endNode is found the same way from the second-last point backward, as the last point not
		// below y1; it is only compared with beginNode.
		curPtNode = connectorPts.tail.prev;
		while ((curPtNode.prev != null) &&
			(((Point)curPtNode.value).y > y1))
		{
			curPtNode = curPtNode.prev;
		}
		final ListNode2 endNode = curPtNode;

		// When both bounds fall on the same bend point, its x is returned without interpolation.
		if (endNode == beginNode)
		{
			return ((Point)beginNode.value).x;
		}

		// Berechne die x-Koordinate
		curPtNode = beginNode.prev;
		// Starting one point before beginNode, the walk stops at the first point whose y is not
		// above yInner; if that is the head, its x is returned directly.
		while ((curPtNode.next != null) &&
			(((Point)curPtNode.value).y < yInner))
		{
			curPtNode = curPtNode.next;
		}

		if (curPtNode.prev == null)
		{
			return ((Point)curPtNode.value).x;
		}

		final Point p0 = (Point)curPtNode.prev.value;
		final Point p1 = (Point)curPtNode.value;
		// Linear interpolation on the segment found; for p0 (0,100), p1 (40,200) and yInner 150
		// the result is 20, and a horizontal segment falls back to the mean x.
		if (p0.y != p1.y)
		{
			return (p0.x + (p1.x - p0.x) *
				((yInner - p0.y) / (p1.y - p0.y)));
		}
		else
		{
			return (p0.x + p1.x) * .5;
		}
	}
}
