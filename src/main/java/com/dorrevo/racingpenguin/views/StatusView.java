/*
 * Fills a player status panel once, at construction, from application-wide managers. The
 * application context must be a RacingPenguinApplication, or the cast fails. The layout is
 * inflated, the asset font is applied to every text view in it, and then the name, streak counts,
 * wins, friend count and avatar are written. Nothing is refreshed later; a new view must be built
 * to show updated values.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;

public class StatusView extends RelativeLayout
{
	public StatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		RacingPenguinApplication application = (RacingPenguinApplication)context.getApplicationContext();
		MultiplayerManager multiplayerManager = application.getMultiplayerManager();
		GameDataManager gameData = application.getGameDataManager();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.status_view, this);
		
		applyTypefaceRecursive(this, Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
		
		String sessionPlayerName = multiplayerManager.getUserName();
		// A missing or empty user name is shown as "Guest".
		if(sessionPlayerName == null || sessionPlayerName.equals(""))
		{
			sessionPlayerName = "Guest";
		}
		
		((TextView)findViewById(R.id.status_name)).setText(sessionPlayerName);
		((TextView)findViewById(R.id.status_current)).setText("" + gameData.getMultiplayerConsecutiveWins());
		((TextView)findViewById(R.id.status_best)).setText("" + gameData.getMultiplayerConsecutiveWinBest());
		((TextView)findViewById(R.id.status_multiplayer_wins)).setText("" + multiplayerManager.getMultiplayerWins());
		((TextView)findViewById(R.id.status_facebook_friends)).setText("" + multiplayerManager.getFacebookFriendCount());
		
		// Without an avatar, the image view keeps whatever the layout gives it.
		if(multiplayerManager.getAvatar() != null)
		{
			((ImageView)findViewById(R.id.status_avatar)).setImageBitmap(multiplayerManager.getAvatar());
		}
	}

    /**
     * Walks the view tree depth first: each TextView child, including subclasses such as buttons,
     * gets the typeface, and each nested ViewGroup is walked in turn.
     */
    protected final void applyTypefaceRecursive(View view, Typeface typeface)
    {
    	if(view instanceof ViewGroup)
    	{
    		ViewGroup viewGroup = (ViewGroup)view;
    		for(int i = 0, count = viewGroup.getChildCount(); i < count; i++)
    		{
    	     	View child = viewGroup.getChildAt(i);
    	     	
    	     	if(child instanceof TextView)
    	     	{
    	     		((TextView)child).setTypeface(typeface);
    	     	}
    	     	else if(child instanceof ViewGroup)
    	     	{
    	     		applyTypefaceRecursive(child, typeface);
    	     	}
    		}
    	}
    	else if(view instanceof TextView)
    	{
    		((TextView)view).setTypeface(typeface);
    	}
    }
	
}
