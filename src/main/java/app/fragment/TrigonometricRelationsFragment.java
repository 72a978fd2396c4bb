/*
 * Lists trigonometric relations and gives tap feedback. onViewCreated wraps each resource id of a
 * typed array in a Count, feeds the list to a TrigonometryAdapter and registers this fragment as
 * the adapter's click callback. A click runs a press animation on the tapped row's first child.
 * When that animation ends, the shared listener shows a toast. The context stored in onAttach
 * supplies resources, the layout manager and the toast.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.LearnActivity;

import app.adapter.TrigonometryAdapter;
import app.listener.ItemClickCallback;
import app.model.Count;

import java.util.ArrayList;
import java.util.List;

public class TrigonometricRelationsFragment extends Fragment implements ItemClickCallback {

    private Context context;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the host's title; the cast requires a LearnActivity host.
        super.onActivityCreated(savedInstanceState);
        ((LearnActivity) context).setTitle(getResources().getString(R.string.navigation_trigonometric_relations));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TypedArray trigonometryArray = context.getResources().obtainTypedArray(R.array.trigonometry_relation_list);

        ArrayList<Count> angleItemList = new ArrayList<>();

        for (int i = 0; i < trigonometryArray.length(); i++) {
            // Each Count holds only a resource id. An entry that is not a reference stores 0.
            angleItemList.add(new Count(trigonometryArray.getResourceId(i, 0)));
        }

        trigonometryArray.recycle();

        TrigonometryAdapter adapter = new TrigonometryAdapter(angleItemList);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Registers this fragment in the adapter's itemClickListener field, which is how row
        // clicks arrive at onItemClick.
        adapter.itemClickListener = this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onItemClick(View v, int position, long id) {
        // The row view must be a LinearLayout or the cast throws. Position and id are ignored, so
        // every row gets the same press effect and the same toast.
        LinearLayout relativeLayout = (LinearLayout) v;
        View innerView = relativeLayout.getChildAt(0);
        ViewEffects.press(innerView, animationListener);
    }

    /**
     * Built once as an instance field during construction, so it already exists when the first
     * click arrives. It is shared by every press, so each finished animation shows the same
     * message.
     */
    private final AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // The attached context supplies the resources, so this also works if the fragment is
            // no longer attached when the animation ends.
            String textMessage = context.getResources().getString(R.string.trigonometric_relations_toast);
            ViewEffects.toast(context, textMessage);
        }
    };
}
