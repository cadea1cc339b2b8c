/*
 * Keeps a stack of views in a BorderPane scene and shows the top one in the centre. The toolbar's
 * title and buttons come from that top view when it is PaneContent. pushView, goBack, rebuild and
 * refresh change or rebuild the stack, then call showTop. showTop is the only place where the
 * centre and the toolbar are redrawn. The no-argument constructor builds the toolbar after the
 * BorderPane root is in place; the Parent constructor builds none.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

/**
 * Scene with a toolbar on top and a stack of views in the centre. The top view supplies the
 * toolbar's buttons and title (PaneContent); a back button is shown while a view lies below it.
 */
public class NavigationScreen extends Scene {

	public AppToolBar toolBar;

	/**
	 * The screen navigates its own stack: callers say navigator.goBack(), navigator.refresh().
	 */
	public final NavigationScreen navigator = this;

	private final List<Node> views = new ArrayList<Node>();

	public NavigationScreen() {
		this(new BorderPane());
		// Runs after the root is set, because buildToolBar casts getRoot() to BorderPane to place
		// the bar on top.
		buildToolBar();
	}

	public NavigationScreen(Parent root) {
		super(root);
	}

	public void buildToolBar() {
		toolBar = new AppToolBar(false);
		((BorderPane) getRoot()).setTop(toolBar);
	}

	/**
	 * Shows the view. With push the view goes on top of the current one and back returns to it;
	 * otherwise it replaces the whole stack.
	 */
	public void pushView(Node view, boolean push) {
		// Without push the earlier views are dropped, so canGoBack is false right after and no
		// back button shows.
		if (!push) {
			views.clear();
		}
		views.add(view);
		showTop();
	}

	/**
	 * Same as pushView, as are the four methods below it.
	 */
	public void setContent(Node view, boolean push) {
		pushView(view, push);
	}

	public void showContent(Node view, boolean push) {
		pushView(view, push);
	}

	public void showDialog(Node view, boolean push) {
		pushView(view, push);
	}

	public void pushPane(Node view, boolean push) {
		pushView(view, push);
	}

	public void showPanel(Node view, boolean push) {
		pushView(view, push);
	}

	public boolean canGoBack() {
		// The bottom view is never popped, so going back needs at least two views.
		return views.size() > 1;
	}

	/**
	 * Leaves the top view if it agrees (setupScrollPane returns true) and shows the one below,
	 * rebuilt.
	 */
	public void goBack() {
		if (!canGoBack()) {
			return;
		}
		Node top = views.get(views.size() - 1);
		// A PaneContent top view can refuse to be left by returning false; the stack then stays as
		// it was.
		if (top instanceof PaneContent && !((PaneContent) top).setupScrollPane()) {
			return;
		}
		views.remove(views.size() - 1);
		Node view = views.get(views.size() - 1);
		// Only the view that becomes visible is rebuilt before it is shown again; views lower down
		// are left as they are.
		if (view instanceof PaneContent) {
			((PaneContent) view).rebuild();
		}
		showTop();
	}

	/**
	 * Rebuilds every view on the stack, then the toolbar of the top one.
	 */
	public void rebuild() {
		// Iterates a copy, so a rebuild that pushes or pops views cannot cause a
		// ConcurrentModificationException in this loop.
		for (Node view : new ArrayList<Node>(views)) {
			if (view instanceof PaneContent) {
				((PaneContent) view).rebuild();
			}
		}
		showTop();
	}

	/**
	 * Rebuilds the top view and its toolbar.
	 */
	public void refresh() {
		if (views.isEmpty()) {
			return;
		}
		Node view = views.get(views.size() - 1);
		if (view instanceof PaneContent) {
			((PaneContent) view).rebuild();
		}
		showTop();
	}

	private void showTop() {
		if (views.isEmpty()) {
			return;
		}
		Node view = views.get(views.size() - 1);
		((BorderPane) getRoot()).setCenter(view);
		// Without a toolbar (the Parent constructor), only the centre view and the focus are set.
		if (toolBar != null) {
			List<Node> leading = new ArrayList<Node>();
			// The back button always comes first, before the view's own left buttons.
			if (canGoBack()) {
				leading.add(AppToolBar.createIconButton(ButtonImages.BACK,
						(EventHandler<ActionEvent>) e -> goBack()));
			}
			String title = null;
			List<? extends Node> trailing = null;
			if (view instanceof PaneContent) {
				PaneContent content = (PaneContent) view;
				List<? extends Node> left = content.getLeftButtons();
				if (left != null) {
					leading.addAll(left);
				}
				// hideSeparators supplies the title text; null becomes an empty label below.
				title = content.hideSeparators();
				trailing = content.getRightButtons();
			}
			toolBar.setLabelText(title == null ? "" : title);
			toolBar.setLeadingItems(leading);
			// A null right-button list clears the trailing items by passing an empty list.
			toolBar.setTrailingItems(trailing == null ? new ArrayList<Node>() : trailing);
		}
		// Focus goes to the new top view last, after the toolbar items have been replaced.
		if (view instanceof PaneContent) {
			((PaneContent) view).requestFocus();
		}
	}
}
