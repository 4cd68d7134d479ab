/*
 * Builds a shop entry configured from XML attributes. loadAttributes reads the id, name, images,
 * description and flags before the layout is inflated, and the constructor copies them into the
 * child views. The purchasable and selectable flags decide which button is visible and which
 * listener the container view forwards clicks to. setItemPurchased switches between the purchase
 * and select modes. setAchievements rebuilds the achievement rows or a "win N more" message, and
 * switches the image between its locked and unlocked versions.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.free.R;

public class ShopItemView extends RelativeLayout
{
	protected TextView nameView = null;
	protected ImageView imageView = null;
	protected TextView descriptionView = null;
	protected View purchaseButton = null;
	protected ToggleButton selectButton = null;
	protected ViewGroup achievementsContainer = null;
	protected ViewGroup likesContainer = null;
	protected TextView lockedDescriptionView = null;
	public View containerView = null;

	protected String itemId = "";
	protected String itemName = "";
	protected int lockedImageResId = 0;
	protected int unlockedImageResId = 0;
	protected String description = "";
	
	protected boolean purchasable = true;
	protected boolean selectable = false;
	protected boolean purchased = false;
	protected boolean hideDetails = true;
	
	protected OnClickListener purchaseListener = null;
	protected OnClickListener selectListener = null;
	
	/**
	 * defStyle is ignored; this delegates to the two-argument constructor.
	 */
	public ShopItemView(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	public ShopItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Attributes must be loaded before the views are filled in below, because the fields they
		// set supply the text, the image choice and the button state.
		loadAttributes(attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_item_view, this);
		
		nameView = (TextView)findViewById(R.id.ShopItem_Name);
		imageView = (ImageView)findViewById(R.id.ShopItem_Image);
		descriptionView = (TextView)findViewById(R.id.ShopItem_Description);
		purchaseButton = findViewById(R.id.ShopItem_PurchaseButton);
		selectButton = (ToggleButton)findViewById(R.id.ShopItem_SelectItem);
		achievementsContainer = (ViewGroup)findViewById(R.id.ShopItem_Achievements);
		likesContainer = (ViewGroup)findViewById(R.id.ShopItem_Likes);
		lockedDescriptionView = (TextView)findViewById(R.id.ShopItem_LockedDescription);
		containerView = findViewById(R.id.ShopItem_Container);

		nameView.setText(itemName);
		descriptionView.setText(description);
		
		// A true hideDetails shows lockedImageResId and false shows unlockedImageResId, matching
		// setHideDetails.
		if(hideDetails)
		{
			// Both image ids default to 0 when the attribute is absent, so the XML must supply the
			// one chosen here or the drawable lookup fails.
			imageView.setImageDrawable(getContext().getResources().getDrawable(lockedImageResId));
		}
		else
		{
			imageView.setImageDrawable(getContext().getResources().getDrawable(unlockedImageResId));
		}
		
		// Both listeners are still null at this point, so the container gets no click handler
		// until these setters run again after the listeners are set.
		setPurchasable(purchasable);
		setSelectable(selectable);
		
		nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
		descriptionView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
		lockedDescriptionView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
	}
	
	/**
	 * Requires the itemId attribute; getString returns null when it is absent, and copying null
	 * throws NullPointerException.
	 */
	public String getItemID() {
		return new String(itemId);
	}
	
	public View getPurchaseButton()
	{
		return findViewById(R.id.ShopItem_PurchaseButton);
	}
	
	public View getSelectButton()
	{
		return selectButton;
	}
	
	/**
	 * Only the button is rewired; the container keeps its old listener until setPurchasable or
	 * setSelectable runs again.
	 */
	public void setPurchaseListener(OnClickListener listener)
	{
		purchaseListener = listener;
		purchaseButton.setOnClickListener(purchaseListener);
	}
	
	public void setSelectListener(OnClickListener listener)
	{
		selectListener = listener;
		selectButton.setOnClickListener(selectListener);
	}
	
	/**
	 * setPurchasable and setSelectable each overwrite the container's listener, so whichever runs
	 * last decides it; for example, false here gives selectListener, but a following
	 * setSelectable(false) turns it back to purchaseListener.
	 */
	public void setPurchasable(boolean purchasable)
	{
		this.purchasable = purchasable;
		
		if(this.purchasable)
		{
			purchaseButton.setVisibility(View.VISIBLE);
			containerView.setOnClickListener(purchaseListener);
		}
		else
		{
			purchaseButton.setVisibility(View.GONE);
			containerView.setOnClickListener(selectListener);
		}
	}
	
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
		
		if(this.selectable)
		{
			selectButton.setVisibility(View.VISIBLE);
			containerView.setOnClickListener(selectListener);
		}
		else
		{
			selectButton.setVisibility(View.GONE);
			containerView.setOnClickListener(purchaseListener);
		}
	} 
	
	public void setHideDetails(boolean hideDetails)
	{
		this.hideDetails = hideDetails;
		
		if(this.hideDetails)
		{
			imageView.setImageDrawable(getContext().getResources().getDrawable(lockedImageResId));
		}
		else
		{
			imageView.setImageDrawable(getContext().getResources().getDrawable(unlockedImageResId));
		}
	}
	
	public void setItemPurchased(boolean purchased)
	{
		this.purchased = purchased;
		
		// Purchased gives purchasable false then selectable true, so the container ends on
		// selectListener and the unlocked image shows. Not purchased gives purchaseListener and
		// leaves the image unchanged.
		if(this.purchased)
		{
			setPurchasable(false);
			setSelectable(true);
			setHideDetails(false);
		}
		else
		{
			setPurchasable(true);
			setSelectable(false);
		}
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		
		// Each button follows the view's visibility only while its mode is active; the purchase
		// button also stays GONE once the item is purchased.
		if(purchasable && purchased == false)
		{
			purchaseButton.setVisibility(visibility);
		}
		else
		{
			purchaseButton.setVisibility(View.GONE);
		}
		
		if(selectable)
		{
			selectButton.setVisibility(visibility);
		}
		else
		{
			selectButton.setVisibility(View.GONE);
		}
	}
	
	private void loadAttributes(AttributeSet attrs)
	{
		// Absent string attributes come back null; the flags fall back to purchasable true,
		// selectable false and hideDetails true. The array is recycled, so it must not be read
		// after the last line.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShopItemView);
		itemId = array.getString(R.styleable.ShopItemView_itemId);
		itemName = array.getString(R.styleable.ShopItemView_itemName);
		lockedImageResId = array.getResourceId(R.styleable.ShopItemView_lockedImage, 0);
		unlockedImageResId = array.getResourceId(R.styleable.ShopItemView_unlockedImage, 0);
		description = array.getString(R.styleable.ShopItemView_itemDescription);
		purchasable = array.getBoolean(R.styleable.ShopItemView_purchasable, true);
		selectable = array.getBoolean(R.styleable.ShopItemView_selectable, false);
		hideDetails = array.getBoolean(R.styleable.ShopItemView_hideDetails, true);
		array.recycle();
	}
	
	/**
	 * A null group leaves the container, the message and the image untouched.
	 */
	public void setAchievements(AchievementGroup achievementGroup, boolean just_unlocked)
	{
		if(achievementGroup != null)
		{
			achievementsContainer.removeAllViews();
			
			if(just_unlocked)
			{
				// Marking the group unlocked before the checks below lets its rows appear in this
				// same call.
				achievementGroup.setUnlocked(true);
			}
			
			int wins_needed = achievementGroup.getWinsNeeded();
			// redText is true only when the item is still locked, so it also picks the locked
			// image below. For example, not unlocked, not purchased and 2 wins needed gives the
			// message branch and the locked image.
			boolean redText = !achievementGroup.isUnlocked() && !purchased && wins_needed > 0;
			
			if(achievementGroup.isUnlocked() || purchased || wins_needed <= 0)
			{
				lockedDescriptionView.setVisibility(GONE);
				achievementsContainer.setVisibility(VISIBLE);
				
				for(Achievement achievement : achievementGroup.getAchievements())
				{
					ShopItemAchievementView achievementView = new ShopItemAchievementView(getContext(), achievement, redText);
					achievementsContainer.addView(achievementView);
				}
			}
			else
			{
				achievementsContainer.setVisibility(GONE);
				// For 2 wins the message reads "Win 2 / more penguins / to reveal / this one" on
				// separate lines; for 1 win the plural "s" is dropped.
				lockedDescriptionView.setText(String.format("Win %d\nmore penguin%s\nto reveal\nthis one", wins_needed, (wins_needed > 1) ? "s" : ""));
				lockedDescriptionView.setVisibility(VISIBLE);
			}

			setHideDetails(redText);
		}
	}
	
	/**
	 * Likes accumulate in their container; clearLikes is the only way to remove them.
	 */
	public void addLike(String title, OnClickListener onClick)
	{
		ShopItemLikeView likeView = new ShopItemLikeView(getContext(), title, onClick);
		likesContainer.addView(likeView);
	}
	
	public void clearLikes()
	{
		likesContainer.removeAllViews();
	}
}
