package fentaro;

/**
 * Base of the two-value joints of a RenderState (Dimensions, IntPair), which the painters turn
 * into gradients.
 */
public abstract class PairBase extends Placeholder {
}
