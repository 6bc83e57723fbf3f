/*
 * Shows a list of suggestion strings in a RecyclerView and narrows it by prefix. The adapter keeps
 * two private lists: the full set from the constructor or setData, and the filtered view that
 * getItemCount and onBindViewHolder read. filter rebuilds the filtered view from the full set, and
 * setData replaces both lists, so any filter is dropped after setData. Taps on a row are passed to
 * the listener given to setOnItemClickListener.
 */
package io.valteto.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.valteto.R;

import java.util.ArrayList;
import java.util.List;

class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Each adapter passes its clicks to its own listener.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Full list; filter always reads from here, so narrowing never removes items from it.
     */
    private final List<String> suggestions;

    /**
     * Rows currently shown; adapter positions index into this list, not into suggestions.
     */
    private final List<String> filteredSuggestions;

    private final Context context;

    public SearchAdapter(Context context, List<String> suggestions) {
        this.suggestions = new ArrayList<>();
        this.filteredSuggestions = new ArrayList<>();

        this.context = context;

        // Both lists are filled from the caller's list rather than holding it, so later changes to
        // that list do not reach the adapter; null gives an empty list.
        this.suggestions.addAll(suggestions == null ? new ArrayList<String>() : suggestions);
        this.filteredSuggestions.addAll(suggestions == null ? new ArrayList<String>() : suggestions);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.valteto_item_search, null);
        // Inflating with no parent drops the layout's own params, so full width and wrapped height
        // are set here.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String suggestion = filteredSuggestions.get(position);
        holder.suggestion.setText(suggestion);
        holder.suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, suggestion);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredSuggestions.size();
    }

    public void setData(List<String> suggestions) {
        this.suggestions.clear();
        this.suggestions.addAll(suggestions == null ? new ArrayList<String>() : suggestions);

        this.filteredSuggestions.clear();
        this.filteredSuggestions.addAll(suggestions == null ? new ArrayList<String>() : suggestions);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void filter(String filterText) {
        filteredSuggestions.clear();

        if (TextUtils.isEmpty(filterText)) {
            filteredSuggestions.addAll(suggestions);
        } else {
            for (String suggestion : suggestions) {
                // The match is a case-sensitive prefix: with apple, Apricot and banana, the text
                // "Ap" keeps only Apricot.
                if (suggestion.startsWith(filterText)) {
                    filteredSuggestions.add(suggestion);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView suggestion;

        public ViewHolder(View itemView) {
            super(itemView);
            suggestion = (TextView) itemView.findViewById(R.id.suggestion);
        }
    }
}
