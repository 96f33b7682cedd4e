/*
 * Picks the Leanback presenter for each Card by its type and keeps one presenter per type. The
 * first request for a type builds the presenter with a card theme. Favorite types also get the
 * current edit flag and search types the current search text. Later requests return that same
 * instance. setEdit and setSearchText only change fields read at creation time, so they affect
 * only types not yet requested.
 */
package israel14.androidradio.v2.presenters.base;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import israel14.androidradio.R;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.RecordPresenter;
import israel14.androidradio.v2.presenters.favorite.FavoriteLivePresenter;
import israel14.androidradio.v2.presenters.favorite.LivePresenter;
import israel14.androidradio.v2.presenters.favorite.MoviePresenter;
import israel14.androidradio.v2.presenters.favorite.RadioPresenter;
import israel14.androidradio.v2.presenters.favorite.TvShowPresenter;
import israel14.androidradio.v2.presenters.search.SearchLivePresenter;
import israel14.androidradio.v2.presenters.search.SearchRecordPresenter;
import israel14.androidradio.v2.presenters.vod.VodCategoryPresenter;
import israel14.androidradio.v2.presenters.vod.VodTvShowPresenter;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    /**
     * Cache keyed by Card.Type; nothing removes entries, so each type's presenter lives as long as
     * this selector.
     */
    private final HashMap<Card.Type, Presenter> presenters = new HashMap<>();
    private boolean editMode = false;
    private String searchText = "";

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Any other item, null included, fails the instanceof test and throws, so adapters using
        // this selector must hold only Card objects.
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", Card.class.getName()));
        }

        Card card = (Card) item;
        Presenter presenter = presenters.get(card.getType());
        if (presenter == null) {
            // VOD_SUB_CAT reuses VodCategoryPresenter with the grid theme rather than the simple
            // one, and SEARCH_RECORD is served by SearchLivePresenter. MoviePresenter and
            // TvShowPresenter each serve a favorite and a search type through separate instances,
            // because the cache key is the type.
            switch (card.getType()) {
                case RECORD_MAIN:
                    presenter = new RecordPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_CAT:
                    presenter = new VodCategoryPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_TV_SHOW:
                    presenter = new VodTvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_MOVIE:
                    presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case VOD_SUB_CAT:
                    presenter = new VodCategoryPresenter(mContext, R.style.VideoGridCardTheme);
                    break;
                case FAVORITE_TV_SHOW:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((TvShowPresenter) presenter).editMode(editMode);
                    break;
                case FAVORITE_LIVE:
                    presenter = new FavoriteLivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((FavoriteLivePresenter) presenter).editMode(editMode);
                    break;
                case FAVORITE_RADIO:
                    presenter = new RadioPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((RadioPresenter) presenter).editMode(editMode);
                    break;
                case FAVORITE_MOVIE:
                    presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((MoviePresenter) presenter).editMode(editMode);
                    break;
                case SEARCH_LIVE:
                    // For example, if the search text is "news" when the first SEARCH_LIVE card is
                    // requested, this LivePresenter keeps highlighting "news" even after
                    // setSearchText passes another text.
                    presenter = new LivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((LivePresenter) presenter).searchMode(true, searchText);
                    break;
                case SEARCH_RECORD:
                    presenter = new SearchLivePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((SearchLivePresenter) presenter).searchMode(true, searchText);
                    break;
                case SEARCH_MOVIE:
                    presenter = new MoviePresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((MoviePresenter) presenter).searchMode(true, searchText);
                    break;
                case SEARCH_TV_SHOW:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((TvShowPresenter) presenter).searchMode(true, searchText);
                    break;
                case SEARCH_RECORD_DETAILS:
                    presenter = new SearchRecordPresenter(mContext, R.style.MovieCardSimpleTheme);
                    ((SearchRecordPresenter) presenter).searchMode(true, searchText);
                    break;
                // Any unlisted type falls back to a TvShowPresenter with neither edit nor search
                // mode set.
                default:
                    presenter = new TvShowPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
            }
        }


        // This also runs on a cache hit, storing the same instance again, which leaves the map
        // unchanged.
        presenters.put(card.getType(), presenter);
        return presenter;
    }

    /**
     * Only search presenters created after this call see the new text.
     */
    public void setSearchText(String text) {
        searchText = text;
    }

    /**
     * Only favorite presenters created after this call see the new flag; cached ones keep theirs.
     */
    public void setEdit(boolean edit) {
        editMode = edit;
    }

}
