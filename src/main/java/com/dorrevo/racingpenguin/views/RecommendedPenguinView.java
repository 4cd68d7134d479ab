/*
 * Card view offering one penguin type for purchase. The constructor inflates the
 * recommended_penguin layout and sets the custom font. bind then picks the image and name for a
 * type and routes taps on the card image or buy button to a listener. setPurchased later hides the
 * offer when the purchased type matches the bound one. bind must run before setPurchased can match
 * anything, since penguinType starts null.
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

import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;

public class RecommendedPenguinView extends RelativeLayout {
	

	private View cardImage;
	private ImageView penguinImage;
	private TextView penguinName;
	private View buyButton;
	private TextView title;
	/**
	 * Type from the last successful bind; it stays null until then and is compared against
	 * purchases in setPurchased.
	 */
	private PenguinType penguinType;

	public RecommendedPenguinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.recommended_penguin, this);
		
		cardImage = findViewById(R.id.RecommendedPenguin_CardImage);
		penguinImage = (ImageView)findViewById(R.id.RecommendedPenguin_PenguinImage);
		penguinName = (TextView)findViewById(R.id.RecommendedPenguin_PenguinName);
		
		title = (TextView)findViewById(R.id.RecommendedPenguin_Title);
		buyButton = findViewById(R.id.RecommendedPenguin_ButtonBuy);
		setTypeface(title);
		setTypeface(penguinName);
	}
	
	public void bind(final PenguinType type, final OnPenguinSelectedListener listener) {
		// A null type returns early, leaving the previous binding, listeners and penguinType
		// untouched.
		if(type == null)
			return;
		
		penguinType = type;
		setImage(type);
		setName(type);
		
		OnClickListener buttonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception thrown by the listener is caught so a tap never propagates it; it
				// is printed in debug builds and reported through the application's error
				// reporter.
				try {
					if(listener != null)
						listener.onSelected(type);
				} catch (Exception e) {
					if(MainConfig.isDebugBuild())
						e.printStackTrace();
					// Requires the application context to be a RacingPenguinApplication;
					// unqualified getClass() here is the anonymous listener's class, so the report
					// carries that name.
					RacingPenguinApplication app = (RacingPenguinApplication) getContext().getApplicationContext();
					app.getErrorReporter().trackError(getClass().getName(), "listener", e);
				}
			}
		};
		
		// The same listener serves both the card image and the buy button, so either tap selects
		// the type.
		cardImage.setOnClickListener(buttonListener);
		buyButton.setOnClickListener(buttonListener);
	}
	
	public void setPurchased(PenguinType type) {
		// Enum identity check: a purchase of any other type leaves the card unchanged.
		if(penguinType == type) {
			cardImage.setOnClickListener(null);
			buyButton.setOnClickListener(null);
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			buyButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setName(PenguinType type) {
		// The Super name is the fallback kept for any type without its own case below.
		int stringId = R.string.Shop_Item_PenguinSuperName;
		switch (type) {
		case KIDS:
			stringId = R.string.Shop_Item_PenguinKidsName;
			break;
		case GIRL:
			stringId = R.string.Shop_Item_PenguinGirlName;
			break;
		case MAGIC:
			stringId = R.string.Shop_Item_PenguinMagicName;
			break;
		case SOLDIER:
			stringId = R.string.Shop_Item_PenguinSoldierName;
			break;
		case NINJA:
			stringId = R.string.Shop_Item_PenguinNinjaName;
			break;
		case ELVIS:
			stringId = R.string.Shop_Item_PenguinElvisName;
			break;
		case ZOMBIE:
			stringId = R.string.Shop_Item_PenguinZombieName;
			break;
		case PUNK:
			stringId = R.string.Shop_Item_PenguinPunkName;
			break;
		case VIKING:
			stringId = R.string.Shop_Item_PenguinVikingName;
			break;
		case FIREFIGHTER:
			stringId = R.string.Shop_Item_PenguinFireFighterName;
			break;
		case BEAR:
			stringId = R.string.Shop_Item_PenguinBearName;
			break;
		case SPACE:
			stringId = R.string.Shop_Item_PenguinSpaceName;
			break;
		default:
			break;
		}
		penguinName.setText(getContext().getString(stringId));
	}

	private void setImage(PenguinType type) {
		// Same fallback scheme as setName: any type not listed keeps the shop_super drawable.
		int resource = R.drawable.shop_super;
		switch (type) {
		case KIDS:
			resource = R.drawable.shop_kids;
			break;
		case GIRL:
			resource = R.drawable.shop_penguinette;
			break;
		case MAGIC:
			resource = R.drawable.shop_magic;
			break;
		case SOLDIER:
			resource = R.drawable.shop_soldier;
			break;
		case NINJA:
			resource = R.drawable.shop_ninja;
			break;
		case ELVIS:
			resource = R.drawable.shop_elvis;
			break;
		case ZOMBIE:
			resource = R.drawable.shop_zumbi;
			break;
		case PUNK:
			resource = R.drawable.shop_punk;
			break;
		case VIKING:
			resource = R.drawable.shop_viking;
			break;
		case FIREFIGHTER:
			resource = R.drawable.shop_firefighter;
			break;
		case BEAR:
			resource = R.drawable.shop_bear;
			break;
		case SPACE:
			resource = R.drawable.shop_space;
			break;
		default:
			break;
		}
		penguinImage.setImageResource(resource);
	}
	
	private void setTypeface(TextView view) {
		// Loads the font from assets on each call, once per text view.
		view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), 
				"DSMarkerFelt.ttf"));
	}
	
	public interface OnPenguinSelectedListener {
		public void onSelected(PenguinType penguinType);
	}
}
