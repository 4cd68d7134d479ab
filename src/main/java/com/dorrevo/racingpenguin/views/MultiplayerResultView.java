/*
 * Inflates a result layout into this frame and fills it for one multiplayer race. showResult picks
 * a title from the race result, fills the same four fields for player and opponent through one
 * shared helper, shows Replay only when watching, and ends by making the whole view visible. The
 * Play and Replay click listeners are attached separately, and getAdContainer hands out the banner
 * slot of the inflated layout.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.activities.Jogo;
import com.dorrevo.racingpenguin.free.R;
import com.eldatec.libs.ads.banner.BannerContainerView;

import java.util.Locale;

/**
 * The result of a multiplayer race, shown over the race screen: both racers with penguin, name, time and
 * wins, the outcome, a Play button and, when watching a result, a Replay button.
 */
public class MultiplayerResultView extends FrameLayout {

	/** Shop pictures of the penguins, in PenguinType order. */
	private static final int[] PENGUIN_IMAGES = {R.drawable.shop_pinguim, R.drawable.shop_kids, R.drawable.shop_super,
			R.drawable.shop_penguinette, R.drawable.shop_magic, R.drawable.shop_soldier, R.drawable.shop_ninja,
			R.drawable.shop_elvis, R.drawable.shop_zumbi, R.drawable.shop_punk, R.drawable.shop_viking,
			R.drawable.shop_firefighter, R.drawable.shop_bear, R.drawable.shop_space};

	/**
	 * Inflating with this view as the parent attaches the layout's children here, and every
	 * findViewById in this class relies on that.
	 */
	public MultiplayerResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.multiplayer_result_view, this);
	}

	/**
	 * Looked up on each call, not cached; the cast needs the layout's view with this id to be a
	 * BannerContainerView.
	 */
	public BannerContainerView getAdContainer() {
		return (BannerContainerView) findViewById(R.id.MultiplayerResult_Ad);
	}

	/**
	 * Fills in both racers and shows the view. A negative time is a race that was not finished.
	 */
	public void showResult(Penguin.PenguinType playerPenguin, String playerName, float playerTime, int playerScore,
						   Penguin.PenguinType opponentPenguin, String opponentName, float opponentTime,
						   int opponentScore, boolean watching, Jogo.MultiPlayerResult result) {
		String title;
		// A null result throws here, since a switch on an enum reads its ordinal.
		switch (result) {
			case WIN:
				title = "You won!";
				break;
			case LOSE:
				title = "You lost";
				break;
			case TIE:
				title = "It's a tie";
				break;
			default:
				title = "Race sent";
				break;
		}
		((TextView) findViewById(R.id.MultiplayerResult_Title)).setText(title);
		showRacer(R.id.MultiplayerResult_PlayerPenguin, R.id.MultiplayerResult_PlayerName,
				R.id.MultiplayerResult_PlayerTime, R.id.MultiplayerResult_PlayerScore,
				playerPenguin, playerName, playerTime, playerScore);
		showRacer(R.id.MultiplayerResult_OpponentPenguin, R.id.MultiplayerResult_OpponentName,
				R.id.MultiplayerResult_OpponentTime, R.id.MultiplayerResult_OpponentScore,
				opponentPenguin, opponentName, opponentTime, opponentScore);
		// GONE rather than INVISIBLE, so the hidden Replay button takes no layout space.
		findViewById(R.id.MultiplayerResult_Replay).setVisibility(watching ? View.VISIBLE : View.GONE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * The picture is chosen by the ordinal of the penguin type, so PENGUIN_IMAGES needs one
	 * drawable per PenguinType in declaration order. Times print with two decimals in US format,
	 * so 41.6 shows as "41.60 s", and any negative time shows as "Not finished".
	 */
	private void showRacer(int imageId, int nameId, int timeId, int scoreId, Penguin.PenguinType penguin,
						   String name, float time, int score) {
		((ImageView) findViewById(imageId)).setImageResource(PENGUIN_IMAGES[penguin.ordinal()]);
		((TextView) findViewById(nameId)).setText(name);
		((TextView) findViewById(timeId)).setText(time < 0 ? "Not finished" : String.format(Locale.US, "%.2f s", time));
		((TextView) findViewById(scoreId)).setText("Wins: " + score);
	}

	/**
	 * Setting a listener replaces any earlier one on the same button.
	 */
	public void setPlayOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.MultiplayerResult_Play).setOnClickListener(listener);
	}

	public void setReplayOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.MultiplayerResult_Replay).setOnClickListener(listener);
	}
}
