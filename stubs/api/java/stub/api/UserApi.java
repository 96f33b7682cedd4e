// Stand-in for the streaming service's API: an account's favourites, reminders, positions, and the search.
package stub.api;

import static stub.api.ApiServer.catalog;
import static stub.api.ApiServer.map;
import static stub.api.ApiServer.now;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class UserApi {

    private UserApi() {
    }

    /** myfav.php: stfor=99&act=0 lists; act 1 adds, act 11 removes (stfor 0 channel "ch", 2 movie and 3 TV show "vodid"). */
    static Object favourites(ApiServer.Req r) {
        Account a = r.account();
        String stfor = r.get("stfor"), act = r.get("act");
        if (act.equals("0"))
            return map("results", favouriteLists(a));
        String id = stfor.equals("0") ? r.get("ch") : r.get("vodid");
        boolean known = stfor.equals("0") ? catalog.channels.containsKey(id)
                : stfor.equals("2") ? catalog.movies.containsKey(id) : stfor.equals("3") && catalog.shows.containsKey(id);
        if (!known || !(act.equals("1") || act.equals("11")))
            return map("error", "1", "message", "no such item or action");
        if (act.equals("1"))
            a.favourites(stfor).add(id);
        else
            a.favourites(stfor).remove(id);
        return map("error", "0");
    }

    private static Map<String, Object> favouriteLists(Account a) {
        List<Object> live = new ArrayList<>(), vod = new ArrayList<>(), tvshow = new ArrayList<>();
        for (String id : a.favourites("0"))
            live.add(map("channel", LiveApi.channel(catalog.channels.get(id), a, now())));
        for (String id : a.favourites("2")) {
            Catalog.Movie m = catalog.movies.get(id);
            Catalog.Category c = catalog.category(m.cat);
            vod.add(map("show", VodApi.movie(m, a, "picture"), "category", map("stars", m.stars, "name", c.name, "ename", c.ename)));
        }
        for (String id : a.favourites("3")) {
            Catalog.Show s = catalog.shows.get(id);
            boolean seen = false;
            long position = 0;
            // the position of the show's episode watched last
            for (Map.Entry<String, Long> p : a.positions.entrySet()) {
                Catalog.Episode e = catalog.episodes.get(p.getKey().replace("vod/", ""));
                if (e != null && e.owner.owner == s) {
                    seen = true;
                    position = p.getValue();
                }
            }
            tvshow.add(map("isAlreadySeen", seen, "category", map("id", s.id, "name", s.name, "ename", s.ename,
                    "showpic", VodApi.pic("s", s.id), "position", position)));
        }
        return map("live", live, "vod", vod, "tvshow", tvshow);
    }

    /** user/reminders (GET, POST, DELETE /{channel}/{rdatetime}) and user/position/{vod/{id} | schedule/{channel}/{rdatetime}}. */
    static Object user(ApiServer.Req r, String[] seg) {
        Account a = r.account();
        if (seg.length > 1 && seg[1].equals("reminders")) {
            if (r.method.equals("GET"))
                return map("error", 0, "result", new ArrayList<>(a.reminders.values()));
            if (r.method.equals("POST")) {
                Map<String, Object> reminder = null;
                try {
                    reminder = addReminder(a, r.get("channel"), Long.parseLong(r.get("rdatetime")));
                } catch (NumberFormatException e) {
                    // no such programme start
                }
                return reminder == null ? map("error", 1, "message", "no programme starts then, or it has started") : map("error", 0, "result", reminder);
            }
            if (r.method.equals("DELETE") && seg.length == 4)
                return map("error", a.reminders.remove(seg[2] + "/" + seg[3]) != null ? 0 : 1);
        }
        if (seg.length > 3 && seg[1].equals("position")) {
            String key = String.join("/", Arrays.copyOfRange(seg, 2, seg.length));
            if (!r.method.equals("POST"))
                return map("error", 0, "position", Account.position(a, key));
            try {
                long position = (long) Double.parseDouble(r.get("position"));
                a.positions.remove(key);
                a.positions.put(key, position);
                return map("error", 0);
            } catch (NumberFormatException e) {
                return map("error", 1, "message", "position is not a number");
            }
        }
        return map("error", 1, "message", "no such call");
    }

    /** Sets a reminder for the programme of the channel starting at rdatetime; null when none starts then or it has started. */
    static Map<String, Object> addReminder(Account a, String channelId, long rdatetime) {
        Catalog.Channel ch = catalog.channels.get(channelId);
        Catalog.Airing x = ch == null ? null : Catalog.airing(ch, rdatetime);
        if (x == null || x.start <= now())
            return null;
        String key = ch.id + "/" + rdatetime;
        if (!a.reminders.containsKey(key)) {
            Catalog.Programme p = x.programme;
            String id = Long.toHexString(rdatetime) + ch.id;
            a.reminders.put(key, map("_id", id, "rdatetime", rdatetime, "uid", a.user.user, "id", id, "channel", Integer.valueOf(ch.id),
                    "isActive", true, "isHidden", false,
                    "show", map("_id", ch.id + "-" + rdatetime, "rdate", Integer.valueOf(Catalog.format(rdatetime, "yyyyMMdd")), "rdatetime", rdatetime,
                            "name", p.name, "description", p.description, "weekno", Catalog.weekNo(rdatetime), "wday", Catalog.weekDay(rdatetime),
                            "time", Catalog.format(rdatetime, "HH:mm"), "year", p.year, "channel", Integer.valueOf(ch.id), "genre", p.genre,
                            "lengthtime", p.length)));
        }
        return a.reminders.get(key);
    }

    private static boolean matches(String key, String... names) {
        for (String name : names)
            if (name != null && name.toLowerCase(Locale.ROOT).contains(key))
                return true;
        return false;
    }

    /** search.php: the key, case-insensitive, in the names of movies, TV shows, channels and the programmes of the records. */
    static Object search(ApiServer.Req r) {
        Account a = r.account();
        String key = r.get("key").trim().toLowerCase(Locale.ROOT);
        long now = now();
        List<Object> movies = new ArrayList<>(), shows = new ArrayList<>(), tv = new ArrayList<>(), radio = new ArrayList<>();
        Map<String, Map<String, List<Object>>> records = new TreeMap<>(Collections.reverseOrder());
        if (!key.isEmpty()) {
            for (Catalog.Movie m : catalog.movies.values())
                if (matches(key, m.name, m.ename))
                    movies.add(VodApi.movie(m, a, "picture"));
            for (Catalog.Show s : catalog.shows.values())
                if (matches(key, s.name, s.ename))
                    shows.add(VodApi.show(s, a));
            for (Catalog.Channel ch : catalog.channels.values()) {
                if (matches(key, ch.name, ch.ename)) {
                    Map<String, Object> channel = LiveApi.channel(ch, a, now);
                    Map<?, ?> show = (Map<?, ?>) channel.get("show");
                    channel.put("schedule", Collections.singletonList(map("name", show.get("name"), "time", show.get("time"), "lengthtime", show.get("lengthtime"))));
                    (ch.owner.isradio.equals("1") ? radio : tv).add(channel);
                }
                for (Catalog.Airing x : Catalog.records(ch, now)) {
                    if (!matches(key, x.programme.name, x.programme.ename))
                        continue;
                    Map<String, Object> item = LiveApi.item(x, a, true);
                    item.put("chid", ch.chid);
                    item.put("channelname", ch.name);
                    item.put("odid", String.valueOf(ch.order));
                    records.computeIfAbsent(Catalog.format(x.start, "yyMMdd"), d -> new TreeMap<>())
                            .computeIfAbsent(ch.name, n -> new ArrayList<>()).add(item);
                }
            }
        }
        Object vod = movies.isEmpty() && shows.isEmpty() ? map() : map("movie", movies, "tvshow", shows);
        return map("results", map("vod", vod, "channel", tv, "radio", radio, "record", records));
    }
}
