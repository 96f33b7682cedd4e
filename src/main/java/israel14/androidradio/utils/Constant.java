/*
 * Static app state (the channel list, the live-player flag, the update-check fields) sits beside
 * stateless helpers that screens call directly. The time helpers reduce "HH:mm" strings to minutes
 * after midnight through toMinutes, and the date helpers turn epoch seconds into Dates through
 * fromUnix and print them on one fixed zone. All of them return "", 0 or -1 for input they cannot
 * read instead of throwing. The subscription popups all end in showPopup, whose only button
 * finishes the activity that asked, so each one ends that screen.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerConstants;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared constants and state, the time and number helpers of the screens, and the popups of the
 * subscription checks. Programme times are "HH:mm" strings; dates are shown on the Asia/Jerusalem
 * clock, like the server's schedule.
 */
public class Constant {

    public static final String BASE_URL_IMAGE = "http://media.example";

    /** Interval of the player's reconnection attempts, in milliseconds. */
    public static final int NEW_RECONNECT_NEXT_TIME_OUT = 10000;

    /** Every TV channel, in channel-number order, as the last channel screen loaded them. */
    public static ArrayList<SetgetSubchannels> ALL_CHANNELS = new ArrayList<>();

    /** True while the live player is open (its wheel shows live-channel items). */
    public static boolean bIschannel;

    // Update check: this app's package, and the newest version and its url from the server.
    public static PackageInfo m_pckInfo;
    public static int m_sVersionCode;
    public static String m_sUrl;
    public static boolean m_bIsUpdated;

    /**
     * Every date pattern below sets this zone, so the same epoch value prints the same text
     * whatever zone the device is set to.
     */
    private static final TimeZone ISRAEL = TimeZone.getTimeZone("Asia/Jerusalem");
    /**
     * Wraps minute sums into one day and lifts a negative difference by a full day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;
    /**
     * 20 MiB; hasFreeDiskSpace compares the cache volume's usable space against it.
     */
    private static final long MIN_FREE_DISK_BYTES = 20L * 1024 * 1024;
    /**
     * Returned both when there are no preferences and when the setting was never stored.
     */
    private static final int DEFAULT_EXO_BUFFER_MS = 2500;

    /**
     * Lenient: "45", " 45 " and "45.0" give 45; null or text that is not a number gives 0.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // The second try takes decimals and truncates toward zero: "45.7" gives 45 and "-2.9"
            // gives -2.
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * Lenient: null or text that is not a number gives 0.
     */
    public static float parseFloat(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Float.parseFloat also takes exponent forms, so "1e3" gives 1000.0.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "HH:mm" (or "H:mm") as minutes after midnight, or -1 when it is not a time.
     */
    private static int toMinutes(String time) {
        if (time == null) {
            return -1;
        }
        // Splitting on ':' ignores a seconds part ("12:30:45" reads as 12:30), while "1230" gives
        // one part and so -1.
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = Integer.parseInt(parts[1].trim());
            // Rejects "24:00" and "7:75" rather than carrying the overflow into the next hour.
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
                return -1;
            }
            // For example "07:05" gives 7 * 60 + 5 = 425.
            return hours * 60 + minutes;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The end of a programme: startTime "HH:mm" plus length minutes, past midnight wrapping
     * ("23:30" + 45 gives "00:15"). An unreadable start gives "".
     */
    public static String getTimeByAdding(int length, String startTime) {
        int start = toMinutes(startTime);
        if (start < 0) {
            return "";
        }
        // The double modulo keeps the result in 0..1439 even for a negative length: "23:30" + 45
        // is (1410 + 45) % 1440 = 15, "00:15"; "00:10" - 30 is -20 % 1440 = -20, then +1440 gives
        // 1420, "23:40".
        int end = ((start + length) % MINUTES_PER_DAY + MINUTES_PER_DAY) % MINUTES_PER_DAY;
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d", end / 60, end % 60);
    }

    /**
     * As getTimeByAdding, for a length that may be missing (then the start is returned).
     */
    public static String getTimeByAdding1(Integer length, String startTime) {
        if (length == null) {
            return startTime;
        }
        return getTimeByAdding(length, startTime);
    }

    /**
     * Milliseconds from start to end, both "HH:mm" of the same day; negative when end is earlier.
     * Unreadable times give 0.
     */
    public static long time_diff_in_millisec(String start, String end) {
        int from = toMinutes(start);
        int to = toMinutes(end);
        if (from < 0 || to < 0) {
            return 0;
        }
        // For example "10:00" to "09:30" is (570 - 600) * 60000 = -1,800,000 ms; the long literal
        // makes the multiplication long.
        return (to - from) * 60000L;
    }

    /**
     * Milliseconds from start forward to end, wrapping past midnight ("23:30" to "00:15" is 45
     * minutes).
     */
    public static long timeDiffInMillisecMod(String start, String end) {
        long diff = time_diff_in_millisec(start, end);
        // For "23:30" to "00:15" the diff is (15 - 1410) * 60000 = -83,700,000; adding 86,400,000
        // gives 2,700,000, which is 45 minutes. Equal times give 0, not a full day.
        return diff < 0 ? diff + MINUTES_PER_DAY * 60000L : diff;
    }

    /**
     * A length in minutes as "HH:mm", for example 90 as "01:30".
     */
    public static String hour_min_format(int minutes) {
        // Negative lengths show as "00:00", and hours are not wrapped, so 1500 gives "25:00".
        int value = Math.max(0, minutes);
        return String.format(Locale.US, "%02d:%02d", value / 60, value % 60);
    }

    private static Date fromUnix(String unixSeconds) {
        if (unixSeconds == null) {
            return null;
        }
        try {
            // Seconds become milliseconds, so "60" is one minute after the epoch; null or
            // non-numeric text gives null, which format prints as "".
            return new Date(Long.parseLong(unixSeconds.trim()) * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter on each call, since SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(ISRAEL);
        return format.format(date);
    }

    /**
     * Epoch seconds as a date "dd/MM/yyyy"; "" when it is not a number.
     */
    public static String getUnixDate(Context context, String unixSeconds) {
        return format("dd/MM/yyyy", fromUnix(unixSeconds));
    }

    /**
     * Epoch seconds as "HH:mm:ss dd-MM-yyyy"; "" when it is not a number.
     */
    public static String getUnixDateMyprofile(String unixSeconds) {
        return format("HH:mm:ss dd-MM-yyyy", fromUnix(unixSeconds));
    }

    /**
     * Epoch seconds as "dd-MM-yyyy HH:mm", the form findDaysDiffByDate reads.
     */
    public static String getUnixDateMyprofile_new_format(String unixSeconds) {
        return format("dd-MM-yyyy HH:mm", fromUnix(unixSeconds));
    }

    /**
     * A date "HH:mm:ss dd-MM-yyyy" plus minutes, in the same form; "" when it cannot be read.
     */
    public static String getDateTimeByAdding(int minutes, String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US);
        format.setTimeZone(ISRAEL);
        try {
            Date date = format.parse(dateTime);
            // The sum is done in milliseconds, so it crosses day boundaries: 90 minutes added to
            // 23:00:00 gives 00:30:00 of the next day.
            return format.format(new Date(date.getTime() + minutes * 60000L));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Whole days from now to end, both "dd-MM-yyyy HH:mm"; "0" once end has passed or when either
     * cannot be read.
     */
    public static String findDaysDiffByDate(String now, String end) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        format.setTimeZone(ISRAEL);
        try {
            long diff = format.parse(end).getTime() - format.parse(now).getTime();
            // Integer division truncates: 36 hours gives "1" and 23 hours gives "0"; a negative
            // diff is clamped to 0.
            return String.valueOf(Math.max(0, diff / (24L * 3600 * 1000)));
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }

    /**
     * The name of the week day wday: 0 or 7 Sunday, 1 Monday ... 6 Saturday; "" when it is not a
     * number.
     */
    public static String dayByGivenDate(Context context, String wday) {
        if (wday == null || wday.trim().isEmpty()) {
            return "";
        }
        try {
            String[] days = context.getResources().getStringArray(R.array.week_days);
            // Math.abs lets "-1" pick index 1, Monday, and % 7 maps "7" to Sunday. Only whole
            // numbers are read, so "3.0" gives "".
            return days[Math.abs(Integer.parseInt(wday.trim())) % 7];
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * A channel card's width in pixels (150dp), also used as the height of a row of cards.
     */
    public static int getChannelItemWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 this is 300 px; the floor of 1 keeps the size positive however small the
        // density.
        return Math.max(1, Math.round(150 * density));
    }

    /**
     * This device's id, sent as X-Fingerprint and cookiekey: a random UUID made once and kept
     * (outside logindetails, so it survives a logout).
     */
    public static synchronized String getDeviceUUID(Context context) {
        // The method is synchronized, so two first calls cannot each create and store a different
        // UUID.
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned and sent.
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * The buffer the player needs before it starts, in ms: the "exo_buffer_ms" setting of the
     * given preferences, 2500 by default.
     */
    public static int getEXOPlaybackBufferMS(SharedPreferences prefs) {
        if (prefs == null) {
            return DEFAULT_EXO_BUFFER_MS;
        }
        // The value must have been stored with putInt; SharedPreferences.getInt throws
        // ClassCastException for another type under this key.
        return prefs.getInt("exo_buffer_ms", DEFAULT_EXO_BUFFER_MS);
    }

    /**
     * Whether the cache has room for playback; when not and showMessage is set, says so.
     */
    public static boolean hasFreeDiskSpace(Context context, boolean showMessage) {
        boolean enough = context.getCacheDir().getUsableSpace() >= MIN_FREE_DISK_BYTES;
        if (!enough && showMessage) {
            Toast.makeText(context, R.string.low_disk_space, Toast.LENGTH_LONG).show();
        }
        return enough;
    }

    /**
     * Whether the API server can be reached: a TCP connection to its host within 1.5 s. It blocks,
     * so callers off the main thread are better.
     */
    public static boolean isInternetAvailable() {
        try {
            URL url = new URL(ServerConstants.BASE_URL);
            // A URL with no explicit port gives -1, so the scheme's default is used (443 for
            // https, 80 for http).
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            // Only the TCP handshake is tried and no data is sent; try-with-resources closes the
            // socket either way.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), 1500);
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL, an unknown host or the 1.5 s timeout, counts
            // as unreachable.
            return false;
        }
    }

    /**
     * Installed from Google Play rather than side-loaded.
     */
    public static boolean isStoreVersion(Context context) {
        try {
            // The installer name is null for an app with no recorded installer, and the equals
            // checks below then give false.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The package and VPN popups differ only in their string resource; each goes through
     * showPopup, so OK always closes the calling screen.
     */
    public static void showPopup_Error_expire_package(Activity activity) {
        showPopup(activity, activity.getString(R.string.popup_expire_package));
    }

    public static void showPopup_Error_basic_package(Activity activity) {
        showPopup(activity, activity.getString(R.string.popup_basic_package));
    }

    public static void showPopup_Error_suspend_package(Activity activity) {
        showPopup(activity, activity.getString(R.string.popup_suspend_package));
    }

    /**
     * endDate as shown to the user; empty when the server sent none.
     */
    public static void showPopup_Error_freeze_package(Activity activity, String endDate) {
        if (endDate == null || endDate.trim().isEmpty()) {
            showPopup(activity, activity.getString(R.string.popup_freeze_package_no_date));
        } else {
            // getString with an argument puts endDate into the resource's format placeholder.
            showPopup(activity, activity.getString(R.string.popup_freeze_package, endDate));
        }
    }

    public static void showPopup_VPN_Block(Activity activity) {
        showPopup(activity, activity.getString(R.string.popup_vpn_block));
    }

    /**
     * The account cannot watch: the message, and OK closes the screen that asked.
     */
    private static void showPopup(Activity activity, String message) {
        // No dialog is shown for an activity that is already closing, since there would be no live
        // window to attach it to.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The wrapper gives the dialog the app theme whatever the activity's own theme is. Because
        // the dialog is not cancelable, Back and outside touches do nothing, so OK is the only way
        // out.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sphinx))
                .setTitle(R.string.popup_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.popup_ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before the activity finishes, so it does not outlive
                    // the window it belongs to.
                    activity.finish();
                })
                .show();
    }
}
