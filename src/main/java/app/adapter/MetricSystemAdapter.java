package app.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Labels;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows a symbol and a three-part styled text for each Labels item. Rows
 * here do not react to clicks.
 */
public class MetricSystemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Data collected from the Activity.
     */
    public ArrayList<Labels> items;

    /**
     * Constructor with parameter, the data is passed to MetricViewHolder.
     *
     * @param items, items to show.
     *
     */
    public MetricSystemAdapter(ArrayList<Labels> items) {
        this.items = items;
    }

    /**
     * Create new views
     *
     * @param parent, the view parent of this view.
     * @param i, the view type of the new View.
     *
     * @return a new MetricViewHolder contains the labels.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_metric_system,
                        parent, false);

        return new MetricViewHolder(view);
    }

    /**
     * Replace the contents of a view
     *
     * @param holder, ViewHolder which hold the data.
     * @param i, position in the list of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MetricViewHolder viewHolder = (MetricViewHolder) holder;

        Labels label = this.items.get(i);

        // Data is added to MetricViewHolder
        viewHolder.symbol.setText(label.primary);

        // The text is assembled piece by piece so that each part can carry its own colour and
        // style.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The trailing newline puts each part on its own line. If secondary is null, the
        // concatenation shows the word "null".
        String secondary = label.secondary + "\n";
        SpannableString ssSecondary = new SpannableString(secondary);
        // The spans cover the whole piece, including the newline, and 0 is passed as the span
        // flags.
        ssSecondary.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssSecondary.length(), 0);
        ssSecondary.setSpan(new StyleSpan(Typeface.BOLD), 0, ssSecondary.length(), 0);
        builder.append(ssSecondary);

        // If tertiary is null, the concatenation shows the word "null" followed by the newline.
        String tertiary = label.tertiary + "\n";
        SpannableString ssTertiary = new SpannableString(tertiary);
        ssTertiary.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ssTertiary.length(), 0);
        ssTertiary.setSpan(new StyleSpan(Typeface.ITALIC), 0, ssTertiary.length(), 0);
        builder.append(ssTertiary);

        // The last part has no trailing newline and gets only a colour, not a style.
        String quaternary = label.quaternary;
        SpannableString ssQuaternary = new SpannableString(quaternary);
        ssQuaternary.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssQuaternary.length(), 0);
        builder.append(ssQuaternary);

        // One TextView holds all three parts, so the styling lives in the spans rather than in the
        // layout.
        viewHolder.info.setText(builder);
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
     *  MetricViewHolder.
     *
     * <p>
     * Holds the symbol and the information text of one item.
     */
    public static class MetricViewHolder extends RecyclerView.ViewHolder {

        /**
         * Label option.
         */
        public TextView symbol;
        /**
         * Information label option.
         */
        public TextView info;

        /**
         * MetricViewHolder constructor to receive the data parameter.
         *
         * @param itemView, View to create a new ViewHolder.
         */
        public MetricViewHolder(View itemView) {
            super(itemView);
            symbol = itemView.findViewById(R.id.txv_symbol);
            info = itemView.findViewById(R.id.txv_info);
        }
    }
}
