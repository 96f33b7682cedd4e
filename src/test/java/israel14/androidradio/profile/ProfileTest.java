/*
 * Robolectric tests of the profile tab of HomeActivity: account details and subscription state,
 * the tester account, logout, switching language, downloading and checking an app update, the
 * speed test and the offline alert. Before each test the update statics in Constant are cleared so
 * one test's update check cannot show the panel in another, and the public Downloads folder is
 * placed in external storage. Most tests open the profile directly through the "click" extra; the
 * update, language and tester tests start elsewhere and walk the chain of started activities with
 * nextHome(), which skips the service intents in between.
 */
package israel14.androidradio.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import israel14.androidradio.AppTestCase;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoginActivity;
import israel14.androidradio.activities.SplashActivity;
import israel14.androidradio.fragments.MyProfileFragment;
import israel14.androidradio.fragments.SpeedTestFragment;
import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import stub.api.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test logs in itself, since the accounts differ: the regular paying account, or the tester.
 */
public class ProfileTest extends AppTestCase {

    @Before
    public void noUpdateKnown() {
        // Cleared because a previous test's update check leaves the version and link behind in
        // these statics.
        Constant.m_bIsUpdated = false;
        Constant.m_sVersionCode = 0;
        Constant.m_sUrl = null;
        // As on a device: the public Downloads folder lies in external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private HomeActivity openProfile() {
        // The "click" extra makes Home open on the profile; the profile counts as loaded once the
        // name field has text.
        HomeActivity home = launch(HomeActivity.class, new Intent().putExtra("click", "layout_profile"));
        waitFor("the profile", () -> text(home, R.id.full_name_myprofile).length() > 0);
        return home;
    }

    /** Follows the app's starts to the next HomeActivity (the services it starts come between). */
    private HomeActivity nextHome() throws Exception {
        Intent next = nextStartedActivity();
        // Services started by the app sit between activity intents, so this skips until the next
        // HomeActivity intent and launches that.
        while (!HomeActivity.class.getName().equals(next.getComponent().getClassName()))
            next = nextStartedActivity();
        return follow(next);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static SimpleDateFormat israelTime(String pattern) {
        // Locale.US keeps the digits and field layout fixed, and the Israel zone matches the times
        // the profile shows.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return format;
    }

    private String sid() {
        // Empty when no session is stored, so an empty value means logged out.
        return app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
    }

    @Test
    public void profileShowsTheAccount() throws Exception {
        logIn("david");
        ApiServer.setPaid("david", true);
        // Thirty days ahead in milliseconds (2,592,000,000), taken before the load so the shown
        // expiry lies just after it.
        long expires = System.currentTimeMillis() + 30 * 86400000L;
        HomeActivity home = openProfile();
        assertEquals("דוד כהן", text(home, R.id.full_name_myprofile));
        assertEquals("david@mail.example", text(home, R.id.email_myprofile));
        assertEquals("052 - 5551234", text(home, R.id.phone_myprofile));
        assertEquals(home.getString(R.string.active_subscription), text(home, R.id.status_myprofile));
        assertEquals("חבילה מלאה - 99 ₪", text(home, R.id.exist_package_myprofile));
        String[] expiry = text(home, R.id.expired_in_myprofile).split("\n");
        // The first line is the expiry time, allowed to differ by up to ten seconds from the
        // computed one.
        assertTrue(expiry[0], Math.abs(israelTime("HH:mm:ss dd-MM-yyyy").parse(expiry[0]).getTime() - expires) < 10000);
        // 29 only when a minute turns between the stand-in's start and the load
        assertTrue(expiry[1], expiry[1].matches("\\( (30|29) ימים לסיום \\)"));
        assertEquals("Android TV Version : 1.9 (9 - SideLoaded)", text(home, R.id.app_version));
    }

    @Test
    public void profileTabRestoredInANewProcessOpens() {
        logIn("david");
        Intent intent = new Intent().putExtra("click", "layout_profile");
        // setup() runs the full start; the bundle is then filled by saveInstanceState before the
        // activity is torn down, as when a process is killed.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor("the profile", () -> text(first.get(), R.id.full_name_myprofile).length() > 0);
        Bundle saved = new Bundle();
        first.pause().saveInstanceState(saved).stop().destroy();
        // A new process: the statics are back at their defaults.
        Constant.m_pckInfo = null;
        // Restoring from the saved bundle must still open the profile tab and show the installed
        // version.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup(saved).get();
        waitFor("the restored profile", () -> text(home, R.id.full_name_myprofile).length() > 0);
        assertEquals("דוד כהן", text(home, R.id.full_name_myprofile));
        assertEquals("גרסה נוכחית: 9", text(home, R.id.update_old_version));
    }

    @Test
    public void unpaidAndFrozenAccountsShowTheirState() {
        logIn("david");
        HomeActivity home = openProfile();
        assertEquals(home.getString(R.string.inactive_account), text(home, R.id.status_myprofile));
        // Without a paid package no day count in brackets is shown.
        assertFalse(text(home, R.id.expired_in_myprofile).contains("("));

        // Code 998 marks the account frozen; the status then ends with the freeze end, seven days
        // from now in Israel time.
        ApiServer.setStreamError("david", "998");
        String until = israelTime("dd/MM/yyyy").format(System.currentTimeMillis() + 7 * 86400000L);
        home = openProfile();
        assertEquals(home.getString(R.string.subs_frozen_to) + " " + until, text(home, R.id.status_myprofile));
    }

    @Test
    public void testerSeesNeitherPersonalDataNorTheControls() throws Exception {
        // An update is offered so the test can check the tester account ignores it.
        ApiServer.setAppUpdate(10, new byte[1]);
        logIn("tester");
        HomeActivity live = launch(HomeActivity.class, new Intent());
        waitFor("the update check", () -> Constant.m_sVersionCode == 10);
        ImageView icon = live.findViewById(R.id.iv_pro);
        // The plain icon stays even though the update check returned version 10.
        assertEquals(R.drawable.new_user_profile, shadowOf(icon.getDrawable()).getCreatedFromResId());
        live.findViewById(R.id.tv_profile).performClick();
        HomeActivity home = nextHome();
        waitFor("the profile", () -> text(home, R.id.full_name_myprofile).length() > 0);
        assertEquals("demo", text(home, R.id.full_name_myprofile));
        assertEquals("-------------", text(home, R.id.email_myprofile));
        // The tester's expiry ends with a seven-day count in this exact spacing.
        assertTrue(text(home, R.id.expired_in_myprofile).endsWith("( 7ימים לסיום  )"));
        assertTrue(text(home, R.id.app_version).startsWith("Android Radio Version : "));
        // The update panel, speed test and language button are all hidden for the tester.
        for (int id : new int[]{R.id.update_panel, R.id.speed_test_btn, R.id.change_lang})
            assertFalse(shown(home.findViewById(id)));
    }

    @Test
    public void logoutAsksThenOpensLoginAndTheNextStartShowsLogin() throws Exception {
        logIn("david");
        HomeActivity home = openProfile();
        home.findViewById(R.id.Log_out_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(home.getString(R.string.sure_log_out), shadowOf(ask).getMessage().toString());
        // Declining must start nothing and keep the session.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the dialog to close", () -> !ask.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sid().isEmpty());

        home.findViewById(R.id.Log_out_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK drops the old screens so Back cannot return to the account.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", sid());
        // A fresh start from the splash screen sees no session and goes to login.
        launch(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromLogoutGoesToTheTabsAndLeavesTheServicesRunning() {
        String sid = logIn("david");
        // The service's static timer and queue are cleared first so an earlier test's items and
        // schedule do not mix into this one.
        ContinueService.cancel();
        ContinueService.timer = null;
        ContinueService.deleteItems();
        Robolectric.buildService(ContinueService.class).create();
        HomeActivity home = openProfile();
        View logout = home.findViewById(R.id.Log_out_btn);
        logout.requestFocus();
        // DPAD_UP from the logout button moves focus to the profile tab; navigating away from
        // logout must not stop the service.
        logout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(home.findViewById(R.id.tv_profile).isFocused());
        ContinueService.addItem(new ContinueObject(sid, "5076", "120"));
        // One minute of looper time lets the service's timer fire and send the queued position of
        // 120 for item 5076.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the position sent", () -> Long.valueOf(120).equals(ApiServer.position("david", "vod/5076")));
    }

    @Test
    public void languageButtonRestartsFromSplashInTheOtherLanguage() throws Exception {
        logIn("david");
        HomeActivity home = openProfile();
        // Hebrew is the default language, laid out right to left; the button is labelled with the
        // other language.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        assertEquals("אנגלית", text(home, R.id.change_lang));
        home.findViewById(R.id.change_lang).performClick();
        Intent restart = nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The language change restarts from the splash screen with a cleared task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        follow(restart);
        HomeActivity english = nextHome();
        assertEquals("My profile", text(english, R.id.tv_profile_));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        english.findViewById(R.id.tv_profile).performClick();
        HomeActivity profile = nextHome();
        waitFor("the profile", () -> text(profile, R.id.full_name_myprofile).length() > 0);
        // In English the package is shown with its English name and dollar price.
        assertEquals("Full package - $29", text(profile, R.id.exist_package_myprofile));
        assertEquals("Hebrew", text(profile, R.id.change_lang));

        // Switching back restores the Hebrew label and right-to-left layout.
        profile.findViewById(R.id.change_lang).performClick();
        follow(nextStartedActivity());
        HomeActivity hebrew = nextHome();
        assertEquals("הפרופיל שלי", text(hebrew, R.id.tv_profile_));
        assertEquals(View.LAYOUT_DIRECTION_RTL, hebrew.getWindow().getDecorView().getLayoutDirection());
    }

    /** Home (the live tab) learns of the update; its profile tab then opens the profile. */
    private HomeActivity profileWithUpdate(byte[] file) throws Exception {
        // Version 10 is offered with the given bytes as the file; the installed version is 9.
        ApiServer.setAppUpdate(10, file);
        logIn("david");
        HomeActivity live = launch(HomeActivity.class, new Intent());
        ImageView icon = live.findViewById(R.id.iv_pro);
        // The profile icon gains a notification badge once Home has learned of the update.
        waitFor("the update notice", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.profile_with_notif);
        live.findViewById(R.id.tv_profile).performClick();
        HomeActivity home = nextHome();
        waitFor("the profile", () -> text(home, R.id.full_name_myprofile).length() > 0);
        assertTrue(shown(home.findViewById(R.id.update_panel)));
        assertEquals("גרסה נוכחית: 9", text(home, R.id.update_old_version));
        assertEquals("גרסה חדשה: 10", text(home, R.id.update_new_version));
        return home;
    }

    private static File downloaded() {
        // Where the update is saved and what setPackageArchiveInfo is keyed on.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IsraelTv.apk");
    }

    private static PackageInfo archive(String packageName, String signature) {
        // A package description with a single signature, as the package manager reports for the
        // downloaded file.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    @Test
    public void updateDownloadsTheFileAndOpensTheInstallerForAnApkSignedLikeTheApp() throws Exception {
        byte[] file = "an APK of the app".getBytes(StandardCharsets.UTF_8);
        HomeActivity home = profileWithUpdate(file);
        PackageManager pm = app.getPackageManager();
        // The installed app and the downloaded archive get the same package name and the same
        // signature, the case in which the installer should open.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(pm).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive(app.getPackageName(), "0a0b0c"));

        home.findViewById(R.id.update_play_store).performClick();
        // Without the storage permission the button first asks for it; the download waits for the
        // result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity().getAction());
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand because Robolectric does not answer the permission
        // request itself.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The file is shared through the app's FileProvider under the downloads path, with read
        // access granted to the installer.
        assertEquals("content://israel14.androidradio.provider/downloads/IsraelTv.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(file, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void aFileNotSignedLikeTheAppOpensNothing() throws Exception {
        byte[] file = "not an APK".getBytes(StandardCharsets.UTF_8);
        // Granted up front so each click downloads straight away instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = profileWithUpdate(file);
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        // Three cases: no package info for the file, the right package with another signature, and
        // another package with the right signature; none may start the installer.
        PackageInfo[] archives = {null, archive(app.getPackageName(), "0d0e0f"), archive("other.app", "0a0b0c")};
        for (PackageInfo archive : archives) {
            // The null case must come first: it relies on no archive info having been set yet, and
            // nothing here clears an earlier registration.
            if (archive != null)
                shadowOf(pm).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);
            home.findViewById(R.id.update_play_store).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            // The spinner closes when the download is done, after which the file is written
            // whatever the check decides.
            waitFor("the download", () -> !spinner.isShowing());
            assertArrayEquals(file, Files.readAllBytes(downloaded().toPath()));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void speedTestTimesADownloadAndBackReturnsToItsButton() {
        logIn("david");
        HomeActivity home = openProfile();
        home.findViewById(R.id.speed_test_btn).performClick();
        waitFor("the speed test", () -> hosted(home) instanceof SpeedTestFragment);
        TextView result = home.findViewById(R.id.speed_test_result);
        waitFor("the speed", () -> result.getText().toString().endsWith("Mbps"));
        // The speed is printed in Mbps with two decimals after a Hebrew label.
        assertTrue(result.getText().toString(), result.getText().toString().matches("מהירות הורדה: \\d+\\.\\d\\d Mbps"));

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back must bring the profile fragment back with a view, and focus returns to the
        // speed-test button.
        waitFor("the profile", () -> hosted(home) instanceof MyProfileFragment && hosted(home).getView() != null);
        assertTrue(home.findViewById(R.id.speed_test_btn).isFocused());
    }

    @Test
    public void speedTestWithoutAnswerSaysItFailed() {
        logIn("david");
        HomeActivity home = openProfile();
        // With the server stopped the download cannot answer, so the test reports failure and
        // hides its progress indicator.
        ApiServer.stop();
        home.findViewById(R.id.speed_test_btn).performClick();
        waitFor("the speed test", () -> hosted(home) instanceof SpeedTestFragment);
        TextView result = home.findViewById(R.id.speed_test_result);
        waitFor("the failure", () -> result.getText().toString().equals(home.getString(R.string.speed_test_failed)));
        assertFalse(shown(home.findViewById(R.id.speed_test_progress)));
    }

    private static Fragment hosted(HomeActivity home) {
        // The tab content is whichever fragment sits in fram_container.
        return home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
    }

    @Test
    public void offlineShowsTheAlertAndTryAgainLoadsTheProfile() {
        logIn("david");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network as the active one makes the app treat itself as offline
        // when the profile opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        HomeActivity home = launch(HomeActivity.class, new Intent().putExtra("click", "layout_profile"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please check your network connection..", shadowOf(alert).getMessage().toString());
        // Nothing is loaded while offline.
        assertEquals("", text(home, R.id.full_name_myprofile));

        // The network is restored before the button so that the retry finds a connection and loads
        // the profile.
        shadowOf(cm).setActiveNetworkInfo(connected);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the profile", () -> text(home, R.id.full_name_myprofile).length() > 0);
        assertEquals("דוד כהן", text(home, R.id.full_name_myprofile));
    }
}
