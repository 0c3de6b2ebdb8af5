// Stands in for the Amplitude Android client's setUserId task, run on the client's log thread.
package app.ads;

/**
 * Gives client the user id and stores it in the preferences of store, so the next start keeps it.
 */
final class SetUserIdTask implements Runnable {
    private final AmplitudeClient client;
    private final AmplitudeClient store;
    private final String userId;

    SetUserIdTask(AmplitudeClient client, AmplitudeClient store, String userId) {
        this.client = client;
        this.store = store;
        this.userId = userId;
    }

    @Override
    public final void run() {
        client.userId = userId;
        store.saveString(AmplitudeClient.KEY_USER_ID, userId);
    }
}
