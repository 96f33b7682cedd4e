/*
 * Holds the values of a sub-category page request and writes them as query parameters on an
 * endpoint URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class VodSubCatRequest {

    @SerializedName("sid")
    public String sid;
    @SerializedName("id")
    public String id;
    @SerializedName("page")
    public String page;
    @SerializedName("pagesize")
    public String pagesize;

    /**
     * Appends sid, id, page and pagesize when they are non-null. For id "3", page "1" and pagesize
     * "20", the query is "?id=3&page=1&pagesize=20", placed after any parameters already on url.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (id != null)
            builder.addQueryParameter("id", id);
        if (page != null)
            builder.addQueryParameter("page", page);
        if (pagesize != null)
            builder.addQueryParameter("pagesize", pagesize);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
