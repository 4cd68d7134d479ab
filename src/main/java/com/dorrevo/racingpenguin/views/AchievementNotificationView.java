/*
 * Shows a temporary banner with an achievement's description on top of a given view. The static
 * show method builds the banner, whose constructor inflates the layout and immediately adds the
 * banner to the passed view; showMessage then sets the text and starts the notification animation.
 * When the animation ends, the inner listener detaches and hides the banner, drops its container
 * and listener references, and calls the listener's onAchievement with null. Because the banner is
 * attached before the text is checked, a rejected description has to detach it again.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementListener;
import com.dorrevo.racingpenguin.free.R;

public class AchievementNotificationView extends RelativeLayout
{
	private ViewGroup container = null;
	private AchievementListener listener = null;
	
	protected AchievementNotificationView(Context context, View container, AchievementListener listener)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.achievement_notification, this);
		
		// The passed view must be a ViewGroup, or this cast throws ClassCastException before the
		// banner is attached.
		this.container = (ViewGroup)container;
		this.container.addView(this);
		
		this.listener = listener;
	}
	
	/**
	 * The same view supplies the Context and becomes the container the banner is added to.
	 */
	public static void show(View view, Achievement achievement, AchievementListener listener)
	{
		Context context = view.getContext();
		AchievementNotificationView notificationView = new AchievementNotificationView(context, view, listener);
		// achievement must be non-null; only a null description is handled, by showMessage's
		// check.
		notificationView.showMessage(achievement.getDescription());
	}
	
	protected void showMessage(String text)
	{
		// A null description is rejected before any text or animation is set, and the banner leaves
		// its container again.
		if (text == null)
		{
			this.container.removeView(this);
			throw new IllegalArgumentException("Achievement cannot be null!");
		}
		
		TextView descriptionView = (TextView)findViewById(R.id.Achievement_Description);
		descriptionView.setText(text);
		
		Animation drop = AnimationUtils.loadAnimation(this.getContext(), R.anim.notification);
		drop.setAnimationListener(new AnimationEndListener());
		
		// The animation runs on the whole banner, and all cleanup happens in its end callback, so
		// the banner stays attached until the animation finishes.
		this.startAnimation(drop);
	}
	
	private class AnimationEndListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Removal is tried from the current parent and from the stored container; when these
			// are the same group, the second removeView finds no child left to remove.
			ViewGroup parent = (ViewGroup)AchievementNotificationView.this.getParent();
			if(parent != null)
			{
				parent.removeView(AchievementNotificationView.this);
			}
			if (AchievementNotificationView.this.container != null)
			{
				AchievementNotificationView.this.container.removeView(AchievementNotificationView.this);
			}
			
			View rootView = AchievementNotificationView.this.findViewById(R.id.Achievement_Root);
			if(rootView != null)
			{
				rootView.setVisibility(View.GONE);
			}
			
			View descriptionView = AchievementNotificationView.this.findViewById(R.id.Achievement_Description);
			if(descriptionView != null)
			{
				descriptionView.setVisibility(View.GONE);
			}
			
			View imageView = AchievementNotificationView.this.findViewById(R.id.Achievement_Image);
			if(imageView != null)
			{
				imageView.setVisibility(View.GONE);
			}
			
			AchievementNotificationView.this.setVisibility(View.GONE);
			
			// After these references are cleared, a repeated end callback finds no parent,
			// container or listener and does nothing more.
			AchievementNotificationView.this.container = null;
			
			if(AchievementNotificationView.this.listener != null)
			{
				// The listener receives null instead of an achievement, so implementations of
				// onAchievement must accept a null argument here.
				AchievementNotificationView.this.listener.onAchievement(null);
			}
			AchievementNotificationView.this.listener = null;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
		
	}
}
