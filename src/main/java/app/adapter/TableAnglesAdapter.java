package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AngleItem;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows one table row per AngleItem: five images with striped
 * backgrounds.
 */
public class TableAnglesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Data collected from the Activity.
     */
    public ArrayList<AngleItem> items;

    /**
     * Constructor with parameter, the data is passed to TableAnglesViewHolder.
     *
     * @param items, items to show.
     *
     */
    public TableAnglesAdapter(ArrayList<AngleItem> items) {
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
     * @return a new TableAnglesViewHolder contains the images.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_table_angles_notables,
                        parent, false);

        return new TableAnglesViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        TableAnglesViewHolder viewHolder = (TableAnglesViewHolder) holder;

        AngleItem angle = this.items.get(i);

        // Data is added to TableAnglesViewHolder
        viewHolder.degreeImage.setImageResource(angle.degree);
        // Each AngleItem field is used as a drawable resource id, so it must name an existing
        // drawable.
        viewHolder.radianImage.setImageResource(angle.radian);
        viewHolder.sinImage.setImageResource(angle.sin);
        viewHolder.cosImage.setImageResource(angle.cos);
        viewHolder.tanImage.setImageResource(angle.tan);

        // Odd rows get fully transparent white, since alpha 0 shows the parent through. Setting
        // this default each time clears the stripe a reused row may still carry.
        int color = Color.argb(0, 255, 255, 255);
        if (i % 2 == 0) {
            // Even rows, 0, 2, 4 and so on, get an opaque light blue.
            color = Color.argb(255, 128, 204, 255);
        }
        viewHolder.root.setBackgroundColor(color);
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
     *  TableAnglesViewHolder.
     *
     * <p>
     * Holds the row and the images of one angle.
     */
    public static class TableAnglesViewHolder extends RecyclerView.ViewHolder {

        /**
         * Lines of horizontal LinearLayout.
         */
        public LinearLayout root;

        /**
         * image of the degree metric system.
         */
        public AppCompatImageView degreeImage;

        /**
         * image of the radian metric system.
         */
        public AppCompatImageView radianImage;

        /**
         * image of the sin formula.
         */
        public AppCompatImageView sinImage;

        /**
         * image of the cosine formula.
         */
        public AppCompatImageView cosImage;

        /**
         * image of the tangent formula.
         */
        public AppCompatImageView tanImage;

        /**
         * TableAnglesViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public TableAnglesViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.lnl_root);
            degreeImage = itemView.findViewById(R.id.imv_image_degree);
            radianImage = itemView.findViewById(R.id.imv_image_radian);
            sinImage = itemView.findViewById(R.id.imv_image_sin);
            cosImage = itemView.findViewById(R.id.imv_image_cos);
            tanImage = itemView.findViewById(R.id.imv_image_tan);
        }
    }
}
