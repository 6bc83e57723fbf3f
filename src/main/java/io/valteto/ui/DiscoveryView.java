/*
 * Shows the videos of one playlist in a swipe-refreshable list, fetched over REST, with a popup
 * menu for switching between playlists. Several playlist-info URLs are requested one at a time
 * from a queue. Each response either asks for the next URL or, once the queue is empty, builds the
 * menu. The first successful response is shown at once. A refresh replays whichever request mode
 * was used last, and the orientation together with the list's size decide how the thumbnails are
 * laid out.
 */
package io.valteto.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.adapter.DiscoveryVideoAdapter;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistDataListener;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.PreviewOrientation;
import io.valteto.rest.ValtetoRest;
import io.valteto.ui.custom_widget.ImageViewMedia;
import io.valteto.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The view passes itself as the listener to the popup menu, the refresh layout, the adapter and
 * both REST calls, so every callback lands in this class.
 */
@SuppressLint("Registered")
@EViewGroup(resName = "valteto_view_discovery")
class DiscoveryView extends FrameLayout implements
        PopupMenu.OnMenuItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        DiscoveryVideoAdapter.ItemClickListener,
        ValtetoRest.PlaylistInfoListener,
        ValtetoRest.PlaylistListener {

    /**
     * For example, a list 200 px high gives a default item width of 200 * 1.25 = 250 px.
     */
    private static final float ITEM_SIZE_RATIO = 1.25f; // width/height ratio for a thumbnail image
    /**
     * getItemWidth compares the leftover fraction against this value and against three times it
     * (0.75).
     */
    private static final float EXTRA_ITEM_WIDTH_PART = 0.25f; // how much of the thumbimage is enough to show (0.25 = 25%)

    // widget's open attributes

    final List<PlaylistInfo> playlistInfoList = new ArrayList<>();
    /**
     * Set from the picked playlist's configuration, and reset to empty when a single playlist is
     * loaded.
     */
    String selectedAdsTag = "";

    // private members

    PopupMenu popupMenu;
    private Playlist selectedPlayList;
    /**
     * Stays null until setOrientation is called. Null counts as neither VERTICAL nor HORIZONTAL,
     * so margins are shown and the list scrolls vertically.
     */
    private PreviewOrientation orientation;
    /**
     * Makes sure only the first successful info of each round is picked automatically.
     */
    private boolean obtainedFirstPlaylist;
    /**
     * The queue of URLs still to request, consumed from the front.
     */
    private List<String> temporaryUrlList;
    /**
     * Kept unchanged so that onRefresh can rebuild the queue.
     */
    private List<String> urlList;
    /**
     * Selects the refresh mode. While it is UNKNOWN, a refresh only stops the spinner.
     */
    private UrlType urlType = UrlType.UNKNOWN;

    private boolean showMenuHeader;

    /**
     * These view fields are filled by DiscoveryView_.onViewChanged after inflation and are null
     * before that.
     */
    @ViewById protected RecyclerView videoList;
    @ViewById protected TextView attentionBar;
    @ViewById protected ImageButton discoveryViewMenu;
    @ViewById protected ImageViewMedia valtetoIcon;
    @ViewById protected View menuHeader;
    @ViewById View firstMargin;
    @ViewById View secondMargin;
    @ViewById View thirdMargin;
    @ViewById(resName = "swipeRefreshLayout")
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Optional; when null, playlist info is not forwarded.
     */
    private PlaylistDataListener playlistDataListener;
    private DiscoveryVideoAdapter.ItemClickListener videoClickListener;


    // constructors

    public DiscoveryView(Context context) {
        super(context);
    }

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * init creates a new menu when the views are bound, so a menu set before then is replaced.
     */
    protected void setPopupMenu(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    // ----- Android events


    @AfterViews
    protected void init() {

        // use a custom theme for the popup menu
        popupMenu = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.MyPopupMenu),
                discoveryViewMenu);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The ad play count is reset each time the views are bound.
        AdUtils.clearPlayAdCount(getContext());
    }


    // requests playlist info from each of the given urls in turn
    protected void requestPlaylistInfoFromUrls(List<String> urls) {
        // urls must not be empty, because requestNextPlaylistInfo reads element 0. Two copies are
        // made: one is consumed as a queue and one is kept for refresh.
        urlType = UrlType.VIDEO_LIST_INFO;
        urlList = new ArrayList<>(urls);
        temporaryUrlList = new ArrayList<>(urlList);
        playlistInfoList.clear();
        obtainedFirstPlaylist = false;
        requestNextPlaylistInfo();
    }


    // starts playlist(s) request from given url
    protected void requestPlaylistInfoFromUrl(String url) {
        urlType = UrlType.VIDEO_LIST_INFO;
        // Same as the list variant, but with a queue of exactly one URL.
        urlList = new ArrayList<>(Arrays.asList(url));
        temporaryUrlList = new ArrayList<>(urlList);
        playlistInfoList.clear();
        obtainedFirstPlaylist = false;
        requestNextPlaylistInfo();
    }


    /**
     * Unlike the info requests, this keeps playlistInfoList and obtainedFirstPlaylist, so an
     * existing menu remains.
     */
    public void requestPlaylistFromUrl(String url) {
        urlType = UrlType.VIDEO_LIST;
        urlList = new ArrayList<>(Arrays.asList(url));
        temporaryUrlList = new ArrayList<>(urlList);
        requestNextPlaylist();
    }


    private void requestNextPlaylistInfo() {
        // Only the head is requested, and the next one is sent from the response handler, so
        // requests never overlap.
        final String url = temporaryUrlList.get(0);
        temporaryUrlList.remove(0);
        ValtetoRest.getInstance().requestPlaylistInfo(url, this);
    }


    private void requestNextPlaylist() {
        final String url = temporaryUrlList.get(0);
        // Only one playlist is fetched, so the queue is emptied completely.
        temporaryUrlList.clear();
        ValtetoRest.getInstance().requestPlaylist(url, this);
    }


    // event handler
    // playlist data received
    @Override
    public void onGetPlaylistInfo(PlaylistInfo playlistInfo) {
        swipeRefreshLayout.setRefreshing(false);
        // Reflects only this response: a failure hides the list even if earlier URLs succeeded,
        // and a later success shows it again.
        showAttentionMessage(playlistInfo.hasError());

        // A failed response still builds the menu from what was collected if it was the last URL,
        // and otherwise goes on with the next URL.
        if (playlistInfo.hasError()) {
            if (temporaryUrlList.isEmpty())
                populatePlaylistMenu(playlistInfoList);
            else
                requestNextPlaylistInfo();
        }

        else {
            // sets ad rules
            AdUtils.setAdPlayRules(getContext(), playlistInfo.getConfiguration());

            // The position in this list becomes the menu item id, so failed URLs leave no gaps.
            playlistInfoList.add(playlistInfo);
            if (playlistDataListener != null)
                playlistDataListener.onGetPlaylistInfo(playlistInfo);

            // Failures are never added, so index 0 is always the first successful playlist.
            if (!obtainedFirstPlaylist) {
                obtainedFirstPlaylist = true;
                // shows first playlist
                pickPlaylist(0);
            }

            // For example, with three URLs where the second fails, the menu ends up with two
            // items, ids 0 and 1.
            if (temporaryUrlList.isEmpty())
                populatePlaylistMenu(playlistInfoList);
            else
                requestNextPlaylistInfo();
        }
    }


    // single playlist data received
    @Override
    public void onGetPlaylist(Playlist playlist) {
        swipeRefreshLayout.setRefreshing(false);
        showAttentionMessage(playlist.hasError());

        // On error the previously shown list stays as the adapter's content.
        if (!playlist.hasError()) {
            // The ad tag is cleared because a single playlist carries no configuration here.
            selectedAdsTag = "";
            selectedPlayList = playlist;
            populateCurrentList();
        }
    }


    @Override
    public void onRefresh() {
        // Rebuilds the queue from urlList and repeats the request in the same mode as last time.
        switch (urlType) {
            case VIDEO_LIST:
                temporaryUrlList = new ArrayList<>(urlList);
                requestNextPlaylist();
                break;
            case VIDEO_LIST_INFO:
                // Clears the collected infos and the first-pick flag so that the menu and the
                // initial selection are rebuilt from scratch.
                temporaryUrlList = new ArrayList<>(urlList);
                playlistInfoList.clear();
                obtainedFirstPlaylist = false;
                requestNextPlaylistInfo();
                break;
            default:
                swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    // ----- UI rendering


    private void updateLayout() {
        // Margins are hidden only for VERTICAL; HORIZONTAL and null show them.
        int marginVisibility = orientation == PreviewOrientation.VERTICAL ?
                View.GONE : View.VISIBLE;
        firstMargin.setVisibility(marginVisibility);
        secondMargin.setVisibility(marginVisibility);
        thirdMargin.setVisibility(marginVisibility);

        // show/hide menu header
        menuHeader.setVisibility(showMenuHeader ? View.VISIBLE : View.GONE);
    }



    // chooses one playlist from menu
    protected void pickPlaylist(int menuId) {
        // Ids beyond the collected list are ignored.
        if (menuId < playlistInfoList.size()) {
            selectedAdsTag = playlistInfoList.get(menuId).getConfiguration().getAdtag();
            PlaylistInfo pi = playlistInfoList.get(menuId);
            selectedPlayList = pi.getPlaylistData();
            populateCurrentList();
        }
    }


    // show current content
    private void populateCurrentList() {
        // builds recycler view content
        if (selectedPlayList != null) {
            int itemWidth = getItemWidth();
            // A new adapter is built each time, with the width computed from the list's current
            // size.
            DiscoveryVideoAdapter adapter = new DiscoveryVideoAdapter(getContext(),
                    selectedPlayList.getVideos(), itemWidth, orientation);
            adapter.setOnItemClickListener(DiscoveryView.this);
            videoList.setAdapter(adapter);
            // Only HORIZONTAL scrolls sideways; every other value stacks items vertically.
            int layout = orientation == PreviewOrientation.HORIZONTAL ?
                    LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
            videoList.setLayoutManager(new LinearLayoutManager(getContext(), layout, false));
        }
    }


    /**
     * Sizes items so that part of the next item peeks in at the edge. For example, with a height
     * of 200 the default size is 250; a width of 1100 gives 4.4 items, fraction 0.4, and neither
     * branch applies, so the size stays 250.
     */
    private int getItemWidth() {
        int baseHeight = videoList.getHeight();
        // default item size
        int size = (int) (baseHeight * ITEM_SIZE_RATIO);
        // count how many of these can fit
        float itemCount = ((float) videoList.getWidth()) / size;
        // (int)(itemCount - fraction) used below is the whole number of items that fit.
        float fraction = (float) (itemCount - Math.floor(itemCount));
        // cut away the part that is unused
        if (fraction < EXTRA_ITEM_WIDTH_PART) {
            size = (int) (videoList.getWidth() / ((int) (itemCount - fraction)
                    + EXTRA_ITEM_WIDTH_PART));
        }
        // add an extra item if necessary
        else if (fraction > EXTRA_ITEM_WIDTH_PART * 3) {
            // For example, a width of 450 gives 1.8 items, so the size becomes (int)(450 / 1.25) =
            // 360, and only a quarter of the next item shows.
            if (itemCount < 2) {
                size = (int) (videoList.getWidth() / ((int) (itemCount - fraction)
                        + EXTRA_ITEM_WIDTH_PART));
            } else {
                size = (int) (videoList.getWidth() / ((int) (itemCount - fraction)
                        + EXTRA_ITEM_WIDTH_PART * 3));
            }
        }
        return size;
    }


    // creates drop down menu
    protected void populatePlaylistMenu(List<PlaylistInfo> playlistInfoList) {
        // Clearing first stops repeated rounds from duplicating entries.
        popupMenu.getMenu().clear();
        for (int i = 0; i < playlistInfoList.size(); i++) {
            PlaylistInfo pi = playlistInfoList.get(i);
            // The item id is the list index, which onMenuItemClick passes back to pickPlaylist.
            popupMenu.getMenu().add(0, i, 0, pi.getName());
        }
        popupMenu.setOnMenuItemClickListener(this);
    }


    // switches to the chosen playlist
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuId = item.getItemId();
        // menu id indexes the playlist
        pickPlaylist(menuId);
        // Returning true marks the click as handled.
        return true;
    }


    // shows menu as dropdown from popup button
    @Click(resName = "discoveryViewMenu")
    protected void showPlaylistMenu() {
        // The menu is empty until populatePlaylistMenu has run.
        popupMenu.show();
    }


    @Override
    public void onVideoClicked(int position) {
        // Adapter clicks are forwarded only when an outside listener is set.
        if (videoClickListener != null) {
            videoClickListener.onVideoClicked(position);
        }
    }


    // ----- getters, setters

    public List<PlaylistInfo> getPlaylistInfoList() {
        // The live list is returned, so callers see later updates, and changes they make alter the
        // menu-id mapping.
        return playlistInfoList;
    }

    public String getSelectedAdsTag() {
        return selectedAdsTag;
    }

    public Playlist getSelectedPlaylist() {
        return selectedPlayList;
    }

    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void setOrientation(PreviewOrientation orientation) {
        // Rebuilds the layout and the adapter only when the orientation actually changes.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            updateLayout();
            populateCurrentList();
        }
    }

    public PreviewOrientation getOrientation() {
        return orientation;
    }

    public void setShowMenuHeader(boolean val) {
        showMenuHeader = val;
        // This also reapplies margin visibility from the current orientation.
        updateLayout();
    }

    public void setPlaylistDataListener(PlaylistDataListener listener) {
        playlistDataListener = listener;
    }

    public void setVideoClickListener(DiscoveryVideoAdapter.ItemClickListener listener) {
        videoClickListener = listener;
    }

    public void showAttentionMessage(boolean showError) {
        // The guard allows calls before the views are bound.
        if (videoList != null && attentionBar != null) {
            videoList.setVisibility(showError ? View.GONE : View.VISIBLE);
            attentionBar.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
    }


    // ----- widget's private types

    private enum UrlType { UNKNOWN, VIDEO_LIST, VIDEO_LIST_INFO}

}
