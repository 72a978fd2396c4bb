/*
 * Shows one of three shape catalogues as an expandable list and reports the tapped item to the
 * hosting activity once a press animation ends. onCreate picks the catalogue from the
 * "param_position_adapter" argument, onAttach requires the host to implement ScrollCallback, and
 * onViewCreated reads parallel resource arrays into Group objects and hands them to an
 * ExpandableAdapter. A child click stores the tapped view and its positions in fields and starts
 * ViewEffects.press with animatorListener, whose onAnimationEnd forwards those values through
 * listener.onScrolled. The selectionPending flag links the two steps: the click sets it and only
 * onAnimationEnd clears it, so only one selection is in flight at a time.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.adapter.ExpandableAdapter;
import app.listener.ScrollCallback;
import app.model.Group;

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * Relies on the fragment lifecycle order onAttach, onCreate, onCreateView, onViewCreated: the last
 * of these reads context, mode and expandableListView, which the first three set.
 */
public class ShapeListFragment extends Fragment {

    /**
     * Built in onViewCreated from the chosen catalogue; groupExpandListener reads its group count.
     */
    public ExpandableAdapter adapter;
    /**
     * Set in onCreateView from R.id.expandable and null before then; onViewCreated and
     * groupExpandListener both dereference it.
     */
    public ExpandableListView expandableListView;
    /**
     * Host context, assigned in onAttach only after it passes the ScrollCallback check; used for
     * resources and for the adapter.
     */
    public Context context;
    /**
     * Innermost view of the last accepted click, kept until animatorListener passes it to
     * listener.onScrolled.
     */
    public View selectedChildView;
    /**
     * Group and child positions of that same click, read together with selectedChildView when the
     * animation ends.
     */
    public int selectedChildPosition, selectedGroupPosition;
    /**
     * True from an accepted child click until animatorListener.onAnimationEnd; while it is true,
     * childClickListener drops further clicks.
     */
    private boolean selectionPending;
    /**
     * The host cast to ScrollCallback in onAttach; it receives each finished selection.
     */
    public ScrollCallback listener;
    /**
     * Catalogue selector: 1 and 3 pick their own resource sets and any other value picks the 2D
     * set; animatorListener maps it to the type it reports.
     */
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        // With no arguments mode is 2. With arguments that lack the key, Bundle.getInt yields 0,
        // which also lands in the default (2D) branch.
        mode = extras != null ? extras.getInt("param_position_adapter") : 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragment = inflater.inflate(R.layout.fragment_main, container, false);
        // Kept for onViewCreated, which runs after this method returns and fills the list.
        expandableListView = fragment.findViewById(R.id.expandable);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ScrollCallback fails at attach time rather than later, when a selection
        // is reported; context is stored only when the check passes.
        if (context instanceof ScrollCallback) {
            listener = (ScrollCallback) context;
            this.context = context;
        } else throw new RuntimeException(context + " Must implement OnExpandableListItemClickListener()!");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //EXPANDABLE LIST VIEW OBJECTS
        ArrayList<Group> listOfGroup = null;
        // These start as null; every array the loops obtain is recycled from its pack below.
        TypedArray group_titles, group_images, children = null, titles = null, symbols = null, eachChild = null, eachTitles = null, eachSymbols = null;
        ArrayList<TypedArray> pack_of_children;
        ArrayList<TypedArray> pack_of_titles;
        ArrayList<TypedArray> pack_of_symbols;



        // Switch dispatch does not depend on case order, so mode 1 reaches case 1 even though
        // default is written before it.
        switch(mode) {

            // 3D shapes
            case 3:

                // res is declared here but is visible in the later branches because the whole
                // switch is one scope; each branch assigns it again before use.
                Resources res = context.getResources();
                group_titles= res.obtainTypedArray(R.array.str_f3_expandable_group);
                group_images= res.obtainTypedArray(R.array.img_f3_expandable_group);

                pack_of_children = new ArrayList<>();
                pack_of_titles = new ArrayList<>();
                pack_of_symbols = new ArrayList<>();

                // The three arrays are parallel: index x of each names the image, title and symbol
                // arrays for group x, so any entry added here needs matching entries at the same
                // index in the other two and in the group arrays.
                int[] all_children = { R.array.img_f3_expandable_child_cube, R.array.img_f3_expandable_child_parallelepiped, R.array.img_f3_expandable_child_prism,
                        R.array.img_f3_expandable_child_pyramid, R.array.img_f3_expandable_child_cylinder, R.array.img_f3_expandable_child_cone, R.array.img_f3_expandable_child_sphere,
                        R.array.img_f3_expandable_child_ellipsoid, R.array.img_f3_expandable_child_octahedron, R.array.img_f3_expandable_child_dodecahedron, R.array.img_f3_expandable_child_icosahedron,
                        R.array.img_f3_expandable_child_paraboloide, R.array.img_f3_expandable_child_torus, R.array.img_f3_expandable_child_barrel};
                int[] all_titles = { R.array.str_f3_expandable_child_title_cube, R.array.str_f3_expandable_child_title_parallelepiped, R.array.str_f3_expandable_child_title_prism,
                        R.array.str_f3_expandable_child_title_pyramid, R.array.str_f3_expandable_child_title_cylinder, R.array.str_f3_expandable_child_title_cone, R.array.str_f3_expandable_child_title_sphere,
                        R.array.str_f3_expandable_child_title_ellipsoid, R.array.str_f3_expandable_child_title_octahedron, R.array.str_f3_expandable_child_title_dodecahedron, R.array.str_f3_expandable_child_title_icosahedron,
                        R.array.str_f3_expandable_child_title_paraboloid, R.array.str_f3_expandable_child_title_torus, R.array.str_f3_expandable_child_title_barrel};
                int[] all_symbols = { R.array.str_f3_expandable_child_symbol_cube, R.array.str_f3_expandable_child_symbol_parallelepiped, R.array.str_f3_expandable_child_symbol_prism,
                        R.array.str_f3_expandable_child_symbol_pyramid, R.array.str_f3_expandable_child_symbol_cylinder, R.array.str_f3_expandable_child_symbol_cone, R.array.str_f3_expandable_child_symbol_sphere,
                        R.array.str_f3_expandable_child_symbol_ellipsoid, R.array.str_f3_expandable_child_symbol_octahedron, R.array.str_f3_expandable_child_symbol_dodecahedron, R.array.str_f3_expandable_child_symbol_icosahedron,
                        R.array.str_f3_expandable_child_symbol_paraboloid, R.array.str_f3_expandable_child_symbol_torus, R.array.str_f3_expandable_child_symbol_barrel};

                // Each pass obtains three TypedArrays and keeps them in the packs, so pack index x
                // lines up with group x; they are recycled only after the groups are built.
                for(int x = 0; x < all_children.length; x++) {
                    children = res.obtainTypedArray(all_children[x]); //Get
                    titles = res.obtainTypedArray(all_titles[x]);
                    symbols = res.obtainTypedArray(all_symbols[x]);

                    pack_of_children.add(children);//fill lists...
                    pack_of_titles.add(titles);
                    pack_of_symbols.add(symbols);
                }

                listOfGroup = new ArrayList<>();

                // Group i reads pack index i, so the 3D group arrays may hold at most 14 entries,
                // one per pack, or get(i) throws; getResourceId falls back to 0 when an entry is
                // not a resource.
                for (int i = 0; i < group_titles.length(); i++) {
                    Group rawGroup = new Group(group_images.getResourceId(i, 0), group_titles.getString(i));
                    ArrayList<Group.Item> listOfItems = new ArrayList<>();

                    // Items are counted by the title array, and the image and symbol arrays of the
                    // same group are read at the same index j, so they need at least as many
                    // entries. Example: a group with 4 titles yields 4 items, with item 2 built
                    // from entry 2 of all three arrays.
                    for (int j = 0; j < pack_of_titles.get(i).length(); j++) {
                        Group.Item rawChild = new Group.Item(pack_of_children.get(i).getResourceId(j, 0), pack_of_titles.get(i).getString(j), pack_of_symbols.get(i).getString(j));
                        listOfItems.add(rawChild);
                    }

                    rawGroup.items = listOfItems;
                    listOfGroup.add(rawGroup);
                }

                // Recycling comes last because the loops above read from these arrays; Group and
                // Group.Item receive only int ids and strings, so the built list no longer needs
                // the arrays.
                group_titles.recycle();
                group_images.recycle();
                for (int x = 0; x < pack_of_children.size(); x++) {
                    pack_of_children.get(x).recycle();
                    pack_of_titles.get(x).recycle();
                    pack_of_symbols.get(x).recycle();
                }

                break;

            // 2D shapes, used for every position other than 1 and 3
            default:

                // Same construction as the 3D branch, using the 2D arrays; there are 12 packs, so
                // the 2D group arrays may hold at most 12 entries.
                res = context.getResources();
                group_titles= res.obtainTypedArray(R.array.str_f2_expandable_group);
                group_images= res.obtainTypedArray(R.array.img_f2_expandable_group);

                pack_of_children = new ArrayList<>();
                pack_of_titles = new ArrayList<>();
                pack_of_symbols = new ArrayList<>();

                int[] all_children2 = {R.array.img_f2_expandable_child_triangle, R.array.img_f2_expandable_child_square,
                        R.array.img_f2_expandable_child_rectangle, R.array.img_f2_expandable_child_parallelogram, R.array.img_f2_expandable_child_rhombus,
                        R.array.img_f2_expandable_child_kite, R.array.img_f2_expandable_child_trapezoid, R.array.img_f2_expandable_child_pentagon,
                        R.array.img_f2_expandable_child_hexagon, R.array.img_f2_expandable_child_polygon, R.array.img_f2_expandable_child_circle,
                        R.array.img_f2_expandable_child_ellipse};
                int[] all_titles2 = {R.array.str_f2_expandable_child_title_triangle, R.array.str_f2_expandable_child_title_square, R.array.str_f2_expandable_child_title_rectangle,
                        R.array.str_f2_expandable_child_title_parallelogram, R.array.str_f2_expandable_child_title_rhombus, R.array.str_f2_expandable_child_title_kite,
                        R.array.str_f2_expandable_child_title_trapezoid, R.array.str_f2_expandable_child_title_pentagon, R.array.str_f2_expandable_child_title_hexagon,
                        R.array.str_f2_expandable_child_title_polygon, R.array.str_f2_expandable_child_title_circle, R.array.str_f2_expandable_child_title_ellipse};
                int[] all_symbols2 = {R.array.str_f2_expandable_child_symbol_triangle, R.array.str_f2_expandable_child_symbol_square, R.array.str_f2_expandable_child_symbol_rectangle,
                        R.array.str_f2_expandable_child_symbol_parallelogram, R.array.str_f2_expandable_child_symbol_rhombus, R.array.str_f2_expandable_child_symbol_kite,
                        R.array.str_f2_expandable_child_symbol_trapezoid, R.array.str_f2_expandable_child_symbol_pentagon, R.array.str_f2_expandable_child_symbol_hexagon,
                        R.array.str_f2_expandable_child_symbol_polygon, R.array.str_f2_expandable_child_symbol_circle, R.array.str_f2_expandable_child_symbol_ellipse};

                for(int x = 0; x < all_children2.length; x++) {
                    children = res.obtainTypedArray(all_children2[x]); //Get...
                    titles = res.obtainTypedArray(all_titles2[x]);
                    symbols = res.obtainTypedArray(all_symbols2[x]);


                    pack_of_children.add(children);//fill lists...
                    pack_of_titles.add(titles);
                    pack_of_symbols.add(symbols);
                }

                listOfGroup = new ArrayList<>();

                for (int i = 0; i < group_titles.length(); i++) {
                    Group rawGroup = new Group(group_images.getResourceId(i, 0), group_titles.getString(i));
                    ArrayList<Group.Item> listOfItems = new ArrayList<>();

                    for (int j = 0; j < pack_of_titles.get(i).length(); j++) {
                        Group.Item rawChild = new Group.Item(pack_of_children.get(i).getResourceId(j, 0), pack_of_titles.get(i).getString(j), pack_of_symbols.get(i).getString(j));
                        listOfItems.add(rawChild);
                    }

                    rawGroup.items = listOfItems;
                    listOfGroup.add(rawGroup);
                }
                group_titles.recycle();
                group_images.recycle();
                for (int x = 0; x < pack_of_children.size(); x++) {
                    pack_of_children.get(x).recycle();
                    pack_of_titles.get(x).recycle();
                    pack_of_symbols.get(x).recycle();
                }

                        // Without this break, control would fall through into case 1 and rebuild
                        // the list from the other catalogue.
                        break;

            case 1:
                // Same construction again for the first catalogue, with 15 packs; only the local
                // names differ.
                res = context.getResources();
                group_titles= res.obtainTypedArray(R.array.str_f1_expandable_group);
                group_images= res.obtainTypedArray(R.array.img_f1_expandable_group);

                pack_of_children = new ArrayList<>();
                pack_of_titles = new ArrayList<>();
                pack_of_symbols = new ArrayList<>();

                int[] all_eachChild = {R.array.img_f1_expandable_child_ag, R.array.img_f1_expandable_child_trigonometry,
                        R.array.img_f1_expandable_child_angle, R.array.img_f1_expandable_child_triangle,
                        R.array.img_f1_expandable_child_square, R.array.img_f1_expandable_child_rectangle,
                        R.array.img_f1_expandable_child_parallelogram, R.array.img_f1_expandable_child_rhombus,
                        R.array.img_f1_expandable_child_kite, R.array.img_f1_expandable_child_trapezoid,
                        R.array.img_f1_expandable_child_pentagon, R.array.img_f1_expandable_child_hexagon,
                        R.array.img_f1_expandable_child_polygon, R.array.img_f1_expandable_child_circle,
                        R.array.img_f1_expandable_child_ellipse};
                int[] all_eachTitles = {R.array.str_f1_expandable_child_title_ag, R.array.str_f1_expandable_child_title_trigonometry,
                        R.array.str_f1_expandable_child_title_angle, R.array.str_f1_expandable_child_title_triangle,
                        R.array.str_f1_expandable_child_title_square, R.array.str_f1_expandable_child_title_rectangle,
                        R.array.str_f1_expandable_child_title_parallelogram, R.array.str_f1_expandable_child_title_rhombus,
                        R.array.str_f1_expandable_child_title_kite, R.array.str_f1_expandable_child_title_trapezoid,
                        R.array.str_f1_expandable_child_title_pentagon, R.array.str_f1_expandable_child_title_hexagon,
                        R.array.str_f1_expandable_child_title_polygon, R.array.str_f1_expandable_child_title_circle,
                        R.array.str_f1_expandable_child_title_ellipse};
                int[] all_eachSymbols = {R.array.str_f1_expandable_child_symbol_ag, R.array.str_f1_expandable_child_symbol_trigonometry,
                        R.array.str_f1_expandable_child_symbol_angle, R.array.str_f1_expandable_child_symbol_triangle,
                        R.array.str_f1_expandable_child_symbol_square, R.array.str_f1_expandable_child_symbol_rectangle,
                        R.array.str_f1_expandable_child_symbol_parallelogram, R.array.str_f1_expandable_child_symbol_rhombus,
                        R.array.str_f1_expandable_child_symbol_kite, R.array.str_f1_expandable_child_symbol_trapezoid,
                        R.array.str_f1_expandable_child_symbol_pentagon, R.array.str_f1_expandable_child_symbol_hexagon,
                        R.array.str_f1_expandable_child_symbol_polygon, R.array.str_f1_expandable_child_symbol_circle,
                        R.array.str_f1_expandable_child_symbol_ellipse};


                // As in the other branches, pack index x must match group x, since the loop below
                // reads pack_of_titles.get(i) for each group i.
                for(int x = 0; x < all_eachChild.length; x++) {
                    eachChild = res.obtainTypedArray(all_eachChild[x]); //Get...
                    eachTitles = res.obtainTypedArray(all_eachTitles[x]);
                    eachSymbols = res.obtainTypedArray(all_eachSymbols[x]);


                    pack_of_children.add(eachChild);//fill lists...
                    pack_of_titles.add(eachTitles);
                    pack_of_symbols.add(eachSymbols);
                }

                listOfGroup = new ArrayList<>();

                for (int i = 0; i < group_titles.length(); i++) {
                    Group rawGroup = new Group(group_images.getResourceId(i, 0), group_titles.getString(i));
                    ArrayList<Group.Item> listOfEachChild = new ArrayList<>();

                    for (int j = 0; j < pack_of_titles.get(i).length(); j++) {
                        Group.Item each = new Group.Item(pack_of_children.get(i).getResourceId(j, 0), pack_of_titles.get(i).getString(j), pack_of_symbols.get(i).getString(j));
                        listOfEachChild.add(each);
                    }

                    rawGroup.items = listOfEachChild;
                    listOfGroup.add(rawGroup);
                }
                // Recycled after the groups are built, for the same reason as in the 3D branch.
                group_titles.recycle();
                group_images.recycle();
                for (int x = 0; x < pack_of_children.size(); x++) {
                    pack_of_children.get(x).recycle();
                    pack_of_titles.get(x).recycle();
                    pack_of_symbols.get(x).recycle();
                }

                break;

        }




        // listOfGroup is non-null here because every branch, default included, assigns it.
        adapter = new ExpandableAdapter(context, listOfGroup);
        expandableListView.setAdapter(adapter);
        // Replaces the list's group indicator with R.drawable.expandable_select.
        expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.expandable_select)); //indicator of group



        // Both listeners are final fields created with the fragment, so they already exist when
        // the view is built.
        expandableListView.setOnChildClickListener(childClickListener);
        expandableListView.setOnGroupExpandListener(groupExpandListener);


    }

    // Keeps only one group expanded at a time
    public final ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            // Collapses every index other than the one just expanded. Example: expanding group 2
            // of 5 collapses groups 0, 1, 3 and 4.
            for (int i = 0; i <adapter.getGroupCount(); i++) {
                if(i != groupPosition)
                    expandableListView.collapseGroup(i);
            }
        }
    };


    /**
     * Handles one selection at a time: the click records what was tapped and starts the press, and
     * animatorListener finishes the selection.
     */
    public final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returning true also consumes the dropped click, so the list does no handling of its
            // own for it.
            if (selectionPending) {
                return true;
            }
            // Set before the press starts, so a second tap during the animation hits the check
            // above.
            selectionPending = true;

            // Row layout: LinearLayout > CardView > LinearLayout > selected view
            View card = ((LinearLayout) v).getChildAt(0);
            // These casts assume the row layout noted above; a row with another structure throws
            // ClassCastException here.
            View cardContent = ((CardView) card).getChildAt(0);

            // Stored in fields because the animation end callback reads them later; clicks before
            // that are ignored.
            selectedChildView = ((LinearLayout) cardContent).getChildAt(0);
            selectedGroupPosition = groupPosition;
            selectedChildPosition = childPosition;

            // hand the card and the end listener to the animation helper
            ViewEffects.press(card, animatorListener);

            return true;
        }
    };

    /**
     * Finishes the selection that childClickListener started: it clears the guard, then reports
     * the stored view and positions.
     */
    public final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Cleared first, so the next tap is accepted once this selection is reported.
            selectionPending = false;

            int type;
            // Maps mode the same way onViewCreated chose its data: 1 and 3 pass through and
            // anything else becomes 2. Example: mode 0, from arguments without the key, is
            // reported as type 2.
            switch(mode) {
                case 1:
                    type = 1;
                    break;
                case 3:
                    type = 3;
                    break;
                default:
                    type = 2;
                    break;
            }
            // Uses the values stored by the click that started this animation; no newer click
            // could replace them, because selectionPending dropped it.
            listener.onScrolled(selectedChildView, type, selectedGroupPosition, selectedChildPosition);
        }
    };


}
