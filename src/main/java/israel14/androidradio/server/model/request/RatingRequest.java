/*
 * Gathers the values of a rating request and builds the request URL with them as query parameters.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class RatingRequest {

    @SerializedName("sid")
    public String sid;

    @SerializedName("tostar")
    public String tostar;
    @SerializedName("vodid")
    public String vodid;
    @SerializedName("rdatetime")
    public String rdatetime;
    @SerializedName("tvshowid")
    public String tvshowid;

    /**
     * Writes sid, tostar, tvshowid, then vodid, which differs from the field order. For sid "s",
     * tostar "4" and vodid "9", the query is "?sid=s&tostar=4&vodid=9". Null fields are omitted.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (tostar != null)
            builder.addQueryParameter("tostar", tostar);
        if (tvshowid != null)
            builder.addQueryParameter("tvshowid", tvshowid);
        if (vodid != null)
            builder.addQueryParameter("vodid", vodid);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
