/*
 * Holds one channel record that Gson fills from the JSON keys named in each @SerializedName, and
 * picks the name to show for it. getChannelName reads the language setting through SettingManager
 * on every call. It passes the chosen raw name to Tools.getTextHtml, so callers get the converted
 * text, not the field itself.
 */
package israel14.androidradio.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.tools.Tools;

import java.io.Serializable;

public class ChannelObject implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("order")
    public Integer order;
    @SerializedName("gid")
    public Integer gid;
    @SerializedName("od")
    public Integer od;
    @SerializedName("ishd")
    public Integer ishd;
    @SerializedName("isradio")
    public Integer isradio;
    @SerializedName("tohdchannel")
    public String tohdchannel;
    /**
     * Typed as Object, so Gson fills it with whatever JSON value arrives under this key.
     */
    @SerializedName("tochannel")
    public Object tochannel;
    @SerializedName("import_url")
    public String importUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("description")
    public String description;
    @SerializedName("ename")
    public String ename;
    @SerializedName("extra")
    public Integer extra;
    @SerializedName("txticon")
    public String txticon;
    @SerializedName("ifshow")
    public Integer ifshow;
    @SerializedName("recordbefore")
    public Integer recordBefore;
    @SerializedName("recordbeforesecond")
    public Integer recordBeforeSecond;
    @SerializedName("odid")
    public Integer odid;
    @SerializedName("chid")
    public String chid;
    @SerializedName("temp")
    public Integer temp;
    @SerializedName("isinfav")
    public Integer isinfav;
    @SerializedName("_id")
    public String _id;

    /**
     * Returns ename through Tools.getTextHtml only when the app is not in Hebrew mode and ename
     * holds real text. For example, isHeb false with ename "News" gives the converted "News",
     * while ename "null" or "" falls back to name.
     */
    public String getChannelName(Context context) {
        // Without a context no setting can be read, so name is used.
        if (context != null) {
            SettingManager settingManager = new SettingManager(context);
            boolean isHeb = settingManager.isHeb();
            if (!isHeb && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
                return Tools.getTextHtml(ename);
            else
                return Tools.getTextHtml(name);
        } else
            return Tools.getTextHtml(name);
    }
}
