/*
 * Hosts five tab pages in a FragmentTabHost under a shared header that holds a logo or back
 * button, a cast button, a fullscreen button and a search field. When a tab changes, onTabChanged
 * waits for layout until the tab's fragment can be found by its tag, then records it as
 * mCurrentFragment. If it is a ValtetoFragment, the activity subscribes to that fragment's content
 * changes. Each back-stack change comes back through onContentChanged, which switches the header
 * between logo and back and between search mode and player controls. Header clicks and search
 * input are sent to the current tab's back stack, and only when its top fragment is of the
 * matching type.
 */
package io.valteto.valteto;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;

import io.valteto.valteto.pages.ChannelsFragment_;
import io.valteto.valteto.pages.DiscoverFragment_;
import io.valteto.valteto.pages.HomeFragment_;
import io.valteto.valteto.pages.NewFragment_;
import io.valteto.valteto.pages.SettingsFragment;
import io.valteto.valteto.pages.TrendingFragment_;
import io.valteto.ui.valteto_main.ValtetoBackStack;
import io.valteto.ui.valteto_main.ValtetoFragment;
import io.valteto.ui.valteto_main.OnContentChangedListener;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.ui.search.OnItemClickListener;
import io.valteto.mediaroute.CustomMediaRouteDialogFactory;
import io.valteto.ui.search.SearchFragment;
import io.valteto.utils.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EActivity(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements
        TabHost.OnTabChangeListener, OnContentChangedListener, OnItemClickListener {

    @ViewById
    ImageButton headerIcon;
    @ViewById
    View layoutHeader;
    @ViewById
    ImageButton back;
    @ViewById
    ImageButton search;
    @ViewById
    View fullscreen;
    @ViewById
    MediaRouteButton media_route_button;
    @ViewById
    ImageButton imageButtonClear;
    @ViewById
    EditText editTextSearch;
    @DrawableRes(io.valteto.R.drawable.ic_media_route_off_holo_dark)
    Drawable media_route_button_icon;

    /**
     * The fragment of the selected tab. It stays null until the first tab's fragment is found
     * after layout, and every header handler checks its type before use.
     */
    private Fragment mCurrentFragment;

    @AfterViews
    void onCreate() {
        media_route_button.setRemoteIndicatorDrawable(media_route_button_icon);
        // Sets the TV-only chooser factory before the Cast framework sets up the button.
        media_route_button.setDialogFactory(new CustomMediaRouteDialogFactory());
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), media_route_button);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab content is placed in android.R.id.tabcontent, the same frame that onTabChanged
        // observes.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(this);

        // These localized page names become the tab tags. FragmentTabHost adds each tab's fragment
        // under its tag, which onTabChanged relies on to find it.
        String pageHome = getResources().getString(R.string.page_home);
        String pageTrending = getResources().getString(R.string.page_trending);
        String pageChannels = getResources().getString(R.string.page_channels);
        String pageNew = getResources().getString(R.string.page_new);
        String pageDiscover = getResources().getString(R.string.page_discover);

        View indicatorHome = createIndicator(R.string.page_home, R.drawable.ic_page_home);
        View indicatorTrending = createIndicator(R.string.page_trending, R.drawable.ic_page_trending);
        View indicatorChannels = createIndicator(R.string.page_channels, R.drawable.ic_channels);
        View indicatorNew = createIndicator(R.string.page_new, R.drawable.ic_page_new);
        View indicatorDiscover = createIndicator(R.string.page_discover, R.drawable.ic_page_discover);

        tabHost.addTab(
                tabHost.newTabSpec(pageHome).setIndicator(indicatorHome),
                HomeFragment_.class,
                null);
        tabHost.addTab(
                tabHost.newTabSpec(pageTrending).setIndicator(indicatorTrending),
                TrendingFragment_.class,
                null);
        tabHost.addTab(
                tabHost.newTabSpec(pageChannels).setIndicator(indicatorChannels),
                ChannelsFragment_.class,
                null);
        tabHost.addTab(
                tabHost.newTabSpec(pageNew).setIndicator(indicatorNew),
                NewFragment_.class,
                null);
        tabHost.addTab(
                tabHost.newTabSpec(pageDiscover).setIndicator(indicatorDiscover),
                DiscoverFragment_.class,
                null);
    }

    @Override
    public void onTabChanged(final String tabId) {
        final FrameLayout tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
        tabcontent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
                        if (fragment != null) {
                            // The listener removes itself only once the fragment is found. Until
                            // then it stays registered and tries again on each layout.
                            tabcontent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            onTabChangedHelper(fragment);
                        }
                    }
                }
        );
    }

    @Override
    public void onContentChanged(ValtetoBackStack currentValtetoBackStack, Fragment currentTopFragment) {
        showLogoOrBack(currentValtetoBackStack.isCurrentBackStackEmpty());
        customizeViews(currentTopFragment);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Only a ValtetoFragment tab gets first try at back. When it returns false, the default
        // activity behaviour runs.
        if (mCurrentFragment instanceof ValtetoFragment)
            handled = ((ValtetoFragment) mCurrentFragment).onBackPressed();

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Click(R.id.back)
    void back() {
        if (mCurrentFragment instanceof ValtetoFragment)
            ((ValtetoFragment) mCurrentFragment).onBackPressed();
    }

    @Click(R.id.fullscreen)
    void switchFs() {
        if (mCurrentFragment instanceof ValtetoFragment) {
            ValtetoFragment fragment = (ValtetoFragment) mCurrentFragment;
            Fragment topFragment = fragment.getValtetoBackStack().getCurrentFragment();
            if (topFragment instanceof ValtetoPlaylistFragment) {
                ValtetoPlaylistFragment playlistFragment = (ValtetoPlaylistFragment) topFragment;
                playlistFragment.openFullScreenPlayer();
            }
        }
    }

    @Click(R.id.search)
    void openSearchScreen() {
        startSearchIfNeed();
    }

    @Click(R.id.imageButtonClear)
    void clearSearchText() {
        editTextSearch.setText("");
    }

    @Override
    public void onItemClick(int position, String suggestion) {
        editTextSearch.setText(suggestion);
        onSearchEditorAction(editTextSearch, EditorInfo.IME_ACTION_SEARCH);
    }

    @TextChange(R.id.editTextSearch)
    void textChanged(TextView editTextSearch) {
        if (mCurrentFragment instanceof ValtetoFragment) {
            ValtetoFragment fragment = (ValtetoFragment) mCurrentFragment;
            Fragment topFragment = fragment.getValtetoBackStack().getCurrentFragment();
            if (topFragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) topFragment;
                searchFragment.onSearchTextChanged(editTextSearch.getText().toString());
            }
        }
    }

    @EditorAction(R.id.editTextSearch)
    void onSearchEditorAction
            (TextView textView, int actionId) {
        // Other editor actions, such as done or next, are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && mCurrentFragment instanceof ValtetoFragment) {
            ValtetoFragment fragment = (ValtetoFragment) mCurrentFragment;
            Fragment topFragment = fragment.getValtetoBackStack().getCurrentFragment();
            if (topFragment instanceof SearchFragment) {
                String text = textView.getText().toString();
                SearchFragment searchFragment = (SearchFragment) topFragment;
                searchFragment.onStartSearch(text);
            }

        }
    }

    /**
     * Each call pushes a new SearchFragment onto the current tab's own back stack.
     * Non-ValtetoFragment tabs get no search.
     */
    private void startSearchIfNeed() {
        if (mCurrentFragment instanceof ValtetoFragment) {
            SearchFragment searchFragment = new SearchFragment();
            ValtetoFragment fragment = (ValtetoFragment) mCurrentFragment;
            fragment.getValtetoBackStack().putContentOnTop(searchFragment);
        }
    }

    private void onTabChangedHelper(Fragment fragment) {
        // The previous fragment is kept so that its content listener can be detached after the new
        // one is attached.
        Fragment previousFragment = mCurrentFragment;
        mCurrentFragment = fragment;

        // This is checked first, so Settings hides the header even if its fragment also matched
        // the ValtetoFragment branch.
        if (mCurrentFragment instanceof SettingsFragment) {
            layoutHeader.setVisibility(View.GONE);
        } else if (mCurrentFragment instanceof ValtetoFragment) {
            layoutHeader.setVisibility(View.VISIBLE);

            ValtetoFragment currentFragment = (ValtetoFragment) mCurrentFragment;
            currentFragment.setOnContentChangedListener(this);
            if (previousFragment != null) {
                if (previousFragment instanceof ValtetoFragment) {
                    ValtetoFragment prevFragment = (ValtetoFragment) previousFragment;
                    // Clearing the old tab's listener means only the visible tab can drive the
                    // header.
                    prevFragment.setOnContentChangedListener(null);
                }
            }

            // The header is synced right away, because switching tabs fires no content-change
            // callback.
            showLogoOrBack(((ValtetoFragment) mCurrentFragment).getValtetoBackStack().isCurrentBackStackEmpty());
            customizeViews(((ValtetoFragment) mCurrentFragment).getValtetoBackStack().getCurrentFragment());
        }
    }

    /**
     * Exactly one of the logo and the back button is visible. The logo shows for an empty back
     * stack, and back shows once content has been pushed.
     */
    private void showLogoOrBack(boolean showLogo) {
        headerIcon.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        back.setVisibility(!showLogo ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the header to one of three states. Search shows the edit field and keyboard and hides
     * the other buttons. A playlist shows cast and fullscreen as enabled. Any other fragment,
     * including null, shows those two buttons disabled.
     */
    private void customizeViews(Fragment currentFragment) {
        if (currentFragment instanceof SearchFragment) {
            CommonUtils.showKeyboard(getApplicationContext(), editTextSearch);
            SearchFragment searchFragment = (SearchFragment) currentFragment;
            // The activity listens for suggestion clicks each time search becomes the top, so
            // onItemClick can fill in the field.
            searchFragment.setOnItemClickListener(this);
            media_route_button.setVisibility(View.GONE);
            fullscreen.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            editTextSearch.setVisibility(View.VISIBLE);
            imageButtonClear.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof ValtetoPlaylistFragment) {
            CommonUtils.hideKeyboard(getApplicationContext(), editTextSearch);
            media_route_button.setVisibility(View.VISIBLE);
            fullscreen.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            editTextSearch.setVisibility(View.GONE);
            imageButtonClear.setVisibility(View.GONE);
            media_route_button.setEnabled(true);
            fullscreen.setEnabled(true);
        } else {
            CommonUtils.hideKeyboard(getApplicationContext(), editTextSearch);
            media_route_button.setVisibility(View.VISIBLE);
            fullscreen.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            editTextSearch.setVisibility(View.GONE);
            imageButtonClear.setVisibility(View.GONE);
            media_route_button.setEnabled(false);
            fullscreen.setEnabled(false);
        }
    }

    private View createIndicator(int labelId, int iconId) {
        // Inflates with a null parent, because the tab host attaches the indicator itself.
        View view = getLayoutInflater().inflate(R.layout.tab_layout, null);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        textView.setText(getResources().getString(labelId));
        imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), iconId));

        return view;
    }
}
