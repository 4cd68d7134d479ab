/*
 * Lists the player's Facebook friends and lets the player start a game with each one, or invite
 * them. A background thread fills the friends table and the ready ids, then the UI thread rebuilds
 * the adapter from the ids in load order. Each row reads the friend's name from the table and
 * whether the id is ready. Play and Invite both show the shared progress view. Play ends in
 * onGameReady, which this screen receives as a session listener of the multiplayer manager until
 * onDestroy. Invite ends in the feed dialog's callbacks.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.GameLinkRequest;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerData;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerSessionListener;
import com.dorrevo.racingpenguin.views.MultiplayerFriendItemView;
import com.dorrevo.racingpenguin.views.ProgressMessageView;
import com.dorrevo.topfacebook.FacebookProfile;
import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.TopFacebookFriendTypes;
import com.dorrevo.topfacebook.loader.FriendTypeList;
import com.dorrevo.topfacebook.loader.FriendTypeListener;
import com.dorrevo.topfacebook.manager.FacebookProfileListener;
import com.dorrevo.topfacebook.manager.FeedDialogListener;
import com.dorrevo.topfacebook.manager.TopFacebookManager;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The Facebook friends: Play starts a game against a friend who has the game, Invite posts this
 * player's game link on the feed of a friend who hasn't. Back returns to the multiplayer screen.
 */
public class FacebookUsersListActivity extends FacebookActivity implements MultiplayerSessionListener {
	/** The friends by id; the rows list those who have the game first. */
	private final Hashtable<String, Friend> friends = new Hashtable<String, Friend>();
	/**
	 * Ids reported by the app-users load; each row's bind gets, as its ready flag, whether its id
	 * is in here.
	 */
	private final List<String> readyIds = new ArrayList<String>();
	private ArrayAdapter<String> friendAdapter;
	private MultiplayerManager multiplayerManager;

	private final MultiplayerFriendItemView.FriendActionListener playListener = new MultiplayerFriendItemView.FriendActionListener() {
		@Override
		public void onFriendAction(String friendId, MultiplayerFriendItemView view) {
			// The progress stays up until onGameReady hides it, on success or failure.
			showProgress("Creating the game...");
			multiplayerManager.joinGameFromLink(FacebookUsersListActivity.this, friendId, friends.get(friendId).getName());
		}
	};

	private final MultiplayerFriendItemView.FriendActionListener inviteListener = new MultiplayerFriendItemView.FriendActionListener() {
		@Override
		public void onFriendAction(final String friendId, MultiplayerFriendItemView view) {
			showProgress("Sending the invitation...");
			// The feed post is published only once the link exists; friendId is final so the
			// nested callbacks can read it.
			GameLinkRequest.create(FacebookUsersListActivity.this, multiplayerManager.getUserId(), multiplayerManager.getUserName(), new GameLinkRequest.Listener() {
				@Override
				public void onLinkCreated(String link) {
					Resources res = getResources();
					TopFacebookManager.getInstance().publishFeed(FacebookUsersListActivity.this, res.getString(R.string.Find_SendFacebook_Content), friendId,
							res.getString(R.string.Find_SendFacebook_IconUrl), link, null, res.getString(R.string.Find_SendFacebook_Title), new FeedDialogListener() {
								@Override
								public void onFeedCompleted(boolean success) {
									// showMessage also hides the progress, so both outcomes end
									// it; a cancel only hides it and shows no dialog.
									showMessage(success ? "Invitation sent to " + friends.get(friendId).getName() : "The invitation could not be sent");
								}

								@Override
								public void onFeedCanceled() {
									hideProgress();
								}
							});
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_users_list);
		findViewById(R.id.FacebookUsersList_Back_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		multiplayerManager = ((RacingPenguinApplication) getApplication()).getMultiplayerManager();
		// Registered so that onGameReady reaches this screen; onDestroy removes it again.
		multiplayerManager.addSessionListener(this);

		friendAdapter = new ArrayAdapter<String>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps the play and invite listeners it was built with, so only
				// the bound data changes per position.
				final MultiplayerFriendItemView row = convertView != null ? (MultiplayerFriendItemView) convertView
						: new MultiplayerFriendItemView(FacebookUsersListActivity.this, playListener, inviteListener);
				final String id = getItem(position);
				// SINGLE is tested first so that a one-row list is not TOP; with three rows,
				// positions 0, 1 and 2 become TOP, MIDDLE and BOTTOM.
				MultiplayerFriendItemView.Position place = MultiplayerFriendItemView.Position.MIDDLE;
				if (getCount() == 1) {
					place = MultiplayerFriendItemView.Position.SINGLE;
				} else if (position == 0) {
					place = MultiplayerFriendItemView.Position.TOP;
				} else if (position + 1 == getCount()) {
					place = MultiplayerFriendItemView.Position.BOTTOM;
				}
				row.bind(id, friends.get(id).getName(), id, readyIds.contains(id), place);
				// Runs after bind, since its late callback compares the row's item id with this
				// id.
				showAvatar(row, id);
				return row;
			}
		};
		((ListView) findViewById(R.id.FacebookUsersList_ListView)).setAdapter(friendAdapter);

		loadFriends();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		multiplayerManager.removeSessionListener(this);
		// Drops the profile requests that showAvatar started with this activity as their owner.
		TopFacebookManager.getInstance().cancelRequests(this);
	}

	/** The picture of the friend, when loaded, on the row still showing that friend. */
	private void showAvatar(final MultiplayerFriendItemView row, final String id) {
		TopFacebookManager facebook = TopFacebookManager.getInstance();
		FacebookProfile profile = facebook.getCachedProfile(id, true);
		// With no cached profile the image is set to null, so a recycled row does not show the
		// previous friend's picture while this one loads.
		row.setAvatarImage(profile != null ? profile.getPicture() : null);
		if (profile == null) {
			facebook.requestProfile(id, true, new FacebookProfileListener() {
				@Override
				public void onProfileLoaded(final FacebookProfile loaded, boolean success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After recycling, the row may be showing another friend by now, so
							// the picture is set only when the id still matches.
							if (loaded != null && id.equals(row.getMultiplayerItemId())) {
								row.setAvatarImage(loaded.getPicture());
							}
						}
					});
				}
			}, this);
		}
	}

	/** Loads the friends who have the game, then the others, off the UI thread. */
	private void loadFriends() {
		showProgress("Loading your friends...");
		// The loads run on a new thread, which fills the friends table and ready ids; the ids
		// reach the adapter only through the UI thread.
		new Thread() {
			public void run() {
				final List<String> ids = new ArrayList<String>();
				FriendTypeListener listener = new FriendTypeListener() {
					@Override
					public void onFriendTypesLoaded(Dictionary<String, Friend> list, FriendTypeList request, TopFacebookFriendTypes type, boolean cached) {
						// A null list adds nothing, so a failed load of one kind still leaves the
						// other kind's friends.
						if (list != null) {
							for (Enumeration<Friend> e = list.elements(); e.hasMoreElements();) {
								Friend friend = e.nextElement();
								friends.put(friend.getId(), friend);
								ids.add(friend.getId());
								if (type == TopFacebookFriendTypes.APP_USERS) {
									readyIds.add(friend.getId());
								}
							}
						}
					}

					@Override
					public void onSessionExpired() {
					}
				};
				new FriendTypeList(listener, TopFacebookFriendTypes.APP_USERS).start();
				new FriendTypeList(listener, TopFacebookFriendTypes.NON_APP_USERS).start();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						friendAdapter.clear();
						for (String id : ids) {
							friendAdapter.add(id);
						}
						// The empty text shows when neither load added an id.
						findViewById(R.id.FacebookUsersList_EmptyText).setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
						hideProgress();
					}
				});
			}
		}.start();
	}

	/** The game against the friend is made: it opens in the race screen. */
	@Override
	public void onGameReady(final MultiplayerData game) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				// A null game only shows a dialog; the player stays on this list and can try
				// again.
				if (game == null) {
					new GenericDialog(FacebookUsersListActivity.this, "The game could not be created", "OK", null).show();
					return;
				}
				// On success the Facebook game achievement is completed and the game is selected
				// before the race opens, with the multiplayer flag and the game id as extras.
				AchievementManager.getInstance(getApplicationContext()).completeAchievements("AchievCreateGameFacebook");
				multiplayerManager.selectGame(FacebookUsersListActivity.this, game.getOpponentId());
				Intent i = new Intent(FacebookUsersListActivity.this, Jogo.class);
				i.putExtra("com.topfreegame.bikerace.IsMultiplayer", true);
				i.putExtra("com.dorrevo.bikerace.MultiplayerGameId", game.getGameId());
				startActivityAndFinish(i);
				// This screen finishes here, so it releases the sound manager itself.
				unloadResources();
			}
		});
	}

	private void showProgress(final String message) {
		// Posted to the UI thread so that any thread may call it; the load, Play and Invite all
		// share this progress view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressMessageView progress = (ProgressMessageView) findViewById(R.id.FacebookUsersList_Progress);
				progress.setMessage(message);
				progress.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.FacebookUsersList_Progress).setVisibility(View.GONE);
			}
		});
	}

	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.FacebookUsersList_Progress).setVisibility(View.GONE);
				new GenericDialog(FacebookUsersListActivity.this, message, "OK", null).show();
			}
		});
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.FacebookUsersList_RootView);
	}

	@Override
	protected void goBack() {
		Intent i = new Intent(this, MultiplayerMainActivity.class);
		// The extra names this class as the calling activity for the multiplayer screen.
		i.putExtra("com.dorrevo.bikerace.CallingActivity", FacebookUsersListActivity.class);
		startActivityWithTransition(i, R.anim.slide_right, R.anim.hold);
	}
}
