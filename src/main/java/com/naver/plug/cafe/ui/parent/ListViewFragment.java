/*
 * A base screen built around a ListView with id android.R.id.list and an empty view with id
 * android.R.id.empty, adding list handling to the error panel. onViewCreated routes item clicks
 * through ItemClickWrapper, posts a focus request to the main thread and then lets the parent wire
 * the error panel. onDestroyView drops that request if it has not run yet.
 */
package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

public abstract class ListViewFragment extends ErrorViewFragment {

    private ListAdapter listAdapter;
    private ListView listView;
    private View emptyView;
    /**
     * Bound to the main looper so the focus request runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdapterView.OnItemClickListener itemClickListener = ItemClickWrapper.wrap(this);
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it runs, after onViewCreated has set it.
            listView.focusableViewAvailable(listView);
        }
    };

    public ListViewFragment(Context context) {
        super(context);
    }

    protected void showEmptyState(int resId, int resMessageId) {
        // Does nothing when the layout has no empty view.
        if (emptyView != null) {
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            imageView.setImageResource(resId);
            TextView textView = (TextView) emptyView.findViewById(R.id.empty_message);
            textView.setText(getContext().getString(resMessageId));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);

        emptyView = view.findViewById(android.R.id.empty);
        // The ListView shows emptyView in place of the list while the adapter has no items.
        listView.setEmptyView(emptyView);

        // Posted, not called, so it runs after the current main-thread message finishes.
        handler.post(focusRunnable);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removed so a request still queued cannot run against a destroyed view.
        handler.removeCallbacks(focusRunnable);
        super.onDestroyView();
    }

    public void onItemClick(ListView l, View v, int position, long id) {
    }

    public View getEmptyContentsLayout() {
        // Requires onViewCreated to have run and an empty view to exist.
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        // Before the view exists the adapter is only stored.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
