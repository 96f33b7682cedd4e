/*
 * Wraps the app's HTTP API. Each static method in the nested groups (Reminder, User, Auth, Invite,
 * General) builds a URL with query parameters, an optional form body and a content-type header. It
 * then hands AsyncTools a callback whose background part creates a fresh ServerApi and calls one
 * of the blocking senders. The senders share the one OkHttpClient held by IsraelTvApplication, add
 * Accept, X-Fingerprint and User-Agent headers, and turn every outcome into a plain String.
 * Failures come back as sentinel strings such as "network_error", "error", "891" or an empty
 * string, not as exceptions. The String each onPostExecute receives goes unchanged to the caller's
 * OnFinishedListener, so callers must check for the sentinels before parsing it as JSON.
 */
package israel14.androidradio.server;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.others.IsraelTvApplication;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.server.model.request.FavoriteRequest;
import israel14.androidradio.server.model.request.GetAllChannelsRequest;
import israel14.androidradio.server.model.request.LoadVideoRequest;
import israel14.androidradio.server.model.request.RatingRequest;
import israel14.androidradio.server.model.request.RegistrationRequest;
import israel14.androidradio.server.model.request.SchRequest;
import israel14.androidradio.server.model.request.SearchRequest;
import israel14.androidradio.server.model.request.SendContactRequest;
import israel14.androidradio.server.model.request.VodSubCatRequest;
import israel14.androidradio.tools.AsyncTools;
import israel14.androidradio.tools.Utility;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields. Every call site builds a new ServerApi only to reach the instance
 * senders, so instances cost nothing and are never shared between requests. The only shared state
 * is the OkHttpClient that each sender fetches from the application.
 */
public class ServerApi {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType urlencoded = MediaType.parse("application/x-www-form-urlencoded");
    public static final String AUTHORIZATION = "authorization";
    public static final String NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL = "cache-control";

    private static final String TAG = "ServerApi";

    /**
     * Every endpoint method in this file builds its Headers from this name and value pair. The
     * senders then add their own headers on top of it without removing it.
     */
    private static final String CONTENT_TYPE_VALUE = "application/json";
    private static final String CONTENT_TYPE = "content-type";
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";


    /**
     * Renders a request body as UTF-8 text by writing it into an in-memory okio Buffer. An
     * IOException while writing yields the fixed text "can't read body" instead of propagating, so
     * a caller using it for logging is not interrupted by an I/O failure.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "can't read body";
        }
    }

    /**
     * Cancels every queued and running call on the application-wide OkHttpClient, not just calls
     * started by this caller. A cancelled blocking execute() throws IOException, which the senders
     * catch, so each aborted request still ends with "error" (or an empty stream for the stream
     * sender) and its background callback does not crash. The application context must be an
     * IsraelTvApplication, otherwise the cast throws ClassCastException.
     */
    public static void cancelAll(final Context context)
    {
        IsraelTvApplication application = (IsraelTvApplication)context.getApplicationContext();

        application.getHttpClient().dispatcher().cancelAll();
    }

    /**
     * Performs a blocking POST on the calling thread, so it must run off the main thread; every
     * caller in this file invokes it from doInBackgroundCallback. It returns "network_error" when
     * offline and "network_error_111" or an empty string for certain server error codes. It
     * returns "891" for an HTML page mentioning meta or Redirect, "error" when no response could
     * be read, and otherwise the raw body text.
     */
    private String sendPostRequest(final Context context, String url, Headers headers, RequestBody formBody){

        // The connectivity check runs before any request is built. An offline call therefore never
        // reaches the OkHttpClient, and cancelAll cannot affect it.
        if (!NetworkUtil.checkNetworkAvailable(context))
            return "network_error";

        // Headers is immutable, so newBuilder copies the caller's headers and add appends these
        // three while the caller's content-type stays in place. X-Fingerprint carries
        // Constant.getDeviceUUID, the same value loadVod2 sends as its cookiekey query parameter.
        headers = headers.newBuilder().add("Accept", "application/json").add("X-Fingerprint", Constant.getDeviceUUID(context)).add("User-Agent", Utility.getDeviceInfo()).build();

        IsraelTvApplication application = (IsraelTvApplication)context.getApplicationContext();
        OkHttpClient client = application.getHttpClient();

        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .post(formBody)
                .build();
        // Stays null only when execute itself throws, for example on a connection failure, a
        // timeout or a cancellation by cancelAll. For a non-2xx status the exception is thrown
        // after response has already been assigned.
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // The IOException thrown for a non-2xx status is caught just below and only logged, so
            // an error status does not stop the body from being read. A 500 reply whose body is
            // {"errorcode":"99"} still reaches the error-code checks and triggers the logout.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null){

                // string() reads the whole body into memory at once. A failure while reading lands
                // in the outer catch and becomes "error".
                String dataStr = response.body().string();

                try{
                    // Only a body that parses as a JSON object is checked for errorcode. A JSON
                    // array or plain text throws JSONException and falls through to the HTML
                    // check, and is then returned unchanged.
                    JSONObject data = new JSONObject(dataStr);
                    if (data.has("errorcode")){
                        // Android's org.json getString turns a numeric value into text, so
                        // {"errorcode":99} and {"errorcode":"99"} both match below. Codes other
                        // than "111", "99" and "912" fall through, and the body is returned as is.
                        String errorCode = data.getString("errorcode");

                        if (errorCode.equalsIgnoreCase("111"))
                            return "network_error_111";
                        else if (errorCode.equalsIgnoreCase("99"))
                        {
                            // The logout happens only when the caller passed an Activity. With an
                            // application or service context the method still returns an empty
                            // string, but UiUtils.logout is not called.
                            if (context instanceof  Activity)
                                UiUtils.logout((Activity) context);

                            // For codes 99 and 912, listeners receive an empty string instead of
                            // the body. By the time they get it, UiUtils.logout has already been
                            // called on the Activity.
                            return "";
                        }
                        else if (errorCode.equalsIgnoreCase("912"))
                        {
                            if (context instanceof  Activity)
                                UiUtils.logout((Activity) context);

                            return "";
                        }
                    }
                }
                catch (JSONException e)
                {
                    // an HTML page (redirect) came back instead of JSON
                    if (dataStr.length() > 0 &&  dataStr.charAt(0) == '<')
                    {
                        // An HTML page that mentions neither "meta" nor "Redirect" is not mapped
                        // and is returned as the raw body. The match is case-sensitive, so
                        // lower-case "redirect" alone does not produce "891".
                        if (dataStr.contains("meta") || dataStr.contains("Redirect")){
                            return "891";
                        }
                    }
                }

                // Closing the response releases its connection back to the client for reuse by
                // later calls.
                if (response != null)
                    response.close();

                return dataStr;
            }
            else
            {
                if (response != null)
                    response.close();

                // Reached only when execute threw before any response existed, such as after
                // cancelAll or a connection timeout.
                return "error";
            }
        }
        catch (IOException e) {
            // Handles an IOException raised while reading the body. The response is closed here
            // because the close on the normal path was skipped.
            if (response != null)
                response.close();

            e.printStackTrace();
            return "error";
        }
    }


    /**
     * Uses the same network check, extra headers and shared client as sendPostRequest, but sends
     * the form body with DELETE. It returns the body text without looking for errorcode or HTML
     * pages, so codes such as 99 never log the user out on this path. Its only sentinels are
     * "network_error" and "error".
     */
    private String sendDeleteRequest(final Context context, String url, Headers headers, RequestBody formBody){

        if (!NetworkUtil.checkNetworkAvailable(context))
            return "network_error";

        headers = headers.newBuilder().add("Accept", "application/json").add("X-Fingerprint", Constant.getDeviceUUID(context)).add("User-Agent", Utility.getDeviceInfo()).build();

        IsraelTvApplication application = (IsraelTvApplication)context.getApplicationContext();
        OkHttpClient client = application.getHttpClient();

        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .delete(formBody)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // As in sendPostRequest, a non-2xx status is only logged. The body of, say, a 404
            // reply is returned to the caller exactly like a successful one.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null){

                String dataStr = response.body().string();

                if (response != null)
                    response.close();

                return dataStr;
            }
            else
            {
                if (response != null)
                    response.close();

                return "error";
            }
        }
        catch (IOException e) {
            if (response != null)
                response.close();

            e.printStackTrace();
            return "error";
        }
    }


    /**
     * Convenience overload that sends the request with no tag. Every caller except loadSchByDate
     * goes through it.
     */
    public String sendGetRequest(final Context context, Headers headers, String url) {

        return sendGetRequest(context, headers, url, null);
    }

    /**
     * Blocking GET that returns the same sentinel strings as sendPostRequest. A non-null tag is
     * stored on the Request, so code holding the request or its call can identify it later;
     * loadSchByDate passes its endpoint constant as the tag.
     */
    public String sendGetRequest(final Context context, Headers headers, String url, String tag) {

        if (!NetworkUtil.checkNetworkAvailable(context))
            return "network_error";

        headers = headers.newBuilder().add("Accept", "application/json").add("X-Fingerprint", Constant.getDeviceUUID(context)).add("User-Agent", Utility.getDeviceInfo()).build();

        IsraelTvApplication application = (IsraelTvApplication)context.getApplicationContext();
        OkHttpClient client = application.getHttpClient();
        // No method is set on the builder, so Request.Builder's default, GET, is used and no body
        // is sent.
        Request.Builder builder =  new Request.Builder()
                .headers(headers)
                .url(url);

        if (tag != null)
            builder.tag(tag);

        Request request = builder
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-2xx status is logged and then treated like success, so its body still flows
            // through the checks below.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String dataStr = response.body().string();

                // Unlike sendPostRequest, the response is closed right after the body is read.
                // Every return below, including the logout branches, therefore leaves the
                // connection released.
                if (response != null)
                    response.close();

                try{
                    // The error-code handling matches sendPostRequest: "111" maps to
                    // "network_error_111", and "99" or "912" log out an Activity context and
                    // return an empty string.
                    JSONObject data = new JSONObject(dataStr);
                    if (data.has("errorcode")){
                        String errorCode = data.getString("errorcode");

                        if (errorCode.equalsIgnoreCase("111"))
                            return "network_error_111";
                        else if (errorCode.equalsIgnoreCase("99"))
                        {
                            if (context instanceof  Activity)
                                UiUtils.logout((Activity) context);

                            return "";
                        }
                        else if (errorCode.equalsIgnoreCase("912"))
                        {
                            if (context instanceof  Activity)
                                UiUtils.logout((Activity) context);

                            return "";
                        }
                    }
                }
                catch (JSONException e) {

                    // an HTML page (redirect) came back instead of JSON
                    if (dataStr.length() > 0 &&  dataStr.charAt(0) == '<')
                    {
                        if (dataStr.contains("meta") || dataStr.contains("Redirect")){
                            return "891";
                        }
                    }
                }

                // Everything not mapped above is returned verbatim. That includes JSON with other
                // error codes, non-JSON text and HTML without the redirect markers.
                return dataStr;
            }
            else
            {
                if (response != null)
                    response.close();

                return "error";
            }
        }
        catch (IOException e) {
            // Handles an IOException while reading the body, turning it into "error" after the
            // response is closed.
            e.printStackTrace();
            if (response != null)
                response.close();
            return "error";
        }
    }

    /**
     * Fetches a response body as a stream; refreshCaptcha uses it to get image bytes. Unlike the
     * string senders it adds only Accept, without X-Fingerprint or User-Agent, and it does no
     * error-code mapping. It returns null when offline and an empty stream when the request fails
     * or returns a non-2xx status.
     */
    public InputStream sendGetRequestForStream(Context context, Headers headers, String url) {

        if (!NetworkUtil.checkNetworkAvailable(context))
            return null;

        headers = headers.newBuilder().add("Accept", "application/json").build();

        IsraelTvApplication application = (IsraelTvApplication)context.getApplicationContext();
        OkHttpClient client = application.getHttpClient();

        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .build();
        Response response = null;
        try {
            // On success the response is deliberately left open, because the returned byteStream
            // reads from it. Whoever consumes the stream owns it, and closing the stream releases
            // the response.
            response = client.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        }
        catch (IOException e) {
            e.printStackTrace();
            // an error page is no captcha: the empty stream below stands for it
            if (response != null)
                response.close();
            // Clearing the reference sends this case to the empty-stream branch below instead of
            // returning the failed response's body.
            response = null;
        }
        if (response != null)
            return response.body().byteStream();
        else
        {
            if (response != null)
                response.close();

            // read always returns -1, so the stream reports end of data at once. Callers get a
            // non-null stream with zero bytes on failure, which leaves null meaning only the
            // offline case in this method.
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    return -1;
                }
            };
        }
    }


    /**
     * Calls for reminders and saved playback positions. Each one sends the session id as the sid
     * query parameter, and several build the path by appending raw segments to a ServerConstants
     * base.
     */
    public static class Reminder {

        /**
         * GETs the reminder list for sid with the progress flag on. The listener gets either the
         * raw body or a sentinel string.
         */
        public static void  getReminders(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {

            // HttpUrl.parse returns null for text that is not a well-formed http or https URL, so
            // a malformed constant throws NullPointerException here, on the caller's thread,
            // before anything is queued. addQueryParameter percent-encodes the value, so a sid
            // containing & or = cannot break the query string.
            String url = HttpUrl.parse(ServerConstants.REMINDER).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            // apiAsyncProgress takes the show-progress flag as its second argument, as
            // deleteReminder shows by forwarding its showProgress parameter there. The blocking
            // request runs inside doInBackgroundCallback.
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    // A new ServerApi per call is enough because the senders keep no fields. The
                    // state they share is the application's OkHttpClient.
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    // The string reaches the listener without parsing, so sentinels such as
                    // "network_error" or "" must be handled by the listener.
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * POSTs channel and rdatetime as form fields to the same REMINDER URL that getReminders
         * reads; the two calls differ only in method and body. A null channel or rdatetime throws
         * NullPointerException when the FormBody is built, before any request is made.
         */
        public static void  addReminder(Context context, String sid, String channel, String rdatetime, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.REMINDER).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            RequestBody formBody = new FormBody.Builder()
                    .add("channel", channel)
                    .add("rdatetime", rdatetime)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Removes a reminder by putting channel and rdatetime in the path, not in the body:
         * channel "5" and rdatetime "1700" give REMINDER + "/5/1700" with ?sid=... appended. The
         * segments are joined as raw text before parsing, so a "/" inside either value would add
         * an extra path segment.
         */
        public static void  deleteReminder(Context context, boolean showProgress, String sid, String channel, String rdatetime, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.REMINDER + "/" + channel + "/" + rdatetime).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            // sendDeleteRequest hands this body to Request.Builder.delete. An empty FormBody keeps
            // a body present but with no fields in it.
            RequestBody formBody = new FormBody.Builder()
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            // This is the only reminder call whose progress flag comes from the caller; the others
            // fix it at true or false.
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendDeleteRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Saves a VOD playback position by POSTing position under VOD_TIME_REMINDER + "/" + vodId.
         * The progress flag is false here, matching setRecordTime, while the reading calls use
         * true.
         */
        public static void setVodTime(Context context, String sid, String vodId, String position, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.VOD_TIME_REMINDER + "/" + vodId).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            RequestBody formBody = new FormBody.Builder()
                    .add("position", position)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Reads a stored position for a recording identified by channel and rdatetime in the path.
         * setRecordTime writes to this same URL, so both must get the same channel and rdatetime
         * text to address the same record.
         */
        public static void  getRecordTime(Context context, String sid, String channel, String rdatetime, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.RECORD_TIME_REMINDER + "/" + channel + "/" + rdatetime).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Writes position for the record that getRecordTime reads, as a POST form field. A null
         * position throws when the form body is built.
         */
        public static void  setRecordTime(Context context, String sid, String channel, String rdatetime, String position, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.RECORD_TIME_REMINDER + "/" + channel + "/" + rdatetime).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            RequestBody formBody = new FormBody.Builder()
                    .add("position", position)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }
    }


    /**
     * Calls about the signed-in user's account data.
     */
    public static class User {

        /**
         * GETs LOAD_USER_INFO for sid with the progress flag on and passes the raw reply on.
         */
        public static void  loadUser(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.LOAD_USER_INFO).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }
    }


    /**
     * Sign-in, registration and account-recovery calls. Several of them post to the same LOGIN URL
     * and differ only in their form fields.
     */
    public static class Auth {

        /**
         * POSTs credentials and device identifiers as form fields to LOGIN. The URL carries no
         * sid. All five values must be non-null, because FormBody.Builder throws on a null value.
         * sendPostRequest's error mapping still applies, so a reply with errorcode 99 would log
         * out an Activity context and yield an empty string.
         */
        public static void  login(Context context, String user, String pass, String cookiekey, String dtype, String serialno, final OnFinishedListener<String> onFinishedListener) {

            RequestBody formBody = new FormBody.Builder()
                    .add("user", user)
                    .add("pass", pass)
                    .add("cookiekey", cookiekey)
                    .add("dtype", dtype)
                    .add("serialno", serialno)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context,ServerConstants.LOGIN, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Splits the data between URL and body. Profile fields, referral, cookiekey, captcha and
         * sid go in the query string, while only password and repassword go in the POST body.
         * addQueryParameter accepts a null value and writes the name without one, but a null
         * password or rePassword throws when the form body is built.
         */
        public static void registration(Context context, RegistrationRequest requestParam, final OnFinishedListener<String> onFinishedListener) {

            Gson gson = new Gson();
            gson.toJson(requestParam);

            String url = HttpUrl.parse(ServerConstants.REGISTRATION).newBuilder()
                    .addQueryParameter("name",requestParam.name)
                    .addQueryParameter("email",requestParam.email)
                    .addQueryParameter("reemail",requestParam.reEmail)
                    .addQueryParameter("phonearea",requestParam.phoneArea)
                    .addQueryParameter("phone",requestParam.phone)
                    .addQueryParameter("referral",requestParam.referral)
                    .addQueryParameter("cookiekey",requestParam.cookieKey)
                    .addQueryParameter("captcha",requestParam.captcha)
                    .addQueryParameter("sid",requestParam.sid).build().toString();

            RequestBody formBody = new FormBody.Builder()
                    .add("password", requestParam.password)
                    .add("repassword", requestParam.rePassword)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * GETs VERIFY with only the id query parameter and no sid.
         */
        public static void  verify(Context context, String id, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.VERIFY).newBuilder()
                    .addQueryParameter("id",id).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * GETs REACTIVEMAIL with the email as its only query parameter; the address is
         * percent-encoded, so a + in it survives.
         */
        public static void  reactivEmail(Context context, String email, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.REACTIVEMAIL).newBuilder()
                    .addQueryParameter("email",email).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Unlike the other session calls, sid travels in the POST body here, next to both
         * passwords, and the URL is the bare CHANGE_PASSWORD constant. A null in any of the three
         * fields throws while the body is built.
         */
        public static void  changePassword(Context context, String sid, String oldPassword, String newPassword, final OnFinishedListener<String> onFinishedListener) {

            RequestBody formBody = new FormBody.Builder()
                    .add("sid", sid)
                    .add("oldpassword", oldPassword)
                    .add("newpassword", newPassword)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context,ServerConstants.CHANGE_PASSWORD, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * GETs FORGOT_PASSWORD with the email as a query parameter and returns the raw reply.
         */
        public static void  forgotPassword(Context context, String email, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.FORGOT_PASSWORD).newBuilder()
                    .addQueryParameter("email",email).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }



        /**
         * Runs with the progress flag off. Its header-and-URL setup matches the other GET calls,
         * except for the extra parameter below.
         */
        public static void  checkUpdate(Context context, final OnFinishedListener<String> onFinishedListener) {

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            // A random UUID in the r parameter makes every request URL different. A response
            // cached for an earlier URL therefore cannot be reused, and each check reaches the
            // server.
            String url = HttpUrl.parse(ServerConstants.CHECK_UPDATE_VERSION).newBuilder()
                    .addQueryParameter("r", UUID.randomUUID().toString()).build().toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Posts to the same LOGIN URL as login, but sends neither user nor pass: only dtype and
         * serialno. The reply is passed through unparsed.
         */
        public static void  autoLogin(Context context, String dtype, String serialno, final OnFinishedListener<String> onFinishedListener) {

            RequestBody formBody = new FormBody.Builder()
                    .add("dtype", dtype)
                    .add("serialno", serialno)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context,ServerConstants.LOGIN, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Also posts to LOGIN. It differs from login and autoLogin by carrying sid and act in its
         * form fields. Its reply goes through sendPostRequest, so an errorcode of 99 or 912 still
         * triggers UiUtils.logout for an Activity context.
         */
        public static void  logout(Context context, String sid, String act, String dtype, String serialno, final OnFinishedListener<String> onFinishedListener) {

            RequestBody formBody = new FormBody.Builder()
                    .add("sid", sid)
                    .add("act", act)
                    .add("dtype", dtype)
                    .add("serialno", serialno)
                    .build();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context,ServerConstants.LOGIN, headers, formBody);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }
    }

    /**
     * Invite-code calls, all sent as GETs with sid in the query string.
     */
    public static class Invite {

        /**
         * GETs GET_INVITE_CODE for sid.
         */
        public static void  getInviteCode(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.GET_INVITE_CODE).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Sends every invite field, including the recipient address, as query parameters of a GET;
         * nothing goes in a body. Each value is percent-encoded by addQueryParameter.
         */
        public static void  sendInvite(Context context, String sid, String uniquekey, String name, String emailto, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.SEND_INVITE).newBuilder()
                    .addQueryParameter("sid",sid)
                    .addQueryParameter("uniquekey",uniquekey)
                    .addQueryParameter("name",name)
                    .addQueryParameter("emailto",emailto)
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * GETs GET_LIST_INVITE_CODE for sid and passes the raw reply on.
         */
        public static void  getListInviteCode(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.GET_LIST_INVITE_CODE).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }
    }

    /**
     * Channel, schedule, VOD, search and miscellaneous calls. Many of them take a request object
     * whose getUrlWithParams builds the full URL from a ServerConstants base.
     */
    public static class General {

        /**
         * Fetches several channels in one background run. Each id is requested in turn with the
         * blocking GET, parsed into a ChannelResponse and collected. The list is serialised back
         * to JSON to pass through the String result, then parsed again in onPostExecute and
         * delivered as a typed list. The requests run one after another, so n ids cost n round
         * trips before the listener fires.
         */
        public static void  getChannelsInfo(final Context context, final String sid, final List<String> channelIds, final OnFinishedListener<List<ChannelResponse>> onFinishedListener) {

            final Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    ServerApi serverApi = new ServerApi();
                    List<ChannelResponse> channelResponses = new ArrayList<>();

                    Log.i("DevoloNEW", "CHANNELS IDS: " + Arrays.toString(channelIds.toArray()));

                    Gson gson = new Gson();

                    for (String channelId: channelIds){

                        // Each id becomes a path segment: id "42" requests CHANNEL_INFO + "/42"
                        // with ?sid=... appended. The headers object shared across iterations is
                        // not modified, because sendGetRequest builds its own copy with
                        // newBuilder.
                        String url = HttpUrl.parse(ServerConstants.CHANNEL_INFO + "/" + channelId).newBuilder()
                                .addQueryParameter("sid",sid).build().toString();


                        try{
                            Type channelResponseType = new TypeToken<ChannelResponse>(){}.getType();
                            // A sentinel such as "error" or "network_error" is not a JSON object.
                            // Gson throws JsonSyntaxException, a JsonParseException, so that id is
                            // skipped and the loop moves on. An empty reply, as returned after a
                            // logout code, makes fromJson return null, and that null is added to
                            // the list.
                            ChannelResponse channelResponse = gson.fromJson(serverApi.sendGetRequest(context, headers, url), channelResponseType);

                            channelResponses.add(channelResponse);
                        }
                        catch (JsonParseException e){
                            e.printStackTrace();
                        }
                    }

                    // Serialising to a String lets the typed list travel through a callback whose
                    // result type is String. With no successful ids the list serialises as "[]".
                    return new Gson().toJson(channelResponses);
                }

                @Override
                public void onPostExecute(String s) {
                    Log.i("DevoloNEW", "BIG RESPONSE: " + s);

                    List<ChannelResponse> channelResponses = new ArrayList<>();

                    Gson gson = new Gson();

                    try{
                        Type channelResponseType = new TypeToken<List<ChannelResponse>>(){}.getType();
                        // If s fails to parse, channelResponses keeps the empty list created
                        // above. The listener then receives an empty list rather than null.
                        channelResponses = gson.fromJson(s, channelResponseType);


                    }
                    catch (JsonParseException e){
                        e.printStackTrace();
                    }

                    onFinishedListener.onFinishedListener(channelResponses);
                }
            });
        }

        /**
         * Single-channel version of the request above. It returns the raw string instead of a
         * parsed object and runs with the progress flag off.
         */
        public static void  getChannelInfo(Context context, String sid, String channelId, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.CHANNEL_INFO + "/" + channelId).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * GetAllChannelsRequest builds the full URL from GET_ALL_CHANNEL, so which query
         * parameters are sent depends on that request object, not on this method.
         */
        public static void  getAllChannel(final Context context, final GetAllChannelsRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.GET_ALL_CHANNEL);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }


        /**
         * Favorite changes go out as a GET whose parameters come from
         * FavoriteRequest.getUrlWithParams. The listener gets the raw reply or a sentinel.
         */
        public static void favoriteCall(final Context context, final FavoriteRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.FAVORITE);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }



        /**
         * Ratings are also sent as a GET, with RatingRequest supplying every query parameter on
         * top of RATING.
         */
        public static void rating(final Context context, final RatingRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.RATING);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * The contact message is sent as GET query parameters built by SendContactRequest from
         * SEND_MAIL, so its whole content is part of the URL.
         */
        public static void  sendContactUs(final Context context, final SendContactRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.SEND_MAIL);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * This is the only call that returns its task. apiAsyncProgressWith hands back the
         * AsyncTask, which the caller can hold and manage. It is also the only request in this
         * file tagged, with the LOAD_SCH_BY_DATE constant.
         */
        public static AsyncTask<String, Void, String> loadSchByDate(Context context, boolean showProgress, SchRequest request, final OnFinishedListener<String> onFinishedListener) {

            String url = request.getUrlWithParams(ServerConstants.LOAD_SCH_BY_DATE);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            return AsyncTools.apiAsyncProgressWith(context, showProgress, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url, ServerConstants.LOAD_SCH_BY_DATE);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Overload with the progress flag on; it discards the returned task, so callers of this
         * form cannot hold on to it.
         */
        public static void loadSchByDate(Context context, SchRequest request, final OnFinishedListener<String> onFinishedListener) {

            loadSchByDate(context, true, request, onFinishedListener);
        }

        public static void  getSystemMsg(final Context context, final OnFinishedListener<String> onFinishedListener) {

            // Passing the constant through HttpUrl normalises it and fails early if it is not a
            // valid URL, even though no parameters are added.
            String url = HttpUrl.parse(ServerConstants.GET_NOTICE).newBuilder().build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * SearchRequest supplies the search parameters. The raw reply is handed to the listener
         * with the progress flag on.
         */
        public static void  search(final Context context, final SearchRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.SEARCH);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Sends tostar together with channel and rdatetime, which identify the recording, as GET
         * query parameters on STAR_RECORD.
         */
        public static void  starRecord(Context context, String sid, String tostar, String channel, String rdatetime, final OnFinishedListener<String> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.STAR_RECORD).newBuilder()
                    .addQueryParameter("sid",sid)
                    .addQueryParameter("tostar",tostar)
                    .addQueryParameter("channel",channel)
                    .addQueryParameter("rdatetime",rdatetime)
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void loadScheduleSingleVideo(Context context, String sid, String channel, String day, String time, String cookiekey, final OnFinishedListener<String> onFinishedListener) {
            // Unlike loadVod2, the cookiekey here is whatever the caller passes, not the device
            // UUID taken from the context.
            String url = HttpUrl.parse(ServerConstants.LOAD_SCH_SINGLE_VIDEO).newBuilder()
                    .addQueryParameter("sid",sid)
                    .addQueryParameter("channel",channel)
                    .addQueryParameter("day",day)
                    .addQueryParameter("time",time)
                    .addQueryParameter("cookiekey",cookiekey)
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  weekday(Context context, String channel, final OnFinishedListener<String> onFinishedListener) {

            // Sends only channel: no sid is added to this URL.
            String url = HttpUrl.parse(ServerConstants.WEEKDAY).newBuilder()
                    .addQueryParameter("channel",channel)
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  proxyCheck(Context context, final OnFinishedListener<String> onFinishedListener) {

            // Requests PROXY_CHECK with no query parameters. Only the sender's added headers
            // distinguish this client.
            String url = HttpUrl.parse(ServerConstants.PROXY_CHECK).newBuilder().build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * Uses the stream sender with AsyncTools.asyncList and an AsyncCustom typed as
         * InputStream, because image bytes cannot pass through the String callback. The listener
         * receives null when offline, an empty stream on failure, or the live body stream. It must
         * close a live stream to release the response.
         */
        public static void  refreshCaptcha(final Context context, final String sid, final OnFinishedListener<java.io.InputStream> onFinishedListener) {

            String url = HttpUrl.parse(ServerConstants.CAPTCHA).newBuilder()
                    .addQueryParameter("sid",sid).build().toString();

            final Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.asyncList(context, true, new AsyncTools.AsyncCustom<InputStream>() {

                @Override
                public InputStream doInBackgroundCallback() {
                    return new ServerApi().sendGetRequestForStream(context, headers, url);
                }

                @Override
                public void onPostExecute(java.io.InputStream s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * CatListRequest builds the category-list URL from CAT_LIST; the reply reaches the
         * listener unparsed.
         */
        public static void  getCatList(final Context context, final CatListRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.CAT_LIST);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        /**
         * LoadVideoRequest supplies the parameters on LOAD_VIDEO, and the blocking GET runs with
         * the progress flag on.
         */
        public static void loadVideo(final Context context, final LoadVideoRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            String url = getRequest.getUrlWithParams(ServerConstants.LOAD_VIDEO);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void resendEmail(Context context, String email, final OnFinishedListener<String> onFinishedListener) {

            // Uses RESEND_EMAIL, a different constant from reactivEmail's REACTIVEMAIL, although
            // both send only the email parameter.
            String url = HttpUrl.parse(ServerConstants.RESEND_EMAIL).newBuilder()
                    .addQueryParameter("email", email).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });

        }


        public static void  loadVod(Context context, String sid, String vodid, String cookiekey, final OnFinishedListener<String> onFinishedListener) {

            // Sends the caller's cookiekey next to sid and vodid, in contrast to loadVod2 below.
            String url = HttpUrl.parse(ServerConstants.LOAD_VOD).newBuilder()
                    .addQueryParameter("sid",sid)
                    .addQueryParameter("vodid",vodid)
                    .addQueryParameter("cookiekey",cookiekey)
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  loadVod2(final Context context, String sid, String vodid, final OnFinishedListener<String> onFinishedListener) {

            // Fills cookiekey from Constant.getDeviceUUID instead of a parameter. This matches the
            // X-Fingerprint header that sendGetRequest adds to the same request.
            String url = HttpUrl.parse(ServerConstants.LOAD_VOD2).newBuilder()
                    .addQueryParameter("sid",sid)
                    .addQueryParameter("vodid",vodid)
                    .addQueryParameter("cookiekey",Constant.getDeviceUUID(context))
                    .build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  vodNew(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {

            // GETs VOD_NEW for sid with the progress flag on.
            String url = HttpUrl.parse(ServerConstants.VOD_NEW).newBuilder().addQueryParameter("sid",sid).build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  vodCatMain(Context context, final OnFinishedListener<String> onFinishedListener) {

            // GETs VOD_CAT_MAIN with no parameters at all, not even sid.
            String url = HttpUrl.parse(ServerConstants.VOD_CAT_MAIN).newBuilder().build().toString();

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }

        public static void  vodSubCat(final Context context, final VodSubCatRequest getRequest, final OnFinishedListener<String> onFinishedListener) {

            // VodSubCatRequest turns VOD_SUB_CAT into the full URL, so the selected category
            // travels in its query parameters.
            String url = getRequest.getUrlWithParams(ServerConstants.VOD_SUB_CAT);

            Headers headers = new Headers.Builder().add(CONTENT_TYPE, CONTENT_TYPE_VALUE).build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String s) {
                    onFinishedListener.onFinishedListener(s);
                }
            });
        }
    }


    /**
     * Single-method callback through which every call in this file delivers its result. Failures
     * arrive as ordinary values: sentinel strings for String results, an empty list for
     * getChannelsInfo, and null or an empty stream for refreshCaptcha.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T response);
    }

}
