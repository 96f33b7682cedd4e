/*
 * Builds a title-less dialog on a transparent background from dialog_menu, with a favourite row
 * and a reminder row. The constructor picks the favourite row's text and animated icon from
 * isinfav and sets the reminder row's icon and text. It wires each row to dismiss the dialog
 * before calling the matching OnMenuClick method. The four public views stay reachable, so the
 * caller can change them after construction.
 */
package israel14.androidradio.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import israel14.androidradio.R;

/**
 * The live player's menu for a later programme: a favourite row and a reminder row. The player
 * keeps the public views in step with its state; a row press closes the menu and reports it.
 */
public class MenuDialog extends Dialog {

    public interface OnMenuClick {
        void favoriteClick();

        void reminderClick();
    }

    public ImageView addToFavImg;
    public TextView addFavText;
    public ImageView clockIcon;
    public TextView reminderText;

    public MenuDialog(Context context, String isinfav, final OnMenuClick onMenuClick) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_menu);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        addToFavImg = findViewById(R.id.menu_add_to_fav_img);
        addFavText = findViewById(R.id.menu_add_fav_text);
        clockIcon = findViewById(R.id.menu_clock_icon);
        reminderText = findViewById(R.id.menu_reminder_text);

        // Only "1" counts as already a favourite. Null or any other value shows the add text and
        // icon, because equalsIgnoreCase is called on the literal.
        boolean inFav = "1".equalsIgnoreCase(isinfav);
        addFavText.setText(context.getString(inFav ? R.string.remove_from_favorite : R.string.add_to_favorite));
        // Glide is given the application context, so the load is tied to the app rather than to
        // the dialog's context.
        Glide.with(context.getApplicationContext()).load(inFav ? R.raw.new_remove : R.raw.new_add).into(addToFavImg);
        clockIcon.setImageResource(R.drawable.alarm_gif);
        reminderText.setText(context.getString(R.string.add_reminder));

        View favoriteRow = findViewById(R.id.menu_favorite_row);
        View reminderRow = findViewById(R.id.menu_reminder_row);
        favoriteRow.setOnClickListener(v -> {
            // Dismissing first means the callback runs with the menu already closed, so it can
            // open other screens or dialogs.
            dismiss();
            onMenuClick.favoriteClick();
        });
        reminderRow.setOnClickListener(v -> {
            dismiss();
            onMenuClick.reminderClick();
        });
        // Focus goes to the favourite row every time the dialog shows, so the first D-pad OK acts
        // on it.
        setOnShowListener(dialog -> favoriteRow.requestFocus());
    }
}
