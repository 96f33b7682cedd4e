/*
 * Shows the signed-in user's profile screen for a D-pad driven home activity. It inflates the
 * layout and wires focus, key and click handlers, and on every resume it fetches the user record
 * from the server to fill in status, contact, package and expiry text. Login data comes from the
 * "logindetails" shared preferences: its "sid" is sent with the request and its "name" switches
 * the screen into a demo mode. A side path downloads a newer APK, checks that it is signed like
 * the installed app, and hands it to the system installer, re-prompting when the user cancels.
 * Switching language stores the choice and restarts the app from its splash screen.
 */
package israel14.androidradio.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoginActivity;
import israel14.androidradio.activities.SplashActivity;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.AsyncDownloader;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

    TextView fullNameMyProfile,emailMyProfile,phoneMyProfile,statusMyProfile,appVersion,existPackageMyProfile,expiredInMyProfile,websiteUrl;
    SharedPreferences logindetails;
    Button logOutBtn,speedTestBtn,updateBtn;
    RelativeLayout profileDefault;
    LinearLayout updatePanel;
    ScrollView scrollView;
    /**
     * Raw expiry value from the server response, kept as a string because the Constant date
     * helpers take it in that form.
     */
    String expire = "";
    private Button changeLang;
    private LinearLayout updatePlayStore;
    /**
     * Numeric form of expire; it falls back to 0 when the string does not parse as a long.
     */
    long expire_in_rdatetime = 0;
    /**
     * Set to "expired" by the 999 error branch of loadUser; nothing shown here clears it, so it
     * stays set for later reloads in the same fragment instance.
     */
    String flag_expire = "";
    TextView txtUpdateOldVersion,txtUpdateNewVersion;
    ImageView logoIcon;
    /**
     * Static so it survives this fragment being replaced by the speed test screen and recreated on
     * back; onResume reads it once and then clears it.
     */
    private static boolean isSpeedTestGoandOut;
    private HomeActivity activity;
    private SettingManager settingManager;
    String version = "";
    private int REQUEST_INSTALL = 102;
    /**
     * Counts install-screen cancellations; onActivityResult re-opens the installer only while this
     * is below 2.
     */
    private int cancelTimes = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a HomeActivity; any other host
        // throws ClassCastException here.
        activity = (HomeActivity) context;

    }


    @SuppressLint("StringFormatInvalid")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's system inflater with a null parent, so the root view
        // gets no layout params from the container.
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View myprofileLayout = inflater1.inflate(R.layout.activity_my_profile, null);
        // Called before any view setup so the host activity's focus state is adjusted while this
        // screen is built.
        activity.disableFocus(1);

        settingManager = new SettingManager(getActivity());

        profileDefault = (RelativeLayout) myprofileLayout.findViewById(R.id.profile_default);
        updatePanel = (LinearLayout) myprofileLayout.findViewById(R.id.update_panel);
        scrollView = (ScrollView) myprofileLayout.findViewById(R.id.scrollview2);
        fullNameMyProfile = (TextView) myprofileLayout.findViewById(R.id.full_name_myprofile);
        emailMyProfile = (TextView) myprofileLayout.findViewById(R.id.email_myprofile);
        phoneMyProfile = (TextView) myprofileLayout.findViewById(R.id.phone_myprofile);
        statusMyProfile = (TextView) myprofileLayout.findViewById(R.id.status_myprofile);
        appVersion = (TextView) myprofileLayout.findViewById(R.id.app_version);
        existPackageMyProfile = (TextView) myprofileLayout.findViewById(R.id.exist_package_myprofile);
        expiredInMyProfile = (TextView) myprofileLayout.findViewById(R.id.expired_in_myprofile);
        logOutBtn = (Button) myprofileLayout.findViewById(R.id.Log_out_btn);
        speedTestBtn = (Button) myprofileLayout.findViewById(R.id.speed_test_btn);
        updateBtn = (Button) myprofileLayout.findViewById(R.id.update_btn);
        txtUpdateOldVersion = (TextView) myprofileLayout.findViewById(R.id.update_old_version);
        txtUpdateNewVersion = (TextView) myprofileLayout.findViewById(R.id.update_new_version);
        updatePlayStore = (LinearLayout) myprofileLayout.findViewById(R.id.update_play_store);
        changeLang = (Button) myprofileLayout.findViewById(R.id.change_lang);
        websiteUrl = (TextView) myprofileLayout.findViewById(R.id.website_url);
        logoIcon = (ImageView) myprofileLayout.findViewById(R.id.logo_icon);

        // All login fields used later ("sid" for the request, "name" for the demo check) are read
        // from this private preferences file.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Builds the "current" and "new" version labels; the installed code comes from
        // Constant.m_pckInfo and the offered code from Constant.m_sVersionCode.
        SpannableString content1 = new SpannableString(getString(R.string.current_version)+" "+Constant.m_pckInfo.versionCode);
        SpannableString content2 = new SpannableString(getString(R.string.new_version)+" "+Constant.m_sVersionCode);
        // Colors run from a fixed character offset to the end of each label, with different
        // offsets for Hebrew and other languages. Changing the label strings means changing these
        // offsets too.
        if (settingManager.isHeb()){
            content1.setSpan(new ForegroundColorSpan(Color.RED),12,content1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content2.setSpan(new ForegroundColorSpan(Color.GREEN),11,content2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            content1.setSpan(new ForegroundColorSpan(Color.RED),17,content1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content2.setSpan(new ForegroundColorSpan(Color.GREEN),13,content2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtUpdateOldVersion.setText(content1);
        txtUpdateNewVersion.setText(content2);


        // The update panel shows only when Constant.m_bIsUpdated is set; demo users hide it again
        // further down.
        if (Constant.m_bIsUpdated){
            updatePanel.setVisibility(View.VISIBLE);
        }else {
            updatePanel.setVisibility(View.GONE);
        }


        // The button shows the language the user would switch to, not the current one.
        if (settingManager.getLanguageEnum() == SettingManager.Language.en){

            changeLang.setText(R.string.lang_he);
        }else{
            changeLang.setText(R.string.lang_en);
        }

        // Toggles between en and uu, then restarts the app through changeLan so every screen is
        // rebuilt in the new language.
        changeLang.setOnClickListener((View v) -> {
            if (settingManager.getLanguageEnum() != SettingManager.Language.en) {
                settingManager.setLanguage(SettingManager.Language.en);
                changeLan();
            }else {
                settingManager.setLanguage(SettingManager.Language.uuu);
                changeLan();
            }
        });




        // Pressing the update panel starts the APK download. From Android 6 onward, write access
        // to external storage must be granted first, so a missing grant leads to a permission
        // request whose answer comes back in onRequestPermissionsResult.
        updatePlayStore.setOnClickListener((View v) -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android is 6 or higher
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadApk();// Permission is granted
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                //Android is below 6
                downloadApk();
            }



        });

        // If the package lookup fails, version stays "" and versionCode stays 0, and both appear
        // that way in the version text.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Decides whether the version text gets the "SideLoaded" suffix.
        boolean isPlaystore = Constant.isStoreVersion(getActivity());


        // Pressing up from the language button moves focus to the view with id tv_fav instead of
        // the default focus search.
        changeLang.setNextFocusUpId(R.id.tv_fav);



        // Pressing up on these buttons hands focus back to the host's tab bar and scrolls to the
        // top. Returning true consumes the key so the default focus move does not also run.
        logOutBtn.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                ((HomeActivity)getActivity()).requestTabFocus(1);
                scrollView.smoothScrollTo(0,0);
                return true;
            }

            return false;
        });

        speedTestBtn.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                ((HomeActivity)getActivity()).requestTabFocus(1);
                scrollView.smoothScrollTo(0,0);
                return true;
            }

            return false;
        });



        // Logout asks for confirmation first. Confirming cancels both background services before
        // UiUtils.logout runs.
        logOutBtn.setOnClickListener((View view) -> {

            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Theme_Sphinx);

            AlertDialog.Builder alert = new AlertDialog.Builder(cw);


            TextView title = new TextView(getActivity());
            title.setText(getString(R.string.log_out));
            // Hebrew gets right-aligned text with the wider padding on the right; other languages
            // mirror it on the left.
            if(settingManager.isHeb()) {
                title.setGravity(Gravity.RIGHT);
                title.setPadding(10, 25, 25, 25);
            }else{
                title.setGravity(Gravity.LEFT);
                title.setPadding(25, 25, 10, 25);

            }
            title.setTextSize(23);
            title.setTextColor(getResources().getColor(R.color.sky_blue));
            alert.setCustomTitle(title);



            alert.setMessage(getString(R.string.sure_log_out));


            alert.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {

               ReminderService.cancel();
               ContinueService.cancel();
               UiUtils.logout(getActivity());

            });

            alert.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> {

                dialog.dismiss();
            });

            alert.create().show();

        });

        // Focused buttons grow to 108% and scroll the page down 300 px so lower buttons come into
        // view; losing focus scales back to 100%.
        logOutBtn.setOnFocusChangeListener((View v, boolean gainFocus) -> {
            if (!gainFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                scrollView.smoothScrollTo(0,scrollView.getScrollY()+300);
            }});

        // Sets the static flag before replacing the screen. When the user goes back, onResume then
        // refocuses the speed test button. The transaction goes on the back stack, so back
        // restores this fragment.
        speedTestBtn.setOnClickListener((View view) -> {

            isSpeedTestGoandOut = true;
            final Fragment fragment = new SpeedTestFragment();
            androidx.fragment.app.FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.fram_container,fragment,"speed_test");
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();

        });

        speedTestBtn.setOnFocusChangeListener((View v, boolean gainFocus) -> {
            if (!gainFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                scrollView.smoothScrollTo(0,scrollView.getScrollY()+300);
            }});

        changeLang.setOnFocusChangeListener((View v, boolean gainFocus) -> {
            if (!gainFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
                scrollView.smoothScrollTo(0,scrollView.getScrollY()+300);
            }});

        updateBtn.setOnClickListener((View view) -> {
        });

        // Unlike the buttons, the update panel only scales on focus and does not scroll.
        updatePlayStore.setOnFocusChangeListener((View v, boolean gainFocus) -> {
            if (!gainFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
            }});


        // Demo accounts are recognised by the stored login name "tester". They get a different
        // website line, no update panel, no speed test and no language button.
        if(logindetails.getString("name","").equals("tester"))
        {
            websiteUrl.setText(String.format(getString(R.string.changening_info_on_side_line_1), "info.example"));

            updatePanel.setVisibility(View.GONE);
            speedTestBtn.setVisibility(View.GONE);
            changeLang.setVisibility(View.GONE);

            // Both branches use the same format, for example "Android TV Version : 2.1 (21)", with
            // " - SideLoaded" added inside the brackets when the install is not from the store.
            if (isPlaystore){
                appVersion.setText("Android Radio Version : "+version+" ("+versionCode+")");
            }else{
                appVersion.setText("Android Radio Version : "+version+" ("+versionCode+" - SideLoaded)");
            }

        }else{
            websiteUrl.setText(getString(R.string.changening_info_on_side_line_1,"portal.example"));

            if (isPlaystore){
                appVersion.setText("Android TV Version : "+version+" ("+versionCode+")");
            }else{
                appVersion.setText("Android TV Version : "+version+" ("+versionCode+" - SideLoaded)");
            }
        }

        return myprofileLayout;
    }

    /**
     * Sets the JVM default locale from the saved language and then relaunches SplashActivity.
     * NEW_TASK together with CLEAR_TASK removes every existing activity so none keeps the old
     * locale.
     */
    public void changeLan(){
        String languageToLoad  = new SettingManager(getActivity()).getLanguage().toLowerCase(); // your language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().createConfigurationContext(config);
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



    /**
     * Downloads Constant.m_sUrl into Downloads/IsraelTv.apk in the background. The callback opens
     * the installer only when the downloader reports success.
     */
    private void downloadApk() {
        new AsyncDownloader(getActivity(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/IsraelTv.apk", Constant.m_sUrl,(result) -> {
            if (result) {
                openApk();
            }
        }).execute();


    }

    /**
     * Re-reads the fixed download path, so it can be called again after a cancel without
     * downloading again.
     */
    private void openApk() {
        File toInstall = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IsraelTv.apk");

        // A file whose package name or signatures differ from this app's is never passed to the
        // installer.
        if (!isSignedLikeInstalledApp(toInstall)) {
            return;
        }

        // From Android 7 a file URI cannot be shared with another app, so the APK goes through the
        // app's FileProvider as a content URI with a read grant. Older versions use a plain file
        // URI with the APK MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getActivity(), "israel14.androidradio.provider", toInstall);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent,REQUEST_INSTALL);
        } else {
            Uri apkUri = Uri.fromFile(toInstall);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivityForResult(intent,REQUEST_INSTALL);
        }

    }

    /**
     * Reads signatures from the downloaded archive and from the installed package and compares
     * them element by element with Arrays.equals. It returns false if the archive can't be parsed,
     * has no signatures, names another package, or if the lookup of the installed package fails.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = getActivity().getPackageManager();
        String ownPackage = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !ownPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * The user record is reloaded on every resume, including when the user returns from the speed
     * test screen.
     */
    @Override
    public void onResume() {
        callApi();

         getView().setFocusableInTouchMode(false);
         getView().requestFocus();

        // Only on return from the speed test: scroll down and put focus back on its button. The
        // flag is then cleared so later resumes do not do this.
        if(isSpeedTestGoandOut)
        {
            scrollView.smoothScrollTo(0,scrollView.getScrollY()+300);
            speedTestBtn.requestFocus();
        }
        isSpeedTestGoandOut = false;
        super.onResume();
    }

    /**
     * With no network, a non-cancelable dialog is shown whose "Try again" calls this method again.
     * The user can keep retrying until the network is up or they press Cancel.
     */
    public void callApi() {

        if (NetworkUtil.checkNetworkAvailable(getActivity())) {
            GetUserDetails();
        }else{
            ShowErrorAlert(getActivity(), "Please check your network connection..");
        }
    }

    public void ShowErrorAlert(final Context context, String msg) {
        ContextThemeWrapper cw = new ContextThemeWrapper(context, R.style.Theme_Sphinx);

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(cw);

        alertDialog.setTitle("Alert!");

        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        // Each retry re-checks the network, so a still-missing connection opens a fresh dialog.
        alertDialog.setPositiveButton("Try again", (dialog, which) -> {
            callApi();
        });

        alertDialog.setNegativeButton("Cancel",(dialog, which) -> {

            dialog.dismiss();
        });

        android.app.AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.setCanceledOnTouchOutside(false);
        alertDialog1.show();
    }

    /**
     * Sends the stored session id, or "" if none is saved. A response that is not valid JSON is
     * only logged and the views keep their previous text.
     */
    void GetUserDetails()
    {
        ServerApi.User.loadUser(getActivity(), logindetails.getString("sid", ""), responce -> {

            try {
                loadUser(new JSONObject(responce));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * The "error" code picks the status line. 0 means an active account whose "status" field gives
     * active (0), frozen (10) or blocked (100). 999, 997 and 998 give inactive, blocked and
     * frozen. 911 and 99 end the session. Any other value, including a missing error, changes no
     * status text but still fills in the other fields.
     */
    private void loadUser(JSONObject obj) {
        JSONObject jObject;
        String error = "";


        try {
            // optString returns "" for a missing key, which matches none of the branches below.
            error = obj.optString("error");
        } catch (Exception e) {
            try {
                error = obj.getString("errorcode");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {


            if(error.equalsIgnoreCase("0")) {
                if(obj.optString("status").equalsIgnoreCase("0"))
                {
                    statusMyProfile.setText(getString(R.string.active_subscription));
                }
                else if(obj.optString("status").equalsIgnoreCase("10"))
                {

                    // A frozen account must carry a "freeze" object. Without one the JSONException
                    // goes to the outer catch and none of the profile fields below are filled in.
                    JSONObject freezeObj = obj.getJSONObject("freeze");
                    String timestamp = freezeObj.optString("endtime");
                    String date = Constant.getUnixDate(getActivity(),timestamp);
                    statusMyProfile.setText(getString(R.string.subs_frozen_to) +" " + date);
                }

                else if(obj.optString("status").equalsIgnoreCase("100"))
                {
                    statusMyProfile.setText(getString(R.string.subscribtion_blocked));
                }
            }
            else if(error.equalsIgnoreCase("999"))
            {
                statusMyProfile.setText(getString(R.string.inactive_account));
                flag_expire = "expired";
            }
            else if(error.equalsIgnoreCase("997"))
            {
                statusMyProfile.setText(getString(R.string.subscribtion_blocked));
            }
            else if(error.equalsIgnoreCase("998"))
            {
                statusMyProfile.setText(getString(R.string.freeze_status));
            }
            else if(error.equalsIgnoreCase("911") || error.equalsIgnoreCase("99"))
            {
                // Wipes every stored login value, then opens the login screen as a new task with
                // the old activities cleared. Returning here keeps the rest of the method from
                // touching views after logout.
                SharedPreferences.Editor editpref_session;
                editpref_session = logindetails.edit();
                editpref_session.clear();
                editpref_session.commit();
                Intent intent_loginscr = new Intent(getContext(), LoginActivity.class);
                intent_loginscr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_loginscr);
             return;
            }

            // Phone area and number default to "" when missing, so a missing pair shows as " - ".
            String phoneareaMyprofile = "";
            try {
                phoneareaMyprofile = obj.getString("phonearea");
            } catch (JSONException e) {
            }

            String phoneMyprofile = "";
            try {
                phoneMyprofile = obj.getString("phone");
            } catch (JSONException e) {
            }

            phoneMyProfile.setText(phoneareaMyprofile+" - "+phoneMyprofile);

            String fullnameMyprofile = obj.optString("name");
            fullNameMyProfile.setText(fullnameMyprofile);


            String emailMyprofile = obj.optString("email");
            emailMyProfile.setText(emailMyprofile);


            // Falls back to the key "0" when "expires" is absent. If that is missing too, the
            // exception skips the rest of the display.
            try {
                expire = obj.getString("expires");
            } catch (Exception e) {
                expire = obj.getString("0");
            }


            try {
                expire_in_rdatetime = Long.parseLong(expire);
            } catch (Exception e) {
                expire_in_rdatetime = 0;
            }



            // The package line is "name - pricestr" in Hebrew and "ename - epricestr" otherwise.
            // It is blanked if the object or any field is missing.
            try {
                jObject = obj.getJSONObject("package");

                if (settingManager.isHeb()) {
                    existPackageMyProfile.setText(jObject.getString("name") + " - " + jObject.getString("pricestr"));
                }else{
                    existPackageMyProfile.setText(jObject.getString("ename") + " - " + jObject.getString("epricestr"));
                }

            } catch (Exception e) {
                existPackageMyProfile.setText("");
            }


            // The current time is formatted in the Asia/Jerusalem zone as dd-MM-yyyy HH:mm and
            // compared with the expiry, reformatted by Constant, to get the days-left text.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            TimeZone tz = TimeZone.getTimeZone("Asia/Jerusalem");
            df.setTimeZone(tz);
            String strDate = df.format(new Date());
            String durationString = Constant.findDaysDiffByDate(strDate,Constant.getUnixDateMyprofile_new_format(expire));
            // Expired accounts show only the expiry date. Others also get a second line with the
            // days left, whose closing spacing differs by language.
            if(flag_expire.equalsIgnoreCase("expired"))
            {
                String dateString = Constant.getUnixDateMyprofile(expire);
                expiredInMyProfile.setText(dateString);
            }
            else {
                if (settingManager.isHeb()) {
                    String dateString = Constant.getUnixDateMyprofile(expire);
                    expiredInMyProfile.setText(dateString + "\n" + "( " + durationString + " " + getString(R.string.days_to_finish) + " )");
                }else {
                    String dateString = Constant.getUnixDateMyprofile(expire);
                    expiredInMyProfile.setText(dateString + "\n" + "( " + durationString + " " + getString(R.string.days_to_finish) +")");
                }
            }

            // Demo account: hide personal data and show an expiry one week from now
            if(logindetails.getString("name","").equals("tester"))
            {
                fullNameMyProfile.setText("demo");
                emailMyProfile.setText("-------------");
                phoneMyProfile.setText("-------------");

                // The demo expiry is worked out from the clock, not from the server value.
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
                TimeZone tz1 = TimeZone.getTimeZone("Asia/Jerusalem");
                df1.setTimeZone(tz1);
                String currentDate = df1.format(new Date());
                // Formatting and parsing again drops milliseconds, for example 10:15:30.750
                // becomes 10:15:30.000, before the week is added.
                Date date = df1.parse(currentDate);
                // 604800000 ms is 7 × 24 × 3600 × 1000, so a current time of 10:15:30 01-03-2024
                // shows as 10:15:30 08-03-2024.
                String dateTill = df1.format(new Date(date.getTime() + 604800000L));
                // Overwrites expire only after the expiry text above has been set, so this value
                // does not change what the screen shows.
                expire = "1508000000";
                if (settingManager.isHeb()) {
                    expiredInMyProfile.setText(dateTill + "\n" + "( 7" + getString(R.string.days_to_finish) + "  )");
                }else{
                    expiredInMyProfile.setText(dateTill + "\n" + "( 7 " + getString(R.string.days_to_finish) + " )");
                }


            }
            System.out.println("-----------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each cancel of the install screen re-runs openApk, at most twice per fragment instance.
     * Cancels number 1 and 2 re-prompt and the third ends the loop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INSTALL) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (cancelTimes < 2) {
                    cancelTimes++;
                    openApk();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The fragment's only permission request asks for a single permission, so the first result
        // decides whether to start the download. A denial does nothing, and the user has to press
        // the update panel again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadApk();
        }
    }


}
