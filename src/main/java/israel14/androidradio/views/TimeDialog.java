/*
 * Asks whether to resume, restart or leave playback, with a progress bar showing seekTo out of
 * duration. Each of the three buttons dismisses the dialog and then calls the matching
 * OnTimeDialog method. Focusing any button restarts a 30-second timeout. When it expires the
 * dialog is cancelled without calling any of the three methods.
 */
package israel14.androidradio.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import israel14.androidradio.R;

public class TimeDialog extends Dialog {
    /**
     * Value is in milliseconds (30 * 1000 = 30000), restarted by closeDialogIfInactive.
     */
    private final static long TIME_TO_CANCEL = 30*1000; // TIME TO CANCEL DIALOG IF INACTIVE

    private Handler handler;
    int curPos =0;
    /**
     * duration is the bar's maximum and seekTo its progress, so they share one unit. For example,
     * duration 3600 with seekTo 900 fills a quarter of the bar.
     */
    private final int duration,seekTo;


    /**
     * Posted by the timeout. cancel() closes the dialog without reaching onTimeDialog, and any
     * exception is ignored.
     */
    Runnable cancelDialog = ()->{
        try {
            cancel();
        }catch (Exception e){

        }
    };
    OnTimeDialog onTimeDialog;
    /**
     * Views are built here, so duration and seekTo must be final when the constructor returns.
     */
    public TimeDialog(Context context, OnTimeDialog onTimeDialog, int duration, int seekTo) {
        super(context);
        this.onTimeDialog = onTimeDialog;
        this.duration = duration;
        this.seekTo =seekTo;
        initViews();
    }


    private void initViews() {
        curPos = 0;
        setTitle("");
        setContentView(R.layout.time_popup);
        View  continueWatch = findViewById (R.id.continue_watch);
        View playFromBeginBtn = findViewById (R.id.play_from_begin);
        View cancelBtn = findViewById (R.id.cancel_btn);
        ProgressBar progressBar=findViewById(R.id.progressBar);
        progressBar.setMax(duration);
        progressBar.setProgress(seekTo);

        // Focus reaching any button counts as activity and restarts the timeout.
        continueWatch.setOnFocusChangeListener((view, b) -> {
            if (b){
                closeDialogIfInactive();
            }
        });
        playFromBeginBtn.setOnFocusChangeListener((view, b) -> {
            if (b){
                closeDialogIfInactive();
            }
        });
        cancelBtn.setOnFocusChangeListener((view, b) -> {
            if (b){
                closeDialogIfInactive();
            }
        });

        // A failing dismiss() is ignored, so the callback still runs.
        continueWatch.setOnClickListener(view -> {
            try {
                dismiss();
            }catch (Exception e){

            }
            if (onTimeDialog!=null)onTimeDialog.continuePlay();
        });
        playFromBeginBtn.setOnClickListener(view -> {
            try {
                dismiss();
            }catch (Exception e){

            }
            if (onTimeDialog!=null)onTimeDialog.playFromBegin();
        });
        cancelBtn.setOnClickListener(view -> {
            try {
                dismiss();
            }catch (Exception e){

            }
            if (onTimeDialog!=null)onTimeDialog.exitFromPlayer();
        });
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }



    /**
     * Removes any pending cancel before posting a new one 30000 ms ahead on the main looper, so
     * only one is pending.
     */
    private void closeDialogIfInactive(){
        if (handler!=null){
            handler.removeCallbacks(cancelDialog);
            handler =null;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog,TIME_TO_CANCEL);
    }


    // A pending inactivity cancel must not outlive the dialog: the player leaves on a cancel.
    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) handler.removeCallbacks(cancelDialog);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Each method matches one button: continue, play from the beginning, or cancel.
     */
    public interface OnTimeDialog{
        void continuePlay();
        void playFromBegin();
        void exitFromPlayer();
    }
}
