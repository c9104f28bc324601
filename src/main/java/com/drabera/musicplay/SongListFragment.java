package com.drabera.musicplay;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The song list of both modes: search results and My Tracks. It shows the list object that it is
 * given, so later changes to that list show on notifyDataSetChanged.
 */
public class SongListFragment extends ListFragment {
  /**
   * Never null, because setSongs replaces a null list with an empty one.
   */
  private List<Song> songs = new ArrayList<Song>();
  private CharSequence emptyText;

  /**
   * A null list empties the view and shows the progress until the next list arrives. Works before
   * the fragment has a view: the list shows once it has one.
   */
  public void setSongs(List<Song> list) {
    // Keeps the caller's list object, so the caller's later changes show on notifyDataSetChanged.
    songs = list == null ? new ArrayList<Song>() : list;
    SongListAdapter adapter = (SongListAdapter) getListAdapter();
    if (adapter == null) {
      setListAdapter(new SongListAdapter());
    } else {
      adapter.notifyDataSetChanged();
    }
    // setListShown needs the view, so before the view exists a null list only empties the adapter.
    if (list == null && getView() != null) {
      setListShown(false);
    }
  }

  /**
   * Removes only the first song whose path matches, ignoring case. Songs without a path never
   * match.
   */
  public void removeSong(String path) {
    for (Song song : songs) {
      if (song.path != null && song.path.equalsIgnoreCase(path)) {
        songs.remove(song);
        // The loop must stop here, because going on after a remove inside a for-each loop throws.
        break;
      }
    }
    ((SongListAdapter) getListAdapter()).notifyDataSetChanged();
  }

  /** Kept until the view exists, since a search can finish while another page is shown. */
  @Override public void setEmptyText(CharSequence text) {
    emptyText = text;
    if (getView() != null) {
      super.setEmptyText(text);
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Applies text that setEmptyText stored before the view existed.
    if (emptyText != null) {
      super.setEmptyText(emptyText);
    }
    // The activity must implement AbsListView.OnScrollListener, or this cast throws.
    getListView().setOnScrollListener((AbsListView.OnScrollListener) getActivity());
  }

  public class SongListAdapter extends BaseAdapter {
    @Override public int getCount() {
      return songs.size();
    }

    @Override public Song getItem(int position) {
      return songs.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View row, ViewGroup parent) {
      if (row == null) {
        row = getActivity().getLayoutInflater().inflate(R.layout.song_row, parent, false);
      }
      Song song = songs.get(position);
      // A song counts as local when it has a path, even if it also has a url.
      boolean local = song.path != null;
      ((TextView) row.findViewById(R.id.row_title)).setText(song.title);
      ((TextView) row.findViewById(R.id.row_artist)).setText(song.artist);
      ((Button) row.findViewById(R.id.row_play)).setText(song.playing ? "Pause" : "Play");
      // Resource 0 clears the background of a reused row.
      row.setBackgroundResource(song.playing ? R.color.rowPlaying : 0);
      row.findViewById(R.id.row_favourite).setVisibility(song.favourite ? View.VISIBLE : View.GONE);
      ProgressBar progress = (ProgressBar) row.findViewById(R.id.row_progress);
      progress.setProgress(song.downloadProgress);
      // The bar stays hidden while progress is 0, so a row shows it only once a download has
      // advanced.
      progress.setVisibility(song.downloadProgress > 0 ? View.VISIBLE : View.GONE);
      Button action = (Button) row.findViewById(R.id.row_action);
      action.setText(local ? "Delete" : "Download");
      // Download is always enabled for remote songs. Delete is enabled only in My Tracks mode.
      action.setEnabled(!local || ((MainActivity) getActivity()).myTracksMode);
      return row;
    }
  }
}
