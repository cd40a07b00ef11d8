/*
 * Runnable that, when run, asks the updater to update the source's current value with its stored
 * text and code, and -1.
 */
package unnamed;

class DeferredCallRunnable implements Runnable {
	
	final String text;
	final int code;
	final ListUpdater updater;
	
	DeferredCallRunnable(ListUpdater updater,String newtext, int newcode)
	{
		this.updater = updater;
		this.text = newtext;
		this.code = newcode;
	}
	
	public void run() {
		updater.update(updater.source.getCurrent(), text, -1, code);
	}
	}
