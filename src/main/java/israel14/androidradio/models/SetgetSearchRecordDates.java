/*
 * Groups one channel's search hits: the channel name, logo and ids, plus the programme list that
 * search fills and extends date by date. Being Serializable, it can be placed in a Bundle together
 * with its details.
 */
package israel14.androidradio.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recorded programmes of one channel found by search.php, merged over the dates.
 */
public class SetgetSearchRecordDates implements Serializable {

    /**
     * Starts empty, so a channel with no programmes gives an empty list, not null; the setter
     * swaps in the caller's list object.
     */
    private ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList =
            new ArrayList<>();
    private String channelname;
    private String channel_logo;
    private String odid;
    private String chid;

    /**
     * Setters store what they are given, null included, with no checks.
     */
    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannel_logo(String channel_logo) {
        this.channel_logo = channel_logo;
    }

    public String getChannel_logo() {
        return channel_logo;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChid() {
        return chid;
    }

    public void setSetgetSearchRecordDatesDetailsArrayList(
            ArrayList<SetgetSearchRecordDatesDetails> list) {
        this.setgetSearchRecordDatesDetailsArrayList = list;
    }

    /** The list itself, not a copy: search appends the programmes of later dates to it. */
    public ArrayList<SetgetSearchRecordDatesDetails> getSetgetSearchRecordDatesDetailsArrayList() {
        return setgetSearchRecordDatesDetailsArrayList;
    }
}
