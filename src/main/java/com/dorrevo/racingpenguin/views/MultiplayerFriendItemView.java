/*
 * A list row for one multiplayer friend: avatar, shortened name, a status line, and either a play
 * or an invite button. The constructor inflates the row and wires both buttons to the listeners
 * passed in. bind fills the row for one item, picks the ready or invite state, and sets a
 * background for the row's place in the list. A button click calls its listener on a newly started
 * thread and passes the item id stored by the latest bind. Avatars are set separately through
 * setAvatarImage, where null restores a shared default.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.util.NameFormatter;

public class MultiplayerFriendItemView extends RelativeLayout
{
	/**
	 * Receives the bound item id and the row that was tapped.
	 */
	public static interface FriendActionListener
	{
		public void onFriendAction(String multiplayerItemId, MultiplayerFriendItemView view);
	};

	/**
	 * Where the row sits in a list. setPosition maps each value to a background drawable, and
	 * MIDDLE uses the default branch.
	 */
	public enum Position
	{
		TOP,
		MIDDLE,
		BOTTOM,
		SINGLE,
	};

	/**
	 * Static, so it is shared by all rows. It holds the drawable of the first row ever inflated
	 * and is reused whenever setAvatarImage gets null.
	 */
	private static Drawable defaultAvatar = null;

	private String multiplayerItemId;
	private String friendName;
	private String friendId;
	private RelativeLayout rootLayout = null;
	private ImageView avatarImage = null;
	private TextView nameText = null;
	private ImageView playButton = null;
	private ImageView inviteButton = null;
	private TextView statusText = null;

	private FriendActionListener playListener;
	private FriendActionListener inviteListener;

	public MultiplayerFriendItemView(Context context, FriendActionListener playListener,
			FriendActionListener inviteListener)
	{
		super(context);

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.multiplayer_friends_item_view , this);

		rootLayout = (RelativeLayout)findViewById(R.id.MultiplayerFriendItem_Root);
		avatarImage = (ImageView)findViewById(R.id.MultiplayerFriendItem_Avatar_Image);
		nameText = (TextView)findViewById(R.id.MultiplayerFriendItem_Name_Text);
		statusText = (TextView)findViewById(R.id.MultiplayerFriendItem_Status_Text);

		statusText.setTypeface( Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf") );

		this.playListener = playListener;
		this.inviteListener = inviteListener;
		
		// Captured before any avatar is set, so it holds the picture from the layout.
		if (defaultAvatar == null)
		{
			defaultAvatar = avatarImage.getDrawable();
		}

		this.playButton = (ImageView)findViewById(R.id.MultiplayerFriendItem_Button_Play);
		this.playButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Each click starts its own thread, so the listener runs off the UI thread and
				// must post any view changes back to it.
				if (playListener != null)
				{
					final Thread myThread = new Thread()
					{
						public void run() 
						{
							// multiplayerItemId is read when the thread runs, so a row that is
							// bound again quickly reports its newest id.
							MultiplayerFriendItemView.this.playListener.onFriendAction(
									MultiplayerFriendItemView.this.multiplayerItemId,
									MultiplayerFriendItemView.this);
						}
					};
					myThread.start();
				}
			}
		});

		this.inviteButton = (ImageView)findViewById(R.id.MultiplayerFriendItem_Button_Invite);
		this.inviteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if (inviteListener != null)
				{
					final Thread myThread = new Thread()
					{
						public void run() 
						{
							MultiplayerFriendItemView.this.inviteListener.onFriendAction(
									MultiplayerFriendItemView.this.multiplayerItemId,
									MultiplayerFriendItemView.this);
						}
					};
					myThread.start();
				}
			}
		});
	}

	public MultiplayerFriendItemView(Context context, AttributeSet attrs, int defStyle)
	{
		// attrs and defStyle are ignored and no listeners are given, so both buttons do nothing on
		// click.
		this(context, null, null);
	}

	/**
	 * The name is shortened with NameFormatter before it is shown and stored, so getFriendName
	 * returns the shortened form. isReady true shows only the play button and the ready text;
	 * false shows only the invite button and the invite text.
	 */
	public void bind(String multiplayerItemId, String friendName, String multiplayerId, boolean isReady, Position position)
	{
		this.multiplayerItemId = multiplayerItemId;
		this.friendName = NameFormatter.abbreviateName(friendName);
		this.nameText.setText(this.friendName);
		this.friendId = multiplayerId;

		setPosition(position);

		if (isReady == true)
		{
			showReadyState();
		}
		else
		{
			showInviteState();
		}
	}

	public String getMultiplayerItemId()
	{
		return multiplayerItemId;
	}

	public String getFriendName()
	{
		return this.friendName;
	}

	public String getFriendId()
	{
		return this.friendId;
	}

	/**
	 * null brings back the shared default, so a reused row does not keep showing the previous
	 * friend's picture.
	 */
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

	private void showReadyState()
	{
		this.playButton.setVisibility(View.VISIBLE);
		this.inviteButton.setVisibility(View.GONE);
		this.statusText.setText(getResources().getString(R.string.MultiplayerFriendItem_Ready));
	}

	private void showInviteState()
	{
		this.playButton.setVisibility(View.GONE);
		this.inviteButton.setVisibility(View.VISIBLE);
		this.statusText.setText(getResources().getString(R.string.MultiplayerFriendItem_Ivite));
	}

	/**
	 * A null position throws NullPointerException from the switch. MIDDLE gets the middle bar
	 * through the default branch.
	 */
	private void setPosition(Position position)
	{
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
