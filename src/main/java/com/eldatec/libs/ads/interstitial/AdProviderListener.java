/*
 * Receives ad events; InterstitialManager also calls onLoadRequested and onFailed itself while it
 * searches for a ready provider.
 */
package com.eldatec.libs.ads.interstitial;

public interface AdProviderListener {
	public void onLoadRequested(AdProvider provider, String placement);
	public void onShown(AdProvider provider, String placement);
	public void onHidden(AdProvider provider, String placement);
	public void onClicked(AdProvider provider, String placement);
	public void onFailed(AdProvider provider, String placement);
}
