/*
 * Plays one TV-show episode. The episode id, name, picture, stars and length come from
 * VodTvShowVideoFragment's static fields, and the show name comes from VodSubcategoryFragment.
 * loadStream sends the id to loadvod2.php, and the same answer carries both the links and the
 * saved position for the resume question. Positions go to ContinueService under the episode id.
 */
package israel14.androidradio.activities.players;

import android.os.Bundle;

import org.json.JSONObject;

import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.fragments.vod.VodTvShowVideoFragment;
import israel14.androidradio.models.ContinueObject;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ContinueService;
import israel14.androidradio.utils.Constant;

/**
 * Plays the episode VodTvShowVideoFragment.selecte_epi_id (loadvod2.php), titled with the show,
 * season and episode names the caller left in VodSubcategoryFragment / VodTvShowVideoFragment.
 */
public class TvShowPlayActivity extends BasePlayActivity {
    public static boolean flag_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(VodTvShowVideoFragment.selecte_epi_name);
        // The subtitle joins the show name with the season that seasonOf derives from the episode
        // id.
        tvSubtitle.setText(VodSubcategoryFragment.vod_subcategory_name + " - " + VodTvShowVideoFragment.seasonOf(VodTvShowVideoFragment.selecte_epi_id));
        showPicture(VodTvShowVideoFragment.selecte_epi_showpic);
        ratingBar.setRating(Constant.parseFloat(VodTvShowVideoFragment.selecte_epi_stars));
        loadStream();
    }

    @Override
    protected void loadStream() {
        ServerApi.General.loadVod2(this, sid, VodTvShowVideoFragment.selecte_epi_id, s -> {
            if (!onStreamAnswer(s))
                return;
            try {
                // onStreamAnswer already parsed this text, so the second parse succeeds. The
                // length is in minutes and is multiplied by 60.
                playWithResume(new JSONObject(s).optInt("position"), Constant.parseInt(VodTvShowVideoFragment.selecte_epi_length) * 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void savePosition(long seconds) {
        // Saved by episode id, with the seconds as text.
        ContinueService.addItem(new ContinueObject(sid, VodTvShowVideoFragment.selecte_epi_id, String.valueOf(seconds)));
    }
}
