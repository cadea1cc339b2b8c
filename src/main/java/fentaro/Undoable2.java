/*
 * One undoable step; undo reverses whatever change it stands for.
 */
package fentaro;

public interface Undoable2 {
    public void undo();
}
