/*
 * Plain serializable row for one search hit, filled field by field through setters, with every
 * field a string as sent and null while unset. getName picks the Hebrew or English name through
 * LocalName when it is read. getEname still gives the raw English value.
 */
package israel14.androidradio.models;

import android.content.Context;

import java.io.Serializable;

/**
 * One recorded programme found by search.php.
 */
public class SetgetSearchRecordDatesDetails implements Serializable {

    /**
     * Setters store what they are given, null included, with no checks.
     */
    private String channel;
    private String rdatetime;
    private String time;
    private String name;
    private String ename;
    private String description;
    private String wday;
    private String weekno;
    private String genre;
    private String isinfav;
    private String isradio;
    private String logo;
    private String channelname;
    private String lengthtime;
    private String star;
    private String showpic;
    private String date;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setRdatetime(String rdatetime) {
        this.rdatetime = rdatetime;
    }

    public String getRdatetime() {
        return rdatetime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    /**
     * The raw English name, which can be null, empty or the text "null"; getName filters those
     * cases, this getter does not.
     */
    public String getEname() {
        return ename;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public String getWday() {
        return wday;
    }

    public void setWeekno(String weekno) {
        this.weekno = weekno;
    }

    public String getWeekno() {
        return weekno;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public String getIsinfav() {
        return isinfav;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public String getIsradio() {
        return isradio;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }

    public String getLengthtime() {
        return lengthtime;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStar() {
        return star;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /**
     * The language setting is read on each call, so the name follows the current mode; a null
     * context gives name.
     */
    public String getName(Context context) {
        return LocalName.pick(context, name, ename);
    }
}
