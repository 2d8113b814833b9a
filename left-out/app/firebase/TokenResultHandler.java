/*
 * Listener that completes a task with an auth token once an installation entry reaches status 4
 * holding a token the client does not consider expired, and fails the task on any reported
 * exception.
 */
package app.firebase;

import persistence.InstallationEntry;

import tasks.TaskSource;

public final class TokenResultHandler implements InstallationListener {
    public final TaskSource resultSource;
    public final MainThreadTask task;

    public TokenResultHandler(MainThreadTask firebaseInstallationServiceClient, TaskSource source) {
        this.task = firebaseInstallationServiceClient;
        this.resultSource = source;
    }

    @Override // app.firebase.InstallationListener
    public final boolean onStateReached(InstallationEntry entry) {
        // Entries in any other status, or with an expired token, return false so the result stays
        // pending.
        if (entry.status != 4) {
            return false;
        }
        MainThreadTask MainThreadTask = this.task;
        if (!MainThreadTask.isExpired(entry)) {
            String str = entry.authToken;
            if (str == null) {
                // A status-4 entry without a token throws instead of completing the task with
                // null.
                throw new NullPointerException("Null token");
            }
            TokenResult token = new TokenResult(str, entry.expiresIn, entry.createdAt);
            this.resultSource.setResult(token);
            return true;
        }
        return false;
    }

    @Override // app.firebase.InstallationListener
    public final boolean onException(Exception exc) {
        // Always returns true: every exception fails the task.
        this.resultSource.trySetException(exc);
        return true;
    }
}
