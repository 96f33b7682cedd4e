package israel14.androidradio.server;

public class ServerConstants {
    /**
     * Read once when the class loads; setting the property later changes neither this nor any
     * constant built from it.
     */
    public static final String BASE_URL = System.getProperty("israeltv.base_url", "https://api.streaming.example/");
    public static final String REGISTRATION = BASE_URL + "register.php";
    public static final String LOGIN = BASE_URL + "slogin.php";
    public static final String LOAD_USER_INFO = BASE_URL + "loaduser.php";
    public static final String LOAD_VIDEO = BASE_URL + "chls.php";
    public static final String CAPTCHA = BASE_URL + "capt.php";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgetpassword.php";
    public static final String VOD_NEW = BASE_URL + "vodnew.php";
    /**
     * Unlike the .php endpoints, this entry is an extensionless path, like the user/position,
     * user/reminders and channel entries.
     */
    public static final String CHECK_UPDATE_VERSION = BASE_URL + "apps/latest/android_tv";
    public static final String CHANGE_PASSWORD = BASE_URL + "resetpassword.php";
    public static final String VOD_SUB_CAT = BASE_URL + "vodcatesubs.php";
    public static final String VOD_CAT_MAIN = BASE_URL + "vodcatemain.php";
    public static final String STAR_RECORD = BASE_URL + "starrecord.php";
    public static final String LOAD_VOD = BASE_URL + "loadvod.php";
    public static final String RATING = BASE_URL + "star.php";

    public static final String SEND_MAIL = BASE_URL + "sendemail.php";
    /**
     * Same URL string as REACTIVEMAIL below.
     */
    public static final String RESEND_EMAIL = BASE_URL + "reactivemail.php";
    public static final String GET_NOTICE = BASE_URL + "notice.php";
    public static final String SEARCH = BASE_URL + "search.php";

    public static final String WEEKDAY = BASE_URL + "weekday.php";
    public static final String LOAD_SCH_BY_DATE = BASE_URL + "schbydate.php";
    public static final String LOAD_SCH_SINGLE_VIDEO = BASE_URL + "loadrecord.php";

    public static final String SEND_INVITE = BASE_URL + "sendinvite.php";
    public static final String GET_INVITE_CODE = BASE_URL + "getinvitecode.php";
    public static final String GET_LIST_INVITE_CODE = BASE_URL + "listinvitecode.php";
    public static final String VERIFY = BASE_URL + "active.php";
    public static final String PROXY_CHECK = BASE_URL + "proxycheck.php";
    public static final String RECORD_TIME_REMINDER = BASE_URL + "user/position/schedule";
    public static final String VOD_TIME_REMINDER = BASE_URL + "user/position/vod";

    public static final String GET_ALL_CHANNEL = BASE_URL + "channels.php";
    public static final String REMINDER = BASE_URL + "user/reminders";
    public static final String FAVORITE = BASE_URL + "myfav.php";
    public static final String REACTIVEMAIL = BASE_URL + "reactivemail.php";
    /**
     * Ends with no trailing slash, so anything joined onto it needs its own leading "/".
     */
    public static final String CHANNEL_INFO = BASE_URL + "channel";
    public static final String LOAD_VOD2 = BASE_URL + "loadvod2.php";
    public static final String CAT_LIST = BASE_URL + "vodcatelist.php";


}
