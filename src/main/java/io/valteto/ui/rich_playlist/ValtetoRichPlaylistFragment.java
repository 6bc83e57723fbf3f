/*
 * Screen that shows a showcase pager of videos above a vertical list of playlists, all loaded from
 * a rich playlist URL. The URL comes from the fragment arguments or from load. It is fetched when
 * both adapters are empty on resume, on swipe refresh, or on load. Each fetch also requests an ad
 * configuration. The first featured item is taken out for the showcase, the rest are shuffled into
 * the list, and their missing playlists are fetched one after another. Tapping a video builds a
 * related-videos URL and pushes a playlist fragment onto the parent's back stack, and an attention
 * bar replaces the list on an empty or failed response.
 */
package io.valteto.ui.rich_playlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.RichPlaylist;
import io.valteto.model.RichPlaylistItem;
import io.valteto.model.Video;
import io.valteto.model.Videos;
import io.valteto.rest.ValtetoRest;
import io.valteto.ui.valteto_main.ContentLoader;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.ValtetoBackStack;
import io.valteto.ui.valteto_main.ValtetoFragment;
import io.valteto.ui.valteto_main.OnVideoClickedListener;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ValtetoRichPlaylistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnVideoClickedListener, View.OnClickListener, ContentLoader {

    /**
     * Key in the arguments bundle that readArguments reads the rich playlist URL from.
     */
    public static final String URL_ARG = "url";

    private ViewPager viewPagerShowcase;
    private TextView attentionBar;
    private View viewShadow;
    private ImageView imageViewSlideLeft;
    private ImageView imageViewSlideRight;
    private RecyclerView videoListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout frameLayoutShowCase;

    private RichPagerAdapter richPagerAdapter;
    private RichPlaylistAdapter richPlaylistAdapter;
    /**
     * Set from the arguments, by load, and again whenever a response arrives while attached.
     */
    private String url;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the url survives a rotation.
        // The view and both adapters are made again for the new activity (see onDetach).
        setRetainInstance(true);
        readArguments();
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once per activity and is reused on later calls, so content already
        // loaded stays on screen instead of being fetched again.
        if (view == null) {
            view = inflater.inflate(R.layout.valteto_fragment_rich_playlist, container, false);
            frameLayoutShowCase = (FrameLayout) view.findViewById(R.id.frameLayoutShowCase);
            viewPagerShowcase = (ViewPager) view.findViewById(R.id.viewPagerShowcase);
            viewShadow = view.findViewById(R.id.viewShadow);
            imageViewSlideLeft = (ImageView) view.findViewById(R.id.imageViewSlideLeft);
            imageViewSlideRight = (ImageView) view.findViewById(R.id.imageViewSlideRight);
            videoListView = (RecyclerView) view.findViewById(R.id.videoList);
            attentionBar = (TextView) view.findViewById(R.id.attentionBar);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            init();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The view and adapters hold the activity that is going away, so they are not kept.
        view = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only while neither the showcase nor the list holds anything, as just after init
        // builds both adapters empty. A fetch that returned nothing is therefore retried on every
        // resume.
        if (richPagerAdapter.getCount() == 0 && richPlaylistAdapter.getItemCount() == 0) {
            requestRichPlaylist(url);
        }
    }

    @Override
    public void onRefresh() {
        requestRichPlaylist(url);
    }

    @Override
    public void load(String url, ContentType contentType) {
        // Other content types are ignored. The URL is stored even when detached, so a later fetch
        // uses it.
        if (contentType == ContentType.RICH_PLAYLIST) {
            this.url = url;
            if (getActivity() != null) {
                requestRichPlaylist(url);
            }
        }
    }

    /**
     * Read the Rich Playlist url from the fragment arguments.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(URL_ARG)) {
            url = arguments.getString(URL_ARG);
        }
    }

    private void init() {
        // Both adapters start empty, so the showcase frame starts hidden and the list starts blank
        // until a response arrives.
        initVideoListView(new RichPlaylist());
        initViewPagerShowcase(new Videos());
        swipeRefreshLayout.setOnRefreshListener(this);
        imageViewSlideLeft.setOnClickListener(this);
        imageViewSlideRight.setOnClickListener(this);
    }

    private void initVideoListView(final RichPlaylist richPlaylist) {
        richPlaylistAdapter = new RichPlaylistAdapter(getActivity(), richPlaylist);
        richPlaylistAdapter.setOnItemClickListener(this);
        videoListView.setAdapter(richPlaylistAdapter);
        videoListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, the notifyDataSetChanged in setData redraws rows without change
        // animations.
        videoListView.setItemAnimator(null);
    }

    private void initViewPagerShowcase(List<Video> videos) {
        // Example: 0 videos hides the whole showcase; 1 video shows it but hides the arrows and
        // shadow; 3 videos show everything.
        int moreThanZeroVisibility = (videos.size() > 0) ? View.VISIBLE : View.GONE;
        int sliderVisibility = (videos.size() > 1) ? View.VISIBLE : View.GONE;
        frameLayoutShowCase.setVisibility(moreThanZeroVisibility);
        viewShadow.setVisibility(sliderVisibility);
        imageViewSlideLeft.setVisibility(sliderVisibility);
        imageViewSlideRight.setVisibility(sliderVisibility);
        // A new adapter is built on each call rather than updated, and the pager is reset to the
        // first page.
        richPagerAdapter = new RichPagerAdapter(getActivity(), videos);
        richPagerAdapter.setOnItemClickListener(this);
        viewPagerShowcase.setAdapter(richPagerAdapter);
        viewPagerShowcase.setCurrentItem(0);
    }

    /**
     * Fetches the ad configuration and applies its play rules.
     */
    private void requestAdConfig() {
        final String adConfigUrl = "https://platform.videoservice.example/v1/syndication/a/14/w/317";
        ValtetoRest.getInstance().requestPlaylistInfo(adConfigUrl, new ValtetoRest.PlaylistInfoListener() {
            @Override
            public void onGetPlaylistInfo(PlaylistInfo playlistInfo) {
                // The configuration is applied only if this fragment is still attached and a
                // response was received.
                if (getActivity() != null && playlistInfo != null) {
                    AdUtils.setAdPlayRules(getContext(), playlistInfo.getConfiguration());
                }

            }
        });
    }

    /**
     * Performs a REST call to {@link ValtetoRest#requestRichPlaylist(String, ValtetoRest.RichPlaylistListener)} to
     * load an entire Rich Playlist.
     * @param richPlaylistUrl The remote location from which the rich playlist is retrieved.
     */
    private void requestRichPlaylist(final String richPlaylistUrl) {
        if (!TextUtils.isEmpty(richPlaylistUrl)) {
            // The ad configuration is requested again on every playlist fetch, separately from it;
            // this code does not order their responses.
            requestAdConfig();
            ValtetoRest.getInstance().requestRichPlaylist(richPlaylistUrl, new ValtetoRest.RichPlaylistListener() {
                @Override
                public void onGetRichPlaylist(RichPlaylist richPlaylist) {
                    if (getActivity() != null) {
                        url = richPlaylistUrl;

                        // A null or empty response hides the list and shows the attention bar; a
                        // non-empty one does the reverse.
                        showAttentionMessage(richPlaylist == null || richPlaylist.isEmpty());

                        if (richPlaylist == null || richPlaylist.isEmpty()) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            RichPlaylistItem showcasePlaylist = getFirstFeatured(richPlaylist);
                            // The featured item goes to the showcase only and is taken out before
                            // the list is built. When none is featured, the showcase is hidden by
                            // loadShowcasePlaylist.
                            richPlaylist.remove(showcasePlaylist);
                            loadShowcasePlaylist(showcasePlaylist);
                            // Shuffled before setData, so the adapter's copy and the list passed
                            // to loadAllPlaylists share one order. That is why indexOf there gives
                            // adapter positions.
                            Collections.shuffle(richPlaylist);
                            richPlaylistAdapter.setData(richPlaylist);
                            loadAllPlaylists(richPlaylist);
                        }
                    }
                }
            });
        }
    }

    /**
     * Missing playlists are fetched one at a time. Each response fills the first entry whose
     * playlist is null and then calls this method again. The spinner stops only when no entry is
     * missing a playlist, or when there is no entry at all. An error response ends the chain,
     * stops the spinner and shows the attention bar.
     */
    private void loadAllPlaylists(final RichPlaylist richPlaylist) {
        if (!richPlaylist.isEmpty()) {
            RichPlaylistItem emptyRichPlaylistItem = null;
            // Items that already carry a playlist are skipped; only the first one missing a
            // playlist is fetched.
            for (RichPlaylistItem richPlaylistItem : richPlaylist) {
                if (richPlaylistItem.getPlaylist() == null) {
                    emptyRichPlaylistItem = richPlaylistItem;
                    break;
                }
            }
            if (emptyRichPlaylistItem != null) {
                final RichPlaylistItem currentEmptyRichPlaylistItem = emptyRichPlaylistItem;
                ValtetoRest.getInstance().requestPlaylist(currentEmptyRichPlaylistItem.getLink(), new ValtetoRest.PlaylistListener() {
                    @Override
                    public void onGetPlaylist(Playlist newPlaylist) {
                        if (getActivity() != null) {
                            // An error on any single playlist hides the whole list behind the
                            // attention bar.
                            showAttentionMessage(newPlaylist.hasError());
                            if (!newPlaylist.hasError()) {
                                currentEmptyRichPlaylistItem.setPlaylist(newPlaylist);
                                // Example: if the filled item is the third in the list,
                                // itemPosition is 2 and that row is updated if it is currently
                                // bound.
                                int itemPosition = richPlaylist.indexOf(currentEmptyRichPlaylistItem);
                                richPlaylistAdapter.setItemData(itemPosition, newPlaylist);
                                // Each recursive call runs inside a response callback, so the
                                // requests go one at a time. The chain moves on because the item
                                // just filled no longer has a null playlist.
                                loadAllPlaylists(richPlaylist);
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadShowcasePlaylist(RichPlaylistItem showcasePlaylist) {
        if (showcasePlaylist == null) {
            // No featured item: an empty list hides the showcase frame.
            initViewPagerShowcase(new Videos());
        } else {
            ValtetoRest.getInstance().requestPlaylist(showcasePlaylist.getLink(), new ValtetoRest.PlaylistListener() {
                @Override
                public void onGetPlaylist(Playlist playlist) {
                    if (getActivity() != null) {
                        showAttentionMessage(playlist.hasError());
                        if (!playlist.hasError()) {
                            // On an error the pager keeps whatever it showed before.
                            initViewPagerShowcase(playlist.getVideos());
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when no item is featured.
     */
    private RichPlaylistItem getFirstFeatured(RichPlaylist richPlaylist) {
        RichPlaylistItem firstFeaturedRichPlaylistItem = null;
        for (RichPlaylistItem richPlaylistItem : richPlaylist) {
            if (richPlaylistItem.isFeatured()) {
                firstFeaturedRichPlaylistItem = richPlaylistItem;
                break;
            }
        }
        return firstFeaturedRichPlaylistItem;
    }

    @Override
    public void onVideoClicked(Video video) {
        String entryPoint = "https://platform.videoservice.example/v1/syndication/v/{videoId}/related";
        // Example: a video with id 42 gives ".../v/42/related". Playback starts at position 0,
        // with autoplay on and the ad tag from AdUtils.
        String url = entryPoint.replace("{videoId}", String.valueOf(video.getId()));
        playPlaylist(url, video, 0, AdUtils.getAdTag(getContext(), ""), true);
    }

    @Override
    public void onClick(View view) {
        int currentItem = viewPagerShowcase.getCurrentItem();
        int nextItem = currentItem;
        int min = 0;
        // Last valid page index; with zero pages this is -1, so no move passes the range check
        // below.
        int max = richPagerAdapter.getCount() - 1;
        if (view == imageViewSlideLeft) {
            nextItem -= 1;
        } else if (view == imageViewSlideRight) {
            nextItem += 1;
        }
        // Example: with 3 pages on page 2, the right arrow gives 3, which is above max 2, so
        // nothing moves; the left arrow on page 0 gives -1 and is likewise ignored.
        if (currentItem != nextItem && nextItem >= min && nextItem <= max) {
            viewPagerShowcase.setCurrentItem(nextItem);
        }
    }

    private void playPlaylist(String playlistUrl, Video selectedVideo, int selectedPosition, String adsTag, boolean autoPlay) {
        ValtetoBackStack valtetoBackStack = null;
        Fragment parentFragment = getParentFragment();
        // Playback opens only when this fragment is nested in a ValtetoFragment that has a back
        // stack. Otherwise the click has no effect.
        if (parentFragment != null && parentFragment instanceof ValtetoFragment) {
            valtetoBackStack = ((ValtetoFragment) parentFragment).getValtetoBackStack();
        }
        if (valtetoBackStack != null) {
            ValtetoPlaylistFragment valtetoPlaylistFragment = new ValtetoPlaylistFragment();
            Bundle args = new Bundle();
            // The playlist fragment takes a list of URLs; here it holds just the related-videos
            // one.
            args.putStringArrayList(ValtetoPlaylistFragment.URLS_ARG, new ArrayList<>(Arrays.asList(playlistUrl)));
            args.putParcelable(ValtetoPlaylistFragment.SELECTED_VIDEO_ARG, selectedVideo);
            args.putInt(ValtetoPlaylistFragment.SELECTED_POSITION_ARG, selectedPosition);
            args.putString(ValtetoPlaylistFragment.ADS_TAG_ARG, adsTag);
            args.putBoolean(ValtetoPlaylistFragment.AUTO_PLAY_ARG, autoPlay);
            valtetoPlaylistFragment.setArguments(args);
            valtetoBackStack.putContentOnTop(valtetoPlaylistFragment);
        }
    }

    private void showAttentionMessage(boolean show) {
        // Both views are assigned only in onCreateView, so calls before that change nothing.
        if (videoListView != null && attentionBar != null) {
            videoListView.setVisibility(show ? View.GONE : View.VISIBLE);
            attentionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
