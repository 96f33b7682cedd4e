/*
 * Wraps a seek bar from the customize_progressbar layout in a linear layout and offers setters for
 * its maximum and progress. Both setters post their change to the hosting Activity's UI thread, so
 * they may be called from any thread.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import israel14.androidradio.R;

public class CustomProgressbar extends LinearLayout {
    private Context context;
    private SeekBar seekBar;
    public CustomProgressbar(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate the root view
        View mView = mInflater.inflate(R.layout.customize_progressbar, null);

        // The seek bar is looked up once here and reused by both setters, so the layout must
        // contain a SeekBar with id progress_state.
        seekBar =(SeekBar)mView.findViewById(R.id.progress_state);

        LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(mView, params);
    }

    /**
     * The context given to the constructor must be an Activity, because the update is posted
     * through runOnUiThread; any other Context makes the cast fail.
     */
    public void setProgressbarState(final int progress){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });

    }

    public void setMaxValue(final int maxValue){
        Log.i("DevoloTest", "setMaxValue: "+maxValue);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setMax(maxValue);
                // Progress goes back to 0 after the maximum changes, so the bar starts empty for
                // each new range.
                seekBar.setProgress(0);
            }
        });
    }
}
