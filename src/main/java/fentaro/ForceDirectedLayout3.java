/*
 * Lays out a graph by running a DefaultLayouter repeatedly. While the result moves nodes too far
 * from where they started, it spreads the starting centers outward and tries again. An optional
 * restriction Filter is applied to the graph before any work and is consulted by accepts. Node
 * centers and padded sizes are cached in parallel arrays indexed like the node array. The private
 * helpers scaleComponents, readLocations and separateCoincident work on those same arrays, relying
 * on each node's index() matching its array slot.
 */
package fentaro;

import java.util.ArrayList;

public final class ForceDirectedLayout3 implements Filter {
	/**
	 * This filter is optional; when it is null, accepts returns true and layout skips the
	 * restriction step.
	 */
	private Filter restriction;

	protected LayoutGraph graph;

	protected ShuffleRandom random;

	/**
	 * Holds the node center x for each node slot; it is resized and refilled by every layout call.
	 */
	protected double[] xs;

	protected double[] ys;

	/**
	 * Holds each node's width plus padding when padding is positive, otherwise the plain width.
	 */
	protected double[] widths;

	protected double[] heights;

	protected Node2[] nodes;

	private Graph edgeIterator;

	private Node2[] componentNodes;

	/**
	 * Each node's stamp is compared against visitCounter, so bumping the counter marks every node
	 * unvisited without clearing the array.
	 */
	private int[] visitStamps;

	private int visitCounter = 0;

	private FifoQueue nodeQueue;

	private Node2[] orderedNodes;

	private double[] offsets;

	private double padding;

	private static final boolean FLAG_ON = true;

	private static final boolean FLAG_OFF = false;

	/**
	 * A fixed seed of 42 makes the random jitter repeat from run to run.
	 */
	private ForceDirectedLayout3(double padding) {
		this(new ShuffleRandom(42L), padding);
	}

	public ForceDirectedLayout3(ShuffleRandom random, double padding) {
		this.random = random;
		this.padding = padding;
	}

	@Override
	public final boolean accepts(LayoutGraph layout) {
		if (this.restriction != null && !this.restriction.accept(layout)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void layout(LayoutGraph layout) {
		if (this.restriction != null) {
			this.restriction.apply(layout);
		}

		if (layout.nodes.nodeCount > 0) {
			this.graph = layout;
			this.nodes = layout.nodeArray();
			this.xs = new double[this.nodes.length];
			this.ys = new double[this.nodes.length];
			this.widths = new double[this.nodes.length];
			this.heights = new double[this.nodes.length];
			double sx = 0.0D;
			double sy = 0.0D;
			double left = 1.7976931348623157E308D;
			double top = 1.7976931348623157E308D;
			double right = -1.7976931348623157E308D;
			double bottom = -1.7976931348623157E308D;

			double x;
			double y;
			// One pass collects the centers, their sums for the centroid, and the bounding box of
			// the unpadded node rectangles.
			for (int i = this.nodes.length - 1; i >= 0; --i) {
				Bounds4 bounds1 = layout.getBounds((Object) this.nodes[i]);
				if (this.padding > 0.0D) {
					this.widths[i] = bounds1.getWidth() + this.padding;
					this.heights[i] = bounds1.getHeight() + this.padding;
				} else {
					this.widths[i] = bounds1.getWidth();
					this.heights[i] = bounds1.getHeight();
				}

				x = bounds1.getX() + bounds1.getWidth() / 2.0D;
				y = bounds1.getY() + bounds1.getHeight() / 2.0D;
				this.xs[i] = x;
				sx += this.xs[i];
				this.ys[i] = y;
				sy += this.ys[i];
				double dx = 0.5D * bounds1.getWidth();
				double dy = 0.5D * bounds1.getHeight();
				if (x + dx > right) {
					right = x + dx;
				}

				if (y + dy > bottom) {
					bottom = y + dy;
				}

				if (x - dx < left) {
					left = x - dx;
				}

				if (y - dy < top) {
					top = y - dy;
				}
			}

			// The area is floored at 1 so that zero-size or coincident nodes still give a non-zero
			// error divisor below.
			double area = Math.max((right - left) * (bottom - top), 1.0D);
			DefaultLayouter layouter;
			(layouter = new DefaultLayouter()).setPadding(this.padding);
			layouter.incremental = false;
			layouter.debugging = true;
			layouter.passes = 2;
			// This caps the spreading rounds. rounds is decremented only when the error is too
			// high, so at most 10 expansions and 11 layouter runs happen.
			int rounds = 10;

			// spread the nodes out from their center while the layouter still moves them too far
			boolean repeat;
			do {
				layouter.layout(this.graph);
				x = 0.0D;
				y = 0.0D;

				for (int i = this.nodes.length - 1; i >= 0; --i) {
					// Measures each node's displacement from its cached start center; x collects
					// the sum of squares and y the largest square.
					double dx = this.xs[i] - layout.getNodeX(this.nodes[i]);
					double dy = this.ys[i] - layout.getNodeY(this.nodes[i]);
					x += dx * dx + dy * dy;
					y = Math.max(y, dx * dx + dy * dy);
				}

				// The root-mean-square displacement is measured against 2.5% of the side of a
				// square with the box's area. For example, area 10000 gives a unit of 2.5, so an
				// RMS shift of 5 makes err 2.
				double err = Math.sqrt(x / this.nodes.length) / (Math.sqrt(area) * 0.025D);
				// The loop stops when the error is within 1%, when the rounds run out, or when
				// even the largest shift is below the padding.
				if ((repeat = err > 1.01D && rounds-- > 0 && Math.sqrt(y) >= this.padding)) {
					double cx = sx / this.nodes.length;
					double cy = sy / this.nodes.length;
					sx = sy = 0.0D;
					// The expansion factor grows with the error but is capped at 2; for example,
					// err 4 gives 1.05 + 0.1 = 1.15. The area grows by the factor's square, so the
					// next error uses the enlarged box.
					double k = Math.min(2.0D, 1.05D + Math.sqrt(err) * 0.05D);
					area *= k * k;

					for (int i = this.nodes.length - 1; i >= 0; --i) {
						// Centers are scaled about the centroid of the previous cached centers,
						// and the new sums feed the next round's centroid. The layouter's
						// positions are overwritten with these scaled ones.
						sx += this.xs[i] = cx + (this.xs[i] - cx) * k;
						sy += this.ys[i] = cy + (this.ys[i] - cy) * k;
						layout.setLocation(this.nodes[i], this.xs[i], this.ys[i]);
					}
				}
			} while (repeat);

		}
	}

	/**
	 * Walks each connected component that has at least one edge breadth-first. When the
	 * component's largest edge weight exceeds 1, it pushes every node outward from the component's
	 * center so the group grows by roughly that weight.
	 */
	private void scaleComponents(PropertyStore store1) {
		++this.visitCounter;

		for (int i = this.componentNodes.length - 1; i >= 0; --i) {
			Node2 start;
			int startIndex = (start = this.componentNodes[i]).index();
			// Nodes already stamped in this pass, or with degree 0, do not start a walk.
			if (this.visitStamps[startIndex] != this.visitCounter && start.degree() != 0 && start.degree() != 0) {
				this.nodeQueue.enqueue(start);
				this.visitStamps[startIndex] = this.visitCounter;
				double maxX;
				double minX = maxX = this.xs[startIndex];
				double maxY;
				double minY = maxY = this.ys[startIndex];
				double maxWeight = 1.0D;

				// breadth-first walk over the component, collecting its extent and the largest edge weight
				while (!this.nodeQueue.isEmpty()) {
					Node2 node1 = (Node2) this.nodeQueue.dequeue();
					double x = this.xs[node1.index()];
					double y = this.ys[node1.index()];
					if (x > maxX) {
						maxX = x;
					} else if (x < minX) {
						minX = x;
					}

					if (y > maxY) {
						maxY = y;
					} else if (y < minY) {
						minY = y;
					}

					Node2 neighbor;
					for (Edge edge = node1.firstOut; edge != null; edge = edge.nextOut) {
						int neighborIndex = (neighbor = edge.source).index();
						if (this.visitStamps[neighborIndex] != this.visitCounter) {
							this.visitStamps[neighborIndex] = this.visitCounter;
							this.nodeQueue.enqueue(neighbor);
							double w;
							// The weight is read only for edges that reach an unvisited node, so
							// maxWeight starts at 1 and rises only through those edges.
							if ((w = store1.weight(edge)) > maxWeight) {
								maxWeight = w;
							}
						}
					}

					for (Edge edge = node1.firstIn; edge != null; edge = edge.nextOut) {
						int neighborIndex = (neighbor = edge.target).index();
						if (this.visitStamps[neighborIndex] != this.visitCounter) {
							this.visitStamps[neighborIndex] = this.visitCounter;
							this.nodeQueue.enqueue(neighbor);
							double w;
							if ((w = store1.weight(edge)) > maxWeight) {
								maxWeight = w;
							}
						}
					}
				}

				// Components whose weights never exceed 1 are left unchanged.
				if (maxWeight > 1.0D) {
					// A near-flat extent is widened by 0.5 so that the height-to-width ratio below
					// never divides by zero.
					if (maxX - minX < 5.0D) {
						maxX += 0.25D;
						minX -= 0.25D;
					}

					if (maxY - minY < 5.0D) {
						maxY += 0.25D;
						minY -= 0.25D;
					}

					double groupRadius = Math
							.sqrt((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY)) * 0.5D;
					// This is the height-to-width ratio, clamped to [0.2, 5]. Vertical offsets are
					// divided by it, so distances are measured on an ellipse shaped like the
					// group.
					double aspectRatio = Math.min(5.0D, Math.max((maxY - minY) / (maxX - minX), 0.2D));
					// With non-negative padding the second term always exceeds the first, so the
					// result is 1.5 times groupRadius.
					double refinedRadius = Math.min(groupRadius * 1.5D, groupRadius * 1.05D + groupRadius + 20.0D
							+ this.padding * 2.0D);
					double scale = maxWeight * 1.01D;
					double groupCenterX = (maxX + minX) * 0.5D;
					double groupCenterY = (maxY + minY) * 0.5D;
					System.out.println("scaling " + groupCenterX + " " + groupCenterY + " " + scale);
					double excess = (scale - 1.0D) * (0.5D * (groupRadius + refinedRadius));
					double curvature = (scale - 1.0D) / (2.0D * (refinedRadius - groupRadius));
					double xEnd = Math.sqrt(excess / curvature);
					double xF1;
					double xF2;
					double tailCurvature;
					// The constant is 1 − 0.975 in double arithmetic, matching the tail slope used
					// below. This test chooses between a short falloff ending at refinedRadius +
					// xEnd and a longer tail with its own curvature.
					if (excess / xEnd > 0.025000000000000022D) {
						double xf = 0.025000000000000022D / (2.0D * curvature);
						double tailLength = 2.0D * (excess - curvature * xf) / 0.025000000000000022D;
						xF2 = (xF1 = refinedRadius + xf) + tailLength;
						tailCurvature = 0.025000000000000022D / (2.0D * tailLength);
					} else {
						xF2 = refinedRadius + xEnd;
						xF1 = refinedRadius + xEnd / 2.0D;
						tailCurvature = curvature;
					}

					// This is the middle segment's value at xF1, used as the tail's starting
					// distance so the two segments meet there.
					double shift = scale * xF1 - curvature * (xF1 - groupRadius) * (xF1 - groupRadius);

					// push all nodes away from the group center; the push fades out beyond xF2
					for (int j = this.xs.length - 1; j >= 0; --j) {
						double dx = this.xs[j] - groupCenterX;
						// Dividing dy by the aspect ratio measures distance on the group's
						// ellipse; the ratio is multiplied back when the new position is written.
						double dy = (this.ys[j] - groupCenterY) / aspectRatio;
						double distance;
						// A node exactly at the center stays put, which also avoids dividing by a
						// zero distance.
						if ((distance = Math.sqrt(dx * dx + dy * dy)) != 0.0D) {
							double newDistance;
							if (distance < groupRadius) {
								// Inside the group, distances scale uniformly; with maxWeight 2
								// the scale is 2.02, so a node 50 away moves to 101.
								newDistance = distance * scale;
								this.xs[j] = groupCenterX + dx * newDistance / distance;
								this.ys[j] = groupCenterY + aspectRatio * dy * newDistance / distance;
							} else if (distance < xF1) {
								newDistance = distance * scale
										- (distance - groupRadius) * (distance - groupRadius) * curvature;
								this.xs[j] = groupCenterX + dx * newDistance / distance;
								this.ys[j] = groupCenterY + aspectRatio * dy * newDistance / distance;
							} else if (distance < xF2) {
								newDistance = shift + (distance - xF1) * 0.975D
										+ (distance - xF1) * (distance - xF1) * tailCurvature;
								this.xs[j] = groupCenterX + dx * newDistance / distance;
								this.ys[j] = groupCenterY + aspectRatio * dy * newDistance / distance;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Copies the graph's current node positions into xs and ys, overwriting the cached centers.
	 */
	private void readLocations() {
		for (int i = this.nodes.length - 1; i >= 0; --i) {
			this.xs[i] = this.graph.getNodeX(this.nodes[i]);
			this.ys[i] = this.graph.getNodeY(this.nodes[i]);
		}

	}

	/**
	 * Nudges every node whose cached center exactly equals another's by a random offset in [-1, 1]
	 * on each axis. The full pairwise scan, quadratic in the node count, repeats until no two
	 * centers coincide.
	 */
	private void separateCoincident() {
		ArrayList coincorigginals = new ArrayList(this.nodes.length / 8 + 10);

		do {
			coincorigginals.clear();

			for (int i = this.nodes.length - 1; i >= 0; --i) {
				for (int j = i - 1; j >= 0; --j) {
					double dX = this.xs[i] - this.xs[j];
					double dY = this.ys[i] - this.ys[j];
					// Setting j to -1 ends the inner loop on the first match, so each node is
					// listed at most once per pass and only the higher-indexed node of a pair is
					// listed.
					if (Math.sqrt(dX * dX + dY * dY) <= 0.0D) {
						coincorigginals.add(this.nodes[i]);
						j = -1;
					}
				}
			}

			for (int i = coincorigginals.size() - 1; i >= 0; --i) {
				// The arrays are addressed by the node's index(), so index() must match the node's
				// position in nodes.
				int index = ((Node2) coincorigginals.get(i)).index();
				double x = this.random.nextDoubleInRange(-1.0D, 1.0D);
				double y = this.random.nextDoubleInRange(-1.0D, 1.0D);
				this.xs[index] += x;
				this.ys[index] += y;
			}
		} while (!coincorigginals.isEmpty());

	}

	@Override
	public final Filter getRestriction() {
		return this.restriction;
	}

	@Override
	public final void setRestriction(Filter restriction) {
		this.restriction = restriction;
	}
}
