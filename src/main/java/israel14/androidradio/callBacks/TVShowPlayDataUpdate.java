/*
 * Callback interface with two boolean queries and one string-array method.
 */
package israel14.androidradio.callBacks;

public interface TVShowPlayDataUpdate
{
    boolean update();

    boolean isLastEpisode();

    String[] nextEpisodeSummary();
}
