/*
 * A list row for one multiplayer game: opponent avatar, shortened name, win and loss counts, a
 * status line, and play, poke and delete buttons. The constructor inflates the row and wires each
 * button to its listener, and each callback starts on a new thread. bind reads a MultiplayerData
 * to fill in the counts and show or hide delete. It then shows exactly one of the play button,
 * poke button, waiting text or pending text, and last sets the row background for its position.
 * The data is kept only through a WeakReference, which listeners can get back from the view.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerData;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.util.NameFormatter;

import java.lang.ref.WeakReference;

public class MultiplayerGameItemView extends RelativeLayout
{
	public static interface GameActionListener
	{
		public void onGameAction(MultiplayerGameItemView view);
	};
	
	public enum Position
	{
		TOP,
		MIDDLE,
		BOTTOM,
		SINGLE,
	};

	/**
	 * Static and shared by every row. It is taken from the first inflated avatar and used when
	 * setAvatarImage gets null.
	 */
	private static Drawable defaultAvatar = null;

	private RelativeLayout rootLayout = null;

	private ImageView avatarImage = null;
	private TextView nameText = null;
	private View playButton = null;
	private View pokeButton = null;
	private View deleteButton = null;
	private TextView statusText = null;
	private TextView winsText = null;
	private TextView lossesText = null;

	private GameActionListener playListener = null;
	private GameActionListener pokeListener = null;
	private GameActionListener deleteListener = null;

	/**
	 * null until the first bind. The weak reference does not keep the data alive, so get() may
	 * return null once nothing else holds it.
	 */
	private WeakReference<MultiplayerData> dataReference = null;

	public MultiplayerGameItemView(Context context, GameActionListener playListener,
			GameActionListener pokeListener, GameActionListener deleteListener)
	{
		super(context);

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.multiplayer_game_item_view , this);

		rootLayout = (RelativeLayout)findViewById(R.id.MultiplayerItem_Root);

		avatarImage = (ImageView)findViewById(R.id.MultiplayerItem_Avatar_Image);
		nameText = (TextView)findViewById(R.id.MultiplayerItem_Name_Text);
		winsText = (TextView)findViewById(R.id.MultiplayerItem_Win_Count);
		lossesText = (TextView)findViewById(R.id.MultiplayerItem_Losses_Count);
		statusText = (TextView)findViewById(R.id.MultiplayerItem_Status_Text);
		pokeButton = findViewById(R.id.MultiplayerItem_Button_Poke);
		deleteButton = findViewById(R.id.MultiplayerItem_Button_Delete);

		// The custom font is loaded from assets separately for each count.
		winsText.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );
		lossesText.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );

		if (defaultAvatar == null)
		{
			defaultAvatar = avatarImage.getDrawable();
		}

		this.playListener = playListener;
		this.pokeListener = pokeListener;
		this.deleteListener = deleteListener;

		this.playButton = findViewById(R.id.MultiplayerItem_Button_Play);
		this.playButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// The listener gets only this row and runs on its own thread. It finds the game
				// through getMultiplayerDataReference and must post UI changes back.
				if (playListener != null)
				{
					final Thread myThread = new Thread()
					{
						public void run() 
						{
							MultiplayerGameItemView.this.playListener.onGameAction(MultiplayerGameItemView.this);
						}
					};
					myThread.start();
				}
			}
		});

		this.pokeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if (pokeListener != null)
				{
					final Thread myThread = new Thread()
					{
						public void run() 
						{
							MultiplayerGameItemView.this.pokeListener.onGameAction(MultiplayerGameItemView.this);
						}
					};
					myThread.start();
				}
			}
		});
		
		// Delete starts hidden, and bind decides later whether it appears.
		this.deleteButton.setVisibility(View.GONE);
		this.deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (deleteListener != null)
				{
					final Thread myThread = new Thread()
					{
						public void run() 
						{
							MultiplayerGameItemView.this.deleteListener.onGameAction(MultiplayerGameItemView.this);
						}
					};
					myThread.start();
				}
			}
		});
	}

	/**
	 * If the turn state is READY or SHOW_RESULT, only the play button shows. Otherwise the manager
	 * is asked whether this opponent can be poked. If yes, only poke shows. If no, isWaiting picks
	 * the waiting or pending text. Delete is decided on its own, from isUndeletable.
	 */
	public void bind(MultiplayerData multiplayerData, Position position, MultiplayerManager multiplayerManager)
	{
		dataReference = new WeakReference<MultiplayerData>(multiplayerData);

		setStats(multiplayerData.getWinCount(),
				multiplayerData.getLossCount());
		setFriendName(multiplayerData.getOpponentName());
		
		if (multiplayerData.isUndeletable())
		{
			hideDeleteButton();
		}
		else
		{
			showDeleteButton();
		}

		final MultiplayerData.TurnState turnState = multiplayerData.getTurnState();

		if ((turnState == MultiplayerData.TurnState.READY) ||
				(turnState == MultiplayerData.TurnState.SHOW_RESULT))
		{
			showPlayButton();
		}
		else
		{
			// Asked only when play is not offered, so the play state wins over poke.
			final boolean pokeEnabled = multiplayerManager.canPoke(this.getContext(),
					multiplayerData.getOpponentId());

			if (pokeEnabled == true)
			{
				showPokeButton();
			}
			else
			{
				if (multiplayerData.isWaiting())
				{
					showWaiting();
				}
				else
				{
					showPending();
				}
			}
		}

		setPosition(position);
	}

	/**
	 * Returns null if bind has not yet been called.
	 */
	public WeakReference<MultiplayerData> getMultiplayerDataReference()
	{
		return dataReference;
	}

	private void setFriendName(String name)
	{
		nameText.setText(NameFormatter.abbreviateName(name));
	}

	public void setAvatarImage(Bitmap avatar)
	{
		if (avatar != null)
		{
			avatarImage.setImageBitmap(avatar);
		}
		else
		{
			avatarImage.setImageDrawable(defaultAvatar);
		}
	}


	/**
	 * A negative count is shown as "-". For example, wins -1 and losses 3 show "-" and "3", and 0
	 * shows "0".
	 */
	private void setStats(int wins, int losses)
	{
		if (wins >= 0)
		{
			winsText.setText(Integer.toString(wins));
		}
		else
		{
			winsText.setText("-");
		}
		if (losses >= 0)
		{
			lossesText.setText(Integer.toString(losses));
		}
		else
		{
			lossesText.setText("-");
		}
	}

	private void showPlayButton()
	{
		playButton.setVisibility(View.VISIBLE);
		pokeButton.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
	}

	private void showPokeButton()
	{
		playButton.setVisibility(View.GONE);
		pokeButton.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.GONE);
	}

	/**
	 * Public, so callers can switch a row to waiting without binding again. Both buttons are
	 * hidden, and delete is left as it is.
	 */
	public void showWaiting() 
	{
		playButton.setVisibility(View.GONE);
		pokeButton.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(getResources().getString(R.string.MultiplayerItem_Status_Waiting));
	}
	
	private void showDeleteButton()
	{
		deleteButton.setVisibility(View.VISIBLE);
	}
	
	private void hideDeleteButton()
	{
		deleteButton.setVisibility(View.GONE);
	}

	private void showPending()
	{
		playButton.setVisibility(View.GONE);
		pokeButton.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(getResources().getString(R.string.MultiplayerItem_Status_Pending));
	}

	private void setPosition(Position position)
	{
		// A null position throws NullPointerException. MIDDLE uses the default middle bar.
		switch (position) {
		case TOP:
			rootLayout.setBackgroundResource(R.drawable.multi_barra_topo);
			break;
		case BOTTOM:
			rootLayout.setBackgroundResource(R.drawable.multi_barra_final);
			break;
		case SINGLE:
			rootLayout.setBackgroundResource(R.drawable.multi_barra_single);
			break;
		default:
			rootLayout.setBackgroundResource(R.drawable.multi_barra_meio);
			break;
		}
	}

}
