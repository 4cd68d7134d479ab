/*
 * Announces a newly earned penguin. The constructor maps the achievement group's id to a
 * PenguinType, inflates the layout, fills the achievement list and sets up a fullscreen
 * transparent window. show() loads the penguin's image and name, starts five unlock animations and
 * reveals the animated container with the details hidden. One AnimationCounter shared by all five
 * swaps to the details view once they have ended. The OK button only dismisses, while the use-it
 * button dismisses and reports the penguin type to the optional listener.
 */
package com.dorrevo.racingpenguin.b;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.views.ShopItemAchievementView;

public class PenguinUnlockDialog extends BaseDialog {
	/**
	 * Called after the use-it button dismisses the dialog, with the type the constructor mapped
	 * from the group id.
	 */
	public interface PenguinSelectListener {
		public void onPenguinSelected(Penguin.PenguinType penguinType);
	}

	/**
	 * Root of the inflated penguin_unlock layout; the constructor looks up every other view field
	 * inside it once.
	 */
	private View container = null;
	
	// The view that holds the animated unlock views
	private View animContainer = null;
	private ImageView bikeImage = null;
	private View smokeView = null;
	private View starsView = null;
	private View lightRaySmall = null;
	private View lightRayBig = null;
		
	// The view that contains the normal view containing the details of the bike and buttons
	private View detailsContainer = null;
	private ViewGroup achievementsContainer = null;
	private ImageView detailsBikeImage = null;
	private TextView detailsTitle = null;
	
	private View okButton = null;
	private View useItButton = null;
			
	/**
	 * Set once in the constructor. show() refuses to display while it is null, and
	 * loadPenguinDetails switches on it to pick the image and title.
	 */
	private Penguin.PenguinType penguinType = null;
	
	public PenguinUnlockDialog(final Context context, 
							   AchievementGroup achievementGroup, 
							   final PenguinSelectListener penguinSelectListener) {
		super(context, R.style.CustomDialogTheme);
		
        // achievementGroup must be non-null, since getId() is called on it here. An unmatched
        // name leaves penguinType null, and show() then dismisses without displaying.
        String achievGroupName = achievementGroup.getId();
        // Ids are compared exactly and case-sensitively: "AchievGroupPenguinNinja" maps to NINJA,
        // while any other spelling falls through to null.
        if(achievGroupName.equals("AchievGroupPenguinBear")) {
        	this.penguinType = Penguin.PenguinType.BEAR;
        } else if(achievGroupName.equals("AchievGroupPenguinElvis")) {
        	this.penguinType = Penguin.PenguinType.ELVIS;
        } else if(achievGroupName.equals("AchievGroupPenguinFireFighter")) {
        	this.penguinType = Penguin.PenguinType.FIREFIGHTER;
        } else if(achievGroupName.equals("AchievGroupPenguinNinja")) {
        	this.penguinType = Penguin.PenguinType.NINJA;
        } else if(achievGroupName.equals("AchievGroupPenguinPunk")) {
        	this.penguinType = Penguin.PenguinType.PUNK;
        } else if(achievGroupName.equals("AchievGroupPenguinSoldier")) {
        	this.penguinType = Penguin.PenguinType.SOLDIER;
        } else if(achievGroupName.equals("AchievGroupPenguinSpace")) {
        	this.penguinType = Penguin.PenguinType.SPACE;
        } else if(achievGroupName.equals("AchievGroupPenguinViking")) {
        	this.penguinType = Penguin.PenguinType.VIKING;
        } else if(achievGroupName.equals("AchievGroupPenguinZombie")) {
        	this.penguinType = Penguin.PenguinType.ZOMBIE;
        } else {
        	this.penguinType = null;
        }
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = inflater.inflate(R.layout.penguin_unlock, null);
  
        animContainer = container.findViewById(R.id.BikeUnlock_Container_Anim);
        bikeImage = (ImageView) container.findViewById(R.id.BikeUnlock_Bike);
        smokeView = container.findViewById(R.id.BikeUnlock_Smoke);
        starsView = container.findViewById(R.id.BikeUnlock_Stars);
        lightRaySmall = container.findViewById(R.id.BikeUnlock_LightRaySmall);
        lightRayBig = container.findViewById(R.id.BikeUnlock_LightRayBig);
        
        detailsContainer = container.findViewById(R.id.BikeUnlock_Container_Details);
        achievementsContainer = (ViewGroup) this.container.findViewById(R.id.BikeUnlock_Details_Achievements);
        detailsBikeImage = (ImageView) this.container.findViewById(R.id.BikeUnlock_Details_BikeImage);
        detailsTitle = (TextView) this.container.findViewById(R.id.BikeUnlock_Details_Title);
        okButton = this.container.findViewById(R.id.BikeUnlock_Details_OK);
        useItButton = this.container.findViewById(R.id.BikeUnlock_Details_UsetIt);
        
        this.okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PenguinUnlockDialog.this.dismiss();
			}
		});
        
        this.useItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PenguinUnlockDialog.this.dismiss();
				if(penguinSelectListener != null) {
					penguinSelectListener.onPenguinSelected(PenguinUnlockDialog.this.penguinType);
				}
			}
		});
        
        // Views already in the list are removed before one ShopItemAchievementView is added per
        // achievement. Every entry gets the same locked flag, which is true while the group is not
        // completed.
        if(achievementGroup != null) {
            this.achievementsContainer.removeAllViews();
            boolean isLocked = !achievementGroup.isCompleted();

            for(Achievement achiev : achievementGroup.getAchievements()) {
            	this.achievementsContainer.addView(new ShopItemAchievementView(getContext(), achiev, isLocked));
            }
        }
        
        this.initLayout(context, this.container);
        
		setContentView(this.container);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Remove status bar for this dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Sizes the dialog window to fill the screen in both directions, applied after the content
        // view is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // The font is applied only to the details title.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf");
        this.detailsTitle.setTypeface(tf);
	}
	
	// Counts running animations and switches to the details once all have ended
	private class AnimationCounter implements Animation.AnimationListener {
		/**
		 * The one instance shared by all five animations increments this in onAnimationStart and
		 * decrements it in onAnimationEnd. For example, five starts raise it to 5, and the fifth
		 * end brings it to 0, which triggers the switch to the details.
		 */
		private int pendingAnimations = 0;
		
		public AnimationCounter() {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			pendingAnimations--;
			
			// The switch runs inside the end callback, so the details appear only after the last
			// running animation ends. Because the test is <=, a count pushed below zero still
			// switches.
			if(pendingAnimations <= 0) {
				PenguinUnlockDialog.this.showDetails();
				PenguinUnlockDialog.this.hideAnimatedViews();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			pendingAnimations++;
		}
	};
	
	/**
	 * Loads each animation resource, attaches the shared counter and starts it on its view, in the
	 * order bike, smoke, stars, small ray, big ray. Any exception, such as a missing resource or a
	 * null view, stops the sequence at that point and makes the method return false.
	 */
	private boolean startAnimations() {
		boolean animationLoadSuccess = true;
		try {
			AnimationCounter animCounter = new AnimationCounter();
			
			Animation bikeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bikeunlock_bike);
			bikeAnim.setAnimationListener(animCounter);
			this.bikeImage.startAnimation(bikeAnim);
			
			Animation smokeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bikeunlock_smoke);
			smokeAnim.setAnimationListener(animCounter);
			this.smokeView.startAnimation(smokeAnim);
			
			Animation starsAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bikeunlock_stars);
			starsAnim.setAnimationListener(animCounter);
			this.starsView.startAnimation(starsAnim);
			
			Animation lightSmallAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bikeunlock_light_small);
			lightSmallAnim.setAnimationListener(animCounter);
			this.lightRaySmall.startAnimation(lightSmallAnim);
			
			Animation lightBigAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bikeunlock_light_big);
            lightBigAnim.setAnimationListener(animCounter);
            this.lightRayBig.startAnimation(lightBigAnim);

		} catch(Exception e) {
			animationLoadSuccess = false;
			
			if(MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}
		}
		
		return animationLoadSuccess;
	}
	
	/**
	 * Because && short-circuits, the animations start only if the details loaded. The container is
	 * made visible only after both steps succeed, and a null animContainer also counts as failure.
	 */
	private boolean playUnlockAnimation() {
		// The unlock animation is shown only if the penguin details load and the animations start.
		boolean wasSuccessful = false;
		if(this.loadPenguinDetails() && this.startAnimations() && this.animContainer != null) {
			this.animContainer.setVisibility(View.VISIBLE);
			wasSuccessful = true;
		}
		return wasSuccessful;
	}
	
	/**
	 * Sets each animated view and their container to GONE, skipping nulls, so they no longer take
	 * layout space. If that throws, the dialog is dismissed.
	 */
	private void hideAnimatedViews() {
		try {
			if(this.animContainer != null) {
				this.animContainer.setVisibility(View.GONE);
			}
			
			if(this.bikeImage != null) {
				this.bikeImage.setVisibility(View.GONE);
			}
			
			if(this.smokeView != null) {
				this.smokeView.setVisibility(View.GONE);
			}
			
			if(this.starsView != null) {
				this.starsView.setVisibility(View.GONE);
			}
			
			if(this.lightRaySmall != null) {
				this.lightRaySmall.setVisibility(View.GONE);
			}
			
			if(this.lightRayBig != null) {
				this.lightRayBig.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			if(MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}
			
			this.dismiss();
		}		
	}
	
	private void showDetails() {
		if(this.detailsContainer != null) {
			this.detailsContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideDetails() {
		if(this.detailsContainer != null) {
			this.detailsContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the dialog only when a type was mapped and the unlock animation started. The details
	 * are hidden just before super.show() and are revealed later by the AnimationCounter. In every
	 * other case dismiss() is called and the dialog never appears.
	 */
	@Override
	public void show() {
		if(this.penguinType != null) {
			if(this.playUnlockAnimation()) {
				this.hideDetails();
				super.show();
			} else {
				dismiss();
			}
		} else {
			dismiss();
		}		
	}
	
	/**
	 * Picks the drawable and localized name for penguinType, then applies the drawable to both the
	 * animated and the details image and the name to the title. For a type without a case, imageId
	 * stays -1 and getDrawable throws for that id, so the catch makes the method return false. A
	 * null type throws at the switch and also returns false.
	 */
	private boolean loadPenguinDetails() {
		try {
			int imageId = -1;
			String title = null;
			
			switch(penguinType) {
			case BEAR:
				imageId = R.drawable.shop_bear;
				title = getContext().getString(R.string.Shop_Item_PenguinBearName);
				break;
			case ELVIS:
				imageId = R.drawable.shop_elvis;
				title = getContext().getString(R.string.Shop_Item_PenguinElvisName);
				break;
			case FIREFIGHTER:
				imageId = R.drawable.shop_firefighter;
				title = getContext().getString(R.string.Shop_Item_PenguinFireFighterName);
				break;
			case NINJA:
				imageId = R.drawable.shop_ninja;
				title = getContext().getString(R.string.Shop_Item_PenguinNinjaName);
				break;
			case PUNK:
				imageId = R.drawable.shop_punk;
				title = getContext().getString(R.string.Shop_Item_PenguinPunkName);
				break;
			case SPACE:
				imageId = R.drawable.shop_space;
				title = getContext().getString(R.string.Shop_Item_PenguinSpaceName);
				break;
			case SOLDIER:
				imageId = R.drawable.shop_soldier;
				title = getContext().getString(R.string.Shop_Item_PenguinSoldierName);
				break;
			case VIKING:
				imageId = R.drawable.shop_viking;
				title = getContext().getString(R.string.Shop_Item_PenguinVikingName);
				break;
			case ZOMBIE:
				imageId = R.drawable.shop_zumbi;
				title = getContext().getString(R.string.Shop_Item_PenguinZombieName);
				break;
			default:
				break;
			}
			
			if(this.bikeImage != null) {
				this.bikeImage.setImageDrawable(getContext().getResources().getDrawable(imageId));
			}
			
			if(this.detailsBikeImage != null) {
				this.detailsBikeImage.setImageDrawable(getContext().getResources().getDrawable(imageId));
			}
			
			if(this.detailsTitle != null) {
				this.detailsTitle.setText(title);
			}
			
			return true;
			
		} catch(Exception e) {
			if(MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
}
