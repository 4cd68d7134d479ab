/*
 * Chooses which of several ad providers shows an interstitial for a placement, and requests loads
 * from them. The constructor keeps the providers the conditions accept, wires each to the shared
 * listener and makes the first current; attach must run before the lifecycle, load and show calls,
 * which go through checkState. showWithStrategy and canShow delegate to a priority or round-robin
 * strategy that moves the shared currentProvider and calls back into loadCurrent, so earlier calls
 * decide which provider later ones touch. Loads and shows do nothing, and canShow is false, while
 * conditions.isActive is false.
 */
package com.eldatec.libs.ads.interstitial;

import android.app.Activity;
import android.util.Log;

import com.eldatec.libs.ads.AdsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates the different providers initialisation, including chaining and waterfalling
 *
 */
public class InterstitialManager {
	protected AdConditions conditions;
	/**
	 * Holds only the providers accepted at construction, in the caller's order; it is a new list,
	 * so later changes to the caller's list do not reach it.
	 */
	protected List<AdProvider> providers;
	protected SwitchingStrategy strategy;
	protected AdProviderListener listener;
	protected int attemptCount = 0;
	protected boolean setupDone = false;
	protected boolean activityAttached = false;
	/**
	 * Shared by loadCurrent and both strategies; null when no provider was accepted.
	 */
	protected AdProvider currentProvider;
	protected int retryLimit = 2;
	
	/**
	 * Providers rejected by the conditions are dropped and never receive the listener. A policy
	 * other than PRIORITY or ROUND_ROBIN leaves strategy null, so showWithStrategy then throws
	 * NullPointerException and canShow returns false.
	 */
	public InterstitialManager(List<AdProvider> providers, AdsController.SwitchingPolicy policy, final int retryLimit, final AdProviderListener listener, final AdConditions conditions){
		// A null policy passes these checks, and the switch below then throws
		// NullPointerException.
		if (providers == null)
			throw new IllegalArgumentException("List cannot be null!");
		else if (conditions == null)
			throw new IllegalArgumentException("Conditions cannot be null!");
		else if (listener == null)
			throw new IllegalArgumentException("Listener cannot be null!");
		else {
			this.conditions = conditions;
			this.providers = new ArrayList<AdProvider>();
			this.listener = listener;
			this.retryLimit = retryLimit;
			
			switch (policy) {
			case PRIORITY:
				this.strategy = new PriorityStrategy();
				break;
			case ROUND_ROBIN:
				this.strategy = new RoundRobinStrategy();
				break;
			default:
				break;
			}
			
			for (int i=0;i<providers.size();i++) {
				final AdProvider provider = providers.get(i);
				
				//Will only add and assign listener for providers passing condition
				if (conditions.acceptsProvider(provider)) {
					provider.setListener(listener);
					this.providers.add(provider);
				}
			}
			
			// Starts from the first accepted provider.
			if (this.providers.size() > 0)
				this.currentProvider = this.providers.get(0);
			else
				Log.d("InterstitialManager", "ProvidersList size is 0");
			// Set on every successful construction, so in practice only a missing attach makes
			// checkState fail.
			setupDone = true;
		}
		
	}
	
	public boolean isEnabled() {
		checkState();
		// Starts true and ANDs each provider, so an empty list counts as enabled; providers
		// reporting true and false give false.
		boolean ret = true;
		final int size = providers.size();
		
		for (int i=0;i<size;i++) {
			ret &= providers.get(i).isEnabled();
		}
		
		return ret;
	}
	
	/**
	 * Does not call checkState, so this is the call that makes the others usable.
	 */
	public void attach(final Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("activity cannot be null!");
		else {
			final int size = providers.size();
			
			for (int i=0;i<size;i++) {
				final AdProvider provider = providers.get(i);
				
				// Conditions are asked again, so a provider they now reject stays unattached while
				// activityAttached is still set.
				if (conditions.acceptsProvider(provider)) {
					provider.attach(activity);
				}
			}
			
			activityAttached = true;
		}
	}
	
	public void destroy() {
		checkState();
		final int size = providers.size();
		
		for (int i=0;i<size;i++) {
			providers.get(i).destroy();
		}
	}
	
	public void resume() {
		checkState();
		final int size = providers.size();
		
		for (int i=0;i<size;i++) {
			providers.get(i).resume();
		}
	}
	
	public void pause() {
		checkState();
		final int size = providers.size();
		
		for (int i=0;i<size;i++) {
			providers.get(i).pause();
		}
	}
	
	protected void checkState() {
		if (!setupDone)
			throw new IllegalStateException("Call setup() first!");
		else if (!activityAttached)
			throw new IllegalStateException("Call setActivity() first!");
	}
	
	/**
	 * Asks the current provider to load when that provider is not
	 * ready. onLoadRequested is reported before the load is requested.
	 */
	public void loadCurrent(final String placement) throws Exception {
		checkState();
		if (providers.size() < 1 || currentProvider == null)
			return;
		else {
			// A ready provider is not reloaded, so calling this right after a show loads only if
			// that provider now reports not ready.
			if (conditions.isActive() && !currentProvider.isReady(placement)) {
				listener.onLoadRequested(currentProvider, placement);
				currentProvider.load(placement);
			}
		}
	}
	/**
	 * Requests a load from every provider not yet ready; onLoadRequested fires at each request, not on
	 * completion.
	 */
	public void loadAll(final String placement) throws Exception{
		checkState();
		if (providers.size() < 1)
			return;
		else {
			if (conditions.isActive()) {
				for (int i = 0; i < providers.size(); i++) {
					AdProvider provider = providers.get(i);
					if (provider != null) {
						if (!provider.isReady(placement)) {
							listener.onLoadRequested(provider, placement);
							provider.load(placement);
						}
					}
				}
			}
		}
	}
	public void showWithStrategy(final String placement) throws Exception {
		checkState();
		if (this.conditions.isActive() && this.providers.size() > 0) {
			strategy.show(placement);
		}
	}
	
	public boolean canShow(final String placement){
		boolean ret = false;
		
		// Any exception, including checkState's IllegalStateException before attach, is swallowed
		// and yields false.
		try {
			checkState();

			if (this.conditions.isActive()) {
				ret = strategy.canShow(placement);
			}
		}
		catch (Exception e) {
		}
		
		return ret;
	}
	
	protected interface SwitchingStrategy {
		void show(final String placement) throws Exception;
		boolean canShow(final String placement) throws Exception;
	}
	
	protected class RoundRobinStrategy implements SwitchingStrategy{
		private int index = 0;
		
		private AdProvider advance(final String placement) throws Exception {
			// With three providers and index 2 the next index is 0; with no providers the modulo
			// throws ArithmeticException, which the manager's canShow turns into false.
			index = (index + 1) % providers.size();
			return (providers.get(index));
		}
		
		@Override
		public void show(final String placement) throws Exception{
			if (currentProvider == null) {
				currentProvider = advance(placement);
			}
			final int size = providers.size();
			
			// Tries each provider at most once: a not-ready one is reported failed, reloaded and
			// skipped, a ready one is shown, reloaded and stepped past. If none is ready, the size
			// advances bring currentProvider back to where it began.
			for (int i=0;i<size;i++) {
				if (!currentProvider.isReady(placement)){
					if (conditions.acceptsPlacement(placement))
						listener.onFailed(currentProvider, placement);
					
					InterstitialManager.this.loadCurrent(placement);
					currentProvider = advance(placement);
				}
				else {
					if (conditions.acceptsPlacement(placement)) {
						currentProvider.show(placement);
						InterstitialManager.this.loadCurrent(placement);
						currentProvider = advance(placement);
					}
					// A rejected placement ends the search without a show or an advance.
					break;
				}
			}
		}
		
		@Override
		public boolean canShow(final String placement) throws Exception{
			boolean ret = false;
			
			if (currentProvider == null) {
				currentProvider = advance(placement);
			}
			final int size = providers.size();
			
			// Unlike show, this moves past not-ready providers without loading them, so a
			// following show starts at the ready one.
			for (int i=0;i<size;i++) {
				if (!currentProvider.isReady(placement)){
					currentProvider = advance(placement);
				}
				else {
					if (conditions.acceptsPlacement(placement))
						ret = true;
					break;
				}
			}
			
			return ret;
		}
	}
	
	protected class PriorityStrategy implements SwitchingStrategy {
		/**
		 * Written by findAvailable's loop, so it holds the position of the last provider found, or
		 * the list size when none was.
		 */
		private int index = 0;
		
		private AdProvider nextAvailable(final String placement){
			return findAvailable(placement, index+1);
		}
		
		private AdProvider firstAvailable(final String placement){
			return findAvailable(placement, 0);
		}
		
		private AdProvider findAvailable(final String placement, final int startIndex){
			final int size = providers.size();
			AdProvider ret = null;
			
			// With three providers, firstAvailable leaves index 0; if p0 fails, nextAvailable
			// scans from 1, and when none passes index ends at 3 and null is returned.
			for (index=startIndex;index<size;++index){
				final AdProvider provider = providers.get(index);
				
				if (conditions.acceptsProvider(provider)) {
					ret = provider;
					break;
				}
			}
			
			return ret;
		}
		
		@Override
		public void show(final String placement) throws Exception{
			// Restarts at the top each call, so the earliest ready provider wins.
			currentProvider = firstAvailable(placement);
			
			while(currentProvider != null){
				if (currentProvider.isReady(placement)) {
					if (conditions.acceptsPlacement(placement)) {
						currentProvider.show(placement);
						InterstitialManager.this.loadCurrent(placement);
					}
					break;
				}
				else {
					if (conditions.acceptsPlacement(placement))
						listener.onFailed(currentProvider, placement);
					
					// If every provider fails, currentProvider ends null until the next
					// firstAvailable.
					InterstitialManager.this.loadCurrent(placement);
					currentProvider = nextAvailable(placement);
				}
			}
		}
		
		@Override
		public boolean canShow(final String placement) throws Exception{
			// Also requests loads from each not-ready provider it passes; on success
			// currentProvider stays at the ready one.
			currentProvider = firstAvailable(placement);
			
			while(currentProvider != null) {
				if (currentProvider.isReady(placement)){
					if (conditions.acceptsPlacement(placement)) {
						return true;
					}
					break;
				}
				else {
					InterstitialManager.this.loadCurrent(placement);
					currentProvider = nextAvailable(placement);
				}
			}
			
			//Reset pointer
			currentProvider = firstAvailable(placement);
			return false;
		}
	}
}
