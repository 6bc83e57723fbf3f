/*
 * Adds a search screen on top of the parent playlist fragment: a suggestion list built from saved
 * search history, stacked in one layout with the parent's video list. Typing filters the
 * suggestions and hides the videos; starting a search saves the term, reloads the suggestions and
 * loads videos for that term by switching which list is visible. Suggestion taps go from the
 * adapter to this fragment and then on to the listener set on it. onSearchTextChanged and
 * onStartSearch use the adapter created in init, so they need onCreateView to have run first.
 */
package io.valteto.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.valteto.Constants;
import io.valteto.ValtetoSharedPreferences;
import io.valteto.R;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchFragment extends ValtetoPlaylistFragment implements OnItemClickListener {

    private View view;

    private FrameLayout container;

    private RecyclerView searchList;

    private SearchAdapter adapter;

    private OnItemClickListener onItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The built view is kept and returned on later calls, so the parent's view and the adapter
        // are created only once.
        if (view == null) {
            View superView = super.onCreateView(inflater, container, savedInstanceState);
            view = inflater.inflate(R.layout.valteto_fragment_search, container, false);

            this.container = (FrameLayout) view.findViewById(R.id.container);
            this.searchList = (RecyclerView) view.findViewById(R.id.searchList);

            // The parent fragment's view is nested inside this layout's container.
            this.container.addView(superView);

            init();
        }
        return view;
    }

    @Override
    public void onItemClick(int position, String suggestion) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, suggestion);
        }
    }

    public void onSearchTextChanged(String searchText) {
        hideVideos();
        adapter.filter(searchText);
    }

    public void onStartSearch(String searchText) {
        // Empty or null text does nothing; setData also clears any current filter, since it resets
        // both adapter lists.
        if (!TextUtils.isEmpty(searchText)) {
            adapter.setData(updateHistory(searchText));
            showVideos(searchText);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void init() {
        setAutoPlay(false);

        List<String> history = getHistory();
        adapter = new SearchAdapter(getActivity(), history);
        adapter.setOnItemClickListener(this);
        searchList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        searchList.setItemAnimator(null);
        searchList.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        searchList.addItemDecoration(dividerItemDecoration);
    }

    private List<String> getHistory() {
        List<String> historyList = new ArrayList<>();

        // The stored value is cast to a Set of strings; sorting ignores case, so "apple" comes
        // before "Banana".
        historyList.addAll((Set<String>) ValtetoSharedPreferences.getInstance().get(ValtetoSharedPreferences.Preference.searchHistory));
        Collections.sort(historyList, String.CASE_INSENSITIVE_ORDER);

        return historyList;
    }

    private List<String> updateHistory(String searchText) {
        List<String> historyList = new ArrayList<>();

        // A copy: the set the preferences return must not be changed, or the new term is not saved.
        Set<String> historySet = new HashSet<>((Set<String>) ValtetoSharedPreferences.getInstance().get(ValtetoSharedPreferences.Preference.searchHistory));

        // A term already saved is not written again, so repeated searches keep one entry. Example:
        // saved {cat, Dog} and a search for bird stores {cat, Dog, bird} and returns bird, cat,
        // Dog.
        if (!historySet.contains(searchText)) {
            historySet.add(searchText);
            ValtetoSharedPreferences.getInstance().put(ValtetoSharedPreferences.Preference.searchHistory, historySet);
        }

        historyList.addAll(historySet);
        Collections.sort(historyList, String.CASE_INSENSITIVE_ORDER);
        return historyList;
    }

    private void showVideos(String searchText) {
        CommonUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        searchList.setVisibility(View.GONE);
        videoListView.setVisibility(View.VISIBLE);

        // The search text replaces the {tags} placeholder in the URL template, giving a playlist
        // of one URL.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(Constants.API_PLATFORM_URL_SEARCH_BY_TAG.replace("{tags}", searchText)));
        setPlaylistUrls(urls);
    }

    private void hideVideos() {
        // Reverse of showVideos: the suggestions come back and the video list is hidden.
        searchList.setVisibility(View.VISIBLE);
        videoListView.setVisibility(View.GONE);
        // The video list adapter of the parent fragment, not the suggestion adapter
        super.adapter.stopCurrentPlaying();
    }
}
