/*
 * Listener that completes a task with the installation id once an entry reaches status 3, 4 or 5,
 * and never handles errors.
 */
package app.firebase;

import persistence.InstallationEntry;

import tasks.TaskSource;

public final class StatusResultHandler implements InstallationListener {
    public final TaskSource resultSource;

    public StatusResultHandler(TaskSource source) {
        this.resultSource = source;
    }

    @Override // app.firebase.InstallationListener
    public final boolean onStateReached(InstallationEntry entry) {
        if (entry.status == 3 || entry.status == 4 || entry.status == 5) {
            this.resultSource.trySetResult(entry.id);
            // Returns true only when the id was handed over; any other status, and every
            // exception, returns false.
            return true;
        }
        return false;
    }

    @Override // app.firebase.InstallationListener
    public final boolean onException(Exception exc) {
        return false;
    }
}
