package com.dorrevo.topfacebook.loader;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the requested images. The requests are registered on a single thread
 * and only one image of the queue is loading at a time.
 * 
 */
public class ImageLoader implements BitmapListener {
	
	/**
	 * Single shared loader, created on first call to getInstance.
	 */
	private static ImageLoader instance;
	
	private ExecutorService executor;
	
	private LinkedList<ImageRequest> queue;
	private Hashtable<String, ImageRequest> tasksByKey;
	private Hashtable<ImageRequest, BitmapListener> listenersByTask;
	
	private List<WeakReference<Future<Boolean>>> futures;
	
	private ImageLoader()
	{
		// One worker thread, so registrations from enqueue are processed one at a time in
		// submission order.
		executor = Executors.newSingleThreadExecutor();
		
		queue = new LinkedList<ImageRequest>();
		tasksByKey = new Hashtable<String, ImageRequest>();
		listenersByTask = new Hashtable<ImageRequest, BitmapListener>();
		
		futures = new ArrayList<WeakReference<Future<Boolean>>>(0);
	}
	
	public static ImageLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ImageLoader();
		}
		
		return instance;
	}

	/**
	 * Enqueue a request to load
	 * 
	 * @param request The request to load
	 */
	public void enqueue(ImageRequest request)
	{
		if (request != null)
		{
			Callable<Boolean> task = new LoadTask(request);
			
			Future<Boolean> future = executor.submit(task);
			// Futures are held weakly, so cancelAll reaches only those not yet collected.
			futures.add(new WeakReference<Future<Boolean>>(future));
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
		
		// Empty queue; the keys and listeners of the cleared requests go with it
		synchronized (queue) {
			queue.clear();
			tasksByKey.clear();
			listenersByTask.clear();
		}
	}
		
	private class LoadTask implements Callable<Boolean> {

		private ImageRequest request;
		
		public LoadTask(ImageRequest request)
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
		 * @return Always null
		 */
		public Boolean process() throws Exception
		{	
			synchronized (queue) {
				
				if (request != null)
				{
					BitmapListener listener = request.getListener();
					if (listener != null)
					{
						// verify if the task if already done and just add to the queue if is not
						boolean enqueueTask = true;
						String key = request.getKey();
						// A request is skipped only when the same key is already registered for
						// the identical listener instance; another listener for that key gets its
						// own queued request.
						if (tasksByKey.keySet().contains(key) &&
								listenersByTask.containsValue(listener))
						{
							for (ImageRequest iReq : listenersByTask.keySet())
							{
								if (key.equals(iReq.getKey()) &&
										listenersByTask.get(iReq) == listener)
								{
									enqueueTask = false;
									break;
								}
							}
						}
						
						if (enqueueTask)
						{
							queue.add(request);
							tasksByKey.put(key, request);
							listenersByTask.put(request, listener);
							
							// Set the listener and call to start the task
							request.setListener(ImageLoader.this);
			
							// Only the sole queued request starts here; later ones are started
							// from onBitmapLoaded when the head completes.
							if (queue.size() == 1){
								request.start();
							}
						}
					}
				}
					
			}
			
			return null;
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String key,
			ImageRequest caller, boolean retrying) {
		
		synchronized (queue) {
			// Remove the completed image load from the queue
			if (caller != null)
			{
				queue.remove(caller);
				BitmapListener listener = listenersByTask.get(caller);
				if (listener != null)
				{
					listener.onBitmapLoaded(bitmap, key, caller, retrying);
					
					// On a retry the listener stays mapped so the next result for this request
					// still reaches it.
					if (!retrying)
					{
						listenersByTask.remove(caller);
					}
				}

				// Start the next download if exists one
				if (queue.size() > 0)
				{
					// The new head of the queue is the next to load.
					ImageRequest nRequest = queue.get(0);
					nRequest.start();
				}
			}
		}
		
	}

	@Override
	public void onSessionExpired() {
		// Locks the listener table itself, not the queue.
		synchronized (listenersByTask) {
			for (BitmapListener listener : listenersByTask.values())
			{
				listener.onSessionExpired();
			}
		}
	}
}
