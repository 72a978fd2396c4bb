package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickCallback;
import app.model.Count;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows one image per Count. Clicks go to itemClickListener only when it
 * is set.
 */
public class TrigonometryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickCallback itemClickListener;
    /**
     * Data collected from the Activity.
     */
    public ArrayList<Count> items;

    /**
     * Constructor with parameter, the data is passed to TrigonometryViewHolder.
     *
     * @param items, items to show.
     *
     */
    public TrigonometryAdapter(ArrayList<Count> items) {
        // The list is kept by reference, so later changes to it show only after the adapter is
        // notified.
        this.items = items;
    }

    /**
     * Create new views
     *
     * @param parent, the view parent of this view.
     * @param i, the view type of the new View.
     *
     * @return a new TrigonometryViewHolder contains the image.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_trigonometry_relations,
                        parent, false);

        return new TrigonometryViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // This cast holds because onCreateViewHolder only ever returns TrigonometryViewHolder.
        TrigonometryViewHolder viewHolder = (TrigonometryViewHolder) holder;

        Count count = this.items.get(i);

        // Data is added to TrigonometryViewHolder
        viewHolder.image.setImageResource(count.value);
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
     *  TrigonometryViewHolder.
     *
     * <p>
     * Holds the image of one item and forwards its clicks to the listener.
     */
    public class TrigonometryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * image of the trigonometry formula.
         */
        public AppCompatImageView image;

        /**
         * TrigonometryViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public TrigonometryViewHolder(View itemView) {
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
