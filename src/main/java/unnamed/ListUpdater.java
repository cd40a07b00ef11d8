/*
 * Pairs a Source of current and data objects with an Owner of a target; update and reload each
 * take one such object, a text and two ints.
 */
package unnamed;

/**
*
* Updates the data of a list; DeferredCallRunnable, PostRunnable and ReloadRunnable post its calls.
*/
class ListUpdater {

	interface Source {
		Object getCurrent();
		Object getData();
	}

	interface Owner {
		Object getTarget();
	}

	Source source;
	Owner owner;

	void update(Object data, String text, int first, int second) {
	}

	void reload(Object target, String text, int first, int second) {
	}
}
