/*
 * Gson targets for the two reminder replies. The list reply maps "result" to a list, the add reply
 * maps it to one reminder, and both carry the numeric error code.
 */
package israel14.androidradio.models.response;

import com.google.gson.annotations.SerializedName;

import israel14.androidradio.models.ReminderObject;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET user/reminders: {"error":0,"result":[reminder, ...]}.
 */
public class ReminderResponse implements Serializable {

    /**
     * A boxed Integer, so an absent key stays null, not 0.
     */
    @SerializedName("error")
    public Integer error;
    @SerializedName("result")
    public List<ReminderObject> result;

    /**
     * Reply of POST user/reminders: {"error":0,"result":reminder}. Only error 0 is a success.
     */
    public static class Add implements Serializable {
        @SerializedName("error")
        public Integer error;
        @SerializedName("result")
        public ReminderObject result;
    }
}
