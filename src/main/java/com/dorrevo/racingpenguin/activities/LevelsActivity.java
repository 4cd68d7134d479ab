/*
 * Shows the level grid for the world picked on the previous screen (WorldsActivity.selectedWorld).
 * For each of the eight levels it draws three stars and a lock from GameDataManager, plus the
 * world's star total, in refreshLevels, which runs in onCreate and again in onResume. Each level
 * button opens its level only after the level before it has at least one star. Each tap that opens
 * a level adds one to a static per-level attempt array; onCreate reads that array from a private
 * file and onPause writes it back. The back and more buttons, and goBack, all return to the world
 * list.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatec.libs.ads.banner.BannerContainerView;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.free.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LevelsActivity extends BaseScreenActivity{
	/**
	 * Static, so the chosen level outlives this activity; each level button sets it just before
	 * calling openLevel.
	 */
	public static int selectedLevel = 1;
	private BannerContainerView adContainer;
	private GameDataManager progress;
	/**
	 * Per-level tap counts, indexed by level minus one. The click handlers increment indices 0 to
	 * 7, so the array they use must hold at least eight entries.
	 */
	static int[] attempts;
	
	/**
	 * Rows are levels 1 to 8 (index is level minus one); columns are the three stars of that
	 * level.
	 */
	ImageView[][] starViews = new ImageView[8][3];
	ImageView[] lockViews = new ImageView[8];
	Context context;
	/**
	 * Eight zeros, used when no saved counts can be read; attempts then points at this same array.
	 */
	int[] defaultAttempts = new int[8];
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		progress = ((RacingPenguinApplication)getApplicationContext()).getGameDataManager();
		context = this;
		setContentView(R.layout.levels);
		
		String title = "";
		// Only worlds 1 to 5 have a name; any other value leaves the title empty.
		switch (WorldsActivity.selectedWorld) {
		case 1:
			title = "Antarctic";
			break;
		case 2:
			title = "Sahara";
			break;
		case 3:
			title = "Brazil";
			break;
		case 4:
			title = "Rainbow";
			break;
		case 5:
			title = "Hawaii";
			break;

		default:
			break;
		}
		TextView lbl_title = (TextView)findViewById(R.id.levels_world_name);
		lbl_title.setText(title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf");
        lbl_title.setTypeface(tf);
        
        adContainer = (BannerContainerView) findViewById(R.id.levels_ad_container);
        
		// Reads the counts that onPause serialized. A missing file, as on first run, falls back to
		// zeros. Other read errors are only logged and keep whatever attempts already held, which
		// may be null; the check below handles that case.
		try {
			FileInputStream fis = null;
			fis = openFileInput("contatentativa.txt");

			ObjectInputStream os;
			os = new ObjectInputStream(fis);

			attempts = (int[]) os.readObject();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			attempts = defaultAttempts;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Keeps the later attempts[n]++ calls from running on a null array.
		if (attempts == null) {
			attempts = defaultAttempts;
		}

		starViews[0][0] = (ImageView) findViewById(R.id.estrela11);
		starViews[0][1] = (ImageView) findViewById(R.id.estrela12);
		starViews[0][2] = (ImageView) findViewById(R.id.estrela13);
		
		starViews[1][0] = (ImageView) findViewById(R.id.estrela21);
		starViews[1][1] = (ImageView) findViewById(R.id.estrela22);
		starViews[1][2] = (ImageView) findViewById(R.id.estrela23);
		
		starViews[2][0] = (ImageView) findViewById(R.id.estrela31);
		starViews[2][1] = (ImageView) findViewById(R.id.estrela32);
		starViews[2][2] = (ImageView) findViewById(R.id.estrela33);
		
		starViews[3][0] = (ImageView) findViewById(R.id.estrela41);
		starViews[3][1] = (ImageView) findViewById(R.id.estrela42);
		starViews[3][2] = (ImageView) findViewById(R.id.estrela43);
		
		starViews[4][0] = (ImageView) findViewById(R.id.estrela51);
		starViews[4][1] = (ImageView) findViewById(R.id.estrela52);
		starViews[4][2] = (ImageView) findViewById(R.id.estrela53);
		
		starViews[5][0] = (ImageView) findViewById(R.id.estrela61);
		starViews[5][1] = (ImageView) findViewById(R.id.estrela62);
		starViews[5][2] = (ImageView) findViewById(R.id.estrela63);
		
		starViews[6][0] = (ImageView) findViewById(R.id.estrela71);
		starViews[6][1] = (ImageView) findViewById(R.id.estrela72);
		starViews[6][2] = (ImageView) findViewById(R.id.estrela73);
		
		starViews[7][0] = (ImageView) findViewById(R.id.estrela81);
		starViews[7][1] = (ImageView) findViewById(R.id.estrela82);
		starViews[7][2] = (ImageView) findViewById(R.id.estrela83);
		
		lockViews[0] = (ImageView) findViewById(R.id.lock2);
		lockViews[1] = (ImageView) findViewById(R.id.lock2);
		lockViews[2] = (ImageView) findViewById(R.id.lock3);
		lockViews[3] = (ImageView) findViewById(R.id.lock4);
		lockViews[4] = (ImageView) findViewById(R.id.lock5);
		lockViews[5] = (ImageView) findViewById(R.id.lock6);
		lockViews[6] = (ImageView) findViewById(R.id.lock7);
		lockViews[7] = (ImageView) findViewById(R.id.lock8);

		// One shared listener, so both buttons return to the world list.
		View.OnClickListener moreClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				openWorlds();
			}
		};
		
		findViewById(R.id.btn_level_more).setOnClickListener(moreClickListener);
		findViewById(R.id.btn_level_back).setOnClickListener(moreClickListener);
		
		// Must run after starViews and lockViews are filled, because it writes to every entry of
		// both.
		refreshLevels();

		View level1 = findViewById(R.id.btn_level_1);
		View level2 = findViewById(R.id.btn_level_2);
		View level3 = findViewById(R.id.btn_level_3);
		View level4 = findViewById(R.id.btn_level_4);
		View level5 = findViewById(R.id.btn_level_5);
		View level6 = findViewById(R.id.btn_level_6);
		View level7 = findViewById(R.id.btn_level_7);
		View level8 = findViewById(R.id.btn_level_8);


		// The banner set up here is paused in onPause and resumed in onResume.
		FeatureFlags.setupBanner(this, adContainer);
		FeatureFlags.setBannerEnabled(true);
		
		// Level 1 has no star check, so it is always playable.
		level1.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(WorldsActivity.selectedWorld == 1){
					((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(1);
				}
				attempts[0]++;
				selectedLevel = 1;
				openLevel(WorldsActivity.selectedWorld, selectedLevel);
			}
		});  
		// A level opens only when the level before it has at least one star in this world. For
		// example, tapping level 2 while level 1 has 0 stars does nothing and counts no attempt.
		// Level tracking fires only in world 1.
		level2.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 1) > 0){
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(2);
					}
					attempts[1]++;
					selectedLevel = 2;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 
		level3.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 2) > 0){
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(3);
					}
					attempts[2]++;
					selectedLevel = 3;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 
		level4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 3) > 0){
					attempts[3]++;
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(4);
					}
					selectedLevel = 4;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 
		level5.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 4) > 0){
					attempts[4]++;
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(5);
					}
					selectedLevel = 5;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 	
		level6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 5) > 0){
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(6);
					}
					selectedLevel = 6;
					attempts[5]++;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 
		level7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 6) > 0){
					attempts[6]++;
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(7);
					}
					selectedLevel = 7;							
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		}); 
		level8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progress.getLevelNumStars(WorldsActivity.selectedWorld, 7) > 0){
					attempts[7]++;
					if(WorldsActivity.selectedWorld == 1){
						((RacingPenguinApplication)getApplication()).getLevelTracker().trackLevel(8);
					}
					selectedLevel = 8;
					openLevel(WorldsActivity.selectedWorld, selectedLevel);
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{			
		super.onStop();				
	} 

	@Override
	protected void goBack() {
		// The system back action leads to the same world list as the on-screen buttons.
		openWorlds();
	}

	/**
	 * Overwrites the file on every pause, so counts added by level taps (which also leave this
	 * screen) are kept. A write error is only logged, and that session's counts are lost.
	 */
	@Override public void onPause() {
		super.onPause();
		FeatureFlags.pauseBanner();
		try {
			FileOutputStream fos = null;
			fos = openFileOutput("contatentativa.txt", Context.MODE_PRIVATE );
			ObjectOutputStream os;
			os = new ObjectOutputStream(fos);
			
			os.writeObject(attempts);
			os.flush();
			os.close();					
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override public void onResume() {
		super.onResume();
		FeatureFlags.resumeBanner();
		// Runs again on resume, so stars earned in a level show on return.
		refreshLevels();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}



	/**
	 * Redraws each level's stars, its lock and the world total.
	 */
	private void refreshLevels() {
		// Star i in row w is lit when level w+1 has at least i+1 stars. With 2 stars, indices 0
		// and 1 are lit and index 2 is greyed.
		for(int w = 0; w < 8; w++){
			for(int i = 0; i < 3; i++){
				
				// A world outside 1 to 5 is reset to 1 in the shared static field, and the row
				// counter restarts at 0, so drawing begins again for world 1.
				if(WorldsActivity.selectedWorld > 5 || WorldsActivity.selectedWorld < 1 || w > 7 || w < 0){
					WorldsActivity.selectedWorld = 1;
					w = 0;
				}
				if (progress.getLevelNumStars(WorldsActivity.selectedWorld, w + 1) < i + 1) {
					starViews[w][i].setImageResource(R.drawable.img_star_disabled);
				}
				else {
					starViews[w][i].setImageResource(R.drawable.img_star);
				}
			}
			// The lock in row w is set from level w's stars, which is the preceding level in
			// 1-based numbering. This matches the click rule that a level needs stars on the one
			// before it.
			if(progress.getLevelNumStars(WorldsActivity.selectedWorld, w) == 0){
				lockViews[w].setVisibility(View.VISIBLE);
			}
			else{
				lockViews[w].setVisibility(View.INVISIBLE);
			}
		}
		TextView total = (TextView) findViewById(R.id.levels_nstars);
		// 24 is the maximum for a world: 8 levels times 3 stars.
		total.setText(String.format("%d/24", progress.getWorldStars(WorldsActivity.selectedWorld)));		
	}




	private void openWorlds() {
		Intent i = new Intent(this, WorldsActivity.class);
		startActivityAndFinish(i);
	}
	
	/**
	 * World 1 level 1 goes to Tutorial; every other pair goes to ChooseModeActivity. Both screens
	 * receive the level and world as int extras under these keys.
	 */
	private void openLevel(int worlsSelected, int levelSelected) {
		Intent i;
		if (worlsSelected == 1 && levelSelected == 1) {
			i = new Intent(this, Tutorial.class);
		} else {
			i = new Intent(this, ChooseModeActivity.class);
		}
		i.putExtra("com.dorrevo.bikerace.PhaseSelected", levelSelected);
		i.putExtra("com.dorrevo.bikerace.WorldSelected", worlsSelected);
		startActivityAndFinish(i);
	}
}
