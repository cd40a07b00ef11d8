/*
 * Runnable that asks its ListUpdater to reload for the owner's current target, passing null, -1
 * and 0.
 */
package unnamed;

class ReloadRunnable implements Runnable
{
    final ListUpdater updater;
    
    ReloadRunnable(final ListUpdater updater) {
        this.updater = updater;
    }
    
    @Override
    public void run() {
        this.updater.reload(this.updater.owner.getTarget(), null, -1, 0);
    }
}
