/*
 * Swipe-to-reveal buttons for the rows of a RecyclerView. Swiping a row to the left uncovers the
 * buttons that instantiateUnderlayButton gives for that row, drawn side by side in their colours
 * with their texts; the row stays open, a tap on one of its buttons calls that button's listener
 * with the row's position and closes the row, a touch elsewhere closes it.
 */
package prime.guardiancabin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 72;

    private RecyclerView recyclerView;
    private float buttonWidth;
    private GestureDetector gestureDetector;

    private RecyclerView.ViewHolder swipedHolder = null;  // The row left open, if any
    private List<UnderlayButton> swipedButtons = new ArrayList<>();

    public SwipeHelper(Context context) {
        super(0, ItemTouchHelper.LEFT);

        buttonWidth = BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View item = swipedHolder.itemView;
                for (int i = 0; i < swipedButtons.size(); i++) {
                    if (buttonRect(item, i, swipedButtons.size(), -swipedButtons.size() * buttonWidth).contains(e.getX(), e.getY())) {
                        int pos = swipedHolder.getAdapterPosition();
                        recoverSwipedItem();
                        swipedButtons.get(i).onClick(pos);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // Fills the list with the buttons of the row of viewHolder
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // Touches that no row takes: a tap on the open row's buttons, or a touch elsewhere
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (swipedHolder == null) return false;

                View item = swipedHolder.itemView;
                if (e.getY() >= item.getTop() && e.getY() < item.getBottom()) {
                    gestureDetector.onTouchEvent(e);
                } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    recoverSwipedItem();
                }
                return false;
            }
        });

        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipedHolder != null && swipedHolder != viewHolder) {
            recoverSwipedItem();
        }
        swipedHolder = viewHolder;
        swipedButtons.clear();
        instantiateUnderlayButton(viewHolder, swipedButtons);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == swipedHolder) {
            swipedHolder = null;
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            View item = viewHolder.itemView;
            List<UnderlayButton> buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);

            // A full swipe opens the row by the width of its buttons
            dX = dX * buttons.size() * buttonWidth / item.getWidth();
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).draw(c, buttonRect(item, i, buttons.size(), dX));
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    // Place of button i of count in the part of the row uncovered by translationX (< 0)
    private RectF buttonRect(View item, int i, int count, float translationX) {
        float width = -translationX / count;
        float left = item.getRight() + translationX + i * width;
        return new RectF(left, item.getTop(), left + width, item.getBottom());
    }

    // Closes the open row
    private void recoverSwipedItem() {
        int pos = swipedHolder.getAdapterPosition();
        swipedHolder = null;
        if (pos != RecyclerView.NO_POSITION) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public static class UnderlayButton {
        private String text;
        private int color;
        private UnderlayButtonClickListener clickListener;

        // imageResId: no image is drawn, the callers give 0
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        public void onClick(int position) {
            clickListener.onClick(position);
        }

        private void draw(Canvas c, RectF rect) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);

            p.setColor(0xFFFFFFFF);
            p.setTextSize(rect.width() / 5);
            p.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), rect.centerY() - (p.descent() + p.ascent()) / 2, p);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int position);
    }
}
