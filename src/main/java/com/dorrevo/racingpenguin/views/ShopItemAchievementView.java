/*
 * Builds one achievement row inside a shop item from an inflated layout. It shows the
 * achievement's description, or "?" when locked is true, in the asset font. It then sets a
 * checkbox image from the achievement's completion state. Only the text is masked by locked; the
 * checkbox still reflects completion.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.free.R;

public class ShopItemAchievementView extends RelativeLayout
{

	private TextView textView = null;
	private ImageView imageView = null;
	
	public ShopItemAchievementView(Context context, Achievement achievement, boolean locked)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_item_achievement, this);
		
		textView = (TextView)findViewById(R.id.ShopItem_Achievement_Text);
		imageView = (ImageView)findViewById(R.id.ShopItem_Achievement_Image);
		
		if(locked)
		{
			textView.setText("?");
		}
		else
		{
			textView.setText(achievement.getDescription());
		}
		
		// The font file is loaded from the app's assets again on every construction.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
		
		setChecked(achievement.isCompleted());
	}
	
	/**
	 * Can be called later to refresh only the checkbox image without rebuilding the row.
	 */
	public void setChecked(boolean checked)
	{
		if(checked)
		{
			imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.shop_checkbox_marked));
		}
		else
		{
			imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.shop_checkbox_clear));
		}
	}
}
