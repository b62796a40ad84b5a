/*
 * The adapter shows one row per item of the playlist it holds and reads that playlist each time a
 * row binds, so a change to the current index shows only after the rows are bound again. Row taps
 * and long presses are passed on by row position to the two listener interfaces.
 */
package com.jaldevio.cough;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row per track showing its title, the current track in bold. A tap plays the row; a long press
 * opens the row's context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder>
{
	interface ItemClickListener
	{
		void onItemClick(int position);
	}

	interface ContextMenuListener
	{
		void onCreateItemContextMenu(ContextMenu menu, int position);
	}

	private final Context context;
	private final ItemClickListener clickListener;
	private final ContextMenuListener menuListener;
	/**
	 * Null is allowed and shows zero rows.
	 */
	Playlist playlist;

	PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener, Playlist playlist)
	{
		this.context = context;
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
	}

	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		// Every row is rebound, since the bold current-row styling depends on the new playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new RowHolder(LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position)
	{
		AudioItem item = playlist.getItem(position);
		// The current row is decided by index alone, so moving to a new track needs a rebind to
		// update the bold text.
		boolean current = playlist.isCurrentIndex(position);
		holder.title.setText(item.title);
		holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		// The activated state lets a state-list background mark the current row.
		holder.itemView.setActivated(current);
	}

	final class RowHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener
	{
		final TextView title;

		RowHolder(View view)
		{
			super(view);
			title = (TextView)view.findViewById(R.id.row_title);
			view.setOnClickListener(this);
			view.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View view)
		{
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
			// removed, and it is passed on as is.
			clickListener.onItemClick(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
		{
			menuListener.onCreateItemContextMenu(menu, getAdapterPosition());
		}
	}
}
