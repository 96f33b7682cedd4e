/*
 * A RecyclerView that scales fling speed by a settable factor and keeps left and right focus moves
 * inside the current row. focusSearch acts only for horizontal linear layouts and vertical
 * RtlGridLayoutManager grids. For those it asks getNextPos for the neighbouring adapter position;
 * on -1 it hands focus to the view named by the nextFocusLeft or nextFocusRight id, or to none.
 * When a neighbour exists, or for any other layout, the default search runs.
 */
package israel14.androidradio.utils;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CustomRecyclerView extends RecyclerView {
    /**
     * Both factors start at one half, so a fling travels with half the velocity the touch
     * produced.
     */
    private double velocityY = .50d;
    private double velocityX = .50d;
    Context context;

    public CustomRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: a vertical velocity of 3000 with factor 0.5 becomes 1500.0, and the cast below
        // truncates it toward zero.
        double y = velocityY * this.velocityY;
        double x = velocityX * this.velocityX;
        return super.fling((int) x, (int) y);
    }

    /**
     * One factor sets both axes; 1.0 gives unscaled flinging.
     */
    public void setVelocity(double velocity) {
        this.velocityY = velocity;
        this.velocityX = velocity;
        invalidate();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // Compatible means a sideways move follows the item order: a horizontal list, or a
            // vertical grid whose rows lie across the screen.
            boolean compatible = layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            // The && binds tighter than ||, so the grid check only adds a second allowed case.
            compatible = compatible || layoutManager instanceof RtlGridLayoutManager
                    && ((RtlGridLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;

            if (compatible) {
                int nextPosition = getNextPos(focused, direction);

                // -1 means the move would leave the row, so the declared neighbour id is used
                // instead; returning null reports that there is no view to move focus to.
                if (nextPosition == -1) {
                    long id = -1;

                    if (direction == View.FOCUS_LEFT) {
                        id = getNextFocusLeftId();
                    } else if (direction == View.FOCUS_RIGHT) {
                        id = getNextFocusRightId();
                    }

                    // getNextFocusLeftId and getNextFocusRightId return View.NO_ID, which is -1,
                    // when no id was set.
                    if (id != -1) {
                        // The context must be an Activity for this lookup, and findViewById gives
                        // null when the id is not in its layout.
                        return (((Activity) getContext()).findViewById((int) id));
                    } else {
                        return (null);
                    }
                }
            }
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * Returns the adapter position reached from the focused view in the given direction
     * within its row, or -1 when the move would leave the row.
     */
    public int getNextPos(View focused, int direction) {
        // Rows are blocks of spanCount positions. With count 10 and spanCount 4 they are 0-3, 4-7
        // and 8-9. A focused view inside an item counts as that item; one in no item gives -1.
        View item = findContainingItemView(focused);
        int pos = item != null ? getChildLayoutPosition(item) : -1;
        Adapter adapter = getAdapter();
        // An adapter must be attached; count is the number of positions the rows are built from.
        int count = adapter.getItemCount();
        // next stays -1 for any direction other than left or right, and for a layout manager that
        // is neither grid nor linear, since the bounds check below rejects it.
        int next = -1;
        int firstInIncomingRow = 0;
        int lastInIncomingRow = 0;
        // add is the position step for a move to the right on screen: +1 when positions grow
        // rightwards, -1 when they shrink. firstInIncomingRow is the row end that step leaves from
        // and lastInIncomingRow the end it stops at.
        int add = 0;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof RtlGridLayoutManager) {
            RtlGridLayoutManager rtlGridLayoutManager = (RtlGridLayoutManager) layoutManager;
            int spanCount = rtlGridLayoutManager.getSpanCount();

            boolean reverseLayout = rtlGridLayoutManager.getReverseLayout();

            // When the focused position lies in no row, the previously visited row is used.
            if (!rtlGridLayoutManager.isLayoutRTL()) {
                if (!reverseLayout) {
                    int previousRow = 0;
                    int row;

                    // Example with count 10, spanCount 4, pos 5: row 0 spans 0-3 and misses, row 4
                    // spans 4-7 and matches, so the row is 4 to 7.
                    for (row = 0; row < count; row += spanCount) {
                        lastInIncomingRow = row + spanCount - 1;

                        if (row <= pos && pos <= lastInIncomingRow) {
                            break;
                        }

                        previousRow = row;
                    }

                    if (row >= count) {
                        row = previousRow;
                    }

                    firstInIncomingRow = row;

                    int correctPosition = count - 1;

                    // The last block can be short: with count 10 the block 8-11 is clamped to 8-9.
                    if (lastInIncomingRow > correctPosition) {
                        lastInIncomingRow = correctPosition;
                    }

                    add = 1;
                } else {
                    int previousRow = 0;
                    int row;

                    // Reversed layouts count blocks down from the last position, so the short
                    // block is the one holding 0. Count 10 and spanCount 4 give 9-6, 5-2 and 1-0,
                    // the last clamped from -2.
                    for (row = count - 1; row >= 0; row -= spanCount) {
                        lastInIncomingRow = row - spanCount + 1;

                        if (row >= pos && pos >= lastInIncomingRow) {
                            break;
                        }

                        previousRow = row;
                    }

                    if (row < 0) {
                        row = previousRow;
                    }

                    firstInIncomingRow = row;

                    int correctPosition = 0;

                    if (lastInIncomingRow < correctPosition) {
                        lastInIncomingRow = correctPosition;
                    }

                    add = -1;
                }
            } else {
                if (!reverseLayout) {
                    int previousRow = 0;
                    int row;

                    // In right-to-left grids the higher position of each block sits at its left on
                    // screen, so first takes the block end and last its start.
                    for (row = 0; row < count; row += spanCount) {
                        firstInIncomingRow = row + spanCount - 1;

                        if (firstInIncomingRow >= pos && pos >= row) {
                            break;
                        }

                        previousRow = row;
                    }

                    if (row >= count) {
                        row = previousRow;
                    }

                    lastInIncomingRow = row;

                    int correctPosition = count - 1;

                    if (firstInIncomingRow > correctPosition) {
                        firstInIncomingRow = correctPosition;
                    }

                    add = -1;
                } else {
                    int previousRow = 0;
                    int row;

                    for (row = count - 1; row >= 0; row -= spanCount) {
                        firstInIncomingRow = row - spanCount + 1;

                        if (firstInIncomingRow <= pos && pos <= row) {
                            break;
                        }

                        previousRow = row;
                    }

                    if (row < 0) {
                        row = previousRow;
                    }

                    lastInIncomingRow = row;

                    int correctPosition = 0;

                    if (firstInIncomingRow < correctPosition) {
                        firstInIncomingRow = correctPosition;
                    }

                    add = 1;
                }
            }

            // A left move steps against add and a right move steps with it.
            if (direction == View.FOCUS_LEFT) {
                next = pos - add;
            } else if (direction == View.FOCUS_RIGHT) {
                next = pos + add;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.getReverseLayout();
            boolean layoutRTL = linearLayoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            // A linear list is one row from 0 to count-1. Right-to-left direction and reverse
            // layout each flip the on-screen order, so together they cancel.
            if ((!layoutRTL && !reverseLayout) || (layoutRTL && reverseLayout)) {
                firstInIncomingRow = 0;
                lastInIncomingRow = count - 1;
                add = 1;
            } else {
                firstInIncomingRow = count - 1;
                lastInIncomingRow = 0;
                add = -1;
            }

            if (direction == View.FOCUS_LEFT) {
                next = pos - add;
            } else if (direction == View.FOCUS_RIGHT) {
                next = pos + add;
            }
        }

        // With add > 0 the row runs upward from first to last; with add < 0 it runs downward, so
        // the bounds swap. Example: row 4-7, pos 7, FOCUS_RIGHT gives 8, which is above 7, so the
        // result is -1.
        if (add > 0) {
            if (next < firstInIncomingRow || next > lastInIncomingRow) {
                next = -1;
            }
        } else {
            if (next > firstInIncomingRow || next < lastInIncomingRow) {
                next = -1;
            }
        }

        return next;
    }
}
