/*
 * Leanback ListRow that also carries a CardRow, set in the constructor and replaceable later, so
 * code handling the row can reach that extra model object.
 */
package israel14.androidradio.v2.model;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {

    private CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(header, adapter);
        setCardRow(cardRow);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(CardRow cardRow) {
        mCardRow = cardRow;
    }
}
