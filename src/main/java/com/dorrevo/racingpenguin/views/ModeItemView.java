/*
 * A list item that shows one penguin mode: a title, a penguin picture over a background, and a
 * lock overlay with an unlock area. The attribute constructor reads the isSmall attribute once to
 * choose between two layouts and looks up the child views. Then setIsLocked shows or hides the
 * overlay, and setPenguinType stores the type and redraws the title and picture through
 * updateView. The overridden setVisibility and setOnClickListener pass their work on to the child
 * views, and both depend on the lock state that setIsLocked keeps.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.free.R;

public class ModeItemView extends RelativeLayout {
	
	private View container;
	private View unlockView;
	private ImageView lockImage;
	private TextView titleText;
	private ImageView penguinImage;
	private View penguinBackground;
	
	/**
	 * Starts true, so setVisibility also changes the lock views until setIsLocked(false) is
	 * called.
	 */
	private boolean locked = true;
	/**
	 * Fixed when the view is built from attributes. It decides both which layout is inflated and
	 * which image set and type list updateView uses.
	 */
	private boolean small = false;
	private Penguin.PenguinType penguinType = Penguin.PenguinType.REGULAR;
	
	public ModeItemView(Context context) {
		super(context);
	}

	public ModeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    applyAttributes(attrs);
	    
	    // Only one attribute is requested, so index 0 in getBoolean below means isSmall, and false
	    // is used when the attribute is absent.
	    int[] custAttrs = {R.attr.isSmall};
		TypedArray a;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		a = context.obtainStyledAttributes(attrs, custAttrs);
		small = a.getBoolean(0, false);
		// Recycling gives the TypedArray back to the framework, so it must come after the value is
		// read.
		a.recycle();
		
		if (small){
			// Passing this as the root attaches the inflated children to this layout, which is
			// what lets the findViewById calls below find them.
			inflater.inflate(R.layout.mode_item_view_small , this);
		} else {
			inflater.inflate(R.layout.mode_item_view , this);
		}
		
		container = findViewById(R.id.ModeView_Container);
		unlockView = findViewById(R.id.ModeView_Unlock);
		lockImage = (ImageView) findViewById(R.id.ModeView_Lock);
		titleText = (TextView) findViewById(R.id.ModeView_Title);
		penguinImage = (ImageView) findViewById(R.id.ModeView_Penguin_Image);
		penguinBackground = findViewById(R.id.ModeView_Penguin_Background);
		
		// The title font is loaded from the app's assets each time an item is built this way.
		titleText.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );
	}
	
	
	public ModeItemView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is dropped, and the item is built exactly as by the two-argument constructor.
		this(context, attrs);
	}

	private void applyAttributes(AttributeSet attrs)
	{
	}
	
	/**
	 * The unlock area and the lock icon always change together. The flag is stored so that
	 * setVisibility knows whether to touch them.
	 */
	public void setIsLocked(boolean locked)
	{
		this.locked = locked;
		if (locked == false)
		{
			unlockView.setVisibility(View.GONE);
			lockImage.setVisibility(View.GONE);
		}
		else
		{
			unlockView.setVisibility(View.VISIBLE);
			lockImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null listener is ignored, so whatever listener was set before stays in place. The unlock
	 * area gets a wrapper that reports this whole item as the clicked view, so a tap on the
	 * overlay reaches the listener just like a tap on the item.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener)
	{
		if (listener != null)
		{
			super.setOnClickListener(listener);
			this.unlockView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					listener.onClick(ModeItemView.this);
				}
			});
		}
	}

	/**
	 * Visibility is applied to the children, not to the layout itself. The lock views change only
	 * while locked, so an unlocked item that is hidden and then shown again keeps its lock views
	 * GONE.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		this.container.setVisibility(visibility);
		this.titleText.setVisibility(visibility);
		this.penguinImage.setVisibility(visibility);
		this.penguinBackground.setVisibility(visibility);
		if (this.locked)
		{
			this.unlockView.setVisibility(visibility);
			this.lockImage.setVisibility(visibility);
		}
	}
	
	/**
	 * Every type change redraws the title and the picture right away.
	 */
	public void setPenguinType(Penguin.PenguinType type) {
		this.penguinType = type;
		updateView();
	}

	public Penguin.PenguinType getPenguinType() {
		return penguinType;
	}

	/**
	 * Chooses the title and drawable from penguinType and small. The small layout knows only
	 * REGULAR, KIDS, SUPER and MAGIC. Any other type, such as NINJA, falls to its default and gets
	 * the title "Basic Penguin" with choose_mode_pinguim. The large layout knows many more types,
	 * and its default gives "Classic Mode" with the big regular image.
	 */
	private void updateView() {
		String title = "Classic Mode";
		Resources res = getResources();
		int res_image = (small ? R.drawable.choose_mode_pinguim : R.drawable.choose_big_pinguim);
		
		if (small){
			switch (penguinType) {
			case REGULAR:
				title = "Classic Mode";
				res_image = (small ? R.drawable.choose_mode_pinguim : R.drawable.choose_big_pinguim);
				break;
			case KIDS:
				title = res.getString(R.string.Shop_Item_PenguinKidsName);
				res_image = (small ? R.drawable.choose_mode_kids : R.drawable.choose_big_kids);
				break;
			case SUPER:
				title = res.getString(R.string.Shop_Item_PenguinSuperName);
				res_image = (small ? R.drawable.choose_mode_super : R.drawable.choose_big_super);
				break;
			case MAGIC:
				title = res.getString(R.string.Shop_Item_PenguinMagicName);
				res_image = (small ? R.drawable.choose_mode_magic : R.drawable.choose_big_magic);
				break;
			default:
				//Mesmo que classic
				title = "Basic Penguin";
				res_image = (small ? R.drawable.choose_mode_pinguim : R.drawable.choose_big_pinguim);
				break;
			}
			
		} else {
			// small is false in this branch, so each ternary here resolves to its choose_big_
			// drawable.
			switch (penguinType) {
			case REGULAR:
				title = res.getString(R.string.ChooseMode_PenguinRegularName);
				res_image = (small ? R.drawable.choose_mode_pinguim : R.drawable.choose_big_pinguim);
				break;
			case KIDS:
				title = res.getString(R.string.Shop_Item_PenguinKidsName);
				res_image = (small ? R.drawable.choose_mode_kids : R.drawable.choose_big_kids);
				break;
			case SUPER:
				title = res.getString(R.string.Shop_Item_PenguinSuperName);
				res_image = (small ? R.drawable.choose_mode_super : R.drawable.choose_big_super);
				break;
			case GIRL:
				title = res.getString(R.string.Shop_Item_PenguinGirlName);
				res_image = R.drawable.choose_big_pinguinette;
				break;
			case MAGIC:
				title = res.getString(R.string.Shop_Item_PenguinMagicName);
				res_image = (small ? R.drawable.choose_mode_magic : R.drawable.choose_big_magic);
				break;
			case SOLDIER:
				title = res.getString(R.string.Shop_Item_PenguinSoldierName);
				res_image = R.drawable.choose_big_soldier;
				break;
			case NINJA:
				title = res.getString(R.string.Shop_Item_PenguinNinjaName);
				res_image = R.drawable.choose_big_ninja;
				break;
			case ELVIS:
				title = res.getString(R.string.Shop_Item_PenguinElvisName);
				res_image = R.drawable.choose_big_elvis;
				break;
			case ZOMBIE:
				title = res.getString(R.string.Shop_Item_PenguinZombieName);
				res_image = R.drawable.choose_big_zombie;
				break;
			case PUNK:
				title = res.getString(R.string.Shop_Item_PenguinPunkName);
				res_image = R.drawable.choose_big_punk;
				break;
			case VIKING:
				title = res.getString(R.string.Shop_Item_PenguinVikingName);
				res_image = R.drawable.choose_big_viking;
				break;
			case FIREFIGHTER:
				title = res.getString(R.string.Shop_Item_PenguinFireFighterName);
				res_image = R.drawable.choose_big_fireman;
				break;
			case BEAR:
				title = res.getString(R.string.Shop_Item_PenguinBearName);
				res_image = R.drawable.choose_big_bear;
				break;
			case SPACE:
				title = res.getString(R.string.Shop_Item_PenguinSpaceName);
				res_image = R.drawable.choose_big_space;
				break;
			default:
				//Mesmo que classic
				title = "Classic Mode";
				res_image = (small ? R.drawable.choose_mode_pinguim : R.drawable.choose_big_pinguim);
				break;
			}
		}
		
		// The title and image are set only after the switch, so each case only has to pick values.
		titleText.setText(title);
		penguinImage.setImageResource(res_image);
	}
}
