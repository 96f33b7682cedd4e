/*
 * Text helpers for list and player screens: search-term highlighting, HTML stripping, list
 * chunking and a coloured connection note. The span builders always return a SpannableString, even
 * for null input, so callers can set the result on a view directly.
 */
package israel14.androidradio.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    /**
     * Every occurrence of searchText in title, ignoring case, in bold sky blue.
     */
    public static SpannableString highlightSearchText(Context context, String searchText, String title) {
        // A null title gives an empty span, and a blank search gives the title with no styling.
        SpannableString span = new SpannableString(title == null ? "" : title);
        if (searchText == null || searchText.trim().isEmpty() || title == null) {
            return span;
        }
        String needle = searchText.trim();
        int color = ContextCompat.getColor(context, R.color.sky_blue);
        int i = 0;
        // Tries every start index, and after a match jumps past it, so matches never overlap; "aa"
        // in "aaaa" marks 0 to 2 and 2 to 4, never 1 to 3.
        while (i + needle.length() <= title.length()) {
            if (title.regionMatches(true, i, needle, 0, needle.length())) {
                int to = i + needle.length();
                span.setSpan(new ForegroundColorSpan(color), i, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), i, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = to;
            } else {
                i++;
            }
        }
        return span;
    }

    /**
     * Server names may carry HTML entities and tags ("Tom &amp; Jerry"): gives the plain text.
     */
    public static String getTextHtml(String text) {
        if (text == null) {
            return "";
        }
        // fromHtml decodes entities and drops tags, and trim removes the whitespace left around
        // the text.
        return Html.fromHtml(text).toString().trim();
    }

    /**
     * Splits list into consecutive ArrayLists of size items (the last may be shorter). A size below
     * 1 gives the whole list as one part.
     */
    public static <T> List<List<T>> chopped(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // For example, 5 items with size 2 give [a,b], [c,d], [e], and size 0 on 5 items gives one
        // part of 5. An empty list gives no parts, because max keeps the step at 1 or more and the
        // loop never runs.
        int step = size < 1 ? Math.max(1, list.size()) : size;
        for (int i = 0; i < list.size(); i += step) {
            // Each part is copied into its own ArrayList, so it is not tied to the source list the
            // way a subList view would be.
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + step))));
        }
        return parts;
    }

    /**
     * The player's connection note, with the word OFF in red or ON in green.
     */
    public static SpannableString getConnectionSmallMessage(Context context, boolean isOff) {
        String word = isOff ? "OFF" : "ON";
        String message = context.getString(isOff ? R.string.internet_connection_off_small_message
                : R.string.internet_connection_on_small_message);
        int color = ContextCompat.getColor(context, isOff ? R.color.red_full : R.color.green_full);
        SpannableString span = new SpannableString(message);
        // Colours every occurrence of the word; if the translated message lacks it, indexOf
        // returns -1 and the text stays plain.
        int from = message.indexOf(word);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(color), from, from + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = message.indexOf(word, from + word.length());
        }
        return span;
    }
}
