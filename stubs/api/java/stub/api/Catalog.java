// Stand-in for the streaming service's API: its catalogue (stubs/api/data/*.json) and the schedules it builds from the clock.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final ZoneId TZ = ZoneId.of("Asia/Jerusalem");
    static final int RECORD_DAYS = 3;
    /** Every channel's programme list runs round and round from this Sunday midnight on. */
    private static final long ANCHOR = LocalDate.of(2024, 1, 7).atStartOfDay(TZ).toEpochSecond();

    static final class User {
        String user, pass, name, email, phonearea, phone;
        int expiresDays;
        @SerializedName("package")
        Map<String, String> pkg;
    }

    static final class Group {
        String id, gname, egname, odid, isradio;
        final transient List<Channel> channels = new ArrayList<>();
    }

    static final class Channel {
        String id, group, chid, name, ename, image, ishd;
        transient Group owner;
        transient int order;
        final transient List<Programme> programmes = new ArrayList<>();
    }

    static final class Programme {
        String channel, name, ename, genre, description, year, star;
        int length;
    }

    /** One showing of a programme: its channel, its place in the channel's list and its start (epoch s). */
    static final class Airing {
        final Channel channel;
        final Programme programme;
        final int index;
        final long start;

        Airing(Channel channel, int index, long start) {
            this.channel = channel;
            this.programme = channel.programmes.get(index);
            this.index = index;
            this.start = start;
        }

        long end() {
            return start + programme.length * 60L;
        }
    }

    static final class Category {
        String id, parent, name, ename, description, year, stars;
    }

    static final class Show {
        String id, parent, name, ename, genre, year, stars, description;
        final transient List<Season> seasons = new ArrayList<>();
    }

    static final class Season {
        String id, show, name, ename, description;
        transient Show owner;
        final transient List<Episode> episodes = new ArrayList<>();
    }

    static final class Episode {
        String id, season, name, ename, length, views, created, description;
        transient Season owner;
    }

    static final class Movie {
        String id, cat, name, ename, genre, year, length, stars, views, created, description;
    }

    private static final class Accounts {
        List<User> users;
    }

    private static final class Live {
        List<Map<String, String>> notice;
        List<Group> groups;
        List<Channel> channels;
        List<Programme> programmes;
    }

    private static final class Vod {
        List<Category> categories;
        List<Show> shows;
        List<Season> seasons;
        List<Episode> episodes;
        List<Movie> movies;
    }

    List<User> users;
    List<Map<String, String>> notice;
    List<Group> groups;
    List<Category> categories;
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Show> shows = new LinkedHashMap<>();
    final Map<String, Episode> episodes = new LinkedHashMap<>();
    final Map<String, Movie> movies = new LinkedHashMap<>();

    static Catalog load() {
        File dir = new File("stubs/api/data");
        Gson gson = new Gson();
        Catalog c = new Catalog();
        try {
            c.users = read(gson, dir, "accounts.json", Accounts.class).users;
            Live live = read(gson, dir, "live.json", Live.class);
            c.notice = live.notice;
            c.groups = live.groups;
            for (Channel ch : live.channels) {
                for (Group g : c.groups)
                    if (g.id.equals(ch.group))
                        ch.owner = g;
                ch.owner.channels.add(ch);
                ch.order = ch.owner.channels.size();
                c.channels.put(ch.id, ch);
            }
            for (Programme p : live.programmes)
                c.channels.get(p.channel).programmes.add(p);
            Vod vod = read(gson, dir, "vod.json", Vod.class);
            c.categories = vod.categories;
            for (Show s : vod.shows)
                c.shows.put(s.id, s);
            Map<String, Season> seasons = new LinkedHashMap<>();
            for (Season s : vod.seasons) {
                s.owner = c.shows.get(s.show);
                s.owner.seasons.add(s);
                seasons.put(s.id, s);
            }
            for (Episode e : vod.episodes) {
                e.owner = seasons.get(e.season);
                e.owner.episodes.add(e);
                c.episodes.put(e.id, e);
            }
            for (Movie m : vod.movies)
                c.movies.put(m.id, m);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in: cannot read " + dir.getAbsolutePath(), e);
        }
        return c;
    }

    private static <T> T read(Gson gson, File dir, String name, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    /** The showings of a channel that overlap [from, to), oldest first: the one on air at from comes first. */
    static List<Airing> airings(Channel ch, long from, long to) {
        long cycle = 0;
        for (Programme p : ch.programmes)
            cycle += p.length * 60L;
        long start = from - Math.floorMod(from - ANCHOR, cycle);
        List<Airing> list = new ArrayList<>();
        for (int i = 0; start < to; i = (i + 1) % ch.programmes.size()) {
            Airing a = new Airing(ch, i, start);
            if (a.end() > from)
                list.add(a);
            start = a.end();
        }
        return list;
    }

    static Airing onAir(Channel ch, long now) {
        return airings(ch, now, now + 1).get(0);
    }

    /** The showing that starts at rdatetime, or null when no programme starts then. */
    static Airing airing(Channel ch, long rdatetime) {
        Airing a = onAir(ch, rdatetime);
        return a.start == rdatetime ? a : null;
    }

    /** The showings that ended in the last RECORD_DAYS days, newest first. */
    static List<Airing> records(Channel ch, long now) {
        List<Airing> list = airings(ch, now - RECORD_DAYS * 86400L, now);
        list.removeIf(a -> a.end() > now);
        Collections.reverse(list);
        return list;
    }

    static ZonedDateTime local(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(TZ);
    }

    static String format(long epochSeconds, String pattern) {
        return local(epochSeconds).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** Sunday is 0, as in Israel's week. */
    static int weekDay(long epochSeconds) {
        return local(epochSeconds).getDayOfWeek().getValue() % 7;
    }

    static int weekNo(long epochSeconds) {
        return local(epochSeconds).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    List<Category> childCategories(String id) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories)
            if (id.equals(c.parent))
                list.add(c);
        return list;
    }

    List<Show> childShows(String id) {
        List<Show> list = new ArrayList<>();
        for (Show s : shows.values())
            if (id.equals(s.parent))
                list.add(s);
        return list;
    }

    List<Movie> moviesOf(String categoryId) {
        List<Movie> list = new ArrayList<>();
        for (Movie m : movies.values())
            if (m.cat.equals(categoryId))
                list.add(m);
        return list;
    }

    Category category(String id) {
        for (Category c : categories)
            if (c.id.equals(id))
                return c;
        return null;
    }

    static List<Episode> episodesOf(Show s) {
        List<Episode> list = new ArrayList<>();
        for (Season season : s.seasons)
            list.addAll(season.episodes);
        return list;
    }
}
