// Stand-in for the streaming service's API: channels, schedules, records and the stream playlists it serves itself.
package stub.api;

import static stub.api.ApiServer.catalog;
import static stub.api.ApiServer.map;
import static stub.api.ApiServer.now;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class LiveApi {

    private LiveApi() {
    }

    /** channels.php: the groups of isradio=0|1 with their channels, or with allchannel=1 every channel in one array. */
    static Object channels(ApiServer.Req r) {
        Account a = r.account();
        long now = now();
        List<Object> list = new ArrayList<>();
        if (r.get("allchannel").equals("1")) {
            for (Catalog.Channel ch : catalog.channels.values())
                list.add(channel(ch, a, now));
            return list;
        }
        for (Catalog.Group g : catalog.groups) {
            if (!g.isradio.equals(r.get("isradio")))
                continue;
            List<Object> channels = new ArrayList<>();
            for (Catalog.Channel ch : g.channels)
                channels.add(channel(ch, a, now));
            list.add(map("id", g.id, "gname", g.gname, "egname", g.egname, "odid", g.odid, "isradio", g.isradio, "channels", channels));
        }
        return map("results", list);
    }

    /** A channel with the programme on air now as "show". */
    static Map<String, Object> channel(Catalog.Channel ch, Account a, long now) {
        Catalog.Airing air = Catalog.onAir(ch, now);
        Catalog.Programme p = air.programme;
        return map("id", ch.id, "name", ch.name, "ename", ch.ename, "image", ch.image, "extra", "0", "odid", String.valueOf(ch.order),
                "gid", ch.owner.id, "gname", ch.owner.gname, "ifshow", "1", "ishd", hd(ch), "isradio", ch.owner.isradio, "tohdchannel", "0",
                "isinfav", Account.fav(a, "0", ch.id), "chid", ch.chid, "year", p.year,
                "show", map("name", p.name, "ename", p.ename, "time", Catalog.format(air.start, "HH:mm"),
                        "lengthtime", String.valueOf(p.length), "year", p.year));
    }

    private static String hd(Catalog.Channel ch) {
        return ch.ishd == null ? "0" : ch.ishd;
    }

    /** channel/{id}: the channel as the reminders read it, numbers as numbers. */
    static Object channelInfo(ApiServer.Req r, String id) {
        Account a = r.account();
        Catalog.Channel ch = catalog.channels.get(id);
        if (ch == null)
            return map("error", "1", "message", "no such channel");
        return map("result", map("_id", ch.id, "id", Integer.valueOf(ch.id), "chid", ch.chid, "name", ch.name, "ename", ch.ename,
                "image", ch.image, "description", ch.owner.gname, "gid", Integer.valueOf(ch.owner.id), "odid", ch.order, "order", ch.order,
                "ishd", Integer.valueOf(hd(ch)), "isradio", Integer.valueOf(ch.owner.isradio), "ifshow", 1, "extra", 0, "tohdchannel", "0",
                "isinfav", Integer.valueOf(Account.fav(a, "0", ch.id))));
    }

    /** schbydate.php: from the programme on air on for a day, or (past) the records of the last days, newest first. */
    static List<Map<String, Object>> schedule(Catalog.Channel ch, Account a, boolean past) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (ch == null)
            return list;
        long now = now();
        for (Catalog.Airing x : past ? Catalog.records(ch, now) : Catalog.airings(ch, now, now + 86400))
            list.add(item(x, a, past));
        return list;
    }

    static Map<String, Object> item(Catalog.Airing x, Account a, boolean record) {
        Catalog.Channel ch = x.channel;
        Catalog.Programme p = x.programme;
        Map<String, Object> m = map("channel", ch.id, "rdatetime", String.valueOf(x.start), "time", Catalog.format(x.start, "HH:mm"),
                "name", p.name, "ename", p.ename, "wday", String.valueOf(Catalog.weekDay(x.start)), "genre", p.genre,
                "rdate", Catalog.format(x.start, "yyyyMMdd"), "lengthtime", String.valueOf(p.length), "weekno", String.valueOf(Catalog.weekNo(x.start)),
                "isinfav", Account.fav(a, "0", ch.id), "star", p.star, "startotal", "0", "isradio", ch.owner.isradio, "ishd", hd(ch),
                "logo", ch.image, "description", p.description, "year", p.year);
        if (record) {
            String key = "schedule/" + ch.id + "/" + x.start;
            m.put("showpic", "//media.example/rec/" + ch.id + "-" + x.index + ".jpg");
            m.put("isAlreadySeen", Account.seen(a, key));
            m.put("position", Account.position(a, key));
        }
        return m;
    }

    /** chls.php: the channel's three playlist links, when the account's package plays. */
    static Object stream(ApiServer.Req r) {
        Account a = r.account();
        Map<String, Object> refused = ApiServer.refused(a);
        if (refused != null)
            return refused;
        Catalog.Channel ch = catalog.channels.get(r.get("cid"));
        if (ch == null)
            return map("error", "1", "message", "no such channel");
        List<String> links = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            links.add(ApiServer.base + "stream/live/" + ch.id + "/" + i + ".m3u8?t=" + r.get("sid"));
        URI base = URI.create(ApiServer.base);
        return map("error", "0", "endtime", String.valueOf(a.expires), "results", map("sip", base.getHost(), "port", String.valueOf(base.getPort()),
                "path", base.getPath() + "stream/live/" + ch.id + "/0.m3u8", "isinfav", Account.fav(a, "0", ch.id), "fulllinks", links));
    }

    /** loadrecord.php: the link of a past programme, found by channel, rdate (day) and "HH:mm" (time). */
    static Object record(ApiServer.Req r) {
        Account a = r.account();
        Map<String, Object> refused = ApiServer.refused(a);
        if (refused != null)
            return refused;
        Catalog.Channel ch = catalog.channels.get(r.get("channel"));
        long now = now();
        if (ch != null)
            for (Catalog.Airing x : Catalog.airings(ch, now - Catalog.RECORD_DAYS * 86400L, now))
                if (Catalog.format(x.start, "yyyyMMdd").equals(r.get("day")) && Catalog.format(x.start, "HH:mm").equals(r.get("time")))
                    return map("error", "0", "position", Account.position(a, "schedule/" + ch.id + "/" + x.start),
                            "results", map("fulllinks", Collections.singletonList(
                                    ApiServer.base + "stream/record/" + ch.id + "/" + x.start + ".m3u8?t=" + r.get("sid"))));
        return map("error", "1", "message", "no such record");
    }

    /**
     * stream/live/{channel}/{n}.m3u8, stream/vod/{id}.m3u8, stream/record/{channel}/{rdatetime}.m3u8: an HLS
     * playlist for a session whose package plays (else 401); live ones never end, the others end with the programme.
     */
    static ApiServer.Reply playlist(ApiServer.Req r, String[] seg) {
        Account a = ApiServer.sessions.get(r.get("t"));
        if (a == null || a.gate() != null)
            return new ApiServer.Reply(401, "text/plain", "Unauthorized");
        String name = seg[seg.length - 1].replace(".m3u8", "");
        long seconds = -1;
        if (seg[1].equals("live") && catalog.channels.containsKey(seg[2])) {
            if (Integer.parseInt(name) < ApiServer.brokenLinks.getOrDefault(seg[2], 0))
                return new ApiServer.Reply(404, "text/plain", "Not found");
            seconds = 0;
        } else if (seg[1].equals("vod") && catalog.movies.containsKey(name)) {
            seconds = Long.parseLong(catalog.movies.get(name).length) * 60;
        } else if (seg[1].equals("vod") && catalog.episodes.containsKey(name)) {
            seconds = Long.parseLong(catalog.episodes.get(name).length) * 60;
        } else if (seg[1].equals("record") && catalog.channels.containsKey(seg[2])) {
            Catalog.Airing x = Catalog.airing(catalog.channels.get(seg[2]), Long.parseLong(name));
            if (x != null && x.start <= now())
                seconds = x.programme.length * 60L;
        }
        if (seconds < 0)
            return new ApiServer.Reply(404, "text/plain", "Not found");
        return new ApiServer.Reply(200, "application/vnd.apple.mpegurl", m3u8(seconds));
    }

    /** A media playlist: three 6 s segments of a live window for 0 seconds, else the whole length in 10-minute segments. */
    private static String m3u8(long seconds) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (seconds == 0) {
            long seq = now() / 6;
            b.append("#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
            for (long i = seq; i < seq + 3; i++)
                b.append("#EXTINF:6.0,\n").append(i).append(".ts\n");
            return b.toString();
        }
        b.append("#EXT-X-TARGETDURATION:600\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long done = 0, i = 0; done < seconds; done += 600, i++)
            b.append("#EXTINF:").append(Math.min(600, seconds - done)).append(".0,\n").append(i).append(".ts\n");
        return b.append("#EXT-X-ENDLIST\n").toString();
    }
}
