package com.dorrevo.topfacebook.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.dorrevo.topfacebook.FacebookProfile;
import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.loader.UserInfoListener;
import com.dorrevo.topfacebook.loader.UserInfoLoader;
import com.dorrevo.topfacebook.loader.UserInfoRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's way to Facebook: sign-in, the profiles (with pictures) of users by id, kept once
 * loaded, and feed posts.
 */
public class TopFacebookManager {
	private static final long REQUEST_TIMEOUT_MILLIS = 10000;

	private static TopFacebookManager instance;

	private final Hashtable<String, FacebookProfile> profiles = new Hashtable<String, FacebookProfile>();
	/**
	 * The loader holds its listeners weakly, so every pending request is kept here until it is
	 * answered or cancelled.
	 */
	private final List<ProfileRequest> requests = new ArrayList<ProfileRequest>();

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The profiles were loaded for the closed session's user.
			if (state.isClosed()) {
				profiles.clear();
			}
		}
	};

	private class ProfileRequest implements UserInfoListener {
		private FacebookProfileListener listener;
		private final Object owner;

		ProfileRequest(FacebookProfileListener listener, Object owner) {
			this.listener = listener;
			this.owner = owner;
		}

		@Override
		public void onUserInfoLoaded(Friend friend, UserInfoRequest caller, boolean isSelf, boolean retrying) {
			synchronized (requests) {
				requests.remove(this);
			}
			if (friend != null) {
				profiles.put(friend.getId(), friend);
			}
			FacebookProfileListener aListener = listener;
			if (aListener != null) {
				aListener.onProfileLoaded(friend, friend != null);
			}
		}

		@Override
		public void onSessionExpired() {
			// The request answers once, through onUserInfoLoaded, after a retry or with null.
		}
	}

	public static synchronized TopFacebookManager getInstance() {
		if (instance == null) {
			instance = new TopFacebookManager();
		}
		return instance;
	}

	public Session.StatusCallback getStatusCallback() {
		return statusCallback;
	}

	/**
	 * Signs in and loads the user's own profile with its picture. It waits for the answers, so it
	 * must run off the UI thread. Returns null when the sign-in or the profile failed.
	 */
	public FacebookProfile login(Activity activity) {
		Session session = Session.openActiveSession(activity, true, statusCallback);
		if (session == null || !session.isOpened()) {
			return null;
		}

		final FacebookProfile[] me = new FacebookProfile[1];
		final CountDownLatch done = new CountDownLatch(1);
		requestProfile("me", true, new FacebookProfileListener() {
			@Override
			public void onProfileLoaded(FacebookProfile profile, boolean success) {
				me[0] = profile;
				done.countDown();
			}
		}, this);
		try {
			done.await(2 * REQUEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return me[0];
	}

	/** Reopens a sign-in kept from an earlier run of the app. */
	public void restoreSession(Context context) {
		if (Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(context);
		}
	}

	public void logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		profiles.clear();
	}

	/**
	 * The profile loaded earlier for this id, or null. With withPicture, a profile without its
	 * picture counts as not loaded.
	 */
	public FacebookProfile getCachedProfile(String id, boolean withPicture) {
		FacebookProfile profile = profiles.get(id);
		if (profile != null && withPicture && profile.getPicture() == null) {
			return null;
		}
		return profile;
	}

	/**
	 * Loads the profile of the user with this id (and its picture when withPicture) and hands it
	 * to the listener. The owner is the object cancelRequests(owner) stops the answer for.
	 */
	public void requestProfile(String id, boolean withPicture, FacebookProfileListener listener, Object owner) {
		ProfileRequest request = new ProfileRequest(listener, owner);
		synchronized (requests) {
			requests.add(request);
		}
		UserInfoLoader.getInstance().enqueue(new UserInfoRequest(new WeakReference<UserInfoListener>(request), id, withPicture, null, REQUEST_TIMEOUT_MILLIS));
	}

	/** The listener gets no answer to the requests it was given to. */
	public void cancelRequest(FacebookRequestListener listener) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).listener == listener) {
					requests.remove(i).listener = null;
				}
			}
		}
	}

	/** No answer is given to the requests made for this owner. */
	public void cancelRequests(Object owner) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).owner == owner) {
					requests.remove(i).listener = null;
				}
			}
		}
	}

	/**
	 * Posts to the feed of the user with this id, off the calling thread, and tells the listener
	 * whether it succeeded. A null caption is left out.
	 */
	public void publishFeed(Activity activity, String message, String userId, String picture, String link, String caption, String name, final FeedDialogListener listener) {
		final Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("picture", picture);
		parameters.putString("link", link);
		if (caption != null) {
			parameters.putString("caption", caption);
		}
		parameters.putString("name", name);
		final String path = userId + "/feed";

		new Thread() {
			public void run() {
				Response response = Request.executeAndWait(new Request(Session.getActiveSession(), path, parameters, HttpMethod.POST, null));
				if (listener != null) {
					listener.onFeedCompleted(response.getError() == null);
				}
			}
		}.start();
	}
}
