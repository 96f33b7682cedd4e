/*
 * Holds one reminder that Gson fills from JSON, with the show it refers to nested as ShowObject.
 * The reminder and its show each carry an rdatetime as a Long. Channel is only an Integer id.
 */
package israel14.androidradio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReminderObject implements Serializable {

    @SerializedName("_id")
    public String _id;
    @SerializedName("rdatetime")
    public Long rdatetime;
    @SerializedName("uid")
    public String uid;
    @SerializedName("id")
    public String id;
    @SerializedName("show")
    public ShowObject show;
    @SerializedName("channel")
    public Integer channel;
    @SerializedName("isActive")
    public Boolean isActive;
    @Expose
    public ChannelObject channelObject;

    @SerializedName("isHidden")
    public Boolean isHidden;


    /**
     * Nested show data; its channel and rdatetime have the same types as the matching reminder
     * fields.
     */
    public static class ShowObject implements Serializable {
        @SerializedName("_id")
        public String id;
        @SerializedName("rdate")
        public Integer rdate;
        /**
         * A Long rather than an Integer, so values beyond the Integer range still fit.
         */
        @SerializedName("rdatetime")
        public Long rdatetime;
        @SerializedName("name")
        public String name;
        @SerializedName("description")
        public String description;
        @SerializedName("weekno")
        public Integer weekno;
        @SerializedName("wday")
        public Integer wday;
        @SerializedName("time")
        public String time;
        @SerializedName("year")
        public String year;
        @SerializedName("channel")
        public Integer channel;
        @SerializedName("genre")
        public String genre;
        @SerializedName("lengthtime")
        public Integer lengthtime;
    }
}
