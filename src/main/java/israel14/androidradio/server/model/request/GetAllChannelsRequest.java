/*
 * Carries the parameters of a channel-list request and appends the non-null ones to an endpoint
 * URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import okhttp3.HttpUrl;

/**
 * Serializable with only String fields, so an instance can go through Java serialization intact.
 */
public class GetAllChannelsRequest implements Serializable {

    @SerializedName("sid")
    public String sid;
    @SerializedName("isradio")
    public String isradio;
    @SerializedName("allchannel")
    public String allchannel;

    /**
     * Null fields are left out entirely; with only sid set, the output is url plus "?sid=" and its
     * encoded value.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (sid != null)
            builder.addQueryParameter("sid", sid);
        if (isradio != null)
            builder.addQueryParameter("isradio", isradio);
        if (allchannel != null)
            builder.addQueryParameter("allchannel", allchannel);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
