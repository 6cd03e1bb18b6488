package com.fennora.faridlatrach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The screens' list adapter: one row per track, in the screen's row layout
 * (audio_list_row_audioNNN), which holds TextViews row_title and row_description and a View
 * row_indicator that shows on the current track's row.
 */
public class PlaylistAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;


    // Constructor
    //============

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId)
    {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }


    // Methods
    //========

    /**
     * Shows another playlist (the service's copy, or a loaded one).
     */
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        notifyDataSetChanged();
    }


    // Methods of BaseAdapter
    //=======================

    @Override
    public int getCount()
    {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        row.findViewById(R.id.row_indicator).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
