/*
 * Holds one programme row filled through setters from the schedule or search answers, with every
 * value kept as a string as sent. getName picks the Hebrew or English name through LocalName when
 * it is read. The watched flag uses the isAlreadySeen overloads, and year starts as "" so the
 * list's emptiness test never meets null.
 */
package israel14.androidradio.models;

import android.content.Context;

/**
 * A programme of a channel's schedule (schbydate.php) or a recorded one opened from search.
 */
public class SetgetLoadScheduleRecord {

    /** Never null: the list shows the year only when it is not empty. */
    private String year = "";
    /**
     * false until isAlreadySeen(true) is called.
     */
    private boolean alreadySeen;
    private String channel;
    /**
     * Kept apart from rdate and time; each has its own setter and getter.
     */
    private String rdatetime;
    private String time;
    private String name;
    /**
     * English twin of name, used by getName only in English mode when it is neither empty nor
     * "null".
     */
    private String ename;
    private String wday;
    private String genre;
    private String rdate;
    private String lengthtime;
    private String weekno;
    private String isinfav;
    private String star;
    private String startotal;
    private String isradio;
    private String ishd;
    private String logo;
    private String description;
    private String showpic;

    /**
     * Setters store what they are given, null included, with no checks.
     */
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

    public void setWday(String wday) {
        this.wday = wday;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public String getRdate() {
        return rdate;
    }

    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }

    public String getLengthtime() {
        return lengthtime;
    }

    public void setWeekno(String weekno) {
        this.weekno = weekno;
    }

    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStar() {
        return star;
    }

    public void setStartotal(String startotal) {
        this.startotal = startotal;
    }

    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }

    public void setIshd(String ishd) {
        this.ishd = ishd;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getShowpic() {
        return showpic;
    }

    /**
     * Callers must pass a non-null value to keep the never-null rule of the field.
     */
    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public String getName(Context context) {
        return LocalName.pick(context, name, ename);
    }

    /**
     * A setter despite the is- prefix; the no-argument overload reads the flag.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return alreadySeen;
    }
}
