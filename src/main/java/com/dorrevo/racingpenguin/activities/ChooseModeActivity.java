/*
 * Lets the player choose which penguin to race with before a level starts. A slot whose penguin is
 * owned starts the game through playListener, and a locked slot starts a purchase through
 * modeSelectListener. selectedPenguinType connects that purchase click to the later
 * setPenguinOwned callback, which either launches the game for the penguin just bought or rebuilds
 * the slots. Phase and world are read from the incoming intent and passed on to Jogo, or the world
 * alone is passed back to LevelsActivity.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.views.ModeItemView;

public class ChooseModeActivity extends BaseBillingActivity {
   private TextView titleView = null;
   private ModeItemView currentModeView = null;
   private ModeItemView superModeView = null;
   private ModeItemView magicModeView = null;
   private ModeItemView kidsModeView = null;
   /**
    * Assigned only by the purchase listener; setPenguinOwned compares against it to decide whether
    * a newly owned penguin should launch the game at once.
    */
   private PenguinType selectedPenguinType;   
   /**
    * Both defaults of 1 are overwritten in onCreate from intent extras or the static selections.
    */
   private int selectedPhase = 1;
   private int selectedWorld = 1;

	private final OnClickListener modeSelectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ModeItemView modeItemView = (ModeItemView)v;
			PenguinType penguinType = modeItemView.getPenguinType();
			startPurchase(getProductId(penguinType));
			// Records the clicked type so the ownership callback can recognise the penguin the
			// player asked for.
			selectedPenguinType = penguinType;
		}
	};	
	
	private final OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ModeItemView modeItemView = (ModeItemView)v;
			PenguinType penguinType = modeItemView.getPenguinType();
			
			((RacingPenguinApplication)ChooseModeActivity.this.getApplication())
			.getProfile().selectPenguin(penguinType);
			
			startGame();
		}
	};


	@Override
	protected void addFishes(int productId){
	}
	
	@Override
	protected void setPenguinOwned(PenguinType penguinType, boolean refresh){
		// Unlocks only while still locked, so a repeated ownership callback leaves the profile as
		// it is.
		if (profile.isPenguinLocked(penguinType)){
			profile.unlockPenguin(penguinType);
		}
		// The null check keeps a callback without a type on the refresh path instead of starting
		// the game.
		if (penguinType != null && penguinType.equals(selectedPenguinType)){
			profile.selectPenguin(penguinType);
			startGame();
		}
		else{
			// A penguin other than the clicked one became owned, so the slots are rebuilt to show
			// it unlocked with playListener.
			setupModeItems();
		}
	}	
	
	@Override
	protected void addStars(final int price){
	}
		
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.choose_mode);

      final Typeface typeface = Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf");

      titleView = (TextView) this.findViewById(R.id.ChooseMode_Title);
      titleView.setTypeface(typeface);      

      setupModeItems();
      
      Intent previousIntent = this.getIntent();
      // With no extras, falls back to the current static selections of LevelsActivity and
      // WorldsActivity.
      selectedPhase = previousIntent.getIntExtra("com.dorrevo.bikerace.PhaseSelected", LevelsActivity.selectedLevel);
      selectedWorld = previousIntent.getIntExtra("com.dorrevo.bikerace.WorldSelected", WorldsActivity.selectedWorld);
   }
   
   private void startGame() {

      // Skips the launch once the activity is finishing, so a late callback cannot start a second
      // game.
      if (!isFinishing()){
    	
	      Intent intent = new Intent(ChooseModeActivity.this, Jogo.class);
	      intent.putExtra("com.dorrevo.bikerace.PhaseSelected", selectedPhase);
	      intent.putExtra("com.dorrevo.bikerace.WorldSelected", selectedWorld);
	      startActivityAndFinish(intent);
	      
	      unloadResources();
      }
   }
   
	private void openLevels(){
		Intent intent = new Intent(ChooseModeActivity.this, LevelsActivity.class);
        intent.putExtra("com.dorrevo.bikerace.WorldSelected", selectedWorld);
        startActivityAndFinish(intent);
	}	

   @Override
   protected void goBack(){
	   openLevels();
   }
    
    /**
     * Each shop slot first gets modeSelectListener and is switched to playListener if the profile
     * owns that penguin. Afterwards the slot matching the active penguin is replaced by REGULAR,
     * so the player can switch back. For example, with MAGIC active, penguin2 shows REGULAR and
     * can be played, while SUPER and KIDS follow their lock state.
     */
    private void setupModeItems(){
        PenguinType activePenguin = profile.getSelectedPenguin();

		currentModeView = (ModeItemView)this.findViewById(R.id.ChooseMode_currentPenguin);
		currentModeView.setOnClickListener(playListener);
		currentModeView.setPenguinType(activePenguin);
		// The active penguin's slot is always shown unlocked and always plays.
		currentModeView.setIsLocked(false);

		superModeView = (ModeItemView)this.findViewById(R.id.ChooseMode_penguin1);
		superModeView.setOnClickListener(modeSelectListener);
		superModeView.setPenguinType(PenguinType.SUPER);

		magicModeView = (ModeItemView)this.findViewById(R.id.ChooseMode_penguin2);
		magicModeView.setOnClickListener(modeSelectListener);
		magicModeView.setPenguinType(PenguinType.MAGIC);

		kidsModeView = (ModeItemView)this.findViewById(R.id.ChooseMode_penguin3);
		kidsModeView.setOnClickListener(modeSelectListener);
		kidsModeView.setPenguinType(PenguinType.KIDS);

		if (!profile.isPenguinLocked(PenguinType.SUPER)){
			superModeView.setIsLocked(false);
			superModeView.setOnClickListener(playListener);
		}

		if (!profile.isPenguinLocked(PenguinType.MAGIC)){
			magicModeView.setIsLocked(false);
			magicModeView.setOnClickListener(playListener);
		}

		if (!profile.isPenguinLocked(PenguinType.KIDS)){
			kidsModeView.setIsLocked(false);
			kidsModeView.setOnClickListener(playListener);
		}

		// The slot of the active penguin offers the regular penguin instead
		if (activePenguin == PenguinType.SUPER){
			superModeView.setPenguinType(PenguinType.REGULAR);
			superModeView.setIsLocked(false);
			superModeView.setOnClickListener(playListener);
		}
		else if (activePenguin == PenguinType.MAGIC){
			magicModeView.setPenguinType(PenguinType.REGULAR);
			magicModeView.setIsLocked(false);
			magicModeView.setOnClickListener(playListener);
		}
		else if (activePenguin == PenguinType.KIDS){
			kidsModeView.setPenguinType(PenguinType.REGULAR);
			kidsModeView.setIsLocked(false);
			kidsModeView.setOnClickListener(playListener);
		}
    }
}
