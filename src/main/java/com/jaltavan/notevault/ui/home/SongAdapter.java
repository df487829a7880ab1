/*
 * Binds a list of songs to RecyclerView rows showing the year, composer and title. Edit and delete
 * button clicks, and clicks on the title, are forwarded to three listener callbacks supplied by
 * the host. updateData copies the incoming list and redraws every row, so later changes to the
 * caller's list only appear after the next update.
 */
package com.jaltavan.notevault.ui.home;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltavan.notevault.R;
import com.jaltavan.notevault.data.entities.Song;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    // Define a listener interface
    public interface OnEditSongListener {
        void onEditSong(Song song);
    }
    public interface OnDeleteSongListener {
        void onDeleteSong(Song song);
    }
    public interface OnOpenSongListener {
        void onOpenSong(Song song);
    }
    private List<Song> songList;
    private OnEditSongListener onEditSongListener;
    private OnDeleteSongListener onDeleteSongListener;
    private OnOpenSongListener onOpenSongListener;

    public SongAdapter(List<Song> songList, OnEditSongListener onEditSongListener, OnDeleteSongListener onDeleteSongListener, OnOpenSongListener onOpenSongListener) {
        this.songList = songList;
        this.onEditSongListener = onEditSongListener;
        this.onDeleteSongListener = onDeleteSongListener;
        this.onOpenSongListener = onOpenSongListener;
    }

    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder always have a list to
     * read.
     */
    public void updateData(List<Song> songs) {
        if (songs == null) {
            this.songList = new ArrayList<>(); // Handle potential null values
        } else {
            this.songList = new ArrayList<>(songs);
        }
        notifyDataSetChanged();
        Log.d("SongAdapter", "Data updated: " + songList.size());
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = songList.get(position);

        // String.valueOf turns the year into text. If getYear returns an int, passing it directly
        // would select the setText(int) overload, which treats its argument as a string resource
        // ID.
        holder.textYear.setText(String.valueOf(song.getYear()));
        holder.textComposition.setText(song.getComposer());

        holder.textTitle.setText(song.getTitle());

        // The edit and delete listeners are set again on every bind and capture the song bound at
        // that moment, so a recycled holder never acts on its previous song.
        holder.editButton.setOnClickListener(v -> {

            onEditSongListener.onEditSong(song);
        });
        holder.deleteButton.setOnClickListener(v -> {

            onDeleteSongListener.onDeleteSong(song);
        });

    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * The holder is an inner class so it can read the adapter's current songList and its open
     * listener when a click happens.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView textYear;
        TextView textComposition;
        TextView textTitle;
        ImageButton editButton;
        ImageButton deleteButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            textYear = itemView.findViewById(R.id.text_year);
            textComposition = itemView.findViewById(R.id.text_composition);
            textTitle = itemView.findViewById(R.id.text_title);
            editButton = itemView.findViewById(R.id.edit_song_button);
            deleteButton = itemView.findViewById(R.id.delete_song_button);

            // The title listener is set once, when the holder is created, so it looks up the row
            // position at click time. A click is ignored when the position is NO_POSITION, which
            // happens while the adapter's data change is still pending.
            textTitle.setOnClickListener(v ->{
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION){
                    Song song = songList.get(position);
                    onOpenSongListener.onOpenSong(song);
                }
            });
        }
    }
}
