/*
 * Shows the current song in a bar under the list and passes seek-bar moves and its Delete menu
 * back to the activity. Each setter stores its value in a field and calls show, which copies every
 * field into the views when a view exists and returns otherwise. onViewCreated calls show once
 * more, so values set earlier appear when the view arrives. The host activity must implement
 * PlayerSeekListener and be a MainActivity, since both are cast without checks.
 */
package com.drabera.musicplay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The mini player under the song list: title, artist, position and a seek bar. The setters may
 * come before the view exists; their values are kept and shown once it does.
 */
public class PlayerFragment extends Fragment {
  /** Receives the seek bar's changes; MainActivity implements it. */
  public interface PlayerSeekListener extends SeekBar.OnSeekBarChangeListener {
  }

  public View menuButton;

  /**
   * position and duration are whole seconds; duration also becomes the seek bar's maximum, so
   * progress and position share one unit.
   */
  private int position;
  private int duration;
  private Song song;
  private boolean playing;
  /**
   * A color resource id, not a color value; show passes it to setBackgroundResource.
   */
  private int barColor = R.color.colorVibeBar;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.player, container, false);
    menuButton = view.findViewById(R.id.mini_player_menu);
    // Registering makes a long press on the menu button open the menu built in
    // onCreateContextMenu.
    registerForContextMenu(menuButton);
    ((SeekBar) view.findViewById(R.id.player_seek))
        .setOnSeekBarChangeListener((PlayerSeekListener) getActivity());
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    show();
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    menu.add("Delete");
  }

  /**
   * The selected item is not inspected; any selection removes the current song.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    ((MainActivity) getActivity()).removeCurrentSong();
    return true;
  }

  public void setPosition(int seconds) {
    position = seconds;
    show();
  }

  public void setDuration(int seconds) {
    duration = seconds;
    show();
  }

  public void setSong(Song current) {
    song = current;
    show();
  }

  public void setPlaying(boolean isPlaying) {
    playing = isPlaying;
    show();
  }

  public void setBarColor(int colorRes) {
    barColor = colorRes;
    show();
  }

  private void show() {
    View view = getView();
    if (view == null) {
      return;
    }
    view.setBackgroundResource(barColor);
    ((TextView) view.findViewById(R.id.player_title)).setText(song == null ? "" : song.title);
    ((TextView) view.findViewById(R.id.player_artist)).setText(song == null ? "" : song.artist);
    ((TextView) view.findViewById(R.id.player_time)).setText(time(position) + " / " + time(duration));
    ((Button) view.findViewById(R.id.mini_player_play_pause)).setText(playing ? "Pause" : "Play");
    SeekBar seekBar = (SeekBar) view.findViewById(R.id.player_seek);
    seekBar.setMax(duration);
    seekBar.setProgress(position);
  }

  private static String time(int seconds) {
    // Minutes, then seconds padded to two digits: 125 gives 2:05, and 0 gives 0:00.
    return String.format("%d:%02d", seconds / 60, seconds % 60);
  }
}
