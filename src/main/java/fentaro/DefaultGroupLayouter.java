/*
 * Declares no fields and overrides nothing, so all instances behave alike.
 */
package fentaro;

/**
 * The layouter of {@link RecursiveGroupLayouter#defaultLayouter}: it accepts every graph and moves
 * nothing, so the content of a group node it is set for keeps its current layout. The inherited
 * {@link Filter} defaults give exactly that.
 */
final class DefaultGroupLayouter implements Filter {

    /**
     * The marker argument is neither stored nor used.
     */
    DefaultGroupLayouter(byte marker) {
    }
}
