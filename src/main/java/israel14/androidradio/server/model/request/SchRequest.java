/*
 * Holds the values for a schedule lookup (sid, cid, date, page and several switches) and turns the
 * non-null ones into query parameters on an endpoint URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SchRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("cid")
    public String cid;
    @SerializedName("date")
    public String date;
    @SerializedName("recordwithdate")
    public String recordwithdate;
    @SerializedName("withdescription")
    public String withdescription;
    @SerializedName("page")
    public String page;
    @SerializedName("record")
    public String record;

    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if(sid != null)
            builder.addQueryParameter("sid", sid);
        if(cid != null)
            builder.addQueryParameter("cid", cid);
        if(date != null)
            builder.addQueryParameter("date", date);
        if(recordwithdate != null)
            builder.addQueryParameter("recordwithdate", recordwithdate);
        if(withdescription != null)
            builder.addQueryParameter("withdescription", withdescription);
        if(page != null)
            builder.addQueryParameter("page", page);
        if(record != null)
            builder.addQueryParameter("record", record);
        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
