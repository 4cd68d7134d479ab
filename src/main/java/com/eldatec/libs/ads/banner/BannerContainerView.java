package com.eldatec.libs.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BannerContainerView extends RelativeLayout
{
	public BannerContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Gets the banner that is currently added to this container.
	 * @return the currently added banner.
	 */
	public Banner getBannerView()
	{
		// A banner is found by its "BannerAd" tag. The container holds at most one, because
		// addBanner skips when one is present.
		return (Banner)findViewWithTag("BannerAd");
	}
	
	/**
	 * Adds the banner to this container if there's no other added.
	 * @param banner - The banner to add.
	 */
	public void addBanner(Banner banner)
	{
		if(findViewWithTag("BannerAd") == null)
		{
			// The banner fills the container. The tag is set only after the view is added.
			addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			banner.setTag("BannerAd");
		}
	}
	
	/**
	 * Removes the banner currently added from this container.
	 */
	public void removeBanner()
	{
		Banner banner = (Banner)findViewWithTag("BannerAd");
		if(banner != null)
		{
			removeView(banner);
		}
	}
	
}
