/*
 * Binds a list of strings to RecyclerView rows inflated from list_item_main, each showing the text
 * and two image buttons. Taps on the buttons are forwarded to the EventListener given to the
 * constructor, as onButton01Click and onButton02Click with the row's position. The list is held by
 * reference, so the caller changes it and notifies the adapter itself.
 */
package prime.guardiancabin.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import prime.guardiancabin.R;

public class SwipeRevealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SwipeRevealAdapter(List<String> itemList, EventListener listener)
    {
        this._itemList = itemList;

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main, parent, false);

        // The holder keeps the three child views so binding does not repeat findViewById.
        return new MainListItem(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        currentSelectedPosition = position;

        MainListItem mainListItem = (MainListItem)holder;

        mainListItem.itemTV.setText(_itemList.get(position));

        // for onClick
        mainListItem.commandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Passes the position captured when this row was bound, so the listener receives
               // the index the row had at that time.
               listener.onButton01Click(position);

            }
        });

        // for the edit button
        mainListItem.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButton02Click(position);
            }
        });


    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }


    // view holder for a single string item
    public static class MainListItem extends RecyclerView.ViewHolder
    {

        protected TextView itemTV;

        protected ImageButton commandButton;
        protected ImageButton editButton;

        protected MainListItem(View itemView)
        {
            super(itemView);

            itemTV = itemView.findViewById(R.id.tv_item);
            commandButton = itemView.findViewById(R.id.info_button);
            editButton = itemView.findViewById(R.id.edit_button);
        }


    }

    @Override
    public int getItemCount()
    {
        return _itemList.size();
    }

    private List<String> _itemList;

    private int currentSelectedPosition = 0;

    /**
     * Public, so it can be replaced after construction; rows bound later call whichever listener
     * is set when tapped.
     */
    public EventListener listener;

    /**
     * Both methods receive the bound position of the row whose button was tapped.
     */
    public interface EventListener
    {
        public void onButton01Click(int position);

        public void onButton02Click(int position);

    }



}
