// Stand-in for the streaming service's API: the VOD library (categories, movies, TV shows) and its stream call.
package stub.api;

import static stub.api.ApiServer.catalog;
import static stub.api.ApiServer.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VodApi {

    private VodApi() {
    }

    /** Protocol-relative, as the app prefixes "http:". */
    static String pic(String kind, String id) {
        return "//media.example/vod/" + kind + id + ".jpg";
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** vodcatemain.php: the top categories. */
    static Object main() {
        List<Object> list = new ArrayList<>();
        for (Catalog.Category c : catalog.categories)
            if (c.parent == null)
                list.add(map("id", c.id, "name", c.name, "ename", c.ename, "stars", text(c.stars), "year", text(c.year),
                        "description", text(c.description), "showpic", pic("c", c.id)));
        return map("results", list);
    }

    static Map<String, Object> movie(Catalog.Movie m, Account a, String picKey) {
        String key = "vod/" + m.id;
        return map("id", m.id, "year", m.year, "name", m.name, "ename", m.ename, "description", text(m.description), "created", m.created,
                "genre", m.genre, "views", m.views, "length", m.length, "stars", m.stars, "isinfav", Account.fav(a, "2", m.id), "cateid", m.cat,
                picKey, pic("m", m.id), "isAlreadySeen", Account.seen(a, key), "position", Account.position(a, key));
    }

    /** An episode; "vodlist" is its show's id, "cateid" its season's, "season"/"eseason" the season's names. */
    static Map<String, Object> episode(Catalog.Episode e, Account a, String picKey) {
        Catalog.Season s = e.owner;
        Catalog.Show show = s.owner;
        String key = "vod/" + e.id;
        return map("id", e.id, "year", show.year, "genre", show.genre, "approve", "1", "name", e.name, "ename", e.ename,
                "episodeno", String.valueOf(s.episodes.indexOf(e) + 1), "description", e.description, "vodlist", show.id, "cateid", s.id,
                "season", s.name, "eseason", s.ename, "isinfav", Account.fav(a, "3", show.id), "length", e.length, "views", e.views,
                "created", e.created, "update", e.created, "stars", show.stars, picKey, pic("e", e.id),
                "isAlreadySeen", Account.seen(a, key), "position", Account.position(a, key));
    }

    /** A TV show as a category's son and as a search result. */
    static Map<String, Object> show(Catalog.Show s, Account a) {
        List<Catalog.Episode> episodes = Catalog.episodesOf(s);
        int minutes = 0;
        for (Catalog.Episode e : episodes)
            minutes += Integer.parseInt(e.length);
        return map("id", s.id, "name", s.name, "ename", s.ename, "year", s.year, "genre", s.genre, "created", episodes.get(0).created,
                "views", String.valueOf(views(s)), "length", String.valueOf(minutes), "stars", s.stars, "showpic", pic("s", s.id),
                "description", s.description, "gotoact", "2", "isepisode", "1", "isinfav", Account.fav(a, "3", s.id));
    }

    private static long views(Catalog.Show s) {
        long views = 0;
        for (Catalog.Episode e : Catalog.episodesOf(s))
            views += Long.parseLong(e.views);
        return views;
    }

    private static long views(String categoryId) {
        long views = 0;
        for (Catalog.Movie m : catalog.moviesOf(categoryId))
            views += Long.parseLong(m.views);
        for (Catalog.Show s : catalog.childShows(categoryId))
            views += views(s);
        for (Catalog.Category c : catalog.childCategories(categoryId))
            views += views(c.id);
        return views;
    }

    /** vodnew.php: the ten newest episodes and movies, and the season and show of each episode's cateid. */
    static Object newest(Account a) {
        List<Catalog.Episode> episodes = new ArrayList<>(catalog.episodes.values());
        episodes.sort(Comparator.comparing((Catalog.Episode e) -> e.created).reversed());
        List<Catalog.Movie> movies = new ArrayList<>(catalog.movies.values());
        movies.sort(Comparator.comparing((Catalog.Movie m) -> m.created).reversed());
        List<Object> episodeList = new ArrayList<>(), movieList = new ArrayList<>();
        Map<String, Object> cates = new LinkedHashMap<>();
        for (Catalog.Episode e : episodes.subList(0, Math.min(10, episodes.size()))) {
            episodeList.add(episode(e, a, "pic"));
            Catalog.Season s = e.owner;
            cates.put(s.id, Arrays.asList(map("id", s.id, "name", s.name, "ename", s.ename, "description", s.description),
                    map("id", s.owner.id, "name", s.owner.name, "ename", s.owner.ename)));
        }
        for (Catalog.Movie m : movies.subList(0, Math.min(10, movies.size())))
            movieList.add(movie(m, a, "pic"));
        return map("results", map("newvodms", map("episodes", episodeList, "movies", movieList), "cates", cates));
    }

    /** vodcatesubs.php: a page of a category's sons; gotoact "0" has sons of its own, "2" is a TV show, "1" a list of movies. */
    static Object sons(ApiServer.Req r) {
        String id = r.get("id");
        List<Object> sons = new ArrayList<>();
        for (Catalog.Category c : catalog.childCategories(id)) {
            boolean movies = catalog.childCategories(c.id).isEmpty() && catalog.childShows(c.id).isEmpty();
            sons.add(map("id", c.id, "name", c.name, "ename", c.ename, "year", text(c.year), "views", String.valueOf(views(c.id)),
                    "stars", c.stars == null ? "0" : c.stars, "showpic", pic("c", c.id), "gotoact", movies ? "1" : "0", "isepisode", "0", "isinfav", "0"));
        }
        for (Catalog.Show s : catalog.childShows(id))
            sons.add(show(s, r.account));
        return map("results", map("subetcs", page(sons, r, "sons")));
    }

    /** vodcatelist.php: a page of a category's movies, or of a TV show's episodes with the show's description. */
    static Object list(ApiServer.Req r) {
        List<Object> items = new ArrayList<>();
        Catalog.Show show = catalog.shows.get(r.get("id"));
        if (show != null) {
            for (Catalog.Episode e : Catalog.episodesOf(show))
                items.add(episode(e, r.account, "showpic"));
        } else {
            for (Catalog.Movie m : catalog.moviesOf(r.get("id")))
                items.add(movie(m, r.account, "showpic"));
        }
        Map<String, Object> subshows = page(items, r, "vodms");
        if (show != null)
            subshows.put("description", text(show.description));
        return map("results", map("subshows", subshows));
    }

    private static Map<String, Object> page(List<Object> all, ApiServer.Req r, String key) {
        int size = Math.max(1, number(r.get("pagesize"), 50));
        int from = Math.min(all.size(), (Math.max(1, number(r.get("page"), 1)) - 1) * size);
        return map("totp", String.valueOf((all.size() + size - 1) / size), key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** loadvod2.php: a movie's or episode's name, picture, stars, length, link and saved position, when the account's package plays. */
    static Object load(ApiServer.Req r) {
        Account a = r.account();
        Map<String, Object> refused = ApiServer.refused(a);
        if (refused != null)
            return refused;
        String id = r.get("vodid");
        Catalog.Movie m = catalog.movies.get(id);
        Catalog.Episode e = catalog.episodes.get(id);
        if (m == null && e == null)
            return map("error", "1", "message", "no such video");
        Map<String, Object> results = m != null
                ? map("name", m.name, "ename", m.ename, "showpic", pic("m", id), "stars", m.stars, "length", m.length)
                : map("name", e.name, "ename", e.ename, "showpic", pic("e", id), "stars", e.owner.owner.stars, "length", e.length);
        results.put("fulllinks", Collections.singletonList(ApiServer.base + "stream/vod/" + id + ".m3u8?t=" + r.get("sid")));
        return map("error", "0", "position", Account.position(a, "vod/" + id), "results", results);
    }
}
