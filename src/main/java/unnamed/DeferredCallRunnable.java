package unnamed;

class DeferredCallRunnable implements Runnable {
	
	final String text;
	final int code;
	final ListUpdater owner;
	
	DeferredCallRunnable(ListUpdater owner,String newtext, int newcode)
	{
		this.owner = owner;
		this.text = newtext;
		this.code = newcode;
	}
	
	public void run() {
		// Passes -1 as the third argument alongside the stored text and code.
		owner.update(owner.source.getCurrent(), text, -1, code);
	}
	}
