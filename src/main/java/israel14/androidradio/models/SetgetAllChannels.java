/*
 * Serializable holder filled through setters from one channel group: ids, radio flag and channel
 * list. getGname picks the Hebrew or English group name through LocalName when it is read, so the
 * name follows the current language setting. Because the class is Serializable, it can travel in a
 * Bundle together with its SetgetSubchannels.
 */
package israel14.androidradio.models;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a channel group from channels.php: the group and its channels.
 */
public class SetgetAllChannels implements Serializable {

    /** True on the first row of a group only: that row shows the group header. */
    public boolean first;
    /**
     * Starts empty, so a group whose list was never set still returns a non-null list; the setter
     * replaces the list object itself.
     */
    private ArrayList<SetgetSubchannels> subchannelsList = new ArrayList<>();
    private String channelsid;
    private String gname;
    private String egname;
    private String odid;
    private String isradio;

    /**
     * Setters store what they are given, null included, with no checks.
     */
    public void setChannelsid(String channelsid) {
        this.channelsid = channelsid;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setEgname(String egname) {
        this.egname = egname;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public String getOdid() {
        return odid;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public String getIsradio() {
        return isradio;
    }

    /**
     * A null context or Hebrew mode gives gname, which is null if it was never set.
     */
    public String getGname(Context context) {
        return LocalName.pick(context, gname, egname);
    }

    public void setSubchannelsList(ArrayList<SetgetSubchannels> subchannelsList) {
        this.subchannelsList = subchannelsList;
    }

    public ArrayList<SetgetSubchannels> getSubchannelsList() {
        return subchannelsList;
    }
}
