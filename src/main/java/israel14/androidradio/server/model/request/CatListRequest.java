/*
 * Collects category-list values and writes them as query parameters on a given endpoint URL, using
 * the same names as the SerializedName keys.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class CatListRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("id")
    public String id;
    @SerializedName("gs")
    public String gs;
    @SerializedName("page")
    public String page;
    @SerializedName("mo")
    public String mo;
    @SerializedName("sort")
    public String sort;
    @SerializedName("pagesize")
    public String pagesize;

    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (id != null)
            builder.addQueryParameter("id", id);
        if (gs != null)
            builder.addQueryParameter("gs", gs);
        if (page != null)
            builder.addQueryParameter("page", page);
        if (mo != null)
            builder.addQueryParameter("mo", mo);
        if (sort != null)
            builder.addQueryParameter("sort", sort);
        if (pagesize != null)
            builder.addQueryParameter("pagesize", pagesize);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
