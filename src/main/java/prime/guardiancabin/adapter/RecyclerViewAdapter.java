/*
 * Binds a list of strings to RecyclerView rows inflated from the layout given to the constructor
 * (a TextView tv_item), each text in the colour at the same position of the colour list. A tap on a
 * row calls the EventListener's itemClick with the row's position; the two button calls of the
 * listener come from the swipe buttons of the list's fragment.
 */
package prime.guardiancabin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import prime.guardiancabin.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerViewAdapter(Context context, List<String> data, int layout, List<Integer> textColors, EventListener listener)
    {
        this.context = context;
        this._itemList = data;
        this.layout = layout;
        this.textColors = textColors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(context).inflate(layout, parent, false);

        return new ListItem(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        ListItem listItem = (ListItem) holder;

        listItem.itemTV.setText(_itemList.get(position));

        // A row added before its fields failed to parse has no colour
        if (position < textColors.size())
        {
            listItem.itemTV.setTextColor(textColors.get(position));
        }

        listItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return _itemList.size();
    }

    // view holder for a single string item
    public static class ListItem extends RecyclerView.ViewHolder
    {
        protected TextView itemTV;

        protected ListItem(View itemView)
        {
            super(itemView);

            itemTV = itemView.findViewById(R.id.tv_item);
        }
    }

    private Context context;

    private List<String> _itemList;

    private int layout;

    private List<Integer> textColors;

    private EventListener listener;

    public interface EventListener
    {
        void onButton01Click(int position);

        void onButton02Click(int position);

        void itemClick(int position);
    }
}
