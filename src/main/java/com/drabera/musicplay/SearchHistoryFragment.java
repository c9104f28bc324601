/*
 * Lists past queries and sends a tapped one back to MainActivity to search again. setHistory keeps
 * the list object it is given, so the adapter, row clicks and the Clear button all read that one
 * list. The first call creates the adapter and later calls only refresh it.
 */
package com.drabera.musicplay;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Past queries, newest first, shown while the search box is open. A tap searches again.
 */
public class SearchHistoryFragment extends ListFragment {
  private List<String> history = new ArrayList<String>();

  public void setHistory(List<String> queries) {
    history = queries;
    // Until the first call there is no adapter and the list shows no rows.
    HistoryAdapter adapter = (HistoryAdapter) getListAdapter();
    if (adapter == null) {
      setListAdapter(new HistoryAdapter());
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.history, container, false);
    view.findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((MainActivity) getActivity()).clearSearchHistory();
        // Redraws with the same list object, so the rows show whatever clearSearchHistory left in
        // it.
        setHistory(history);
      }
    });
    return view;
  }

  /**
   * Row positions are indexes into history, since getItemId returns the position.
   */
  @Override public void onListItemClick(ListView list, View row, int position, long id) {
    ((MainActivity) getActivity()).submitQuery(history.get(position));
  }

  private class HistoryAdapter extends BaseAdapter {
    @Override public int getCount() {
      return history.size();
    }

    @Override public String getItem(int position) {
      return history.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View row, ViewGroup parent) {
      if (row == null) {
        row = getActivity().getLayoutInflater().inflate(R.layout.history_row, parent, false);
      }
      ((TextView) row.findViewById(R.id.history_query)).setText(history.get(position));
      return row;
    }
  }
}
