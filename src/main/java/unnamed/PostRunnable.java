/*
 * Defers a list update: when run, it passes the updater's current source data, a null argument and
 * the two stored ints to update.
 */
package unnamed;

class PostRunnable implements Runnable {
    final ListUpdater updater;
    final int first;
    final int second;

    PostRunnable(ListUpdater updater, int first, int second) {
        this.updater = updater;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        this.updater.update(this.updater.source.getData(), null, this.first, this.second);
    }
}
