/*
 * Two-step visitor for group walks: accepts selects a node, and process handles it.
 */
package fentaro;

interface NodeCallback
{
    boolean accepts(final Node2 p0);
    
    void process(final Node2 p0);
}
