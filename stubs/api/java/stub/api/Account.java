// Stand-in for the streaming service's API: one account's package state, favourites, reminders and positions, in memory.
package stub.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Account {

    final Catalog.User user;
    /** The package's end (epoch s). */
    final long expires;
    boolean paid;
    /** A code the stream calls answer instead of playing (set by a test), or null. */
    String streamError;
    long freezeEnd;
    /** Favourite ids by the app's "stfor": 0 channels, 2 movies, 3 TV shows. */
    private final Map<String, Set<String>> favourites = new HashMap<>();
    /** Reminders by "channel/rdatetime". */
    final Map<String, Map<String, Object>> reminders = new LinkedHashMap<>();
    /** Seconds watched, by "vod/{id}" or "schedule/{channel}/{rdatetime}". */
    final Map<String, Long> positions = new LinkedHashMap<>();

    Account(Catalog.User user, long expires) {
        this.user = user;
        this.expires = expires;
    }

    /** The code every stream call answers, or null when the package plays. */
    String gate() {
        if (streamError != null)
            return streamError;
        return paid ? null : "999";
    }

    Set<String> favourites(String stfor) {
        return favourites.computeIfAbsent(stfor, k -> new LinkedHashSet<>());
    }

    /** "1" when the account (null for calls without a session) holds the id among its favourites. */
    static String fav(Account a, String stfor, String id) {
        return a != null && a.favourites(stfor).contains(id) ? "1" : "0";
    }

    static long position(Account a, String key) {
        Long p = a == null ? null : a.positions.get(key);
        return p == null ? 0 : p;
    }

    static boolean seen(Account a, String key) {
        return a != null && a.positions.containsKey(key);
    }
}
