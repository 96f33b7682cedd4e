/*
 * Gson target for a single-channel reply; the object under "result" is mapped into a
 * ChannelObject, and a missing key leaves result null.
 */
package israel14.androidradio.models.response;

import com.google.gson.annotations.SerializedName;

import israel14.androidradio.models.ChannelObject;

import java.io.Serializable;

/**
 * Reply of GET channel/{id}: {"result": {channel}}.
 */
public class ChannelResponse implements Serializable {

    @SerializedName("result")
    public ChannelObject result;
}
