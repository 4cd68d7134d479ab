package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

import java.util.Locale;

/**
 * A world's tile on the worlds screen: the stars won in its 24 (8 levels, 3 stars each) and a lock
 * cover while the world is locked. Taps reach the tile's listener locked or not.
 */
public class WorldItemView extends FrameLayout {

	private final TextView starsView;

	public WorldItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.world_item_view, this);
		starsView = (TextView) findViewById(R.id.WorldItem_Stars);
	}

	public void setCurrentStars(int stars) {
		starsView.setText(String.format(Locale.US, "%d/24", stars));
	}

	public void setLocked(boolean locked) {
		findViewById(R.id.WorldItem_Lock).setVisibility(locked ? VISIBLE : GONE);
	}
}
