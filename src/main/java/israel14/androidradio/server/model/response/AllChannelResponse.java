/*
 * Gson data model for a server response: a top-level object with its own id, name strings, logo
 * and integer flags, holding a list of Channel entries, each of which may carry one nested Show.
 * Each annotated field is filled from the JSON key named in its annotation. A key missing from the
 * JSON leaves its boxed field null, so callers must check before unboxing.
 */
package israel14.androidradio.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllChannelResponse implements Serializable {

    @SerializedName("channels")
    public List<Channel> channels = null;
    @SerializedName("id")
    public Integer id;
    @SerializedName("gname")
    public String gname;
    @SerializedName("egname")
    public String egname;
    @SerializedName("logo")
    public String logo;
    @SerializedName("isradio")
    public Integer isradio;
    @SerializedName("odid")
    public Integer odid;


    /**
     * One entry of the channels array; its numeric fields are boxed Integers, so compare them with
     * equals rather than ==.
     */
    public static class Channel {

        @SerializedName("od")
        public Integer od;
        @SerializedName("order")
        public Integer order;
        @SerializedName("show")
        public Show show;
        @SerializedName("name")
        public String name;
        @SerializedName("image")
        public String image;
        @SerializedName("ename")
        public String ename;
        @SerializedName("ifshow")
        public Integer ifshow;
        @SerializedName("ishd")
        public Integer ishd;
        @SerializedName("tohdchannel")
        public String tohdchannel;
        @SerializedName("txticon")
        public String txticon;
        @SerializedName("recordbefore")
        public Integer recordbefore;
        @SerializedName("recordafter")
        public Integer recordafter;
        /**
         * Typed as Object so Gson accepts any JSON shape here, building maps, lists, numbers or
         * strings, and callers must check the runtime type.
         */
        @SerializedName("tochannel")
        public Object tochannel;
        @SerializedName("gid")
        public Integer gid;
        @SerializedName("id")
        public Integer id;
        @SerializedName("temp")
        public Integer temp;
        @SerializedName("recordaftersecond")
        public Integer recordaftersecond;
        @SerializedName("recordbeforesecond")
        public Integer recordbeforesecond;
        @SerializedName("isinfav")
        public Integer isinfav;
        @SerializedName("showid")
        public String showid;
        @SerializedName("isradio")
        public Integer isradio;
        @SerializedName("odid")
        public Integer odid;
        @SerializedName("description")
        public String description;
        @SerializedName("import_url")
        public String importUrl;
        @SerializedName("chid")
        public String chid;
        @SerializedName("extra")
        public Integer extra;
        /**
         * Has no annotation, so Gson maps it by its field name; because Channel has a no-argument
         * constructor, the empty-string default remains when the JSON lacks that key.
         */
        public String active="";



        /**
         * Nested object under a channel's show key; when the key is absent, the show field is
         * null.
         */
        public static class Show {

            @SerializedName("genre")
            public String genre;
            @SerializedName("star")
            public Integer star;
            @SerializedName("startotal")
            public Integer startotal;
            @SerializedName("weekno")
            public Integer weekno;
            @SerializedName("wday")
            public Integer wday;
            @SerializedName("time")
            public String time;
            @SerializedName("rdate")
            public Integer rdate;
            @SerializedName("year")
            public String year;
            @SerializedName("name")
            public String name;
            @SerializedName("description")
            public String description;
            @SerializedName("lengthtime")
            public Integer lengthtime;
            @SerializedName("rdatetime")
            public Integer rdatetime;
            @SerializedName("channel")
            public Integer channel;

        }


    }

}
