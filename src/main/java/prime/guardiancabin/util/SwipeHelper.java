package prime.guardiancabin.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

// SKELETON: replaced by the Peripherals work.
public abstract class SwipeHelper {
    public SwipeHelper(Context context) {
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachToRecyclerView(RecyclerView recyclerView) {
    }

    public static class UnderlayButton {
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int position);
    }
}
