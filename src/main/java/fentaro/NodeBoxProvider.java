/*
 * Answers size lookups from two sources chosen by key type: nodes go to the node map, and
 * everything else goes to the face provider.
 */
package fentaro;

/**
 * The size data of a planar graph made by FixedSizeNodeSplitterStage in one provider: for a face
 * standing for a big node its grid size, for a planar node standing for a small node its box.
 */
final class NodeBoxProvider extends DataProviderBase
{
	final DataProvider faceSizes;

	final NodeMap nodeBoxes;

	NodeBoxProvider(final DataProvider faceSizes, final NodeMap nodeBoxes)
	{
		this.faceSizes = faceSizes;
		this.nodeBoxes = nodeBoxes;
	}

	@Override
	public Object provide(final Object key)
	{
		// Node keys never reach faceSizes, and every other key, faces included, never reaches
		// nodeBoxes.
		if (key instanceof Node2)
		{
			return nodeBoxes.getValue(key);
		}
		return faceSizes.get(key);
	}
}
