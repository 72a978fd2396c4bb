package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * List adapter for a Spinner that shows HTML strings. Items are either centred or aligned to the
 * start.
 */
public class SpinnerAdapter extends BaseAdapter {
    /**
     * Context for use in SpinnerAdapter.
     */
    public Context context;

    /**
     * Data collected from the Activity.
     */
    public String[] items;

    /**
     * Gravity mode of the items, 1 for centered.
     */
    public int gravityMode;

    /**
     * Constructor with parameter, the data is passed to this class.
     *
     * @param context,      Context for use in SpinnerAdapter.
     * @param items,        Strings shown by the Spinner.
     * @param gravityMode,  Integer to set gravity
     *                      (center or start in case of Spinners).
     *
     */
    public SpinnerAdapter(Context context, String[] items, int gravityMode) {
        this.context = context;
        // The array is kept by reference, so changing its entries changes what is shown.
        this.items = items;
        this.gravityMode = gravityMode;
    }

    /**
     * Real size of the list.
     *
     * @return Count of items in the list.
     */
    @Override
    public int getCount() {
        return this.items.length;
    }

    /**
     * Return data at a specific position.
     *
     * @param position, position in the list.
     *
     * @return data at a specific position.
     */
    @Override
    public Object getItem(int position) {
        // This throws if position is outside the array.
        return this.items[position];
    }

    /**
     * Return the position value.
     *
     * @param position, the position of the item within the adapter's data set of the item.
     *
     * @return the position value.
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    /**
     * View of a single item, kept as the tag of the item view.
     */
    public static class SpinnerViewHolder {
        public TextView label;
    }

    /**
     * Return the view for an item shown.
     *
     * @param position, item number in the list.
     * @param convertView, the old view to reuse, if possible.
     * @param parent, the parent that this view will eventually be attached to.
     *
     * @return the view for an item shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Object that controls items of spinner
        String spinnerItem = this.items[position];

        SpinnerViewHolder holder;

        // if there is no view to reuse, a new one is inflated
        if (convertView == null) {
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.adapter_spinner,
                            parent, false);

            holder = new SpinnerViewHolder();
            holder.label = view.findViewById(R.id.txv_spinner_item);
            // The holder is stored as the tag so a reused view reaches its label without calling
            // findViewById again.
            view.setTag(holder);
        }
        else {
            // if convertView isn't null, it will be reused
            // instead of needing to allocate the data to be displayed
            view = convertView;
            // This cast assumes convertView was built by this method with a SpinnerViewHolder tag.
            holder = (SpinnerViewHolder) view.getTag();
        }

        // Items are parsed as HTML, so markup in the strings is rendered rather than shown
        // literally.
        holder.label.setText(Html.fromHtml(spinnerItem));
        // Only gravityMode 1 centres the text; any other value aligns it to the start and centres
        // it vertically.
        int gravity = this.gravityMode == 1 ? Gravity.CENTER
                : Gravity.START | Gravity.CENTER_VERTICAL;
        holder.label.setGravity(gravity);

        return view;
    }
}
