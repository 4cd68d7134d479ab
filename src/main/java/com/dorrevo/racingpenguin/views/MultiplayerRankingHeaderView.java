/*
 * A two-tab header for a ranking list. Each tab has a text label to tap and an icon that marks the
 * selected tab. Tapping the text of the tab that is not selected swaps the icons and then calls
 * that tab's listener. The selected tab is known only from which icon is visible, and its starting
 * state comes from the layout.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class MultiplayerRankingHeaderView extends RelativeLayout
{
	private ImageView tab1Icon = null;
	private ImageView tab2Icon = null;
	private TextView tab1Text = null;
	private TextView tab2Text = null;

	public MultiplayerRankingHeaderView(Context context,
			final View.OnClickListener tab1Listener,
			final View.OnClickListener tab2Listener)
	{
		super(context);

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.multiplayer_ranking_listviewheader , this);

		tab1Icon = (ImageView)findViewById(R.id.MultiplayerRankingHeader_Tab1Image);
		tab2Icon = (ImageView)findViewById(R.id.MultiplayerRankingHeader_Tab2Image);
		tab1Text = (TextView)findViewById(R.id.MultiplayerRankingHeader_Tab1Text);
		tab2Text = (TextView)findViewById(R.id.MultiplayerRankingHeader_Tab2Text);

		tab1Text.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );
		tab2Text.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );

		tab1Text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Tapping the tab that is already selected does nothing, so its listener does not
				// fire again. The swap and the callback are posted to the icon's queue, so they
				// run on the UI thread after this click handler returns, and the listener receives
				// the tapped text view.
				if (tab1Icon.getVisibility() != View.VISIBLE)
				{
					tab1Icon.post(new Runnable()
					{
						public void run()
						{
							tab2Icon.setVisibility(View.GONE);
							tab1Icon.setVisibility(View.VISIBLE);
							if (tab1Listener != null)
							{
								tab1Listener.onClick(v);
							}
						}
					});
				}
			}
		}); 
		
		tab2Text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (tab2Icon.getVisibility() != View.VISIBLE)
				{
					tab2Icon.post(new Runnable()
					{
						public void run()
						{
							tab1Icon.setVisibility(View.GONE);
							tab2Icon.setVisibility(View.VISIBLE);
							if (tab2Listener != null)
							{
								tab2Listener.onClick(v);
							}
						}
					});
				}
			}
		}); 
	}

	public MultiplayerRankingHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		// attrs and defStyle are ignored and no listeners are given, so taps only swap the icons.
		this(context, null, null);
	}

}
