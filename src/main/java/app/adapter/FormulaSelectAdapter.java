package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickCallback;
import app.model.Tag;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows a title and an image per Tag. Clicks go to itemClickListener
 * only when it is set.
 */
public class FormulaSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickCallback itemClickListener;
    /**
     * Data collected from the Activity.
     */
    public ArrayList<Tag> items;

    /**
     * Constructor with parameter, the data is passed to FormulaViewHolder.
     *
     * @param items, items to show.
     *
     */
    public FormulaSelectAdapter(ArrayList<Tag> items) {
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
     * @return a new FormulaViewHolder contains the image.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_formula_select_dialog,
                        parent, false);

        return new FormulaViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // This cast holds because onCreateViewHolder only ever returns FormulaViewHolder.
        FormulaViewHolder viewHolder = (FormulaViewHolder) holder;

        Tag tag = this.items.get(i);

        // Data is added to FormulaViewHolder
        viewHolder.title.setText(tag.text);
        // tag.code is used as a drawable resource id, so it must name an existing drawable.
        viewHolder.image.setImageResource(tag.code);
        // The title text doubles as the image's content description for accessibility.
        viewHolder.image.setContentDescription(tag.text);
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
     *  FormulaViewHolder.
     *
     * <p>
     * Holds the title and image of one item and forwards its clicks to the listener.
     */
    public class FormulaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Formula title.
         */
        public TextView title;

        /**
         * image of the formula title.
         */
        public AppCompatImageView image;

        /**
         * FormulaViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public FormulaViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txv_title);
            image = itemView.findViewById(R.id.imv_image);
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
