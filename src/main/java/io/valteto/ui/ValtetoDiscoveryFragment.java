package io.valteto.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.valteto.Constants;
import io.valteto.R;
import io.valteto.adapter.DiscoveryVideoAdapter;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistDataListener;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.PreviewOrientation;
import io.valteto.model.Video;
import io.valteto.model.generated.PlaylistConfiguration;
import io.valteto.rest.ValtetoRest;
import io.valteto.ui.valteto_main.ContentLoader;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.ValtetoBackStack;
import io.valteto.ui.valteto_main.ValtetoFragment;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Show a widget to explore content from urls
 */
public class ValtetoDiscoveryFragment extends Fragment implements ContentLoader {

    /**
     * Filled from the default ad configuration response. Both stay 0 until a response arrives in
     * which neither value is -1, and they are always updated together.
     */
    public int defaultFirstAd;
    public int defaultAdInterval;

    /**
     * DiscoveryView_, view where will be appear the content
     */
    private DiscoveryView_ discoveryView;

    /**
     * Container view
     */
    private View view;

    /**
     * Kept by load() so that onResume() can repeat a load that was requested before the fragment
     * had an activity.
     */
    private ContentType contentType;

    /**
     * A null or empty url means onResume() has nothing to load.
     */
    private String contentUrl;

    /**
     * Flag that indicate if the fragment is loaded
     */
    private boolean isLoaded;

    /**
     * Orientation of videos view mosaic
     */
    private PreviewOrientation orientation = PreviewOrientation.VERTICAL;

    /**
     * Set if the menu header is show on the fragment
     */
    private boolean showMenuHeader = false;
    /**
     * Fallback ad tag for the playlist fragment when the selected playlist has no tag of its own.
     * Only a non-empty tag from the default ad configuration replaces it.
     */
    public String defaultAdTag = "";

    /**
     * Set container to show the playlist fragment
     * @param id container id
     */
    public void setContainerId(final int id){
        // Must be positive for playPlaylist() to add the playlist fragment here when there is no
        // parent back stack. A value of 0 disables that path.
        this.containerId = id;
    }

    /**
     * container view to transactions
     */
    private int containerId;


    /**
     * Opens the related videos of the tapped item. A position past the end of the selected
     * playlist, a null entry or no selected playlist is ignored.
     */
    DiscoveryVideoAdapter.ItemClickListener videoClickListener = new DiscoveryVideoAdapter.ItemClickListener() {
        @Override
        public void onVideoClicked(final int position) {
            final Playlist selectedPlaylist = discoveryView.getSelectedPlaylist();

            if(selectedPlaylist!=null && selectedPlaylist.getVideos()!=null && position< selectedPlaylist.getVideos().size() && selectedPlaylist.getVideos().get(position)!=null){
                final Video selectedVideo = selectedPlaylist.getVideos().get(position);
                requestRelatedPlaylistById(selectedVideo);
            }
        }
    };

    /**
     * Put this fragment again in discovery mode
     * @return true if fragment has transited to discovery mode
     */
    public boolean backToDiscoveryView() {
        // This only finds playlist fragments that playPlaylist() added under containerId with this
        // tag. Fragments pushed onto a ValtetoBackStack are never found or removed here.
        final ValtetoPlaylistFragment fragment = (ValtetoPlaylistFragment)getFragmentManager().findFragmentByTag(ValtetoPlaylistFragment.PLAYLIST_FRAGMENT_TAG);
        if(fragment==null){
            return false;
        }else {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the cached view and the
        // isLoaded state survive rotation.
        setRetainInstance(true);
    }

    @Override
    public void onInflate(final Context context,final AttributeSet attrs,final Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // This runs before onCreateView(), so the attribute values are already in the fields when
        // the view copies them.
        createLayout(attrs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The view is inflated only once. A retained instance returns the same view on later
        // calls.
        if (view == null) {
            view = inflater.inflate(R.layout.valteto_fragment_discavery, container, false);
            discoveryView = (DiscoveryView_) view.findViewById(R.id.discoveryView);
            discoveryView.setVideoClickListener(videoClickListener);
            discoveryView.setShowMenuHeader(showMenuHeader);
            discoveryView.setOrientation(orientation);
        }
        return view;
    }

    /**
     * Create the layout with the values from the attributes set in the view tag
     * @param attrs attributes set
     */
    private void createLayout(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ValtetoDiscoveryFragment);
            if (typedArray != null) {
                //Set the orientation for preview mosaic
                final int orientationKey = typedArray.getInt(R.styleable.ValtetoDiscoveryFragment_orientation, PreviewOrientation.HORIZONTAL.value());
                orientation = PreviewOrientation.fromInt(orientationKey);
                //set if the menu header must be show
                showMenuHeader = typedArray.getBoolean(R.styleable.ValtetoDiscoveryFragment_showMenuHeader,false);
                // The TypedArray must be recycled once reading is done.
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a load() that arrived while there was no activity. After a successful load,
        // resuming does not reload.
        if (!isLoaded && !TextUtils.isEmpty(contentUrl)) {
            load(contentUrl, contentType);
        }
    }

    /**
     * Set orientation to preview the videos
     * @param orientation  {@link PreviewOrientation}
     */
    public void setOrientation(final PreviewOrientation orientation) {
        if(discoveryView!=null){
            discoveryView.setOrientation(orientation);
        }else{
            this.orientation = orientation;
        }
    }

    /**
     * Return the orientation of videos mosaic
     * @return {@link PreviewOrientation}
     */
    public PreviewOrientation getOrientation() {
        final PreviewOrientation result;
        if(discoveryView!=null){
            result = discoveryView.getOrientation();
        }else {
            // With no view yet, this reports HORIZONTAL whatever the orientation field holds.
            result = PreviewOrientation.HORIZONTAL;
        }
        return result;
    }

    /**
     * Not visible by default
     * @param visible Set to show menu navigation header
     */
    public void setShowMenuHeader(final boolean visible) {
        // Before the view exists, the value is stored and applied in onCreateView(). After that,
        // it goes straight to the view.
        if(discoveryView!=null) {
            discoveryView.setShowMenuHeader(visible);
        }else{
            this.showMenuHeader = visible;
        }
    }

    /**
     * Return the playlist currently selected, if it exist.
     *
     * @return the selected {@link Playlist}, null if it did not exist
     */
    public Playlist getSelectedPlaylist() {
        return discoveryView.getSelectedPlaylist();
    }

    /**
     * Set listener to start receiving valteto data events
     * @param playlistDataListener object listener to {@link PlaylistDataListener}
     */
    public void setPlaylistDataListener(PlaylistDataListener playlistDataListener) {
        discoveryView.setPlaylistDataListener(playlistDataListener);
    }

    /**
     * Select a playlist from a ChannelsPlaylist in order of appearance
     *
     * @param index playlist index
     */
    public void pickPlaylist(int index) {
        discoveryView.pickPlaylist(index);
    }

    /**
     * Generate a equivalent playlist but only with the video selected
     * @param playlist Playlist to mask
     * @param selectedVideo Video selected
     * @return a Playlist modified with only the video selected
     */
    private Playlist removeOtherItems(final Playlist playlist,final Video selectedVideo) {
        final Playlist newPlayList = new Playlist(playlist);
        // The copy keeps the playlist's other fields and holds a list with only the selected
        // video.
        newPlayList.setVideos(new ArrayList<Video>(){{add(selectedVideo);}});
        return newPlayList;
    }

    /**
     * Push onto backstack a playlist fragment with related videos based on the tags
     * of the selected video. Ads Playlist Configuration will also be inherited in
     * order to change inner playlist's ads tag to the currently selected one.
     * @param tagsNames comma separated tags names
     * @param selectedVideo the video chosen
     */
    private void requestRelatedPlaylistByTag(final CharSequence tagsNames,final Video selectedVideo) {
        // tagsNames is inserted as given. For example, "news,sport" yields
        // "...?q=tags:news,sport".
        final String relatedUrl = "https://platform.vidsource.example/v1/syndication/v?q=tags:{tags}".replace("{tags}", tagsNames);
        //request related by url
        playPlaylist(relatedUrl, selectedVideo, 0, discoveryView.getSelectedAdsTag(),false);
    }

    /**
     * Push onto backstack a playlist fragment with related videos based on the videoId of the selected video.
     * Ads Playlist Configuration will also be inherited in
     * order to change inner playlist's ads tag to the currently selected one.
     *
     * @param selectedVideo the video chosen
     */
    private void requestRelatedPlaylistById(final Video selectedVideo) {
        // For example, a video id of 42 yields ".../v/42/related".
        final String relatedUrl = "https://platform.vidsource.example/v1/syndication/v/{videoId}/related".replace("{videoId}", String.valueOf(selectedVideo.getId()));
        playPlaylist(relatedUrl, selectedVideo, 0, discoveryView.getSelectedAdsTag(),true);
    }

    /**
     * Launch a query to get a requested playlist with its own parameters and ads configuration
     * @param urlPlaylistInfo playlist info url
     * @param triggerPlay if true, the new playlist starts playing when it is ready
     */
    private void requestPlaylistInfo(final String urlPlaylistInfo,final boolean triggerPlay) {
        final ValtetoRest valtetoRest = ValtetoRest.getInstance();

        valtetoRest.requestPlaylistInfo(urlPlaylistInfo, new ValtetoRest.PlaylistInfoListener() {
            @Override
            public void onGetPlaylistInfo(PlaylistInfo playlistInfo) {
                // The attention bar is shown on error and hidden on success. On error nothing is
                // played.
                discoveryView.showAttentionMessage(playlistInfo.hasError());

                if (!playlistInfo.hasError()) {
                    AdUtils.setAdPlayRules(getContext(), playlistInfo.getConfiguration());
                    // With no configuration, an empty tag is passed to AdUtils.getAdTag().
                    final String adsTag = AdUtils.getAdTag(getContext(), playlistInfo.getConfiguration() != null ? playlistInfo.getConfiguration().getAdtag() : "");
                    playPlaylist(playlistInfo.getPlaylist(), null, 0, adsTag,triggerPlay);
                }
            }
        });
    }

    /**
     * Create a new {@link ValtetoPlaylistFragment} and push it onto backstack transiting to it.
     * @param playlistUrl Playlist url
     */
    private void playPlaylist(final String playlistUrl,final Video selectedVideo,final int startPosition, final String playlistAdTag,final boolean triggerPlay) {
        ValtetoBackStack valtetoBackStack = null;

        final Fragment parentFragment = getParentFragment();
        if(parentFragment!=null && parentFragment instanceof ValtetoFragment){
            valtetoBackStack = ((ValtetoFragment)parentFragment).getValtetoBackStack();
        }

        // A null or empty tag falls back to defaultAdTag, which stays "" until the default ad
        // configuration arrives.
        final String newPlaylistAdTag = TextUtils.isEmpty(playlistAdTag)?defaultAdTag:playlistAdTag;

        // The parent back stack takes precedence over containerId. With neither one available, the
        // request is dropped without notice.
        if(valtetoBackStack!=null) {
            final ValtetoPlaylistFragment fragment = new ValtetoPlaylistFragment();
            final Bundle args = new Bundle();
            // The playlist fragment takes a list of urls, so the single url is wrapped in a
            // mutable list.
            args.putStringArrayList(ValtetoPlaylistFragment.URLS_ARG, new ArrayList<>(Arrays.asList(playlistUrl)));
            args.putParcelable(ValtetoPlaylistFragment.SELECTED_VIDEO_ARG, selectedVideo);
            args.putInt(ValtetoPlaylistFragment.SELECTED_POSITION_ARG, startPosition);
            args.putString(ValtetoPlaylistFragment.ADS_TAG_ARG, newPlaylistAdTag);
            args.putBoolean(ValtetoPlaylistFragment.AUTO_PLAY_ARG, triggerPlay);
            fragment.setArguments(args);
            valtetoBackStack.putContentOnTop(fragment);
        }else if(containerId>0){
            final ValtetoPlaylistFragment fragment = new ValtetoPlaylistFragment();
            final Bundle args = new Bundle();
            args.putStringArrayList(ValtetoPlaylistFragment.URLS_ARG, new ArrayList<>(Arrays.asList(playlistUrl)));
            args.putParcelable(ValtetoPlaylistFragment.SELECTED_VIDEO_ARG, selectedVideo);
            args.putInt(ValtetoPlaylistFragment.SELECTED_POSITION_ARG, startPosition);
            args.putString(ValtetoPlaylistFragment.ADS_TAG_ARG, newPlaylistAdTag);
            args.putBoolean(ValtetoPlaylistFragment.AUTO_PLAY_ARG, triggerPlay);
            fragment.setArguments(args);
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(containerId,fragment,ValtetoPlaylistFragment.PLAYLIST_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    /**
     * Make point query to the url playlist and fill it field with configuration values
     */
    private void requestDefaultAdConfig() {
        final ValtetoRest valtetoRest = ValtetoRest.getInstance();

        valtetoRest.requestPlaylistInfo("https://platform.vidsource.example/v1/syndication/a/14/w/317", new ValtetoRest.PlaylistInfoListener() {
            @Override
            public void onGetPlaylistInfo(PlaylistInfo playlistInfo) {
                if (playlistInfo == null || playlistInfo.getConfiguration() == null) {
                    return;
                }
                final PlaylistConfiguration playlistConfiguration = playlistInfo.getConfiguration();
                // -1 marks an unset value. Both values are taken only when both are set, so the
                // first ad and the interval always stay a matching pair.
                if (playlistConfiguration.getFirstAd() != -1 && playlistConfiguration.getAdInterval() != -1) {
                    defaultFirstAd = playlistConfiguration.getFirstAd();
                    defaultAdInterval = playlistConfiguration.getAdInterval();
                }
                if(!TextUtils.isEmpty(playlistConfiguration.getAdtag())){
                    defaultAdTag = playlistConfiguration.getAdtag();
                }
            }
        });
    }

    @Override
    public void load(final String url,final ContentType contentType) {
        this.contentType = contentType;
        this.contentUrl = url;
        // Without an activity nothing is requested. The url and type are kept so that onResume()
        // can retry.
        if (getActivity() == null) {
            isLoaded = false;
        } else {
            if (contentType == ContentType.PLAYLIST_INFO) {
                discoveryView.requestPlaylistInfoFromUrl(url);
            } else if (contentType == ContentType.PLAYLIST) {
                discoveryView.requestPlaylistFromUrl(url);
            }
            // Runs on every load that has an activity, after the content request is started.
            requestDefaultAdConfig();
            isLoaded=true;
        }
    }

    /**
     * Search playlist from a known urls List and try get one until a playlist is ready to play
     */
    public void loadDefaultVideo() {
        // The urls are tried in the order of the constant array.
        discoveryView.requestPlaylistInfoFromUrls(new ArrayList<>(Arrays.asList(Constants.VALTETO_PLAYLIST_INFO_URLS)));
    }
}
