/*
 * Search screen driven by a D-pad. The user builds a query on an on-screen Hebrew or English key
 * grid, or on a hardware keyboard that OnKeyDown maps to Hebrew. The search button or a Submit key
 * then sends it through callApi, once the field holds at least three characters. callApi checks
 * the network, starts SearchAll and saves the query under "FindingKey". The response reaches
 * searchProcessing, which refills five result lists, sorts records and channels, and passes them
 * to a NewSearchFragment child kept under the tag "new_search". enableKeyboard and disableKeyboard
 * switch the grids, a blinking-cursor loop, and which of the field and search button can take
 * focus, while key listeners pair each press with delayed UiUtils.setStreamMute calls.
 */
package israel14.androidradio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSearchRecordDates;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.SearchRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.v2.search.NewSearchFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    /**
     * Shared toast for a too-short query. onCreate builds it once with the enter_3_symbol text,
     * and both the search button and the Submit keys restyle it before each show.
     */
    private static Toast toast;
    public static int flag_page_change;
    View layout;
    /**
     * Drives the cursorBlink loop: startBlink sets it and starts the loop, stopBlink clears it,
     * and each pending tick checks it before rescheduling.
     */
    public boolean shouldBlink = false;
    private Activity activity;
    public EditText editTextSearch;
    private Button enSubmit;
    private ImageButton mBSpace;
    private ImageButton mBack;
    private Button mBsubmit;
    private Button mBLeft;
    private Button mBRight;
    private ImageButton enSpace;
    private ImageButton enBack;

    public int SelectedNumber = -1;
    private SettingManager settings;
    private ImageView changeLangEn;
    private ImageView changeLangHe;
    /**
     * Hebrew grid keys in layout order: digits 0 to 9 first, then the letter rows with punctuation
     * at the row ends. initHebKeyboard fills all 42 slots and its loop dereferences each one, so
     * every id it looks up must exist in the layout.
     */
    private Button[] mHebBtns = new Button[42];
    /**
     * English grid keys in layout order: digits 0 to 9, then three letter rows with punctuation
     * keys. initEnKeyboard fills all 40 slots and its loop dereferences each one, so every id must
     * exist in the layout.
     */
    private Button[] mEnBtns = new Button[40];
    private AudioManager mgr;
    /**
     * Set to true by enableKeyboard; deleteLastChar leaves the text alone while it is false.
     */
    private boolean isEdit = false;
    /**
     * Chooses which grid enableKeyboard opens and which grid hideIMEAndEnableFocus checks; each
     * language button flips it when it swaps grids.
     */
    private boolean isEn;
    /**
     * Created lazily and shared by the key and click listeners, so removeCallbacks in either one
     * cancels a re-mute that the other has scheduled.
     */
    private Handler handlerMute = null;
    private Runnable runnableMute = null;
    /**
     * Counts characters added through addText and through the Hebrew space key.
     */
    private int mInsertPos = 0;
    private boolean fromEditText = true;
    private TextView searchButton;
    private SharedPreferences logindetails;
    /**
     * Child results fragment. It stays null until the first response has been processed, which is
     * why enableKeyboard checks it before hiding it.
     */
    private NewSearchFragment searchFragment;
    private LinearLayout keyLayoutHe;
    private LinearLayout key_digit;
    private LinearLayout keyLayoutEn;

    /**
     * The same list instances are cleared and refilled by each searchProcessing call rather than
     * replaced.
     */
    private ArrayList<SetgetSubchannels> channelsList;
    private ArrayList<SetgetSubchannels> radioList;
    private ArrayList<SetgetVodSubcategory> tvshowsList;
    private ArrayList<SetgetMovies> moviesList;
    private ArrayList<SetgetSearchRecordDates> recordList;
    /**
     * Scratch list for the record group being built; searchProcessing assigns a new list to it for
     * each channel group.
     */
    private ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList;

    /**
     * Compiles pattern as a regular expression, so characters such as '.' or '(' keep their regex
     * meaning, then colours every non-overlapping match with yellow_search. For the pattern "ab"
     * and the target "xabyab", the spans cover [1,3) and [4,6). An invalid pattern makes
     * Pattern.compile throw PatternSyntaxException.
     */
    public static SpannableString setTextColorNew(String pattern, String target, Context context) {
        SpannableString spannableString = new SpannableString(target);
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Keeps the host as an Activity; the cast throws ClassCastException for a context that is not
     * an Activity. The key and click listeners use this field for the mute calls and the toast
     * background.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Allocates the result lists before any view or response can touch them, and builds the shared
     * toast. The getString call needs the fragment to be attached, which holds once onAttach has
     * run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        channelsList = new ArrayList<>();
        radioList = new ArrayList<>();
        tvshowsList = new ArrayList<>();
        moviesList = new ArrayList<>();
        recordList = new ArrayList<>();
        // Only logs here; the isForceDead check that changes behaviour is the query replay at the
        // end of onCreateView.
        if (HomeActivity.isForceDead) {
            Log.i("searchsearch1", "searchsearch");
        }
        toast = Toast.makeText(getActivity(), getString(R.string.enter_3_symbol), Toast.LENGTH_SHORT);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null root, so no parent layout params are applied. Both grids are then
        // wired before any listener below refers to them.
        layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_search, null);
        settings = new SettingManager(getActivity());
        // isEn starts from the saved language setting, but the changeLangEn call further down can
        // reverse it.
        if (settings.isEn())
            isEn = true;
        else
            isEn = false;

        // Both grid builders must run before any code that shows, hides or focuses keys, because
        // enableKeyboard and the language buttons dereference keyLayoutHe and keyLayoutEn.
        initHebKeyboard(layout);
        initEnKeyboard(layout);
        searchButton = (TextView) layout.findViewById(R.id.search_button);
        editTextSearch = (EditText) layout.findViewById(R.id.edit_text_search);

        // While the field has focus it uses TYPE_NULL and the system keyboard is suppressed, so
        // only the on-screen grids type into it. Losing focus restores TYPE_CLASS_TEXT.
        editTextSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                editTextSearch.setInputType(InputType.TYPE_NULL);
                hideDefaultKeyboard();
            } else {
                editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        // In the English setting, the D-pad handler is added and then the English grid's language
        // button is clicked in code. That handler sets isEn to false and shows the Hebrew grid, so
        // the enableKeyboard call below opens the Hebrew layout.
        if (settings.isEn()) {
            // Pressing D-pad right moves from the field to the search button.
            // Returning false lets the event continue to its default handling.
            editTextSearch.setOnKeyListener((v, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && fromEditText) {
                    fromEditText = true;
                    searchButton.requestFocus();
                }
                return false;
            });
            changeLangEn.callOnClick();

        }

        // Suppresses the system keyboard for the window before the on-screen grid opens.
        hideDefaultKeyboard();
        ((HomeActivity) getActivity()).setSelectedPosition(HomeActivity.VodSearchEpisodes, -1);
        // SearchAll reads this field for the session id, so it must be assigned before any search,
        // including the replay at the end of this method.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // Opens the grid chosen by isEn, puts focus on its back key and starts the cursor blink.
        enableKeyboard();
        // Hides any system keyboard and both grids, then searches only when the raw field holds
        // three or more characters. The length check counts spaces and callApi trims the text
        // afterwards, so "ab " passes and is sent as "ab". Shorter input shows the shared toast
        // instead.
        searchButton.setOnClickListener(v -> {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
            keyLayoutHe.setVisibility(View.GONE);
            keyLayoutEn.setVisibility(View.GONE);
            if (editTextSearch.getText().length() >= 3) {
                callApi();
            } else {
                // Restyles the toast view on every show, with a dark background, red unshadowed
                // text, padding and the bg_toast drawable, because the toast instance is reused.
                View view = toast.getView();
                view.setBackgroundColor(Color.parseColor("#053a4d"));
                TextView text = view.findViewById(android.R.id.message);
                text.setShadowLayer(0, 0, 0, 0);
                text.setTextColor(Color.parseColor("#ff0000"));
                text.setCompoundDrawablePadding(16);
                text.setPadding(20, 0, 20, 0);
                view.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_toast));
                toast.show();
            }
        });

        // Focused controls scale up and back over 200 ms. The factors differ by control: 1.08 for
        // the search button, 1.1 for grid keys, 1.05 for Submit and back, 1.03 for the space bars
        // and 1.15 for the language buttons.
        searchButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
            }
        });

        // Clicking the field reopens the grid and the blink, and hides the results child if it
        // exists.
        editTextSearch.setOnClickListener(v -> enableKeyboard());

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the caret to the end after every change. Text appended through setText,
                // including the blink's self-assignment, therefore leaves the cursor after the
                // last character.
                editTextSearch.setSelection(editTextSearch.getText().length());
            }
        });
        // Replays the last saved query when HomeActivity.isForceDead is set. The text is restored,
        // the grid closed, and the search button clicked in code, which applies the same length
        // check and callApi as a user click. callApi saves this key on each search that passes its
        // network check.
        SharedPreferences preferences = getActivity().getSharedPreferences("remember", Context.MODE_PRIVATE);
        String findingText = preferences.getString("FindingKey", "");
        // An empty saved key skips the replay, so a fresh install or a never-searched state just
        // opens the grid.
        if (!findingText.equals("") && HomeActivity.isForceDead) {
            editTextSearch.setText(preferences.getString("FindingKey", ""));
            disableKeyboard();
            searchButton.requestFocus();
            searchButton.callOnClick();
        }
        return layout;
    }

    /**
     * Binds the 40 English keys, the space, Submit and back keys, and the language button whose
     * click swaps to the Hebrew grid. The key listener goes on the space, Submit and back keys but
     * not on the language button, which gets only its click and focus handlers.
     */
    private void initEnKeyboard(View view) {
        keyLayoutEn = (LinearLayout) view.findViewById(R.id.keyboard_layout_en);
        mEnBtns[0] = (Button) view.findViewById(R.id.enkey_0);
        mEnBtns[1] = (Button) view.findViewById(R.id.enkey_1);
        mEnBtns[2] = (Button) view.findViewById(R.id.enkey_2);
        mEnBtns[3] = (Button) view.findViewById(R.id.enkey_3);
        mEnBtns[4] = (Button) view.findViewById(R.id.enkey_4);
        mEnBtns[5] = (Button) view.findViewById(R.id.enkey_5);
        mEnBtns[6] = (Button) view.findViewById(R.id.enkey_6);
        mEnBtns[7] = (Button) view.findViewById(R.id.enkey_7);
        mEnBtns[8] = (Button) view.findViewById(R.id.enkey_8);
        mEnBtns[9] = (Button) view.findViewById(R.id.enkey_9);

        mEnBtns[10] = (Button) view.findViewById(R.id.key_Q);
        mEnBtns[11] = (Button) view.findViewById(R.id.key_W);
        mEnBtns[12] = (Button) view.findViewById(R.id.key_E);
        mEnBtns[13] = (Button) view.findViewById(R.id.key_R);
        mEnBtns[14] = (Button) view.findViewById(R.id.key_T);
        mEnBtns[15] = (Button) view.findViewById(R.id.key_Y);
        mEnBtns[16] = (Button) view.findViewById(R.id.key_U);
        mEnBtns[17] = (Button) view.findViewById(R.id.key_I);
        mEnBtns[18] = (Button) view.findViewById(R.id.key_O);
        mEnBtns[19] = (Button) view.findViewById(R.id.key_P);
        mEnBtns[20] = (Button) view.findViewById(R.id.enkey_line);

        mEnBtns[21] = (Button) view.findViewById(R.id.key_A);
        mEnBtns[22] = (Button) view.findViewById(R.id.key_S);
        mEnBtns[23] = (Button) view.findViewById(R.id.key_D);
        mEnBtns[24] = (Button) view.findViewById(R.id.key_F);
        mEnBtns[25] = (Button) view.findViewById(R.id.key_G);
        mEnBtns[26] = (Button) view.findViewById(R.id.key_H);
        mEnBtns[27] = (Button) view.findViewById(R.id.key_J);
        mEnBtns[28] = (Button) view.findViewById(R.id.key_K);
        mEnBtns[29] = (Button) view.findViewById(R.id.key_L);
        mEnBtns[30] = (Button) view.findViewById(R.id.enkey_exmark);

        mEnBtns[31] = (Button) view.findViewById(R.id.key_Z);
        mEnBtns[32] = (Button) view.findViewById(R.id.key_X);
        mEnBtns[33] = (Button) view.findViewById(R.id.key_C);
        mEnBtns[34] = (Button) view.findViewById(R.id.key_V);
        mEnBtns[35] = (Button) view.findViewById(R.id.key_B);
        mEnBtns[36] = (Button) view.findViewById(R.id.key_N);
        mEnBtns[37] = (Button) view.findViewById(R.id.key_M);
        mEnBtns[38] = (Button) view.findViewById(R.id.enkey_dot);
        mEnBtns[39] = (Button) view.findViewById(R.id.enkey_comma);

        // Every key gets the three shared listener objects, so mute timing, hardware space
        // handling and text insertion are decided in btnClickListener and btnKeyListener rather
        // than per key.
        for (int i = 0; i < mEnBtns.length; i++) {
            mEnBtns[i].setTextColor(getResources().getColor(R.color.keyboard_color));
            mEnBtns[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mEnBtns[i].setOnClickListener(btnClickListener);
            mEnBtns[i].setOnKeyListener(btnKeyListener);
            mEnBtns[i].setOnFocusChangeListener(btnFocusListener);
        }


        enSpace = (ImageButton) view.findViewById(R.id.enxSpace);
        enSubmit = (Button) view.findViewById(R.id.enxSubmit);
        enBack = (ImageButton) view.findViewById(R.id.enxBack);
        changeLangEn = (ImageView) view.findViewById(R.id.change_lang_en);
        enSpace.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                v.animate().scaleX(1.03f).scaleY(1.03f).setDuration(200);
            }
        });
        enSubmit.setOnFocusChangeListener(specialKeyFocusListener);
        enBack.setOnFocusChangeListener(specialKeyFocusListener);
        changeLangEn.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200);
            }
        });

        // These listeners give the special keys the same key-up mute timing and hardware-space
        // handling as the letter keys.
        enSpace.setOnKeyListener(btnKeyListener);
        enSubmit.setOnKeyListener(btnKeyListener);
        enBack.setOnKeyListener(btnKeyListener);

        // The English space bar has its own listener. It appends a space without the mute calls,
        // without the isHeb check and without moving mInsertPos, unlike the Hebrew space, which
        // goes through btnClickListener.
        enSpace.setOnClickListener(v -> editTextSearch.setText(editTextSearch.getText() + " "));
        enSubmit.setOnClickListener(btnClickListener);
        enBack.setOnClickListener(btnClickListener);
        // Switches to the Hebrew grid. isEn becomes false, so later enableKeyboard and
        // hideIMEAndEnableFocus calls act on keyLayoutHe.
        changeLangEn.setOnClickListener(v -> {
            isEn = false;
            keyLayoutEn.setVisibility(View.GONE);
            keyLayoutHe.setVisibility(View.VISIBLE);
            keyLayoutHe.requestFocus();
        });
    }

    /**
     * Binds the 42 Hebrew keys, including final letter forms and punctuation, and the special
     * keys. The left and right arrow keys get only the click listener, whose special-key branch
     * returns without changing the text.
     */
    private void initHebKeyboard(View view) {
        keyLayoutHe = (LinearLayout) view.findViewById(R.id.keyboard_layout);
        key_digit = (LinearLayout) view.findViewById(R.id.key_digit);
        mHebBtns[0] = (Button) view.findViewById(R.id.key_0);
        mHebBtns[1] = (Button) view.findViewById(R.id.key_1);
        mHebBtns[2] = (Button) view.findViewById(R.id.key_2);
        mHebBtns[3] = (Button) view.findViewById(R.id.key_3);
        mHebBtns[4] = (Button) view.findViewById(R.id.key_4);
        mHebBtns[5] = (Button) view.findViewById(R.id.key_5);
        mHebBtns[6] = (Button) view.findViewById(R.id.key_6);
        mHebBtns[7] = (Button) view.findViewById(R.id.key_7);
        mHebBtns[8] = (Button) view.findViewById(R.id.key_8);
        mHebBtns[9] = (Button) view.findViewById(R.id.key_9);

        mHebBtns[10] = (Button) view.findViewById(R.id.key_Qof);
        mHebBtns[11] = (Button) view.findViewById(R.id.key_Resh);
        mHebBtns[12] = (Button) view.findViewById(R.id.key_Alef);
        mHebBtns[13] = (Button) view.findViewById(R.id.key_Tet);
        mHebBtns[14] = (Button) view.findViewById(R.id.key_Vav);
        mHebBtns[15] = (Button) view.findViewById(R.id.key_NunSofit);
        mHebBtns[16] = (Button) view.findViewById(R.id.key_MemSofit);
        mHebBtns[17] = (Button) view.findViewById(R.id.key_Pe);
        mHebBtns[18] = (Button) view.findViewById(R.id.key_bracket);
        mHebBtns[19] = (Button) view.findViewById(R.id.key_line);

        mHebBtns[20] = (Button) view.findViewById(R.id.key_Shin);
        mHebBtns[21] = (Button) view.findViewById(R.id.key_Dalet);
        mHebBtns[22] = (Button) view.findViewById(R.id.key_Gimel);
        mHebBtns[23] = (Button) view.findViewById(R.id.key_Kaf);
        mHebBtns[24] = (Button) view.findViewById(R.id.key_Yod);
        mHebBtns[25] = (Button) view.findViewById(R.id.key_Het);
        mHebBtns[26] = (Button) view.findViewById(R.id.key_Lamed);
        mHebBtns[27] = (Button) view.findViewById(R.id.key_Koof);
        mHebBtns[28] = (Button) view.findViewById(R.id.key_PeSofit);
        mHebBtns[29] = (Button) view.findViewById(R.id.key_exmark);

        mHebBtns[30] = (Button) view.findViewById(R.id.key_Zayin);
        mHebBtns[31] = (Button) view.findViewById(R.id.key_Samekh);
        mHebBtns[32] = (Button) view.findViewById(R.id.key_Bet);
        mHebBtns[33] = (Button) view.findViewById(R.id.key_He);
        mHebBtns[34] = (Button) view.findViewById(R.id.key_Nun);
        mHebBtns[35] = (Button) view.findViewById(R.id.key_Mem);
        mHebBtns[36] = (Button) view.findViewById(R.id.key_Tsadi);
        mHebBtns[37] = (Button) view.findViewById(R.id.key_TsadiSofit);
        mHebBtns[38] = (Button) view.findViewById(R.id.key_Ayin);
        mHebBtns[39] = (Button) view.findViewById(R.id.key_Tav);
        mHebBtns[40] = (Button) view.findViewById(R.id.key_dot);
        mHebBtns[41] = (Button) view.findViewById(R.id.key_comma);
        for (int i = 0; i < mHebBtns.length; i++) {
            mHebBtns[i].setTextColor(getResources().getColor(R.color.keyboard_color));
            mHebBtns[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mHebBtns[i].setOnClickListener(btnClickListener);
            mHebBtns[i].setOnKeyListener(btnKeyListener);
            mHebBtns[i].setOnFocusChangeListener(btnFocusListener);
        }
        mBSpace = (ImageButton) view.findViewById(R.id.xSpace);
        mBsubmit = (Button) view.findViewById(R.id.xSubmit);
        mBack = (ImageButton) view.findViewById(R.id.xBack);
        mBLeft = (Button) view.findViewById(R.id.key_left);
        mBRight = (Button) view.findViewById(R.id.key_right);
        changeLangHe = (ImageView) view.findViewById(R.id.change_lang_he);

        mBSpace.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                v.animate().scaleX(1.03f).scaleY(1.03f).setDuration(200);
            }
        });
        mBsubmit.setOnFocusChangeListener(specialKeyFocusListener);
        mBack.setOnFocusChangeListener(specialKeyFocusListener);
        changeLangHe.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(200);
            } else {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200);
            }
        });

        mBSpace.setOnKeyListener(btnKeyListener);
        mBsubmit.setOnKeyListener(btnKeyListener);
        mBack.setOnKeyListener(btnKeyListener);

        // Unlike the English space bar, this one goes through btnClickListener, which appends only
        // when settings.isHeb() is true.
        mBSpace.setOnClickListener(btnClickListener);
        mBsubmit.setOnClickListener(btnClickListener);
        mBLeft.setOnClickListener(btnClickListener);
        mBRight.setOnClickListener(btnClickListener);
        mBack.setOnClickListener(btnClickListener);
        // Switches to the English grid; isEn becomes true, so enableKeyboard and
        // hideIMEAndEnableFocus then act on keyLayoutEn.
        changeLangHe.setOnClickListener(v -> {
            isEn = true;
            keyLayoutEn.setVisibility(View.VISIBLE);
            keyLayoutHe.setVisibility(View.GONE);
            keyLayoutEn.requestFocus();
        });
    }

    /**
     * The guard keeps a single loop running. A second call while shouldBlink is set would
     * otherwise start another 500 ms chain alongside the first.
     */
    private void startBlink() {
        if (shouldBlink)
            return;

        shouldBlink = true;
        cursorBlink();
    }

    /**
     * Clearing the flag lets the pending tick end the chain. Focusability is restored here because
     * each tick sets it to false.
     */
    private void stopBlink() {
        shouldBlink = false;
        editTextSearch.setFocusable(true);
    }

    /**
     * Each tick reassigns the same text, marks the field pressed, moves the selection to the end
     * and makes the field unfocusable, then schedules the next tick 500 ms later. The flag is
     * checked before the work and again inside the delayed runnable, so stopBlink ends the chain
     * by the next tick. new Handler() binds to the calling thread's Looper, so the loop must start
     * on a thread that has one, such as the main thread.
     */
    private void cursorBlink() {
        if (shouldBlink) {
            editTextSearch.setText(editTextSearch.getText());
            editTextSearch.setPressed(true);
            editTextSearch.setSelection(editTextSearch.getText().length());
            // While the field blinks it cannot take focus, so D-pad navigation stays among the
            // grid keys.
            editTextSearch.setFocusable(false);
            new Handler().postDelayed(() -> {
                if (shouldBlink)
                    cursorBlink();
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With a network, starts the request and stores the trimmed query under "FindingKey" in
     * "remember". commit writes synchronously, so the replay in onCreateView can read it. Without
     * a network, it opens an alert whose Try again button calls this method again.
     */
    public void callApi() {
        if (NetworkUtil.checkNetworkAvailable(getActivity())) {
            SearchAll(editTextSearch.getText().toString().trim());
            SharedPreferences preferences = getActivity().getSharedPreferences("remember", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FindingKey", editTextSearch.getText().toString().trim());
            editor.commit();
        } else {
            showErrorAlert(getActivity(), "Please check your network connection..");
        }
    }

    /**
     * Non-cancelable dialog themed through Theme_Sphinx. Back and outside touches do not close it,
     * so only its two buttons do. Try again re-enters callApi, which shows a fresh alert if the
     * network is still unavailable.
     */
    public void showErrorAlert(Context ctx, String msg) {
        Context wrapper = new ContextThemeWrapper(ctx, R.style.Theme_Sphinx);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("Alert!");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Try again", (dialog, id) -> callApi());
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Sends an "all" search for page "1" with the stored sid, or an empty sid when none is saved.
     */
    void SearchAll(String key) {
        SearchRequest request = new SearchRequest();
        request.sid = logindetails.getString("sid", "");
        request.act = "all";
        request.key = key;
        request.page = "1";
        // If the response string is not valid JSON, the exception is printed and searchProcessing
        // is skipped, so the lists and the child keep the previous search's results.
        ServerApi.General.search(getActivity(), request, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                searchProcessing(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the field as text, or a placeholder when the key is missing or its value is empty;
     * optString yields "" for a missing key. Fragment.getString throws IllegalStateException when
     * the fragment is not attached, so in that case a fixed Hebrew literal is returned instead.
     */
    public String jsonHelp(JSONObject json, String str, int res) {
        String value = json.optString(str);

        if ((value == null) || (value.length() == 0)) {
            if (isAdded()) {
                value = getString(R.string.info_not_available);
            } else {
                value = "מידע אינו זמין";//Hebrew
            }
        }
        return value;
    }

    /**
     * Fills the result lists from the response, sorts them and hands them to the child. The shape
     * read is: "results" holds "vod" (with "movie" and "tvshow" arrays), "channel" and "radio"
     * arrays, and a "record" object keyed by date and then by channel name. Per-item catches skip
     * a malformed entry without dropping the rest of its section.
     */
    private void searchProcessing(JSONObject jsonObject) {
        System.out.println("Response for Search list `--------------------" + jsonObject.toString());
        // Movies, shows and records are cleared here; channels and radio are cleared just before
        // their own sections.
        moviesList.clear();
        tvshowsList.clear();
        recordList.clear();
        try {
            // If "results" or "vod" is missing, the outer catch skips channels, radio and records
            // as well. Movies, shows and records are already cleared at that point. The sort and
            // hand-off to the child still run with whatever the lists hold.
            JSONObject js = jsonObject.getJSONObject("results");
            JSONObject vodobj = js.getJSONObject("vod");
            // Starts as an empty array, so when "movie" is absent and getJSONArray throws, the
            // no-results check below still sees length 0.
            JSONArray array = new JSONArray();
            try {
                array = vodobj.getJSONArray("movie");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // A bad entry is logged and skipped; earlier and later movies are still
                        // added.
                        try {
                            JSONObject movie_obj = array.getJSONObject(i);
                            SetgetMovies setgetMovies = new SetgetMovies();
                            setgetMovies.setMovies_id(movie_obj.optString("id"));
                            setgetMovies.setMovies_year(movie_obj.optString("year"));
                            setgetMovies.setMovies_name(movie_obj.optString("name"));
                            setgetMovies.setMovies_description(movie_obj.optString("description"));
                            setgetMovies.setCreated(movie_obj.optString("created"));
                            setgetMovies.setMovies_genre(jsonHelp(movie_obj, "genre", R.string.info_not_available));
                            setgetMovies.setViews(jsonHelp(movie_obj, "views", R.string.info_not_available));
                            // Length, stars and the favourite flag default to "0", "0.0" and "0"
                            // when absent, while genre and views go through jsonHelp for a
                            // readable placeholder.
                            setgetMovies.setMovies_length(movie_obj.optString("length", "0"));
                            setgetMovies.setMovies_stars(movie_obj.optString("stars", "0.0"));
                            setgetMovies.setMovies_isinfav(movie_obj.optString("isinfav", "0"));
                            setgetMovies.setMovies_pic(movie_obj.optString("picture"));
                            moviesList.add(setgetMovies);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optJSONArray returns null for a missing or non-array value, so this section relies
            // on the null check rather than a catch.
            JSONArray tvshowArray = vodobj.optJSONArray("tvshow");
            if ((tvshowArray != null) && (tvshowArray.length() != 0)) {
                for (int i = 0; i < tvshowArray.length(); i++) {
                    try {
                        JSONObject jsonObject1 = tvshowArray.getJSONObject(i);
                        SetgetVodSubcategory setget = new SetgetVodSubcategory();
                        setget.setSubcat_id(jsonObject1.optString("id"));
                        setget.setName(jsonObject1.optString("name"));
                        setget.setCreated(jsonObject1.optString("created"));
                        setget.setGenre(jsonHelp(jsonObject1, "genre", R.string.info_not_available));
                        setget.setViews(jsonHelp(jsonObject1, "views", R.string.info_not_available));
                        setget.setLength(jsonObject1.optString("length", "0"));
                        setget.setStars(jsonObject1.optString("stars", "0.0"));
                        setget.setIsinfav(jsonObject1.optString("isinfav", "0"));
                        setget.setShowpic(jsonObject1.optString("showpic"));
                        tvshowsList.add(setget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The no-results toast looks only at movies and TV shows. A response with channels,
            // radio or records but no VOD hits still shows it. isAdded guards getActivity and
            // getString after the fragment has detached.
            if ((array.length() == 0) && (tvshowArray == null || tvshowArray.length() == 0)) {
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
            }

            channelsList.clear();

            // Channels store chid with a "0" fallback because SearchChannelComparator parses it as
            // a number after parsing ends.
            JSONArray channelArray = js.optJSONArray("channel");
            if ((channelArray != null) && (channelArray.length() != 0)) {
                for (int i = 0; i < channelArray.length(); i++) {
                    try {
                        JSONObject channelobj = channelArray.getJSONObject(i);
                        SetgetSubchannels setgetsubchannels = new SetgetSubchannels();
                        setgetsubchannels.setSub_channelsid(channelobj.optString("id"));
                        setgetsubchannels.setName(channelobj.optString("name"));

                        setgetsubchannels.setEname(channelobj.optString("ename"));
                        setgetsubchannels.setImage(channelobj.optString("image"));
                        setgetsubchannels.setIsradio(channelobj.optString("isradio"));
                        setgetsubchannels.setOdid(channelobj.optString("odid"));
                        setgetsubchannels.setGid(channelobj.optString("gid"));
                        setgetsubchannels.setIsinfav(channelobj.optString("isinfav", "0"));
                        setgetsubchannels.setChid(channelobj.optString("chid", "0"));
                        // Only the first schedule entry is used. A missing schedule makes
                        // optJSONArray return null and the next call throw, and an empty array
                        // makes getJSONObject throw; both land in the catch, which leaves the
                        // programme name, time and duration empty instead of dropping the channel.
                        try {
                            JSONArray scheduleArray = channelobj.optJSONArray("schedule");
                            JSONObject jsonObject1 = scheduleArray.getJSONObject(0);
                            setgetsubchannels.setEpg_name(jsonObject1.optString("name"));
                            setgetsubchannels.setTime(jsonObject1.optString("time"));
                            setgetsubchannels.setDuration(jsonObject1.optString("lengthtime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            setgetsubchannels.setEpg_name("");
                            setgetsubchannels.setTime("");
                            setgetsubchannels.setDuration("");
                        }
                        // The channel is added whether or not its schedule parsed.
                        channelsList.add(setgetsubchannels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            radioList.clear();

            // Radio entries are built like channels but without odid, gid or chid, and radioList
            // is not sorted afterwards.
            JSONArray radioArray = js.optJSONArray("radio");
            if ((radioArray != null) && (radioArray.length() != 0)) {
                for (int i = 0; i < radioArray.length(); i++) {
                    try {
                        JSONObject radioobj = radioArray.getJSONObject(i);
                        SetgetSubchannels setgetsubchannels = new SetgetSubchannels();
                        setgetsubchannels.setSub_channelsid(radioobj.optString("id"));
                        setgetsubchannels.setName(radioobj.optString("name"));

                        setgetsubchannels.setEname(radioobj.optString("ename"));
                        setgetsubchannels.setImage(radioobj.optString("image"));
                        setgetsubchannels.setIsradio(radioobj.optString("isradio"));
                        setgetsubchannels.setIsinfav(radioobj.optString("isinfav", "0"));
                        try {
                            // Here getJSONArray throws for a missing schedule; the catch blanks
                            // the programme fields as in the channel section.
                            JSONArray scheduleArray = radioobj.getJSONArray("schedule");
                            JSONObject jsonObject1 = scheduleArray.getJSONObject(0);
                            setgetsubchannels.setEpg_name(jsonObject1.optString("name"));
                            setgetsubchannels.setTime(jsonObject1.optString("time"));
                            setgetsubchannels.setDuration(jsonObject1.optString("lengthtime"));
                        } catch (Exception e) {
                            setgetsubchannels.setEpg_name("");
                            setgetsubchannels.setTime("");
                            setgetsubchannels.setDuration("");
                        }
                        radioList.add(setgetsubchannels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Groups records by channel name across all dates. The outer loop walks the date keys,
            // the inner loop walks the channel names under each date, and each channel's array
            // becomes detail entries of one group. An exception not caught per entry ends record
            // parsing, keeping the groups built so far.
            try {
                JSONObject recordObj = js.getJSONObject("record");
                Iterator<String> iterator = recordObj.keys();
                while (iterator.hasNext()) {
                    String date = iterator.next();

                    // If a date's value is not an object, this empty object makes the inner loop
                    // run zero times, so that date is skipped.
                    JSONObject recordObj1 = new JSONObject();
                    try {
                        recordObj1 = recordObj.getJSONObject(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Iterator<String> iterator2 = recordObj1.keys();
                    while (iterator2.hasNext()) {
                        String channelname = iterator2.next();
                        String chid = "";
                        String odid = "";
                        String channel_logo = "";
                        SetgetSearchRecordDates setgetSearchRecordDates = new SetgetSearchRecordDates();

                        // The first group is created directly. After that, an existing group with
                        // the same name, compared without regard to case, absorbs the new entries;
                        // otherwise a new group is added. For example, two dates that both list
                        // "Ch1" give one group holding the first date's entries followed by the
                        // second date's.
                        if (recordList.size() == 0) {
                            setgetSearchRecordDates.setChannelname(channelname);
                            // getJSONArray throws if the channel value is not an array. That
                            // exception skips the per-entry catch and reaches the catch around the
                            // whole record section.
                            JSONArray jsonArray1 = recordObj1.getJSONArray(channelname);
                            setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
                            for (int k = 0; k < jsonArray1.length(); k++) {
                                try {
                                    JSONObject recordChannelObj = jsonArray1.getJSONObject(k);
                                    SetgetSearchRecordDatesDetails setItem = new SetgetSearchRecordDatesDetails();
                                    // chid, odid and the logo are overwritten as each entry is
                                    // read, so the group ends up with the values of the last entry
                                    // that parsed; a last entry without "chid" leaves chid empty.
                                    if (recordChannelObj.has("chid"))
                                        chid = recordChannelObj.optString("chid");
                                    else
                                        chid = "";
                                    setItem.setChannel(recordChannelObj.optString("channel"));
                                    setItem.setRdatetime(recordChannelObj.optString("rdatetime"));
                                    channel_logo = recordChannelObj.optString("logo");
                                    setItem.setTime(recordChannelObj.optString("time"));
                                    setItem.setName(recordChannelObj.optString("name"));
                                    // Only this first-group branch copies ename, and only when the
                                    // key is present.
                                    if (recordChannelObj.has("ename"))
                                        setItem.setEname(recordChannelObj.optString("ename"));
                                    setItem.setDescription(recordChannelObj.optString("description"));
                                    setItem.setWday(recordChannelObj.optString("wday"));
                                    setItem.setWeekno(recordChannelObj.optString("weekno"));
                                    setItem.setGenre(jsonHelp(recordChannelObj, "genre", R.string.info_not_available));
                                    setItem.setIsinfav(recordChannelObj.optString("isinfav"));
                                    setItem.setIsradio(recordChannelObj.optString("isradio"));
                                    setItem.setLogo(recordChannelObj.optString("logo"));
                                    setItem.setChannelname(recordChannelObj.optString("channelname"));
                                    setItem.setLengthtime(jsonHelp(recordChannelObj, "lengthtime", R.string.info_not_available));
                                    try {
                                        setItem.setStar(recordChannelObj.optString("star"));
                                    } catch (Exception e) {
                                        setItem.setStar("0");
                                    }
                                    setItem.setShowpic(recordChannelObj.optString("showpic"));
                                    odid = recordChannelObj.optString("odid");
                                    // The date key is stored with "20" prepended.
                                    setItem.setDate("20" + date);
                                    setgetSearchRecordDatesDetailsArrayList.add(setItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Group-level fields are set after the loop, from the last entry
                            // values read.
                            setgetSearchRecordDates.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                            setgetSearchRecordDates.setChannel_logo(channel_logo);
                            setgetSearchRecordDates.setOdid(odid);
                            setgetSearchRecordDates.setChid(chid);

                            recordList.add(setgetSearchRecordDates);
                        } else {
                            // Linear search, so each new channel name costs up to one comparison
                            // per existing group.
                            boolean isPresent = false;
                            int pos = 0;
                            for (int m = 0; m < recordList.size(); m++) {
                                if (recordList.get(m).getChannelname().equalsIgnoreCase(channelname)) {
                                    isPresent = true;
                                    pos = m;
                                    break;
                                }
                            }
                            // Entries are appended to the matched group's own detail list. The
                            // chid, odid and logo read in this branch stay in locals, so the group
                            // keeps the values it was given when it was created.
                            if (isPresent) {
                                JSONArray jsonArray1 = recordObj1.getJSONArray(channelname);
                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    try {
                                        JSONObject recordChannelObj = jsonArray1.getJSONObject(k);
                                        SetgetSearchRecordDatesDetails setItem = new SetgetSearchRecordDatesDetails();
                                        setItem.setChannel(recordChannelObj.optString("channel"));
                                        setItem.setRdatetime(recordChannelObj.optString("rdatetime"));
                                        channel_logo = recordChannelObj.optString("logo");
                                        setItem.setTime(recordChannelObj.optString("time"));
                                        setItem.setName(recordChannelObj.optString("name"));
                                        setItem.setDescription(recordChannelObj.optString("description"));
                                        setItem.setWday(recordChannelObj.optString("wday"));
                                        setItem.setWeekno(recordChannelObj.optString("weekno"));
                                        setItem.setGenre(jsonHelp(recordChannelObj, "genre", R.string.info_not_available));
                                        setItem.setIsinfav(recordChannelObj.optString("isinfav"));
                                        setItem.setIsradio(recordChannelObj.optString("isradio"));
                                        setItem.setLogo(recordChannelObj.optString("logo"));
                                        setItem.setChannelname(recordChannelObj.optString("channelname"));
                                        setItem.setLengthtime(jsonHelp(recordChannelObj, "lengthtime", R.string.info_not_available));
                                        try {
                                            setItem.setStar(recordChannelObj.optString("star"));
                                        } catch (Exception e) {
                                            setItem.setStar("0");
                                        }
                                        setItem.setShowpic(recordChannelObj.optString("showpic"));
                                        odid = recordChannelObj.optString("odid");
                                        setItem.setDate("20" + date);
                                        recordList.get(pos).getSetgetSearchRecordDatesDetailsArrayList().add(setItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                setgetSearchRecordDates.setChannelname(channelname);
                                JSONArray jsonArray1 = recordObj1.getJSONArray(channelname);
                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    try {
                                        JSONObject recordChannelObj = jsonArray1.getJSONObject(k);
                                        SetgetSearchRecordDatesDetails setItem = new SetgetSearchRecordDatesDetails();
                                        if (recordChannelObj.has("chid"))
                                            chid = recordChannelObj.optString("chid");
                                        else
                                            chid = "";
                                        setItem.setChannel(recordChannelObj.optString("channel"));
                                        setItem.setRdatetime(recordChannelObj.optString("rdatetime"));
                                        channel_logo = recordChannelObj.optString("logo");
                                        setItem.setTime(recordChannelObj.optString("time"));
                                        setItem.setName(recordChannelObj.optString("name"));
                                        setItem.setDescription(recordChannelObj.optString("description"));
                                        setItem.setWday(recordChannelObj.optString("wday"));
                                        setItem.setWeekno(recordChannelObj.optString("weekno"));
                                        setItem.setGenre(jsonHelp(recordChannelObj, "genre", R.string.info_not_available));
                                        setItem.setIsinfav(recordChannelObj.optString("isinfav"));
                                        setItem.setIsradio(recordChannelObj.optString("isradio"));
                                        setItem.setLogo(recordChannelObj.optString("logo"));
                                        setItem.setChannelname(recordChannelObj.optString("channelname"));
                                        // This new-group branch reads lengthtime with optString,
                                        // so a missing value becomes "" instead of the jsonHelp
                                        // placeholder that the other two branches use.
                                        try {
                                            setItem.setLengthtime(recordChannelObj.optString("lengthtime"));
                                        } catch (Exception e) {
                                            setItem.setLengthtime(getString(R.string.info_not_available));
                                        }
                                        try {
                                            setItem.setStar(recordChannelObj.optString("star"));
                                        } catch (Exception e) {
                                            setItem.setStar("0");
                                        }
                                        setItem.setShowpic(recordChannelObj.optString("showpic"));
                                        odid = recordChannelObj.optString("odid");
                                        setItem.setDate("20" + date);
                                        setgetSearchRecordDatesDetailsArrayList.add(setItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                setgetSearchRecordDates.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                                setgetSearchRecordDates.setChannel_logo(channel_logo);
                                setgetSearchRecordDates.setOdid(odid);
                                setgetSearchRecordDates.setChid(chid);
                                // A new group is appended in the order names are first seen; the
                                // sort after parsing reorders the groups by chid.
                                recordList.add(setgetSearchRecordDates);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorting runs even after a parsing failure, over whatever the lists hold. Both
        // comparators parse chid text, and a value they cannot parse throws NumberFormatException
        // out of this method, so the child is not updated.
        Collections.sort(recordList, new SearchRecordListComparator());
        Collections.sort(channelsList, new SearchChannelComparator());
        // The child is created once under the tag "new_search" and reused by later searches.
        // executePendingTransactions runs the add immediately, so setList and setOnTopPressed act
        // on a child that has already been added.
        if (isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            searchFragment = (NewSearchFragment) fm.findFragmentByTag("new_search");
            if (searchFragment == null) {
                searchFragment = new NewSearchFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.new_search_container, searchFragment, "new_search");
                ft.commit();
                fm.executePendingTransactions();
            }
            // Hands over all five lists together with the current field text, untrimmed.
            searchFragment.setList(channelsList, radioList, tvshowsList, moviesList, recordList, editTextSearch.getText().toString());
            // When the child signals its top edge, its focus is cleared and focus returns to the
            // search field, whose focus listener then suppresses the system keyboard.
            searchFragment.setOnTopPressed(v -> {
                searchFragment.getView().clearFocus();
                searchFragment.setFocusability();
                editTextSearch.requestFocus();
            });
        }
    }


    /**
     * Hardware keyboard input that acts only while the Hebrew grid is visible. Digits append
     * themselves, and letter keys append the Hebrew character at the same position, so E gives ק
     * and A gives ש. W, apostrophe, slash and minus give punctuation, and DEL removes one
     * character. Other keys change nothing, and so does any key while the English grid or no grid
     * is shown.
     */
    public void OnKeyDown(int keyCode) {
        if (keyLayoutHe.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    editTextSearch.setText(editTextSearch.getText() + "1");
                    break;
                case KeyEvent.KEYCODE_2:
                    editTextSearch.setText(editTextSearch.getText() + "2");
                    break;
                case KeyEvent.KEYCODE_3:
                    editTextSearch.setText(editTextSearch.getText() + "3");
                    break;
                case KeyEvent.KEYCODE_4:
                    editTextSearch.setText(editTextSearch.getText() + "4");
                    break;
                case KeyEvent.KEYCODE_5:
                    editTextSearch.setText(editTextSearch.getText() + "5");
                    break;
                case KeyEvent.KEYCODE_6:
                    editTextSearch.setText(editTextSearch.getText() + "6");
                    break;
                case KeyEvent.KEYCODE_7:
                    editTextSearch.setText(editTextSearch.getText() + "7");
                    break;
                case KeyEvent.KEYCODE_8:
                    editTextSearch.setText(editTextSearch.getText() + "8");
                    break;
                case KeyEvent.KEYCODE_9:
                    editTextSearch.setText(editTextSearch.getText() + "9");
                    break;
                case KeyEvent.KEYCODE_0:
                    editTextSearch.setText(editTextSearch.getText() + "0");
                    break;
                case KeyEvent.KEYCODE_W:
                    editTextSearch.setText(editTextSearch.getText() + "'");
                    break;
                case KeyEvent.KEYCODE_E:
                    editTextSearch.setText(editTextSearch.getText() + "ק");
                    break;
                case KeyEvent.KEYCODE_R:
                    editTextSearch.setText(editTextSearch.getText() + "ר");
                    break;
                case KeyEvent.KEYCODE_T:
                    editTextSearch.setText(editTextSearch.getText() + "א");
                    break;
                case KeyEvent.KEYCODE_Y:
                    editTextSearch.setText(editTextSearch.getText() + "ט");
                    break;
                case KeyEvent.KEYCODE_U:
                    editTextSearch.setText(editTextSearch.getText() + "ו");
                    break;
                case KeyEvent.KEYCODE_I:
                    editTextSearch.setText(editTextSearch.getText() + "ן");
                    break;
                case KeyEvent.KEYCODE_O:
                    editTextSearch.setText(editTextSearch.getText() + "ם");
                    break;
                case KeyEvent.KEYCODE_P:
                    editTextSearch.setText(editTextSearch.getText() + "פ");
                    break;
                case KeyEvent.KEYCODE_A:
                    editTextSearch.setText(editTextSearch.getText() + "ש");
                    break;
                case KeyEvent.KEYCODE_S:
                    editTextSearch.setText(editTextSearch.getText() + "ד");
                    break;
                case KeyEvent.KEYCODE_D:
                    editTextSearch.setText(editTextSearch.getText() + "ג");
                    break;
                case KeyEvent.KEYCODE_F:
                    editTextSearch.setText(editTextSearch.getText() + "כ");
                    break;
                case KeyEvent.KEYCODE_G:
                    editTextSearch.setText(editTextSearch.getText() + "ע");
                    break;
                case KeyEvent.KEYCODE_H:
                    editTextSearch.setText(editTextSearch.getText() + "י");
                    break;
                case KeyEvent.KEYCODE_J:
                    editTextSearch.setText(editTextSearch.getText() + "ח");
                    break;
                case KeyEvent.KEYCODE_K:
                    editTextSearch.setText(editTextSearch.getText() + "ל");
                    break;
                case KeyEvent.KEYCODE_L:
                    editTextSearch.setText(editTextSearch.getText() + "ך");
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    editTextSearch.setText(editTextSearch.getText() + "ף");
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    editTextSearch.setText(editTextSearch.getText() + ",");
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    editTextSearch.setText(editTextSearch.getText() + ".");
                    break;
                case KeyEvent.KEYCODE_COMMA:
                    editTextSearch.setText(editTextSearch.getText() + "ת");
                    break;
                case KeyEvent.KEYCODE_Z:
                    editTextSearch.setText(editTextSearch.getText() + "ז");
                    break;
                case KeyEvent.KEYCODE_X:
                    editTextSearch.setText(editTextSearch.getText() + "ס");
                    break;
                case KeyEvent.KEYCODE_C:
                    editTextSearch.setText(editTextSearch.getText() + "ב");
                    break;
                case KeyEvent.KEYCODE_V:
                    editTextSearch.setText(editTextSearch.getText() + "ה");
                    break;
                case KeyEvent.KEYCODE_B:
                    editTextSearch.setText(editTextSearch.getText() + "נ");
                    break;
                case KeyEvent.KEYCODE_N:
                    editTextSearch.setText(editTextSearch.getText() + "מ");
                    break;
                case KeyEvent.KEYCODE_M:
                    editTextSearch.setText(editTextSearch.getText() + "צ");
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    editTextSearch.setText(editTextSearch.getText() + "ץ");
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    editTextSearch.setText(editTextSearch.getText() + "-");
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // The empty check keeps substring from being called with an end of -1.
                    if (editTextSearch.getText().length() >= 1) {
                        String temp = editTextSearch.getText().toString();
                        String shortenedText = temp.substring(0, temp.length() - 1);
                        editTextSearch.setText(shortenedText);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onKeyUp(int keyCode, KeyEvent event) {

    }

    /**
     * Removes the last character by clearing the field and then appending everything except the
     * last character. An empty field, or isEdit still false, leaves the text unchanged.
     */
    private void deleteLastChar(View v) {
        if (isEdit) {
            CharSequence cs = editTextSearch.getText();
            if (cs != null && cs.length() > 0) {
                editTextSearch.setText("");
                editTextSearch.append(cs.subSequence(0, cs.length() - 1));
            }
        }
    }

    /**
     * Counts every onKey call on any listened key, down and up events alike; only the Hebrew space
     * path resets it.
     */
    int cnt = 0;
    View.OnKeyListener btnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            cnt++;
            // On API levels above Lollipop, each key-up schedules setStreamMute(activity, true)
            // 100 ms later, after cancelling any pending one, so quick repeated presses keep
            // pushing it back. Below that level no mute calls are made from here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        int eventKeyCode = event.getKeyCode();
                        if (eventKeyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || eventKeyCode == KeyEvent.KEYCODE_ENTER) {
                            // Only centre and Enter key-ups call setStreamMute with false; every
                            // key-up, whatever its code, reaches the rescheduling below.
                            UiUtils.setStreamMute(activity, false);
                        }
                        if (handlerMute == null) {
                            handlerMute = new Handler();
                        }
                        if (runnableMute == null) {
                            runnableMute = new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.setStreamMute(activity, true);
                                }
                            };
                        }

                        handlerMute.removeCallbacks(runnableMute);
                        handlerMute.postDelayed(runnableMute, 100);
                        break;
                }
            }
            // Hardware space is consumed here in both languages. In the Hebrew setting it appends
            // only when cnt is exactly 1. Starting from 0, space down makes cnt 1 and appends,
            // space up makes it 2 and resets it to 0, and the next down appends again, giving one
            // space per press. If other key events came first, the first space event only resets
            // the count.
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (settings.isHeb()) {
                    if (cnt == 1) {
                        editTextSearch.setText(editTextSearch.getText() + " ");
                    } else {
                        cnt = 0;
                    }
                } else {
                    editTextSearch.setText(editTextSearch.getText() + " ");
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Every click calls setStreamMute with false, then reschedules the true call 50 ms later on
     * the shared handler. Special keys are recognised by identity, and any other view is treated
     * as a character key.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UiUtils.setStreamMute(activity, false);
            if (handlerMute == null) {
                handlerMute = new Handler();
            }
            if (runnableMute == null) {
                runnableMute = new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.setStreamMute(activity, true);
                    }
                };
            }
            handlerMute.removeCallbacks(runnableMute);
            handlerMute.postDelayed(runnableMute, 50);
            if (v == mBsubmit || v == mBack || v == mBLeft || v == mBRight || v == mBSpace || v == enSubmit || v == enBack) {
                // special key
                if (v == mBsubmit || v == enSubmit) {
                    // Same three-character rule as the search button, but on success the grid is
                    // closed and focus moved to the search button before the request starts.
                    if (editTextSearch.getText().length() >= 3) {
                        disableKeyboard();
                        searchButton.requestFocus();
                        callApi();
                    } else {
                        View view = toast.getView();
                        view.setBackgroundColor(Color.parseColor("#053a4d"));
                        TextView text = view.findViewById(android.R.id.message);
                        text.setShadowLayer(0, 0, 0, 0);
                        text.setTextColor(Color.parseColor("#ff0000"));
                        text.setCompoundDrawablePadding(16);
                        text.setPadding(20, 0, 20, 0);

                        view.setBackground(activity.getResources().getDrawable(R.drawable.bg_toast));
                        toast.show();
                    }
                } else if (v == mBack || v == enBack) {
                    // Left and right arrow keys return here with only the mute calls done.
                    deleteLastChar(v);
                } else if (v == mBLeft || v == mBRight)
                    return;
                else if (v == mBSpace && settings.isHeb()) {
                    // Clamps the counter to the text length before counting the space: with 2
                    // characters and mInsertPos at 5, it becomes 2 and then 3.
                    mInsertPos = Math.min(editTextSearch.getText().length(),
                            mInsertPos);
                    editTextSearch.setText(editTextSearch.getText() + " ");
                    mInsertPos++;
                }
            } else {
                // Wrapped so that a key whose label cannot be read as a String is logged instead
                // of crashing the click.
                try {
                    addText(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    View.OnFocusChangeListener btnFocusListener = (v, hasFocus) -> {
        if (!hasFocus) {
            v.animate().scaleX(1f).scaleY(1f).setDuration(200);
        } else {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
        }
    };

    View.OnFocusChangeListener specialKeyFocusListener = (v, hasFocus) -> {
        if (!hasFocus) {
            v.animate().scaleX(1f).scaleY(1f).setDuration(200);
        } else {
            v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200);
        }
    };

    /**
     * Appends the button's label, so the characters a grid types come from the layout's button
     * text. getText returns a CharSequence; the String cast throws ClassCastException for styled
     * text, which the caller catches.
     */
    private void addText(View v) {
        String s = (String) ((Button) v).getText();
        if (s != null) {
            editTextSearch.setText(editTextSearch.getText() + s);
            mInsertPos++;
        }
    }

    /**
     * Hides the results child, allows deleteLastChar to edit, shows the grid chosen by isEn and
     * focuses its back key. The grid container and the search button are made unfocusable, so
     * D-pad focus stays among the keys until disableKeyboard makes the search button focusable
     * again.
     */
    private void enableKeyboard() {
        if (searchFragment != null)
            searchFragment.hideView();
        isEdit = true;
        if (!isEn) {
            keyLayoutHe.setFocusable(false);
            searchButton.setFocusable(false);
            keyLayoutHe.setVisibility(View.VISIBLE);
            mBack.requestFocus();

        } else {
            keyLayoutEn.setFocusable(false);
            searchButton.setFocusable(false);
            keyLayoutEn.setVisibility(View.VISIBLE);
            enBack.requestFocus();

        }
        editTextSearch.setBackgroundResource(R.drawable.edit_search_focus);
        startBlink();
    }

    /**
     * Closes the grid matching isEn if it is visible, moves focus to the search button and returns
     * true; otherwise returns false, so the caller can tell whether anything was closed. A visible
     * grid that does not match isEn is left open.
     */
    public boolean hideIMEAndEnableFocus() {
        boolean handled = false;
        if (!isEn) {
            if (keyLayoutHe.getVisibility() == View.VISIBLE) {
                disableKeyboard();
                searchButton.requestFocus();
                handled = true;
            }
        } else {
            if (keyLayoutEn.getVisibility() == View.VISIBLE) {
                disableKeyboard();
                searchButton.requestFocus();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Reverse of enableKeyboard. It stops the blink, which restores the field's focusability,
     * hides both grids whichever is showing, lets the search button take focus again, restores the
     * plain background and suppresses the system keyboard again.
     */
    private void disableKeyboard() {
        stopBlink();
        keyLayoutEn.setVisibility(View.GONE);
        keyLayoutHe.setVisibility(View.GONE);
        searchButton.setFocusable(true);
        editTextSearch.setBackgroundResource(R.drawable.edit_search);
        hideDefaultKeyboard();
        editTextSearch.setFocusable(true);
    }

    /**
     * Looks the method up by name at runtime and invokes it with show. If the view's class lacks
     * it, or the call fails, the exception is ignored and nothing changes.
     */
    private void setShowSoftInputOnFocus(Object view, boolean show) {

        try {
            final Method method = view.getClass().getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.invoke(view, show);
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Both steps are used: the window flag keeps the system keyboard hidden, and turning off
     * show-on-focus stops it opening when the field gains focus. getActivity() must be non-null,
     * so this only works while the fragment is attached.
     */
    private void hideDefaultKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setShowSoftInputOnFocus(editTextSearch, false);
    }

    /**
     * Blocks focus for everything under rootview while this screen sits behind another;
     * onFragmentTopFromBackState undoes it. Both return early when the view is gone.
     */
    public void onFragmentBackState() {
        View view = getView();
        if (view == null)
            return;
        final LinearLayout linear_results = (LinearLayout) view.findViewById(R.id.rootview);
        linear_results.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void onFragmentTopFromBackState() {
        View view = getView();
        if (view == null)
            return;
        final LinearLayout linear_results = (LinearLayout) view.findViewById(R.id.rootview);
        // Restores normal focus order, letting descendants take focus before the container itself.
        linear_results.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Closes any open grid on the way out. hideIMEAndEnableFocus uses the grid fields and
     * getActivity(), so it relies on onCreateView having run and on the fragment still being
     * attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideIMEAndEnableFocus();
    }

    /**
     * Sorts record groups by chid in ascending numeric order. Numbers are compared, not strings,
     * so "3" sorts before "12". Groups with an empty chid come first. Any non-empty chid must be
     * integer text for Integer.valueOf.
     */
    public class SearchRecordListComparator implements Comparator<SetgetSearchRecordDates> {
        @Override
        public int compare(SetgetSearchRecordDates lhs, SetgetSearchRecordDates rhs) {
            // Only when both chids are non-empty are they parsed. Otherwise the length difference
            // decides: "" against "12" gives -2, so the empty one sorts first.
            if (lhs.getChid().length() != 0 && rhs.getChid().length() != 0) {
                Integer sCompare1 = Integer.valueOf(lhs.getChid());
                Integer sCompare2 = Integer.valueOf(rhs.getChid());

                if (sCompare1.compareTo(sCompare2) < 0) {
                    return -1;
                } else if (sCompare1.compareTo(sCompare2) > 0) {
                    return 1;
                }
                return 0;
            } else
                return lhs.getChid().length() - rhs.getChid().length();
        }
    }

    /**
     * Orders channels by chid parsed as a double, in ascending order. Channels parsed without a
     * chid carry "0", so ids "10", "0" and "2.5" come out as "0", "2.5" and "10". Text that does
     * not parse throws NumberFormatException, which aborts the sort.
     */
    public class SearchChannelComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels lhs, SetgetSubchannels rhs) {
            Double sCompare1 = Double.valueOf(lhs.getChid());
            Double sCompare2 = Double.valueOf(rhs.getChid());
            if (sCompare1.compareTo(sCompare2) < 0) {
                return -1;
            } else if (sCompare1.compareTo(sCompare2) > 0) {
                return 1;
            }
            return 0;
        }
    }


}
