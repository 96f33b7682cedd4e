package israel14.androidradio.v2.presenters.base;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import israel14.androidradio.v2.model.Card;

/**
 * Base for card presenters. It adapts leanback's untyped ViewHolder calls to a typed card view and
 * a Card item, and subclasses only create and bind views.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {

    private static final String TAG = AbstractCardPresenter.class.getSimpleName();

    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {

        // Items must be Cards and views must be of type T. Anything else fails here with a
        // ClassCastException.
        Card card = (Card) item;
        onBindViewHolder(card, (T) viewHolder.view);

    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * Creates a card to be used as a view for an item in the grid.
     *
     * @return The newly created view.
     */
    protected abstract T onCreateView();

    /**
     * Binds the data from a Card to the view created in {@link #onCreateView()}.
     * Implementations should override this to bind the data.
     */
    public abstract void onBindViewHolder(Card card, T cardView);

    /**
     * Does nothing by default. Override it to release per-view state when a view is unbound.
     */
    public void onUnbindViewHolder(T cardView) {

    }

}
