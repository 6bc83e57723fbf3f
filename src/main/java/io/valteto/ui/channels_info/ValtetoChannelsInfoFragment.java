/*
 * Fetches a list of channels from a url, shows it with featured channels first, and opens a
 * playlist screen when a channel is tapped. The url comes from the URL_ARG argument, read in
 * onCreate, or from load() with CHANNELS_INFO. requestChannelsPlaylist() asks ValtetoRest for ad
 * rules and channels, sorts the channels, copies them into the channels list and pushes them into
 * the adapter. onResume() fetches while that list is empty, and swipe-to-refresh fetches again. A
 * tap builds the channel's link urls and puts a ValtetoPlaylistFragment on the ValtetoBackStack of
 * a parent ValtetoFragment.
 */
package io.valteto.ui.channels_info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.model.Channel;
import io.valteto.model.ChannelsInfo;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.Video;
import io.valteto.rest.ValtetoRest;
import io.valteto.ui.valteto_main.ContentLoader;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.ValtetoBackStack;
import io.valteto.ui.valteto_main.ValtetoFragment;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ValtetoChannelsInfoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ChannelsInfoAdapter.OnItemClickListener, ContentLoader {

    /**
     * Bundle key for the channels url, read by readArguments().
     */
    public static final String URL_ARG = "url";

    private ChannelsInfoAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView videoListView;
    private TextView attentionBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String url;
    /**
     * Holds the last successful, sorted channel list. Whether it is empty decides if onResume()
     * fetches. A response with an error or no channels leaves it unchanged.
     */
    private final List<Channel> channels = new ArrayList<>();

    /**
     * Container view
     */
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so channels survives rotation and onResume() does not fetch
        // again.
        setRetainInstance(true);
        // Runs before the first onResume(), so an argument url is already set when that first
        // fetch happens.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused afterwards, so init() runs only once and the
        // adapter and listeners are not built twice.
        if (view == null) {
            view = inflater.inflate(R.layout.valteto_fragment_playlist, container, false);

            videoListView = (RecyclerView) view.findViewById(R.id.videoList);
            attentionBar = (TextView) view.findViewById(R.id.attentionBar);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

            init();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If every fetch so far failed or returned no channels, this list is still empty, so each
        // resume tries the request again.
        if (channels.isEmpty()) {
            requestChannelsPlaylist(url);
        }
    }

    @Override
    public void onRefresh() {
        // Reuses the url of the last request. If it is empty, requestChannelsPlaylist() returns at
        // once without a request.
        requestChannelsPlaylist(url);
    }

    /**
     * Load url with content type
     *
     * @param url         content url
     * @param contentType type of content to load
     */
    @Override
    public void load(final String url, final ContentType contentType) {
        // Other content types are ignored, and their url is not stored.
        if (contentType == ContentType.CHANNELS_INFO) {
            this.url = url;

            // Without an activity only the url is stored. onResume() then fetches it because
            // channels is still empty.
            if (getActivity() != null) {
                requestChannelsPlaylist(url);
            }
        }
    }

    /**
     * Read Args
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args != null && args.containsKey(URL_ARG)) {
            url = args.getString(URL_ARG);
        }
    }

    /**
     * Initialize the layoutManager and handler for list videos fragment and click
     */
    private void init() {
        // The adapter copies channels into its own list, so later changes must go through
        // setData().
        adapter = new ChannelsInfoAdapter(getActivity(), channels);
        videoListView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); // Initialize the layout manager
        videoListView.setItemAnimator(null); // Disable animations on changes and item changes
        videoListView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);

        adapter.setOnItemClickListener(this);

    }

    /**
     * Fetches a fixed playlist info url only to apply its ad play rules. The result is dropped if
     * the fragment is detached or the item is null.
     */
    private void requestAdConfig(){
        final ValtetoRest valtetoRest = ValtetoRest.getInstance();

        valtetoRest.requestPlaylistInfo("https://platform.vidsource.example/v1/syndication/a/14/w/317", new ValtetoRest.PlaylistInfoListener() {
            @Override
            public void onGetPlaylistInfo(final PlaylistInfo item) {
                if (getActivity() != null) {
                    if (item == null) {
                        return;
                    }

                    AdUtils.setAdPlayRules(getContext(), item.getConfiguration());
                }
            }
        });
    }

    /**
     * This get channels info and fill the listViews with the data received
     * @param channelsInfoUrl channels or mashup top urls
     */
    private void requestChannelsPlaylist(final String channelsInfoUrl){
        // A null or empty url stops here, so neither the ad config nor the channels are requested.
        if (TextUtils.isEmpty(channelsInfoUrl)) {
            return;
        }

        // Both requests start together and have separate callbacks, so no order between their
        // results is assumed.
        requestAdConfig();

        final ValtetoRest valtetoRest = ValtetoRest.getInstance();

        valtetoRest.requestChannelsInfo(channelsInfoUrl, new ValtetoRest.ChannelsInfoListener() {
            @Override
            public void onGetChannelsInfo(final ChannelsInfo channelsInfo) {
                // The response can arrive after the fragment has left its activity. In that case
                // the views and the list are left untouched.
                if (getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Stored even when the response has an error, so a refresh retries this same
                    // url.
                    url = channelsInfoUrl;
                    // On an error the list is hidden and the attention bar is shown. A success
                    // does the reverse.
                    showAttentionMessage(channelsInfo.hasError());

                    if (!channelsInfo.hasError()) {
                        if(!channelsInfo.getChannels().isEmpty()) {
                            final List<Channel> receivedChannels = channelsInfo.getChannels();
                            /*
                              Move the featured channels to the front
                             */
                            Collections.sort(receivedChannels, new Comparator<Channel>() {
                                @Override
                                public int compare(Channel o1, Channel o2) {
                                    // Two channels with the same featured flag compare equal. If
                                    // only o2 is featured, 1 places o1 after it. If only o1 is
                                    // featured, -1 places o1 first.
                                    if (o1.isFeatured() == o2.isFeatured()) {
                                        return 0;
                                    } else if (o2.isFeatured()) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                            // receivedChannels is the same list object that getChannels() returns,
                            // so addAll copies the sorted order.
                            channels.clear();
                            channels.addAll(channelsInfo.getChannels());
                            // setData() replaces the adapter's own copy and calls
                            // notifyDataSetChanged(). Because the item animator is null, no change
                            // animation runs.
                            adapter.setData(channels);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, Channel channel) {
        // The urls are passed in the order popular, featured, latest.
        final ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                channel.getLinks().getPopular()
                ,channel.getLinks().getFeatured()
                ,channel.getLinks().getLatest()));
        // No selected video, start position 0, and autoplay on. The ad tag comes from
        // AdUtils.getAdTag with an empty tag.
        playPlaylist(urls,null,0, AdUtils.getAdTag(getContext(),""),true);
    }

    /**
     * Create a new {@link io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment} and push it onto backstack transiting to it.
     * @param playlistUrls Playlists url
     */
    private void playPlaylist(final ArrayList<String> playlistUrls,final Video selectedVideo, final int startPosition, final String playlistAdTag, final boolean triggerPlay) {
        ValtetoBackStack valtetoBackStack = null;

        final Fragment parentFragment = getParentFragment();
        if(parentFragment!=null && parentFragment instanceof ValtetoFragment){
            valtetoBackStack = ((ValtetoFragment)parentFragment).getValtetoBackStack();
        }

        // When the parent is not a ValtetoFragment, the click opens nothing.
        if(valtetoBackStack!=null) {
            final ValtetoPlaylistFragment fragment = new ValtetoPlaylistFragment();
            final Bundle args = new Bundle();
            // The caller's list is put into the arguments as it is, without a copy.
            args.putStringArrayList(ValtetoPlaylistFragment.URLS_ARG, playlistUrls);
            args.putParcelable(ValtetoPlaylistFragment.SELECTED_VIDEO_ARG, selectedVideo);
            args.putInt(ValtetoPlaylistFragment.SELECTED_POSITION_ARG, startPosition);
            args.putString(ValtetoPlaylistFragment.ADS_TAG_ARG, playlistAdTag);
            args.putBoolean(ValtetoPlaylistFragment.AUTO_PLAY_ARG, triggerPlay);
            fragment.setArguments(args);
            valtetoBackStack.putContentOnTop(fragment);
        }
    }

    /**
     * Show a bar with an attention message
     *
     * @param show true if the bar must be shown, false in other case
     */
    private void showAttentionMessage(boolean show) {
        // The views exist only after onCreateView(), so calls made before then change nothing.
        if (videoListView != null && attentionBar != null) {
            videoListView.setVisibility(show ? View.GONE : View.VISIBLE);
            attentionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
