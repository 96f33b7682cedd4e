/*
 * Holds the values for a favorites request and turns the non-null ones into query parameters on a
 * given endpoint URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class FavoriteRequest {

    @SerializedName("sid")
    public String sid;
    @SerializedName("stfor")
    public String stfor;
    @SerializedName("act")
    public String act;
    @SerializedName("ch")
    public String ch;
    /**
     * The Java field is dateTime, but both the JSON name and the query key are lowercase datetime.
     */
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("vodid")
    public String vodid;

    /**
     * Adds each non-null field as one query parameter, percent-encoding its value, so "a b" is
     * sent as "a%20b". Parameters already on url are kept, and the new ones follow them.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (stfor != null)
            builder.addQueryParameter("stfor", stfor);
        if (act != null)
            builder.addQueryParameter("act", act);
        if (ch != null)
            builder.addQueryParameter("ch", ch);
        if (dateTime != null)
            builder.addQueryParameter("datetime", dateTime);
        if (vodid != null)
            builder.addQueryParameter("vodid", vodid);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
