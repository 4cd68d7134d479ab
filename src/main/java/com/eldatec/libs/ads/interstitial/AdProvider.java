/*
 * One ad network behind a common interface: the manager attaches an activity, then loads, checks
 * readiness and shows per placement, and forwards lifecycle calls.
 */
package com.eldatec.libs.ads.interstitial;

import android.app.Activity;

public interface AdProvider {
	public void attach(Activity activity);
	public void show(String placement);
	public void load(String placement);
	public boolean isReady(String placement);
	public void setListener(final AdProviderListener listener);
	public void resume();
	public void pause();
	public void destroy();
	public boolean isEnabled();
	public String getName();
}
