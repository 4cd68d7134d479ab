/*
 * Shows a ranked list of names and win counts. The multiplayer manager supplies the list on a
 * background thread, and the UI thread loads it into the adapter. The list's header carries the
 * two tabs; each tap reloads, and friendsShown decides whether a finished load's answer is still
 * wanted. The friends tab first collects friend ids from Facebook and passes them to getRanking,
 * while the everyone tab passes null.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.views.MultiplayerRankingHeaderView;
import com.dorrevo.racingpenguin.views.ProgressMessageView;
import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.loader.FriendList;
import com.dorrevo.topfacebook.loader.FriendListListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.List;

/**
 * The multiplayer ranking by total wins: the first tab ranks the player among the Facebook
 * friends, the second among everyone. Back returns to the multiplayer screen.
 */
public class MultiplayerRankingActivity extends FacebookActivity {
	private ArrayAdapter<JSONObject> rankingAdapter;
	private Typeface font;
	/** The tab shown; an answer for the other tab, come late, is dropped. */
	private boolean friendsShown = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_ranking);
		// Loaded once here and applied by setText to every text of every row.
		font = Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf");

		findViewById(R.id.MultiplayerRanking_Back_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		rankingAdapter = new ArrayAdapter<JSONObject>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.multiplayer_ranking_item, parent, false);
				JSONObject entry = getItem(position);
				// The place comes from the adapter position, which does not count the header:
				// position 0 shows 1.
				setText(row, R.id.MultiplayerRankingItem_Place, (position + 1) + ".");
				setText(row, R.id.MultiplayerRankingItem_Name, entry.optString("name"));
				// A missing field shows as an empty name or 0 wins.
				setText(row, R.id.MultiplayerRankingItem_Wins, entry.optInt("wins") + " wins");
				return row;
			}
		};

		ListView listView = (ListView) findViewById(R.id.MultiplayerRanking_ListView);
		listView.addHeaderView(new MultiplayerRankingHeaderView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRanking(true);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRanking(false);
			}
		}), null, false);
		listView.setAdapter(rankingAdapter);

		loadRanking(true);
	}

	private void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		view.setTypeface(font);
		view.setText(text);
	}

	/** Reads the ranking off the UI thread: among the Facebook friends, or among everyone. */
	private void loadRanking(final boolean friends) {
		// Set before the thread starts, so a load begun earlier for the other tab sees the change
		// when its answer arrives. For example, after friends then everyone, the late friends
		// answer compares true with false and is dropped.
		friendsShown = friends;
		rankingAdapter.clear();
		final ProgressMessageView progress = (ProgressMessageView) findViewById(R.id.MultiplayerRanking_Progress);
		progress.setMessage("Loading the ranking...");
		progress.setVisibility(View.VISIBLE);

		final MultiplayerManager manager = ((RacingPenguinApplication) getApplication()).getMultiplayerManager();
		new Thread() {
			public void run() {
				// Null asks for the ranking of everyone; for friends, the list stays empty when
				// the friend load gives nothing.
				final List<String> friendIds = friends ? new ArrayList<String>() : null;
				if (friends) {
					new FriendList(new FriendListListener() {
						@Override
						public void onFriendsLoaded(Dictionary<String, Friend> list, FriendList request, boolean cached) {
							if (list != null) {
								// The dictionary's keys are the friend ids.
								friendIds.addAll(Collections.list(list.keys()));
							}
						}

						@Override
						public void onSessionExpired() {
						}
					}).start();
				}
				final JSONArray ranking = manager.getRanking(friendIds);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (friends == friendsShown) {
							rankingAdapter.clear();
							for (int i = 0; i < ranking.length(); i++) {
								rankingAdapter.add(ranking.optJSONObject(i));
							}
						}
						// The progress is hidden even when the answer is dropped.
						progress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.MultiplayerRanking_RootView);
	}

	@Override
	protected void goBack() {
		Intent i = new Intent(this, MultiplayerMainActivity.class);
		// Names this class as the calling activity for the multiplayer screen.
		i.putExtra("com.dorrevo.bikerace.CallingActivity", MultiplayerRankingActivity.class);
		startActivityWithTransition(i, R.anim.slide_right, R.anim.hold);
	}
}
