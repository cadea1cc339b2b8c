/*
 * Re-exports the PortConstraintKeys keys, so reading either name reaches the same data provider.
 */
package fentaro;

/**
 * Keys of the source and target port constraints of the edges.
 */
public interface PortKeysHolder
{
	public static final Object SOURCE_KEY = PortConstraintKeys.sourcePortConstraintKey;
	public static final Object TARGET_KEY = PortConstraintKeys.targetPortConstraintKey;
}
