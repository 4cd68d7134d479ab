/*
 * Abstract banner view that waits for its first layout size, picks the largest standard banner
 * size that fits, and then lets a subclass apply and load an ad of that size. The state goes from
 * NOT_READY to READY once the size is applied, and to LOADED at the first load while visible.
 * After that, hide pauses a loaded banner, and destroy releases it and goes back to NOT_READY.
 * Subclasses supply load, applySize, pause and release.
 */
package com.eldatec.libs.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Banner extends RelativeLayout
{
	private enum State
	{
		NOT_READY,
		READY,
		LOADED,
	}
	
	public enum BannerSize
	{
		SMALL(320, 50),
		MEDIUM(468, 60),
		LARGE(728, 90);
		
		private int w;
		private int h;
		
		BannerSize(int w, int h)
		{
			this.w = w;
			this.h = h;
		}
		
		public int getWidth()
		{
			return w;
		}
		
		public int getHeight()
		{
			return h;
		}
	}
	
	/**
	 * Ordered from smallest to largest; findSize relies on this order and stops at the first size
	 * that does not fit.
	 */
	private static final List<BannerSize> SIZES;
	
	static
	{
		List<BannerSize> sizes = new ArrayList<>();
		sizes.add(BannerSize.SMALL);
		sizes.add(BannerSize.MEDIUM);
		sizes.add(BannerSize.LARGE);
		
		SIZES = Collections.unmodifiableList(sizes);
	}
	
	private State state = State.NOT_READY;
	private String bannerName;
	private boolean visible = true;
	protected BannerSize currentSize = null;
	
	public Banner(Activity activity, String bannerName)
	{
		super(activity);
		this.bannerName = bannerName;
	}
	
	protected abstract void load();
	protected abstract void applySize(BannerSize size);
	protected abstract void pause();
	protected abstract void release();
	
	/**
	 * Gets the name given to this banner.
	 * @return The name of this banner.
	 */
	public final String getBannerName()
	{
		return bannerName;
	}
	
	/**
	 * Acts only while NOT_READY, so applySize runs once per cycle; updateState then loads right
	 * away if the banner is visible.
	 */
	private final void setBannerSize(BannerSize size)
	{
		if(state == State.NOT_READY)
		{
			applySize(size);
			state = State.READY;
			updateState();
		}
	}
	
	/**
	 * Enables the displaying of the banner.
	 */
	public final void show()
	{
		visible = true;
		updateState();
	}
	
	/**
	 * Prevents the displaying of the banner.
	 */
	public final void hide()
	{
		visible = false;
		updateState();
	}
	
	/**
	 * Only a READY banner that is visible triggers load; showing an already LOADED banner makes no
	 * call to the subclass.
	 */
	private final void updateState()
	{
		if(state == State.READY && visible)
		{
			load();
			state = State.LOADED;
		}
		else if(state == State.LOADED && !visible)
		{
			pause();
		}
	}
	
	/**
	 * Destroys the banner provided by the factory, and stops any of its display.
	 */
	public final void destroy()
	{
		hide();
		
		// hide has already paused a loaded banner, and release is called only if applySize ran,
		// meaning the state left NOT_READY.
		if(state != State.NOT_READY)
		{
			release();
			state = State.NOT_READY;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The size is picked once, at the first size change with a fit; later changes are ignored
		// while currentSize is set.
		if(currentSize == null)
		{
			currentSize = findSize(w, h, getContext());
			
			if(currentSize != null)
			{
				// Pins the layout to the pixel size just measured; the cast expects the parent to
				// supply RelativeLayout parameters.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.height = h;
				params.width = w;
				setLayoutParams(params);
				
				setBannerSize(currentSize);
			}
		}
	}
	
	private static BannerSize findSize(int w, int h, Context context)
	{
		BannerSize best = null;
		float ScreenDensity = context.getResources().getDisplayMetrics().density;
		// Example: w=1080, h=150, density 3.0 gives 360 by 50 dp; SMALL fits, MEDIUM needs 468
		// wide so the loop breaks, and SMALL is returned; with nothing fitting, null leaves
		// currentSize unset for the next size change.
		int heightDpi = (int)(h / ScreenDensity);
		int widthDpi = (int)(w / ScreenDensity);
		for(BannerSize size : SIZES)
		{
			if(widthDpi >= size.getWidth() && heightDpi >= size.getHeight())
			{
				best = size;
			}
			else
			{
				break;
			}
		}
		
		return best;
	}
}
