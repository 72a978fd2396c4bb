package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.Group;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.List;

/**
 * Adapter for an ExpandableListView. Each Group is a header, and the entries in its items list are
 * its children.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Context for use in ExpandableAdapter.
     */
    public final Context context;

    /**
     * Data collected from the Activity.
     */
    public List<Group> groups;

    /**
     * Constructor with parameter, the data is passed to this class.
     *
     * @param context, Context for use in ExpandableAdapter.
     * @param groups, List object to create the item.
     *
     */
    public ExpandableAdapter(Context context, List<Group> groups) {
        this.context = context;
        // The list is kept by reference, not copied, so changes to it affect what the adapter
        // reports.
        this.groups = groups;
    }

    /**
     * Real size of the list.
     *
     * @return Count of groups in the list.
     */
    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    /**
     * Real size of the list.
     *
     * @param groupPosition, the position of the group.
     *
     * @return Count of children in the group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // This throws if groupPosition is out of range. A group with an empty items list shows no
        // children.
        return this.groups.get(groupPosition).items.size();
    }

    /**
     * Return data at a specific position.
     *
     * @param groupPosition, position in the list.
     *
     * @return data at a specific position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    /**
     * Return data at a specific position.
     *
     * @param groupPosition,
     *                      the position of the group that the child resides in.
     * @param childPosition,
     *                      the position of the child.
     *
     * @return data at a specific position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions index straight into the lists, so they must be in range.
        return this.groups.get(groupPosition).items.get(childPosition);
    }

    /**
     * Return the groupPosition value.
     *
     * @param groupPosition, group Position value.
     *
     * @return the groupPosition value.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so group ids are 0, 1, 2 and so on in list order.
        return groupPosition;
    }

    /**
     * Return the childPosition value.
     *
     * @param groupPosition,
     *                      the position of the group that the child resides in.
     * @param childPosition,
     *                      the position of the child.
     *
     * @return the childPosition value.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group. For example, child 0 of group 0 and child
        // 0 of group 1 both get id 0.
        return childPosition;
    }

    /**
     * indicates whether the child and group are stable across changes at the data
     *
     * @return true
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * To indicates whether the child is selectable or not
     *
     * @param groupPosition,
     *                      the position of the group that the child resides in.
     * @param childPosition,
     *                      the position of the child.
     *
     * @return true
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of a single group, kept as the tag of the group view.
     */
    public static class GroupViewHolder {
        public TextView title;
        public AppCompatImageView image;
    }

    /**
     * Return the view for a group
     *
     * @param groupPosition,
     *                      the position of the group that the child resides in.
     * @param isExpanded,
     *                  whether or not the child is in the expanded state.
     * @param convertView,
     *                  the old view to reuse, if possible.
     * @param parent,
     *               the parent that this view will eventually be attached to.
     *
     * @return the view for a group
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view;
        // The group shown at this position
        Group group = (Group) this.getGroup(groupPosition);

        GroupViewHolder holder;

        // if there is no view to reuse, a new one is inflated
        if (convertView == null) {
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.adapter_expandable_group,
                            parent, false);

            holder = new GroupViewHolder();
            holder.image = view.findViewById(R.id.imv_image);
            holder.title = view.findViewById(R.id.txv_title);
            // The holder is stored as the tag so a reused view reaches its widgets without calling
            // findViewById again.
            view.setTag(holder);
        }
        else {
            // if convertView isn't null, it will be reused
            // instead of needing to allocate the data to be displayed again
            view = convertView;
            // This cast assumes convertView was built by this method with a GroupViewHolder tag.
            holder = (GroupViewHolder) view.getTag();
        }

        // Every field is set on each call, because a reused view still shows the previous group's
        // data.
        holder.image.setImageResource(group.number);
        holder.image.setContentDescription(group.title);
        // finally, the title of the group is set to the text view
        holder.title.setText(group.title);

        return view;
    }

    /**
     * Views of a single child, kept as the tag of the child view.
     */
    public static class ChildViewHolder {
        public TextView title;
        public TextView symbol;
        public AppCompatImageView image;
    }

    /**
     * Return the view for a child
     *
     * @param groupPosition,
     *                      the position of the group that the child resides in.
     * @param childPosition,
     *                      the position of the child.
     * @param isLastChild,
     *                      determines if this child is last in collection of childs.
     * @param convertView,
     *                      the old view to reuse, if possible.
     * @param parent,
     *               the parent that this view will eventually be attached to.
     *
     * @return the view for a child
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;

        Group.Item item = (Group.Item) getChild(groupPosition, childPosition);
        ChildViewHolder holder;

        // if there is no view to reuse, a new one is inflated
        if (convertView == null) {
            // The child layout is separate from the group layout, and a ChildViewHolder is tagged
            // onto it.
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.adapter_expandable_child,
                            parent, false);

            holder = new ChildViewHolder();
            holder.image = view.findViewById(R.id.imv_image);
            holder.title = view.findViewById(R.id.txv_title);
            holder.symbol = view.findViewById(R.id.txv_symbol);
            view.setTag(holder);
        }
        else {
            // if convertView isn't null, it will be reused
            // instead of needing to allocate the data to be displayed again
            view = convertView;
            // This cast assumes convertView was built by this method with a ChildViewHolder tag.
            holder = (ChildViewHolder) view.getTag();
        }

        // Every field is set on each call, because a reused view still shows the previous child's
        // data.
        holder.image.setImageResource(item.number);
        holder.image.setContentDescription(item.name);
        holder.title.setText(item.name);
        // note is treated as HTML markup and rendered through Html.fromHtml rather than shown as
        // plain text.
        holder.symbol.setText(Html.fromHtml(item.note));

        return view;
    }
}
