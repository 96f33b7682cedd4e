/*
 * Shows one TV show page: onViewCreated fills the header from the VodSubcategoryFragment statics,
 * wires the favourite, show-more, back and focus buttons, attaches the child episode list, then
 * fetches page 1. loadPage asks the server for 50 episodes at a time. On page 1 it also sets
 * totalPages, the description and season_name. Every page hands its episodes to the child list and
 * records each episode's season in the static map. The list's bottom callback asks for the next
 * page only when no request is pending and page < totalPages, so pages arrive one at a time and in
 * order. seasonOf later lets other screens look up an episode's season from that map.
 */
package israel14.androidradio.fragments.vod;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.BasePlayActivity;
import israel14.androidradio.models.LocalName;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.vod.tvshow.NewVodSubTvShowFragment;

/**
 * The TV-show page in NewVodTvShowActivity: the show VodSubcategoryFragment.vod_subcategory_*
 * (name, picture, description with "show more", favourite button) and its episodes
 * (vodcatelist.php, pages of 50) in the embedded NewVodSubTvShowFragment, whose focus code sends
 * Up to btn_episodelist_up_down and the back side to back_tv_show.
 */
public class VodTvShowVideoFragment extends Fragment {
    public static boolean flag;
    /** The episode handed to TvShowPlayActivity. */
    public static String selecte_epi_id = "", selecte_epiyear = "", selecte_epi_genre = "", selecte_epi_vodlist = "",
            selecte_epi_name = "", selecte_epi_description = "", selecte_epi_created = "", selecte_epi_updated = "",
            selecte_epi_views = "", selecte_epi_length = "", selecte_epi_stars = "", selecte_epi_showpic = "",
            selecte_epi_year = "";
    /** The season of the episodes shown (or played). */
    public static String season_name = "";
    /** Episode id to season name, for episodes of the shows opened so far. */
    private static final Map<String, String> seasons = new HashMap<>();

    /**
     * Sent as pagesize; the totp of the first answer says how many pages of this size exist.
     */
    private static final String PAGE_SIZE = "50";
    private NewVodSubTvShowFragment episodes;
    private TextView tvName, tvDescription, tvShowMore;
    private Button btnFavorite;
    private String description = "";
    /**
     * page is the last page received and totalPages comes from page 1; both stay 0 until the first
     * answer, so no next page is requested before it.
     */
    private int page, totalPages;
    /**
     * Set from the moment a request is sent until its callback runs, so bottom callbacks while
     * waiting start no second request.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_tvshow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvName = view.findViewById(R.id.tvshow_name);
        tvDescription = view.findViewById(R.id.tvshow_description);
        tvShowMore = view.findViewById(R.id.tvshow_show_more);
        btnFavorite = view.findViewById(R.id.tvshow_favorite);
        tvName.setText(VodSubcategoryFragment.vod_subcategory_name);
        // The stored image path gets "http:" in front and loads resized to 300x200, with a
        // placeholder shown until it arrives.
        ImageCacheUtil.with(getActivity()).load("http:" + VodSubcategoryFragment.vod_subcategory_image)
                .resize(300, 200).placeholder(R.drawable.channel_placeholder)
                .into((ImageView) view.findViewById(R.id.tvshow_picture));
        // Sets the button text from the current is_infav before any click.
        showFavorite();
        // toggleFavorite gets the current state ("1" means in favourites); its callback writes the
        // new state back to the shared is_infav so later screens see it.
        btnFavorite.setOnClickListener(v -> BasePlayActivity.toggleFavorite(getActivity(), "3", VodSubcategoryFragment.vod_subcategory_id,
                "1".equals(VodSubcategoryFragment.is_infav), fav -> {
                    VodSubcategoryFragment.is_infav = fav ? "1" : "0";
                    // The answer can come after the fragment is detached; then only the shared
                    // flag changes and no view is touched.
                    if (isAdded())
                        showFavorite();
                }));
        // "Show more" opens whatever the description shows now, the show's or an episode's.
        tvShowMore.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(tvName.getText()).setMessage(tvDescription.getText())
                .setPositiveButton(R.string.ok, null).show());
        // Back closes the whole activity, not only this fragment.
        view.findViewById(R.id.back_tv_show).setOnClickListener(v -> getActivity().finish());
        view.findViewById(R.id.btn_episodelist_up_down).setOnClickListener(v -> {
            // Moves focus into the episode list only when its view exists.
            if (episodes.getView() != null)
                episodes.getView().requestFocus();
        });

        // After recreation the child fragment manager already holds the list, so it is reused
        // instead of adding a second copy.
        episodes = (NewVodSubTvShowFragment) getChildFragmentManager().findFragmentById(R.id.tvshow_episodes);
        if (episodes == null) {
            episodes = new NewVodSubTvShowFragment();
            // commitNow attaches the child at once, so the setTitles and setOnBottomNext calls
            // below reach an attached fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.tvshow_episodes, episodes).commitNow();
        }
        // description is still empty here; showDescription passes it again once page 1 arrives.
        episodes.setTitles(tvName, tvDescription, tvShowMore, description);
        // Runs as the list's bottom is shown or hidden. Example: with totp 3, after page 2 a shown
        // bottom loads page 3; after page 3, page < totalPages fails and nothing more is
        // requested.
        episodes.setOnBottomNext(isShown -> {
            if (isShown && !loading && page < totalPages)
                loadPage(page + 1);
        });
        // Always starts from page 1, which sets totalPages and the description and is passed to
        // the list with true.
        loadPage(1);
    }

    /** The season of an episode listed on a show page, else season_name. */
    public static String seasonOf(String episodeId) {
        // Falls back to season_name when the id was never listed or its stored season is empty.
        String season = seasons.get(episodeId);
        return season == null || season.isEmpty() ? season_name : season;
    }

    private void showFavorite() {
        // Any is_infav other than "1", empty included, shows the add text.
        btnFavorite.setText("1".equals(VodSubcategoryFragment.is_infav) ? R.string.remove_from_favorite : R.string.add_to_favorite);
    }

    /** The text of key in the app's language ("e" + key is the English). */
    private String pick(JSONObject o, String key) {
        // optString gives "" for a missing key; LocalName.pick returns the Hebrew value unless
        // English mode has a usable English one.
        return LocalName.pick(getActivity(), o.optString(key), o.optString("e" + key));
    }

    private void showDescription() {
        tvDescription.setText(description);
        // Passes the loaded description on to the episode list along with the title views.
        episodes.setTitles(tvName, tvDescription, tvShowMore, description);
        // The button shows once the laid-out text turns out cut.
        tvDescription.post(() -> {
            Layout layout = tvDescription.getLayout();
            // getLayout is null before the text is laid out; that counts as 0 lines, so the button
            // hides.
            int lines = layout == null ? 0 : layout.getLineCount();
            // Only the last visible line is checked, because a cut text ends with the ellipsis
            // there. Example: 3 lines shown, the third with 12 characters ellipsized, gives count
            // 12 > 0 and VISIBLE.
            tvShowMore.setVisibility(lines > 0 && layout.getEllipsisCount(lines - 1) > 0 ? View.VISIBLE : View.GONE);
        });
    }

    private void loadPage(int pageNo) {
        // Set before the request goes out so the bottom callback cannot start a parallel one.
        loading = true;
        CatListRequest request = new CatListRequest();
        // The session id is read from the "logindetails" preferences, "" when none is stored.
        request.sid = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.page = String.valueOf(pageNo);
        request.pagesize = PAGE_SIZE;
        ServerApi.General.getCatList(getActivity(), request, s -> {
            // Cleared first, even when the answer is then ignored or fails to parse, so the next
            // bottom reach can try again.
            loading = false;
            // The answer can arrive after the fragment or the child's view is gone; getString and
            // the list must not run then.
            if (!isAdded() || episodes.getView() == null)
                return;
            try {
                // Expects results.subshows; a missing key throws, and the catch drops the whole
                // page without changing page.
                JSONObject shows = new JSONObject(s).getJSONObject("results").getJSONObject("subshows");
                if (pageNo == 1) {
                    // Only the first answer's totp is read; later pages never change totalPages.
                    totalPages = Constant.parseInt(shows.optString("totp"));
                    description = pick(shows, "description");
                    // The server can send the text "null"; both it and an empty value show the
                    // not-available text.
                    if (description.isEmpty() || description.equalsIgnoreCase("null"))
                        description = getString(R.string.info_not_available);
                    showDescription();
                }
                JSONArray vodms = shows.getJSONArray("vodms");
                ArrayList<SetgetVodTvShowVideoPlay> list = new ArrayList<>();
                for (int i = 0; i < vodms.length(); i++) {
                    JSONObject o = vodms.getJSONObject(i);
                    SetgetVodTvShowVideoPlay episode = new SetgetVodTvShowVideoPlay();
                    episode.setTvshow_id(o.optString("id"));
                    episode.setName(o.optString("name"));
                    episode.setEname(o.optString("ename"));
                    episode.setYear(o.optString("year"));
                    // Genre and stars get defaults only when their key is missing; other missing
                    // keys become empty strings.
                    episode.setGenre(o.optString("genre", getString(R.string.info_not_available)));
                    episode.setVodlist(o.optString("vodlist"));
                    episode.setDescription(o.optString("description"));
                    episode.setCreated(o.optString("created"));
                    // The updated date is read from the key "update".
                    episode.setUpdated(o.optString("update"));
                    episode.setViews(o.optString("views"));
                    episode.setLength(o.optString("length"));
                    episode.setStars(o.optString("stars", "0.0"));
                    episode.setShowpic(o.optString("showpic"));
                    episode.isAlreadySeen(o.optBoolean("isAlreadySeen"));
                    list.add(episode);
                    // Every episode's season is stored by id for seasonOf; an equal id from a
                    // later page or show overwrites the older entry.
                    seasons.put(o.optString("id"), pick(o, "season"));
                    // The first episode of page 1 sets the season name for the whole page.
                    if (pageNo == 1 && i == 0)
                        season_name = pick(o, "season");
                }
                // page moves on even when a page is empty, so the next bottom reach asks for the
                // page after it.
                page = pageNo;
                // Page 1 is always passed, with true, even when empty; later pages are passed with
                // false and only when they hold episodes.
                if (pageNo == 1 || !list.isEmpty())
                    episodes.setList(list, pageNo == 1);
            } catch (Exception e) {
                // A parse error is only printed; page and the list keep their earlier state.
                e.printStackTrace();
            }
        });
    }
}
