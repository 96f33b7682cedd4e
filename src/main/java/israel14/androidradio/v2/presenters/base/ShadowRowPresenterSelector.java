/*
 * Maps each browse row to one of three presenter instances that are built once and shared by every
 * row. Rows with cards get the shadowed ListRowPresenter. SectionRow and DividerRow get an
 * ItemlessRowPresenter: a header above an empty FrameLayout for a section, or an inflated divider
 * layout with no header. getPresenters returns the same three in a fixed array.
 */
package israel14.androidradio.v2.presenters.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;

import israel14.androidradio.R;

/**
 * Presenters of the browse rows: card rows (CardListRow, any ListRow) get a ListRowPresenter with
 * shadows and a row header; SectionRow shows only its header, DividerRow a thin line.
 */
public class ShadowRowPresenterSelector extends PresenterSelector {

    /**
     * Shadows are enabled in the constructor, before the fragment first asks for this presenter.
     */
    private final ListRowPresenter mListRowPresenter = new ListRowPresenter();
    private final RowPresenter mSectionRowPresenter =
            new ItemlessRowPresenter(new RowHeaderPresenter(R.layout.lb_section_header), 0);
    /**
     * A null header presenter leaves the divider with no header at all, only the inflated line.
     */
    private final RowPresenter mDividerRowPresenter = new ItemlessRowPresenter(null, R.layout.lb_divider);
    // BrowseSupportFragment asks for every presenter up front; it may not be null.
    private final Presenter[] mPresenters = {mListRowPresenter, mSectionRowPresenter, mDividerRowPresenter};

    public ShadowRowPresenterSelector() {
        mListRowPresenter.setShadowEnabled(true);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof SectionRow) {
            return mSectionRowPresenter;
        }
        if (item instanceof DividerRow) {
            return mDividerRowPresenter;
        }
        // The fallback for any other row, so ListRow and its subclasses such as CardListRow all
        // get the card-row presenter.
        return mListRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters;
    }

    /**
     * A row without items: its header (if any) above a view inflated from a layout, or an empty
     * one (a ViewGroup, as RowPresenter creates the header view inside it).
     */
    private static class ItemlessRowPresenter extends RowPresenter {

        private final int mLayoutId;

        ItemlessRowPresenter(RowHeaderPresenter headerPresenter, int layoutId) {
            setHeaderPresenter(headerPresenter);
            // Turns off the dimming that RowPresenter applies to rows as selection moves, so these
            // rows always look the same.
            setSelectEffectEnabled(false);
            mLayoutId = layoutId;
        }

        @Override
        protected ViewHolder createRowViewHolder(ViewGroup parent) {
            // A layout id of 0 gives an empty FrameLayout; otherwise the layout is inflated
            // against the parent without being attached.
            View view = mLayoutId != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false)
                    : new FrameLayout(parent.getContext());
            // The body is not focusable, so d-pad focus moves past header-only and divider rows.
            view.setFocusable(false);
            return new ViewHolder(view);
        }
    }
}
