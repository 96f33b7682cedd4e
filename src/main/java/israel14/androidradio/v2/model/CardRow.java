/*
 * The data of one row: a type, a title and a list of cards. The fragments read the type to choose
 * the row class and wrap the card list into a CardListRow.
 */
package israel14.androidradio.v2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one browse row: a title and its cards. The type says how the fragments build it:
 * TYPE_SECTION_HEADER a SectionRow, TYPE_DIVIDER a DividerRow, anything else a CardListRow.
 */
public class CardRow {

    /**
     * The default type builds a CardListRow; a row given no type is a card row.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SECTION_HEADER = 1;
    public static final int TYPE_DIVIDER = 2;

    private int mType = TYPE_DEFAULT;
    private String mTitle;
    /**
     * Never null: it starts empty, and setmCards swaps a null argument for a new empty list.
     */
    private List<Card> mCards = new ArrayList<>();

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        mTitle = title;
    }

    /**
     * The list that was set, not a copy: callers remove cards from it and rebuild the row.
     */
    public List<Card> getCards() {
        return mCards;
    }

    public void setmCards(List<Card> cards) {
        // A non-null list is kept as given, so later changes to it through another reference show
        // in the row.
        mCards = cards != null ? cards : new ArrayList<>();
    }
}
