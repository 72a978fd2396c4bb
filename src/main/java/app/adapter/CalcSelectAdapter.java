package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickCallback;
import app.model.Index;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows one image per Index. Clicks reach itemClickListener only when it
 * has been set, so leaving it null is allowed.
 */
public class CalcSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickCallback itemClickListener;
    /**
     * Data collected from the Activity.
     */
    public ArrayList<Index> items;

    /**
     * Constructor with parameter, the data is passed to CalcSelectViewHolder.
     *
     * @param items, items to show.
     *
     */
    public CalcSelectAdapter(ArrayList<Index> items) {
        // The list is kept by reference, not copied. Changes made to it later show only after the
        // adapter is notified.
        this.items = items;
    }

    /**
     * Create new views
     *
     * @param parent, the view parent of this view.
     * @param i, the view type of the new View.
     *
     * @return a new CalcSelectViewHolder contains the image.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_calc_select,
                        parent, false);

        return new CalcSelectViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // This cast holds because onCreateViewHolder only ever returns CalcSelectViewHolder.
        CalcSelectViewHolder viewHolder = (CalcSelectViewHolder) holder;

        // i stays below getItemCount(), so get() cannot go out of range as long as items is not
        // changed without notifying the adapter.
        Index index = this.items.get(i);

        // Data is added to CalcSelectViewHolder
        viewHolder.image.setImageResource(index.value);
    }

    /**
     * Real size of the list.
     *
     * @return Count of items in the list.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     *  CalcSelectViewHolder.
     *
     * <p>
     * Holds the image of one item and forwards its clicks to the listener.
     */
    public class CalcSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * image of the calculator.
         */
        public AppCompatImageView image;

        /**
         * CalcSelectViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public CalcSelectViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_image);
            // The whole row is the click target, not just the image.
            itemView.setOnClickListener(this);
        }

        /**
         * It is invoked when a view is clicked.
         *
         * @param view, Widget that clicked.
         */
        @Override
        public void onClick(View view) {
            // The listener is optional; without one, clicks are ignored.
            if (itemClickListener != null) {
                // The same value is passed as both the second and the third argument.
                itemClickListener.onItemClick(view, this.getAdapterPosition(), this.getAdapterPosition());
            }
        }
    }
}
