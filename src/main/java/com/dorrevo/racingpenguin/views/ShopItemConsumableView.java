/*
 * Shop row for a consumable item whose title, description, image and three buy button backgrounds
 * come from XML attributes. These are read before the layout is inflated and applied right after.
 * Callers then attach one listener per buy button and update the shown count with setCounter. They
 * toggle an optional extra button, whose click also fires on the item image, with setExtraListener
 * and hideExtraButton.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class ShopItemConsumableView extends RelativeLayout {

	private TextView titleView;
	private ImageView imageView;
	private TextView counterView;
	private TextView descriptionView;
	private Button buyButton1;
	private Button buyButton2;
	private Button buyButton3;
	private Button buyButtonExtra;
	
	private String titleText;
	private String descriptionText;
	private int imageResId;
	/**
	 * Read only as a flag: zero hides the extra button at construction, and the resource itself is
	 * not applied to the button.
	 */
	private int extraButtonResId;
	private int buyButton1Background;
	private int buyButton2Background;
	private int buyButton3Background;
	
	private boolean enabled = true;
	
	public ShopItemConsumableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the inflation below so the fields hold the attribute values the views
		// are filled with.
		loadAttributes(attrs);
		
		/* Get views */
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.shop_item_consumable_view, this);
		
		titleView = (TextView)findViewById(R.id.ShopItemConsumableView_Title);
		imageView = (ImageView)findViewById(R.id.ShopItemConsumable_Image);
		counterView = (TextView)findViewById(R.id.ShopItemConsumable_Counter);
		descriptionView = (TextView)findViewById(R.id.ShopItemConsumable_Description);
		buyButton1 = (Button)findViewById(R.id.ShopItemConsumable_ButtonBuy1);
		buyButton2 = (Button)findViewById(R.id.ShopItemConsumable_ButtonBuy2);
		buyButton3 = (Button)findViewById(R.id.ShopItemConsumable_ButtonBuy3);
		buyButtonExtra = (Button)findViewById(R.id.ShopItemConsumable_ButtonBuyExtra);
		
		// One Typeface loaded from assets is shared by the three text views.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), 
				"DSMarkerFelt.ttf");
		titleView.setTypeface(typeface);
		counterView.setTypeface(typeface);
		descriptionView.setTypeface(typeface);
		
		titleView.setText(titleText);
		descriptionView.setText(descriptionText);
		imageView.setImageResource(imageResId);
		
		// Zero means the extraButtonImage attribute was absent, since getResourceId defaults to 0
		// in loadAttributes.
		if(extraButtonResId == 0){
			buyButtonExtra.setVisibility(View.GONE);
		}
		
		// A background id of 0 from a missing attribute removes the button's background.
		buyButton1.setBackgroundResource(buyButton1Background);
		buyButton2.setBackgroundResource(buyButton2Background);
		buyButton3.setBackgroundResource(buyButton3Background);
	}
	
	public ShopItemConsumableView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}
	
	/**
	 * Sets the listeners called when each of the three buy buttons is pressed
	 * 
	 * @param buyButtonListener1
	 * @param buyButtonListener2
	 * @param buyButtonListener3
	 */
	public void setBuyListeners(OnClickListener buyButtonListener1, OnClickListener buyButtonListener2, OnClickListener buyButtonListener3) {
		// Any listener may be null, which clears that button's handler.
		this.buyButton1.setOnClickListener(buyButtonListener1);
		this.buyButton2.setOnClickListener(buyButtonListener2);
		this.buyButton3.setOnClickListener(buyButtonListener3);
	}
	
	public void setCounter(int counter) {
		// Shows the count as decimal text, e.g. 12 becomes "12" and -1 becomes "-1".
		counterView.setText(Integer.toString(counter));
	}
	
	private void loadAttributes(AttributeSet attrs){
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ShopItemConsumableView);

		// getString yields null for an absent attribute, leaving the text view empty.
		this.titleText = a.getString(R.styleable.ShopItemConsumableView_consumableTitle);
		this.descriptionText = a.getString(R.styleable.ShopItemConsumableView_consumableDescription);
		this.imageResId = a.getResourceId(R.styleable.ShopItemConsumableView_consumableImage, 0);
		this.extraButtonResId = a.getResourceId(R.styleable.ShopItemConsumableView_extraButtonImage, 0);
		this.buyButton1Background = a.getResourceId(R.styleable.ShopItemConsumableView_buyButton1Background, 0);
		this.buyButton2Background = a.getResourceId(R.styleable.ShopItemConsumableView_buyButton2Background, 0);
		this.buyButton3Background = a.getResourceId(R.styleable.ShopItemConsumableView_buyButton3Background, 0);
		
		// The TypedArray is returned to the system here, so every value must be read before this
		// call.
		a.recycle();
	}

	public void setExtraListener(OnClickListener onClickListener) {
		this.enabled = true;
		// Shows the button even if the constructor hid it because no extra button image was set,
		// and wires the same listener to the item image.
		this.buyButtonExtra.setVisibility(View.VISIBLE);
		this.buyButtonExtra.setOnClickListener(onClickListener);
		this.imageView.setOnClickListener(onClickListener);
	}

	public void hideExtraButton() {
		this.enabled = false;
		// Clearing both listeners mirrors setExtraListener so neither the button nor the image
		// reacts while hidden.
		this.buyButtonExtra.setVisibility(View.GONE);
		this.buyButtonExtra.setOnClickListener(null);
		this.imageView.setOnClickListener(null);
	}
	
}
