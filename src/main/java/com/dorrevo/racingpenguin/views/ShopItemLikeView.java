/*
 * Builds a row that shows a label next to an image and attaches the given click listener to the
 * image only, not to the whole row.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class ShopItemLikeView extends RelativeLayout
{
	private TextView textView = null;
	private ImageView imageView = null;
	
	public ShopItemLikeView(Context context, String likeText, View.OnClickListener onClick)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_item_like, this);
		
		textView = (TextView)findViewById(R.id.ShopItemLike_Text);
		imageView = (ImageView)findViewById(R.id.ShopItemLike_Image);
		
		textView.setText(likeText);
		imageView.setOnClickListener(onClick);
	}
}
