/*
 * Runs on the holder's owner, expanding the playlist first and then refreshing state, in that
 * order.
 */
package com.fennora.faridlatrach;

final class ServiceRefreshRunnable implements Runnable {
    final ActivityHolder holder;

    ServiceRefreshRunnable(ActivityHolder activityHolder) {
        this.holder = activityHolder;
    }

    @Override
    public final void run() {
        this.holder.owner.expandPlaylist();
        this.holder.owner.refreshState();
    }
}
