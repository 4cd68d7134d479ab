package com.dorrevo.topfacebook.loader;

import com.dorrevo.topfacebook.Friend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A user info loader
 * 
 * The requests are registered on a single thread and only an element of the queue
 * will be loading at a time.
 * 
 * A request for a user path that is already queued only adds its listener to the
 * queued request.
 * 
 */
public class UserInfoLoader implements UserInfoListener {
	
	/**
	 * Single shared loader, created on first call to getInstance.
	 */
	private static UserInfoLoader instance;
	
	private ExecutorService executor;
	
	private LinkedList<UserInfoRequest> queue;
	
	private Hashtable<String, UserInfoRequest> requestsByKey;
	private Hashtable<UserInfoRequest, List<WeakReference<UserInfoListener>>> listenersByRequest;
	
	private List<WeakReference<Future<Boolean>>> futures;
	
	private UserInfoLoader()
	{
		// One worker thread, so registrations from enqueue are processed one at a time in
		// submission order.
		executor = Executors.newSingleThreadExecutor();
		
		queue = new LinkedList<UserInfoRequest>();
		requestsByKey = new Hashtable<String, UserInfoRequest>();
		listenersByRequest = new Hashtable<UserInfoRequest, List<WeakReference<UserInfoListener>>>();
		
		futures = new ArrayList<WeakReference<Future<Boolean>>>();
	}
	
	public static UserInfoLoader getInstance()
	{
		if (instance == null)
		{
			instance = new UserInfoLoader();
		}
		
		return instance;
	}

	/**
	 * Enqueue a request to load
	 * 
	 * @param request The request to load
	 */
	public void enqueue(UserInfoRequest request)
	{
		if (request != null)
		{
			Callable<Boolean> task = new UserInfoTask(request);
			
			Future<Boolean> future = executor.submit(task);
			// Futures are held weakly, so cancelAll reaches only those not yet collected.
			futures.add(new WeakReference<Future<Boolean>>(future));
		}
	}
	
	private class UserInfoTask implements Callable<Boolean> {

		private UserInfoRequest request;
		
		public UserInfoTask(UserInfoRequest request)
		{
			this.request = request;
		}
		
		@Override
		public Boolean call() throws Exception {
			
			return process();
		}
			
		/**
		 * Register the request and start it if it is the only one in the queue.
		 * 
		 * @return Always true
		 */
		public Boolean process() throws Exception
		{	
			synchronized (queue) {
				
				if (request != null)
				{
                    String key = request.getUserPath();
            		WeakReference<UserInfoListener> listener = request.getListener();
            		
                    if (key != null && listener != null)
                    {
                		// verify if the task if already done and just add to the queue if is not
                		boolean enqueueTask = true;
                		// A user path already registered merges: the listener joins the existing
                		// request's list unless an equal live listener is present, and the request
                		// is not queued again.
                		if (requestsByKey.keySet().contains(key))
                		{
                			UserInfoRequest req = requestsByKey.get(key);
                			
                			if (req != null)
                			{
                				List<WeakReference<UserInfoListener>> listeners = listenersByRequest.get(req);
                				// With no listener list for the existing request, the new request
                				// is registered and queued as a fresh one.
                				if (listeners != null)
                				{
                					boolean addListener = true;
                					
                					for (WeakReference<UserInfoListener> wListener : listeners)
                					{
                						UserInfoListener aListener = wListener.get();
                						// Cleared references never match, so a listener whose
                						// earlier entry was collected is added again.
                						if (aListener != null && aListener.equals(listener.get()))
                						{
                							addListener = false;
                							break;
                						}
                					}
                					
                					if (addListener) {
                						listeners.add(listener);
                					}
                					enqueueTask = false;
                				}
                			}
                		}
                		
                		if (enqueueTask)
                		{
                			queue.add(request);
                			requestsByKey.put(key, request);
                			
                			List<WeakReference<UserInfoListener>> listeners = new LinkedList<WeakReference<UserInfoListener>>();
                			listeners.add(listener);
                			listenersByRequest.put(request, listeners);
                			
                			// Set the listener and call to start the task
                			request.setListener(new WeakReference<UserInfoListener>(UserInfoLoader.this));

                			// Only the sole queued request starts here; start performs the Graph
                			// call synchronously on this executor thread.
                			if (queue.size() == 1){
                				request.start();
                        	}
                		}
                    }
				}
					
			}
			
			return true;
		}
	}

	
	
	@Override
	public void onUserInfoLoaded(Friend friend, UserInfoRequest caller, boolean isSelf,
			boolean retrying) {
		
		synchronized (queue) {
			// Remove the completed request from the queue and from the requestsByKey
			if (caller != null)
			{
				// A caller no longer queued (answering again after its timeout, or cancelled) is not
				// the head: the head was started when it came to be the head.
				boolean queued = queue.remove(caller);
				// Removing the path lets a later request for it start a new load instead of
				// merging.
				requestsByKey.remove(caller.getUserPath());
				
				List<WeakReference<UserInfoListener>> listeners = listenersByRequest.get(caller);
				if (listeners != null) {
					for (WeakReference<UserInfoListener> wListener : listeners)
					{
						UserInfoListener aListener = wListener.get();
						if (aListener != null) {
							aListener.onUserInfoLoaded(friend, caller, isSelf, retrying);
						}
					}
				}
				
				
				// On a retry the listener list stays mapped to the request.
				if (!retrying)
				{
					listenersByRequest.remove(caller);
				}

				// Start the next download if exists one
				if (queued && queue.size() > 0)
				{
					// The new head of the queue is the next to load.
					UserInfoRequest nRequest = queue.get(0);
					nRequest.start();
				}
			}
		}
		
	}
	
	/**
	 * Cancel all previous requests. However, this will be a best-effort.
	 */
	public void cancelAll()
	{
		// Cancel futures (with interrup)
		synchronized (futures) {
			for (WeakReference<Future<Boolean>> future : futures)
			{
				Future<Boolean> f = future.get();
				if (f != null) {
					f.cancel(true);
				}
			}
			
			futures.clear();
		}
		
		// Empty queue; the paths and listeners of the cleared requests go with it
		synchronized (queue) {
			queue.clear();
			requestsByKey.clear();
			listenersByRequest.clear();
		}
	}

	@Override
	public void onSessionExpired() {
		// Locks the listener table itself, not the queue.
		synchronized (listenersByRequest) {
			Collection<List<WeakReference<UserInfoListener>>> listeners = listenersByRequest.values();
			
			for (List<WeakReference<UserInfoListener>> wListeners : listeners)
			{
				for (WeakReference<UserInfoListener> wLis : wListeners)
				{
					UserInfoListener listener = wLis.get();
					if (listener != null) {
						listener.onSessionExpired();
					}
				}
			}
		}
	}
}
