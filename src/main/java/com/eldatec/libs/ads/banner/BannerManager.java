package com.eldatec.libs.ads.banner;

import android.app.Activity;

import com.eldatec.libs.ads.AdsController;

import java.util.List;

/**
 * Shows one banner at a time from a list of factories. The state moves from DESTROYED to PAUSED
 * when a banner is created, and to RESUMED when it is shown. View work is posted to the
 * container's UI thread, and a removal to the main thread.
 */
public class BannerManager
{
	private enum InternalState
	{
		DESTROYED,
		PAUSED,
		RESUMED
	}
	
	private InternalState internalState = InternalState.DESTROYED;	
	private BannerContainerView containerView;
	
	private List<BannerFactory> banners;
	private int currentIndex = 0;
	private ReadinessChecker readinessChecker;
	private BannerEventListener listener;
	private Activity activity;
	
	private boolean resumeRequested = false;
	private boolean enabled = true;
	private AdsController.SwitchingPolicy switchingPolicy;
	private int retryCount = 0;
	
	public BannerManager(List<BannerFactory> bannerFactories, AdsController.SwitchingPolicy switchingPolicy, BannerEventListener listener, ReadinessChecker readinessChecker)
	{
		banners = bannerFactories;
		// Starts at the last index so the first ROUND_ROBIN step wraps to 0. For example, with 3
		// factories, 2 becomes (2+1)%3 = 0.
		currentIndex = banners.size() > 0 ? banners.size() - 1 : 0;
		this.readinessChecker = readinessChecker;
		this.listener = listener;
		this.switchingPolicy = switchingPolicy;
	}
	
	/**
	 * Calling this method will display a banner advertisement. 
	 * This method must be called to initialize the first banner Ad. Then, for any reload of the banner Ad, 
	 * restart() must be called to destroy the current banner Ad, and then show() to load, and display the
	 * next banner Ad.
	 * 
	 * @param activity - The activity that will host the container view. 
	 * Everytime this method is called, the new activity will replace the old one.
	 * @param containerView - The container that will host the banner advertisement.
	 * Everytime this method is called, the new container will replace the old one.
	 */
	public void show(final Activity activity, final BannerContainerView containerView)
	{
		if(containerView != null)
		{
			this.containerView = containerView;
			this.activity = activity;
			
			containerView.post(new Runnable() {
				
				@Override
				public void run()
				{
					// The factory is selected before the checks, so ROUND_ROBIN advances even when
					// no banner is created.
					BannerFactory selectedBanner = selectFactory();
					
					// These checks run inside the posted runnable. If show is called twice before
					// it runs, only one banner is created, because the first run leaves the state
					// PAUSED.
					if(readinessChecker.isReady() &&
						internalState == InternalState.DESTROYED &&
						containerView != null &&
						selectedBanner != null)
					{
						internalState = InternalState.PAUSED;
						Banner banner = selectedBanner.createBanner(activity, bannerListener);
						containerView.addBanner(banner);
					}
				}
			});			
		}
	}
	
	private BannerFactory selectFactory()
	{
		BannerFactory bannerFactory;
		
		if(banners.size() == 0)
		{
			bannerFactory = null;
		}
		else
		{
			switch(switchingPolicy)
			{
				case ROUND_ROBIN:
					currentIndex = (currentIndex + 1) % banners.size();
					break;
				case PRIORITY:
					// PRIORITY picks by retryCount. It is 0 after restart and grows with each
					// switch made in onBannerFailed.
					currentIndex = retryCount % banners.size();
					break;
			}
			
			bannerFactory = banners.get(currentIndex);
		}
		
		return bannerFactory;
	}
	
	/**
	 * Calling this method will destroy the current banner ad, stop any of its display,
	 * and releases the used container and activity. This should be called when reloading the
	 * banner ad because the old one has to be destroyed beforehand. A new ad gets loaded by calling
	 * show(...).
	 */
	public void restart()
	{
		retryCount = 0;
		destroyBanner();
	}
	
	private void destroyBanner()
	{
		if(internalState != InternalState.DESTROYED && containerView != null)
		{
			if(internalState == InternalState.RESUMED)
			{
				// pause clears resumeRequested, so a banner shown later stays hidden until resume
				// is called.
				pause();
			}
			
			final BannerContainerView container = containerView;
			// Clearing these fields right away makes syncState and onBannerFailed do nothing until
			// show supplies a container again. The state becomes DESTROYED only when the posted
			// runnable runs.
			containerView = null;
			activity = null;
			// Posted to the main thread, not to the container: a container already gone from the screen
			// never runs what is posted to it, and the next show would find the banner not destroyed.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run()
				{
					if(container != null)
					{
						Banner banner = container.getBannerView();
						if(banner != null)
						{
							banner.destroy();
							container.removeBanner();
						}
						
						internalState = InternalState.DESTROYED;
					}
				}
			});
		}
	}
	
	/**
	 * Prevents the current banner ad to be seen.
	 */
	public void pause()
	{
		resumeRequested = false;
		syncState();
	}
	
	/**
	 * Enables the current banner ad to be seen.
	 */
	public void resume()
	{
		resumeRequested = true;
		syncState();
	}

	/**
	 * Prevents the current banner ad to be seen.
	 * This will also prevent resume() to trigger making it visible.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		syncState();
	}
	
	private void syncState()
	{
		if(containerView != null)
		{
			final BannerContainerView container = containerView;

			containerView.post(new Runnable() {
				
				@Override
				public void run()
				{
					if(container != null)
					{
						// Showing needs readiness, enabled and a resume request. Hiding needs only
						// a cleared request or a disabled flag, and readiness is not checked.
						boolean bannerIsVisible = readinessChecker.isReady() &&
								internalState == InternalState.PAUSED &&
								enabled &&
								resumeRequested;
						
						boolean bannerIsHidden = internalState == InternalState.RESUMED &&
							(!resumeRequested || !enabled);
						
						if(bannerIsVisible)
						{
							Banner b = container.getBannerView();
							// The state becomes RESUMED even if no banner view is found.
							internalState = InternalState.RESUMED;							
							if(b != null)
							{
								b.show();
							}
						}
						else if(bannerIsHidden)
						{
							internalState = InternalState.PAUSED;
							Banner b = container.getBannerView();
							if(b != null)
							{
								b.hide();
							}
						}
					}
				}
			});
		}
	}
	
	private BannerEventListener bannerListener = new BannerEventListener()
	{
		@Override
		public void onBannerFailed(Banner banner)
		{
			listener.onBannerFailed(banner);
			if(internalState == InternalState.RESUMED)
			{
				// Each failure while RESUMED increments retryCount. Until it reaches the factory
				// count, the banner is replaced with one from the next selected factory.
				retryCount++;
				if(retryCount < banners.size() &&
					containerView != null &&
					activity != null)
				{
					// These are copied first because destroyBanner clears both fields.
					final BannerContainerView container = containerView;
					final Activity activity = BannerManager.this.activity;
					
					// Removal goes to the main thread and creation to the container, which posts to the
					// main thread while attached, in this order. show's runnable sees DESTROYED only
					// because the destroy runnable has already run.
					destroyBanner();
					show(activity, container);
					// show has set containerView again, so this resume posts after the creation
					// runnable and moves PAUSED to RESUMED.
					resume();
				}
			}
		}
		
		@Override
		public void onBannerLoaded(Banner banner)
		{
			listener.onBannerLoaded(banner);
		}

		@Override
		public void onBannerClicked(Banner banner)
		{
			listener.onBannerClicked(banner);
		}
		
		@Override
		public void onBannerRequested(Banner banner)
		{
			listener.onBannerRequested(banner);
		}
	};
}
