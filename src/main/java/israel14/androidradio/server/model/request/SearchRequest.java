/*
 * Wraps the parameters of a search call and attaches them to an endpoint URL as a query string.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SearchRequest {

    @SerializedName("sid")
    public String sid;
    @SerializedName("act")
    public String act;
    @SerializedName("key")
    public String key;
    @SerializedName("page")
    public String page;

    /**
     * The builder percent-encodes values, so a key of "a b&c" is sent as "key=a%20b%26c" and
     * cannot split into extra parameters. Null fields are skipped.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (act != null)
            builder.addQueryParameter("act", act);
        if (key != null)
            builder.addQueryParameter("key", key);
        if (page != null)
            builder.addQueryParameter("page", page);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
