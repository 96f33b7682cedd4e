/*
 * Holds one channel filled through setters from channels.php or search, with values kept as
 * strings as sent. The programme on air sits in epg_time and epg_length, which two setter pairs
 * share, so whichever setter of a pair runs last wins. The name getters choose Hebrew or English
 * through LocalName when they are read.
 */
package israel14.androidradio.models;

import android.content.Context;

import java.io.Serializable;

/**
 * One channel of a group in channels.php or of the search results; the epg fields hold its
 * show on air.
 */
public class SetgetSubchannels implements Serializable {

    private String sub_channelsid;
    private String name;
    /**
     * English twin of name, returned by getName only in English mode when it is neither empty nor
     * "null".
     */
    private String ename;
    private String image;
    private String extra;
    private String odid;
    private String gid;
    private String ifshow;
    private String ishd;
    private String isradio;
    private String tohdchannel;
    private String isinfav;
    private String chid;
    private String year;
    private String gname;
    private String running_epg_name;
    /**
     * English twin of running_epg_name, used by getRunning_epg_name.
     */
    private String running_epg_ename;
    /**
     * Written by both setEpg_time and setTime.
     */
    private String epg_time;
    /**
     * Written by both setEpg_length and setDuration.
     */
    private String epg_length;
    /**
     * Has no English twin, so getEpg_name returns the same text in both languages.
     */
    private String epg_name;

    /**
     * Setters store what they are given, null included, with no checks.
     */
    public void setSub_channelsid(String sub_channelsid) {
        this.sub_channelsid = sub_channelsid;
    }

    public String getSub_channelsid() {
        return sub_channelsid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIfshow(String ifshow) {
        this.ifshow = ifshow;
    }

    public void setIshd(String ishd) {
        this.ishd = ishd;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public String getIsradio() {
        return isradio;
    }

    public void setTohdchannel(String tohdchannel) {
        this.tohdchannel = tohdchannel;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public String getIsinfav() {
        return isinfav;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChid() {
        return chid;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setRunning_epg_name(String running_epg_name) {
        this.running_epg_name = running_epg_name;
    }

    public void setRunning_epg_ename(String running_epg_ename) {
        this.running_epg_ename = running_epg_ename;
    }

    public void setEpg_time(String epg_time) {
        this.epg_time = epg_time;
    }

    public String getEpg_time() {
        return epg_time;
    }

    public void setEpg_length(String epg_length) {
        this.epg_length = epg_length;
    }

    public String getEpg_length() {
        return epg_length;
    }

    public void setEpg_name(String epg_name) {
        this.epg_name = epg_name;
    }

    public String getEpg_name() {
        return epg_name;
    }

    // Search sets the programme on air under these names; the cards read it as epg_time/epg_length.
    public void setTime(String time) {
        this.epg_time = time;
    }

    public String getTime() {
        return epg_time;
    }

    /**
     * Writes the same field as setEpg_length, so the later of the two calls decides the length.
     */
    public void setDuration(String duration) {
        this.epg_length = duration;
    }

    public String getDuration() {
        return epg_length;
    }

    public String getName(Context context) {
        return LocalName.pick(context, name, ename);
    }

    /**
     * A null context or Hebrew mode gives running_epg_name, which is null if it was never set.
     */
    public String getRunning_epg_name(Context context) {
        return LocalName.pick(context, running_epg_name, running_epg_ename);
    }
}
