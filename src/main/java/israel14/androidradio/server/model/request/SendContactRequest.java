/*
 * Holds a contact message's name, email, subject and text and turns them into query parameters on
 * a given URL.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SendContactRequest {
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("subject")
    public String subject;
    @SerializedName("message")
    public String message;

    /**
     * The whole message travels in the query string, not in a body. Each value is percent-encoded
     * and null fields are dropped, so with only email set the query is "?email=" plus the encoded
     * address.
     */
    public String getUrlWithParams(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (name != null)
            builder.addQueryParameter("name", name);
        if (email != null)
            builder.addQueryParameter("email", email);
        if (subject != null)
            builder.addQueryParameter("subject", subject);
        if (message != null)
            builder.addQueryParameter("message", message);

        httpUrl = builder.build();

        return httpUrl.toString();
    }
}
