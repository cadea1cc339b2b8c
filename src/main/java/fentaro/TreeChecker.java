/*
 * Yes-or-no computation run on either a Graph or a Flags2.
 */
package fentaro;

public interface TreeChecker
{
   boolean computeForGraph(Graph source);
   boolean computeFor(Flags2 source);
}
