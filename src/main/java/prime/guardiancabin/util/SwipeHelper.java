/*
 * Swipe-to-reveal buttons for the rows of a RecyclerView. Swiping a row to the left uncovers the
 * buttons that instantiateUnderlayButton gives for that row, drawn side by side in their colours
 * with their texts; the row stays open, a tap on one of its buttons calls that button's listener
 * with the row's position and closes the row, a touch off that row closes it.
 */
package prime.guardiancabin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 72;

    private RecyclerView recyclerView;
    private float buttonWidth;

    private RecyclerView.ViewHolder swipedHolder = null;  // The row left open, if any
    private List<UnderlayButton> swipedButtons = new ArrayList<>();
    private int pressedButton = -1;                      // Button of the open row under the finger

    public SwipeHelper(Context context) {
        super(0, ItemTouchHelper.LEFT);

        buttonWidth = BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    // Fills the list with the buttons of the row of viewHolder
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // Ahead of the swiping: takes a tap on a button of the open row; a touch off that row closes it
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return onTouch(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onTouch(e);
            }
        });

        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    // Follows a touch on the open row's buttons; true while it is taken
    private boolean onTouch(MotionEvent e) {
        if (swipedHolder == null) return false;

        boolean pressed = pressedButton >= 0;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedButton = findButton(e);
                View item = swipedHolder.itemView;
                if (pressedButton < 0 && (e.getY() < item.getTop() || e.getY() >= item.getBottom())) {
                    recoverSwipedItem();
                }
                return pressedButton >= 0;
            case MotionEvent.ACTION_UP:
                if (pressed && findButton(e) == pressedButton) {
                    int pos = swipedHolder.getAdapterPosition();
                    UnderlayButton button = swipedButtons.get(pressedButton);
                    recoverSwipedItem();
                    button.onClick(pos);
                }
                pressedButton = -1;
                return pressed;
            case MotionEvent.ACTION_CANCEL:
                pressedButton = -1;
                return pressed;
            default:
                return pressed;
        }
    }

    // Index of the button of the open row under the touch, or -1
    private int findButton(MotionEvent e) {
        View item = swipedHolder.itemView;
        for (int i = 0; i < swipedButtons.size(); i++) {
            if (buttonRect(item, i, swipedButtons.size(), -swipedButtons.size() * buttonWidth).contains(e.getX(), e.getY())) {
                return i;
            }
        }
        return -1;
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
        pressedButton = -1;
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

        private void onClick(int position) {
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
