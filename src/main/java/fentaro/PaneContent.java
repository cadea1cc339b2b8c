/*
 * Defines what a pane supplies: a hideSeparators string, left and right button nodes, and rebuild,
 * focus and scroll-pane setup hooks.
 */
package fentaro;

import java.util.List;

import javafx.scene.Node;

public interface PaneContent {

	String hideSeparators();

	List<? extends Node> getLeftButtons();

	List<? extends Node> getRightButtons();

	void rebuild();

	void requestFocus();
	
	boolean setupScrollPane();
}
