/*
 * Turns a numeric string into a long without throwing, trying an integer parse first and a decimal
 * parse second.
 */
package israel14.androidradio.tools;

public class TypeTools {

    /**
     * Lenient: "1700000000", " 1700000000 " and "1700000000.0" all give 1700000000; null or text
     * that is not a number gives 0.
     */
    public static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                // The cast cuts toward zero, so "12.9" gives 12 and "-1.5" gives -1.
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }
}
