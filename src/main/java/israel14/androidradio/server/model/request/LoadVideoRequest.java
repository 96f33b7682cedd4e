/*
 * Holds sid, cid and cookiekey for a video-load request and writes them as query parameters.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import okhttp3.HttpUrl;

public class LoadVideoRequest implements Serializable{

    @SerializedName("sid")
    public String sid;
    @SerializedName("cid")
    public String cid;
    @SerializedName("cookiekey")
    public String cookiekey;

    /**
     * Adds sid, cid and then cookiekey, skipping nulls. A url that HttpUrl cannot parse makes
     * newBuilder throw NullPointerException.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if(sid != null)
            builder.addQueryParameter("sid", sid);
        if(cid != null)
            builder.addQueryParameter("cid", cid);
        if(cookiekey != null)
            builder.addQueryParameter("cookiekey", cookiekey);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
