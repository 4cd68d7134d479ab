/*
 * Stand-in for the Facebook SDK 3.x Session (the SDK and Facebook can't be reached here). Sign-in is
 * local: it opens at once for the user of stubs/facebook-users.json, with no login screen and no
 * network. The signed-in user is kept in a token cache (SharedPreferences) as the SDK keeps its token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
    private static final String TOKEN_USER = "user";

    private static Session activeSession;

    private final SharedPreferences tokenCache;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    /** The Graph id of the signed-in user; LocalGraph answers "me" with it. */
    final String userId;

    private Session(SharedPreferences tokenCache, String userId) {
        this.tokenCache = tokenCache;
        this.userId = userId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** With allowLoginUI the configured user signs in; without it only a cached sign-in reopens. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return open(activity, allowLoginUI, callback);
    }

    /** Reopens the cached sign-in, or returns null when there is none. */
    public static Session openActiveSessionFromCache(Context context) {
        return open(context, false, null);
    }

    private static Session open(Context context, boolean signIn, StatusCallback callback) {
        SharedPreferences cache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
        String userId = cache.getString(TOKEN_USER, null);
        if (userId == null && signIn) {
            userId = LocalGraph.getSignInUserId();
            cache.edit().putString(TOKEN_USER, userId).commit();
        }
        if (userId == null) {
            return null;
        }
        Session session = new Session(cache, userId);
        activeSession = session;
        if (callback != null) {
            session.addCallback(callback);
        }
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        tokenCache.edit().remove(TOKEN_USER).commit();
        setState(SessionState.CLOSED);
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, null);
        }
    }
}
