package com.dorrevo.topfacebook.loader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.dorrevo.topfacebook.Friend;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A loading request for a user information
 * 
 * @see UserInfoLoader
 */
public class UserInfoRequest extends Releasable implements BitmapListener {
	private long timeoutMillis;
	private String userPath;
	/**
	 * Held weakly; every delivery checks both the reference and its referent for null.
	 */
	private WeakReference<UserInfoListener> listener;
	private boolean loadPhoto;
	private boolean awaitingPhoto;
	private boolean loading;
	private boolean isSelf;
	private int retryCount  = 0;
	/**
	 * Works with start setting retryCount to 1 for "me": the first failure retries (1 < 2), the
	 * second finishes.
	 */
	private final int maxRetries = 2;
	private Timer timer;
	
	private Bitmap photo;
	private String userId;
	private String userName;
	
	public class UserInfoCallback implements Request.Callback
	{
		@Override
		public void onCompleted(Response response) {
			
			// Verify if the request has succeeded
			if (response != null &&
					  response.getError() == null) {
				try {
					JSONObject res = response.getGraphObject().getInnerJSONObject();
					
					userId = res.getString("id");
					userName = res.getString("name");
					
					boolean deliver;
					synchronized (UserInfoRequest.this) {
						loading = false;
						// Results are delivered by whichever finishes last, this call or
						// onBitmapLoaded; while the photo is pending, delivery waits for it.
						deliver = !awaitingPhoto;
					}
					if (deliver) {
						deliverUserInfo();
					}
				}
				catch (Exception e)
				{
					Log.e("TopFacebookUserInfoRequestListener", "An exception occured while retrieving the user information: " + e.toString());
					
	            	try {
	        			// Parse the exception
	        			JSONObject res = response.getGraphObject().getInnerJSONObject().getJSONObject("error");
	        			// Graph code 190 with subcode 460 is reported as an expired session; any
	        			// failure to read these fields means it is some other error.
	        			String errorCode = res.getString("code");
	        			String errorSubcode = res.getString("error_subcode");
	            			
	        			// Authentication or Permission failure.
	        			if ("190".equals(errorCode) && "460".equals(errorSubcode))
	        			{
	        				// Call session expired
	        				if (listener != null) {
	        					UserInfoListener aListener = listener.get();
	            				 if (aListener != null) {
	            					 aListener.onSessionExpired();
	            				 }
	        				 }
	        			}
	            	} catch (Exception parseException) {
	            		// Not an Authentication exception
	            		Log.v("TopFacebookUserInfoRequestListener", "The exception is not an authentication exception");
	            	}
					
					// Determine if a retry can be tried
					boolean retrying = (isSelf && retryCount < maxRetries);
					if (retrying) {
						final Timer retryTimer = new Timer();
						retryTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// The timer's thread ends with its one run.
								retryTimer.cancel();
								requestUserInfo(userPath);
							}
						},
						1000);
						retryCount++;
					}
					else {
						finish(null, isSelf, retrying);
					}
            	}
			}
			else {			
	           	// A null response or a Graph error ends the request with no retry.
	           	finish(null, isSelf, false);
			}
		}
	}
	
	/**
	 * A request to load an user information on Facebook Graph.
	 * If loadPhoto is set, the image of the user is also requested to {@link ImageLoader} 
	 * 
	 * @param listener A listener for the result of this request. To prevent leak, use a {@link WeakReference}
	 * @param userPath The path for the user on the Facebook Graph that will be used to request
	 * @param loadPhoto Indicate if the image of the user should be requested to {@link ImageLoader}
	 * @param photo The photo delivered if no other one is loaded
	 * @param timeoutMillis A timeout if the request is still loading.
	 */
	public UserInfoRequest(WeakReference<UserInfoListener> listener, String userPath, boolean loadPhoto, Bitmap photo, long timeoutMillis)
	{
		this.listener = listener;
		this.photo = photo;
		this.userPath = userPath;
		this.timeoutMillis = timeoutMillis;
		this.loadPhoto = loadPhoto;
	}
	
	/**
	 * Get the path of the request on Facebook Graph
	 * 
	 * @return The path of the user
	 */
	public String getUserPath()
	{
		return this.userPath;
	}
	
	/**
	 * Get the listener of the request
	 * 
	 * @return The listener
	 */
	public WeakReference<UserInfoListener> getListener()
	{
		return this.listener;
	}
	
	/**
	 * Set the listener of the request
	 * 
	 * @param listener The new listener
	 */
	public void setListener(WeakReference<UserInfoListener> listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Start the loading of the request on the Facebook Graph
	 */
	public void start()
	{
		if (userPath != null)
		{
			// Create a timer to track the loading and avoid having it last too long.
			this.timer = new Timer();
			// At timeoutMillis a request still loading ends with a null friend and retrying set;
			// otherwise, while the photo is still awaited, what has loaded so far is delivered,
			// possibly with the photo passed to the constructor, and the photo is awaited no more.
			this.timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					boolean wasLoading;
					boolean deliver;
					synchronized (UserInfoRequest.this) {
						wasLoading = loading;
						deliver = !loading && awaitingPhoto;
						if (deliver) {
							awaitingPhoto = false;
						}
					}
					
					if(wasLoading) {
						finish(null, isSelf, true);
					}
					else if (deliver) {
						deliverUserInfo();
					}
					
				}
			},
			this.timeoutMillis);
			
			// Wait for the photo only if it is requested to the image loader
			this.awaitingPhoto = this.loadPhoto;
			this.loading = true;
			
			// Start loading the user friend's information
			if (userPath.equals("me")) {
				isSelf = true;
			}
			else {
				isSelf = false;
			}
			
			// Requests for the current user get a single retry
			if (isSelf) {
				retryCount = 1;
			}
			// executeAndWait blocks until the callback has run, so the image request below is
			// enqueued only after the info call returns.
			requestUserInfo(userPath);
			
			// Start loading the image of the user if needed
			if (this.loadPhoto)
			{
				// The user path also serves as the image key.
				ImageRequest iRequest = new ImageRequest(this, this.userPath, this.timeoutMillis);
				ImageLoader.getInstance().enqueue(iRequest);
			}
		}
		else
		{
			// Finish the request because the parameter it is not valid
			this.finish(null, false, false);
		}
	}
	
	/**
	 * Uses the current photo: either the one passed in or the one set by onBitmapLoaded.
	 */
	private void deliverUserInfo()
    {
		this.finish(new Friend(this.userId, this.userName, this.photo), this.isSelf, false);
    }
	
	/**
	 * Notifies the listener first, outside the request's lock (the loader takes its queue's lock
	 * in it), then cancels the timeout timer.
	 */
	private void finish(Friend friend, boolean isSelf, boolean retrying)
    {
		if (this.listener != null) {
			UserInfoListener aListener = this.listener.get();
			if (aListener != null) {
				aListener.onUserInfoLoaded(friend, this, isSelf, retrying);
			}
		}
		
		synchronized (this) {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		}
	}
	
	
	/// Request user information
    private void requestUserInfo(String userPath)
    {
    	Bundle parameters = new Bundle();
    	parameters.putString("fields", "id,name");
    	
    	Session session = Session.getActiveSession();
        // A session that is not open is passed as null.
        session = session != null && session.isOpened() ? session : null;
        
    	Request getUserRequest = new Request(session, userPath, parameters, HttpMethod.GET, new UserInfoCallback());
    	
    	Request.executeAndWait(getUserRequest);
    }
    
    /**
     * A null bitmap also replaces the photo given to the constructor.
     */
    @Override
	public void onBitmapLoaded(Bitmap bitmap, String key, ImageRequest caller,
			boolean retrying) {
		// Set the photo
		this.photo = bitmap;
		
		// Verify if the user information is loaded; a photo the timeout stopped awaiting came
		// after the info was delivered without it.
		boolean deliver;
		synchronized (this) {
			deliver = this.awaitingPhoto && !this.loading;
			this.awaitingPhoto = false;
		}
		if (deliver)
		{
			this.deliverUserInfo();
		}
	}

	@Override
	public void onSessionExpired() {
		if (this.listener != null) {
			UserInfoListener aListener =  this.listener.get();
			if (aListener != null) {
				aListener.onSessionExpired();
			}
		}
	}

	@Override
	public void release() {
		// After this, finish and onSessionExpired deliver nothing.
		this.listener = null;
	}
}
