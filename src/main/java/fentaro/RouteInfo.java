/*
 * Immutable wrapper around one Route, whose final order field is the only value either class
 * carries.
 */
package fentaro;

/**
 * The route an item lies on; LayerOrderComparator orders items by their route's order.
 */
final class RouteInfo {
	private final Route route;

	RouteInfo(Route route) {
		this.route = route;
	}

	Route getRoute() {
		return route;
	}

	static final class Route {
		final int order;

		Route(int order) {
			this.order = order;
		}
	}
}
