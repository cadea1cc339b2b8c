/*
 * Lays out outermost group nodes as a row of slots around an inner layout that a delegate filter
 * runs. Each group whose parent id names no node in the graph gets an OffsetNode slot keyed by its
 * box centre. The groups are removed, and every remaining node is assigned to the slot of its
 * nearest such ancestor or to one shared root slot. The delegate then runs with that assignment
 * and with a parent-id reader that skips the removed groups. Afterwards the original properties
 * are restored, and each group box is sized and placed from its slot's offset and height, with
 * groups that have no slot rank placed beside the others.
 */
package fentaro;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class StackedLayoutPass extends AbstractDelegatingFilter {

    private double spacing;
    /**
     * Copied into every group slot's enabled flag. It also decides whether empty groups are packed
     * among the others or appended after the last one.
     */
    private boolean compact;

    private double getSpacing() {
        return spacing;
    }

    private void setSpacing( double val ) {
        spacing = val;
    }

    private boolean isCompact() {
        return compact;
    }

    private void setCompact( boolean flag ) {
        compact = flag;
    }

    @Override
    public final boolean accept( final LayoutGraph layout )  {
        if ( getFilter() != null && getFilter().accept( layout ) )
                return true;
        else
            return false;
    }

    @Override
    public final void apply( final LayoutGraph layout ) {
        if ( layout.isEmpty() )
            return;

        final PropertyReader groupingReader = layout.getProperty( GroupingKeys.GROUP_KEY );
        final PropertyReader idReader = layout.getProperty( GroupingKeys.NODE_ID_KEY );
        final PropertyReader groupIdReader = layout.getProperty( GroupingKeys.PARENT_NODE_ID_KEY );

        // Without all three grouping properties the delegate runs on the graph unchanged.
        if ( groupingReader == null || idReader == null || groupIdReader == null ) {
			getFilter().apply( layout );
            return;
		} else {
		    // Holds the id of every node, so the code can test whether a parent id points at a
		    // node present in the graph.
		    final HashSet identifiers = new HashSet();

			for ( NodeIterator idIter = layout.nodes(); idIter.hasNext(); ) {
				 identifiers.add( idReader.getValue( idIter.current()) );
				 idIter.advance();
			}

            final NodeList groups = new NodeList();
            final Map layoutNodes = new HashMap();
            final Map identifiableNodeMap = new HashMap();

			Node2 mappedNode;
			int indexValue = 0;

			final PropertyReader nodeInsetsReader;
			final PropertyReader minimumBoundsReader;

			nodeInsetsReader = layout.getProperty( GroupingKeys.GROUP_NODE_INSETS_KEY );
			minimumBoundsReader = layout.getProperty( GroupingKeys.MINIMUM_BOUNDS_KEY );

			for ( NodeIterator mappingIter = layout.nodes(); mappingIter.hasNext(); ) {
                mappedNode = mappingIter.current();

			    identifiableNodeMap.put( idReader.getValue( mappedNode ), mappedNode );

                // Only groups whose parent id matches no node id are collected. Inner groups stay
                // in the graph and are handled by the delegate.
                if ( groupingReader.getBoolean( mappedNode ) &&
                            !identifiers.contains( groupIdReader.getValue( mappedNode ) ) )
                {

			        if ( !groups.contains( mappedNode ) ) {
			            groups.add( mappedNode );

			            // indexValue records discovery order and breaks ties between groups whose
			            // box centres coincide.
			            final ScheduleKey key = new ScheduleKey( layout,
									mappedNode,
								indexValue++ );

                        final OffsetNode layoutNode = new OffsetNode( key, (byte)0 );

                        layoutNode.setWidth( ( double )0.0F );
						layoutNode.setRightMargin( ( double )0.0F );

						final Insets2 insets;
						final Object minimumBounds;

						// The left inset becomes the slot's right margin and the right inset its
						// width. Both stay 0 when no insets are given.
						if ( ( nodeInsetsReader != null ) &&
									  ( insets = Insets2.fromValue( nodeInsetsReader.getValue( mappedNode ) ) ) != null ) {
							layoutNode.setRightMargin( insets.left );
							layoutNode.setWidth( insets.right );
						}

						if ( ( minimumBoundsReader != null ) &&
								  ( ( minimumBounds = minimumBoundsReader.getValue( mappedNode ) ) instanceof Size ) )
							layoutNode.setLeftMargin( ( (Size)minimumBounds ).width );

						// These are saved before spacing is added, so placement can later subtract
						// whatever was added to the margin and width.
						layoutNode.savedStart = layoutNode.rightMargin;
						layoutNode.savedEnd = layoutNode.width;

						layoutNode.setWidth( layoutNode.width + spacing  );
                        layoutNode.enabled = compact;

                        layoutNodes.put( mappedNode, layoutNode );
			        }
			    }
			    mappingIter.advance();
			}

		    GraphRemover remover = new GraphRemover( layout );
		    MapValueComparator c;

		    c = new MapValueComparator( this, layoutNodes );

		    remover.removeNodeList( groups );

		    for ( EdgeCursor richCursor = remover.edgeIterator(); richCursor.hasNext(); ) {
				Edge edge = richCursor.current();
				GraphLayoutUtils.resetEdge( layout, edge );

                richCursor.advance();
		    }

			if ( !layout.isEmpty() ) {
				// A key with no node sorts before every group key, so the root slot comes first in
				// any sort of slots.
				LayoutNode rootNode = new LayoutNode(
					new ScheduleKey( layout, null, ++indexValue )
				);

				rootNode.enabled = false;
				rootNode.setRightMargin( ( double )0.0F );
				rootNode.setWidth( spacing );

				// nodes inside a removed group report the group's parent instead
				final RemappedAccessor roleAugmentedGroupAccessor = new RemappedAccessor( this,
																groupIdReader,
																identifiableNodeMap,
																groups );

				Node2 node;

                // The replacement reader is installed only while the delegate runs and is swapped
                // back for groupIdReader afterwards.
                layout.removeProperty( GroupingKeys.PARENT_NODE_ID_KEY );
                layout.setProperty( GroupingKeys.PARENT_NODE_ID_KEY,
                         roleAugmentedGroupAccessor );

				final NodeMap map = layout.createNodeMap();
				final Set mappedGroups = new HashSet();

				for ( NodeIterator assignIter = layout.nodes(); assignIter.hasNext();  ) {
					Object parentNodeIdentifier;
					Node2 currentNode = assignIter.current();

					parentNodeIdentifier = groupIdReader.getValue( currentNode );

					// Climbs through the original parent ids until it reaches an outermost group
					// or an id that names no node. For example, node N in inner group G inside
					// outermost group T climbs N to G to T and gets T's slot.
					while ( true ) {
						if ( !identifiers.contains( parentNodeIdentifier ) ) {
							map.set( currentNode, rootNode );
							break;
						} else {
							Node2 groupingNode = (Node2)identifiableNodeMap.get( parentNodeIdentifier );

							if ( !groups.contains( groupingNode ) ) {
								parentNodeIdentifier = groupIdReader.getValue( groupingNode );
							}
							else {
								map.set( currentNode, (LayoutNode)layoutNodes.get( groupingNode ) );
								mappedGroups.add( groupingNode );
								break;
							}
						}
					}

					assignIter.advance();
		        }

				// reserve space for groups that contain no nodes
				if ( mappedGroups.size() != groups.size() && compact ) {
					groups.sort( c );

					LayoutNode lastNode = null;
					double nextOffset = 0.0F;

					for ( NodeIterator emptyGroupIter = groups.iterator(); emptyGroupIter.hasNext(); ) {
						Node2 currentNode = emptyGroupIter.current();
						LayoutNode currentLayoutNode = (LayoutNode)layoutNodes.get( currentNode );

						if ( !mappedGroups.contains( currentNode ) ) {
							final double width = layout.getBox( currentNode ).length();

                            if ( lastNode == null ) {
								nextOffset += width + spacing;
							} else {
								lastNode.setWidth( lastNode.width + width + spacing );
							}
						} else {
							currentLayoutNode.setRightMargin( currentLayoutNode.rightMargin + nextOffset );
							lastNode = currentLayoutNode;
							nextOffset = ( double )0.0F;
						}

						emptyGroupIter.advance();
					}
				}

				// run the delegate with the group assignment in place
				final PropertyReader nodeIds = layout.getProperty( AuxKeys.LAYOUT_NODE_KEY );

				// Any reader already under LAYOUT_NODE_KEY is set aside and reinstated once the
				// delegate returns.
				if ( nodeIds != null )
				    layout.removeProperty( nodeIds );

				layout.setProperty( AuxKeys.LAYOUT_NODE_KEY, map );
				getFilter().apply( layout );
				// Both temporary properties are removed right after the delegate, so neither
				// outlives this pass.
				layout.removeProperty( GroupingKeys.PARENT_NODE_ID_KEY );
				layout.setProperty( GroupingKeys.PARENT_NODE_ID_KEY, groupIdReader );
				layout.removeProperty( AuxKeys.LAYOUT_NODE_KEY );

                if ( nodeIds != null )
					layout.setProperty( AuxKeys.LAYOUT_NODE_KEY, nodeIds );

				layout.releaseNodeMap( map );

				// reposition the contents around the group node
				final Rectangle3 box = layout.getBounds();

                // The bounds are read before this call, so they reflect the graph as the delegate
                // left it.
                remover.pruneNodesAndEdges();

				// Example: bounds x 0 and width 100, with a group inset top 5 and bottom 8, give
				// min -5, max 108 and breadth 113. Without an insets property a fixed 10 is added
				// on each side.
				double min = box.x;
				double max = ( box.x + box.width );

				if ( nodeInsetsReader != null ) {

					for ( NodeIterator insetsIter = groups.iterator(); insetsIter.hasNext();  ) {
						Insets2 insets = Insets2.fromValue(
							nodeInsetsReader.getValue( insetsIter.current() )
						);

						if ( insets != null ) {
							min = Math.min( box.x - insets.top , min );
							max = Math.max(  box.x + box.width + insets.bottom, max );
						}
						insetsIter.advance();
					}
				} else {
					min -= 10.0F;
					max +=  10.0F;
				}

				double breadth = max - min;

				Object size;

				// A group's minimum height can only widen the shared breadth, never narrow it.
				if ( minimumBoundsReader != null ) {

					for ( NodeIterator minimumBoundsIter = groups.iterator(); minimumBoundsIter.hasNext();  ) {
						if ( ( ( size = minimumBoundsReader.getValue( minimumBoundsIter.current() ) ) instanceof Size ) &&
									breadth < ( ( (Size)size ).height ) )
							breadth = ( ( (Size)size ).height );

						minimumBoundsIter.advance();
					}
				}

				Bounds4 groupBox;
				double current = Double.NaN;
				// Starts at the most negative double so the first placed group sets it.
				double maximum = -1.79769313486231570e+308D;
				boolean placed = false;

				// When no group holds nodes, placement begins after the root slot, and every group
				// counts as following a placed one.
				if ( mappedGroups.isEmpty() ) {
					placed = true;
					current = ( maximum = ( rootNode.offset + rootNode.height ) );
				}

				for ( NodeIterator placeIter = groups.iterator();placeIter.hasNext(); ) {
					node = placeIter.current();

					LayoutNode borderNode = (LayoutNode)layoutNodes.get( node );
					groupBox = layout.getBox( (Object)node );

					// Only slots with a non-negative index are placed from their own offset and
					// height. The others are placed relative to their neighbours.
					if ( borderNode.index >= 0 ) {
						double placeOff = 0.0F;
						double resizeOff = 0.0F;

						if ( borderNode instanceof OffsetNode ) {
							final OffsetNode placeNode = (OffsetNode)borderNode;
							// Example: slot height 200, right margin grown by 35 and width grown
							// by 30 over the saved values. The box gets length 200 - 65 = 135 and
							// starts 35 after the slot offset, leaving the reserved room free.
							placeOff = borderNode.rightMargin - placeNode.savedStart;
							resizeOff = borderNode.width - placeNode.savedEnd;
						}

						groupBox.resize( borderNode.height - ( placeOff + resizeOff ), breadth );

						groupBox.place( borderNode.offset + placeOff, min );
						current = groupBox.start() + groupBox.length();
						maximum = Math.max( current, maximum );

						// stack the groups before the first placed one to its left
						if ( !placed && compact ) {
							// A fresh iterator walks to this group and steps back once. The groups
							// sorted before it are then placed right to left, each ending spacing
							// before the previous start.
							NodeIterator backIter = groups.iterator();

							while ( backIter.hasNext() && backIter.current() !=  node ) {
								backIter.advance();
							}

							backIter.retreat();
							double previousStart = groupBox.start();

							while ( backIter.hasNext() ) {
								final Bounds4 previousBox = layout.getBox( (Object)backIter.current() );
								previousBox.resize( previousBox.length(), breadth );
								previousBox.place( previousStart - previousBox.length() - spacing, min );
								previousStart -= previousBox.length() + spacing;
								backIter.retreat();
							}
						}
						placed = true;
					} else if ( placed && compact ) {
						groupBox.resize( groupBox.length(), breadth );
						groupBox.place( current + spacing, min );
						current = ( groupBox.start() + groupBox.length() );
					}

					placeIter.advance();
				}

				// without compaction, unplaced groups are appended after the rightmost one
                if ( !compact ) {

					for ( NodeIterator appendIter = groups.iterator(); appendIter.hasNext(); ) {
                        node = appendIter.current();

						if ( ( (LayoutNode)layoutNodes.get( node ) ).index >= 0 ) {
							appendIter.advance();
							continue;
                        } else {
							groupBox = layout.getBox( (Object)node );
							groupBox.resize( groupBox.length(), breadth );
							// Each appended group starts spacing after the end of the previous
							// one, beginning from the furthest end reached so far.
							groupBox.place( maximum + spacing, min );
							maximum = ( groupBox.start() + groupBox.length() );

							appendIter.advance();
							continue;
						}
					}
				}
			} else {
			    // EMPTY GRAPH
                remover.pruneNodesAndEdges();

				// With no nodes left, the groups are lined up from 0 in list order, sorted by box
				// centre only in compact mode, and all share the largest breadth.
				if ( compact ) {
                    groups.sort( c );
				}

                double breadth = 0.0F;

				for ( NodeIterator breadthIter = groups.iterator(); breadthIter.hasNext(); breadthIter.advance() ) {
			        breadth = Math.max( breadth, layout.getBox( breadthIter.current() ).breadth() );
				}

                Bounds4 groupBox;
				double current = ( double )0.0F;

				for ( NodeIterator lineUpIter = groups.iterator();lineUpIter.hasNext(); ) {
					groupBox = layout.getBox( lineUpIter.current() );
					groupBox.resize( groupBox.length(), breadth );
					groupBox.place( current, 0 );
					current += ( groupBox.length() + spacing );
		    		lineUpIter.advance();
		        }
		    }
		}
    }
}
