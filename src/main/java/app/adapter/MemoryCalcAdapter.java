package app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickCallback;
import app.units.Measurement;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that lists Measurement labels in rows of alternating colour. Clicks go to
 * itemClickListener only when it is set.
 */
public class MemoryCalcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickCallback itemClickListener;
    /**
     * Data collected from the Activity.
     */
    public ArrayList<Measurement> items;

    /**
     * Constructor with parameter, the data is passed to MemoryViewHolder.
     *
     * @param items, items to show.
     *
     */
    public MemoryCalcAdapter(ArrayList<Measurement> items) {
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
     * @return a new MemoryViewHolder contains the text.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_memory_calc,
                        parent, false);

        return new MemoryViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MemoryViewHolder viewHolder = (MemoryViewHolder) holder;

        Measurement measurement = this.items.get(i);

        // Data is added to MemoryViewHolder
        viewHolder.text.setText(Html.fromHtml(measurement.label));
        // Odd positions get colorPrimary and even ones colorPrimaryLight, so rows 0 and 2 are
        // light and rows 1 and 3 are primary. Both branches set a colour so a reused row never
        // keeps the wrong one.
        if (i % 2 != 0) {
            viewHolder.text
                    .setBackgroundResource(R.color.colorPrimary);
        }
        else {
            viewHolder.text
                    .setBackgroundResource(R.color.colorPrimaryLight);
        }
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
     *  MemoryViewHolder.
     *
     * <p>
     * Holds the text of one item and forwards its clicks to the listener.
     */
    public class MemoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Item title.
         */
        public TextView text;

        /**
         * MemoryViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public MemoryViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txv_memory_calc);
            itemView.setOnClickListener(this);
        }

        /**
         * It is invoked when a view is clicked.
         *
         * @param view, Widget that clicked.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The same value is passed as both the second and the third argument.
                itemClickListener.onItemClick(view, this.getAdapterPosition(), this.getAdapterPosition());
            }
        }
    }
}
