/*
 * Declares five operations on the layers. The default methods only forward to them under other
 * names, so get, count, insert and remove each have several spellings with the same result.
 */
package fentaro;

/**
 * The layers of a layered layout, from the first to the last.
 */
public interface LayerList
{
	int size();

	Node3 getNode(int index);

	// Inserts a new layer of the given kind at the index.
	Node3 insertNode(byte kind, int index);

	void removeNode(int index);

	LayerList copy();

	default Node3 getLayer(final int index)
	{
		return getNode(index);
	}

	default int count()
	{
		return size();
	}

	default int layerCount()
	{
		return size();
	}

	default Node3 insert(final byte kind, final int index)
	{
		return insertNode(kind, index);
	}

	default Node3 insertLayer(final byte kind, final int index)
	{
		return insertNode(kind, index);
	}

	default void remove(final int index)
	{
		removeNode(index);
	}
}
