/*
 * Builds a table of notable angles by zipping five typed-array resources for degree, radian, sine,
 * cosine and tangent. The i-th resource id of each array goes into one AngleItem, and the list
 * goes to a TableAnglesAdapter. onAttach stores the context that onViewCreated uses for resources
 * and the layout manager. onActivityCreated sets the host's title and requires the host to be a
 * LearnActivity.
 */
package app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.LearnActivity;

import app.adapter.TableAnglesAdapter;
import app.model.AngleItem;

import java.util.ArrayList;
import java.util.List;

public class NotableAnglesFragment extends Fragment {

    private Context context;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_notable_angles, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast below throws ClassCastException if any activity other than LearnActivity hosts
        // this fragment.
        super.onActivityCreated(savedInstanceState);
        ((LearnActivity) context).setTitle(getResources().getString(R.string.navigation_table_notable_angles));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Resources resources = context.getResources();
        // The five arrays are parallel: index i in each describes the same angle. Only the degree
        // array's length sets the row count, so the other four must be at least as long.
        TypedArray anglesArray = resources.obtainTypedArray(R.array.table_angles_list_degree);
        TypedArray radAngleArray = resources.obtainTypedArray(R.array.table_angles_list_radian);
        TypedArray angleSinArray = resources.obtainTypedArray(R.array.table_angles_list_sin);
        TypedArray angleCosArray = resources.obtainTypedArray(R.array.table_angles_list_cos);
        TypedArray angleTanArray = resources.obtainTypedArray(R.array.table_angles_list_tan);

        ArrayList<AngleItem> angleItemList = new ArrayList<>();
        
        for (int i = 0; i < anglesArray.length(); i++) {
            // Each column is passed as a resource id, not resolved text. getResourceId falls back
            // to 0 for an entry that is not a resource reference.
            angleItemList.add(new AngleItem(
                    anglesArray.getResourceId(i, 0),
                    radAngleArray.getResourceId(i, 0),
                    angleSinArray.getResourceId(i, 0),
                    angleCosArray.getResourceId(i, 0),
                    angleTanArray.getResourceId(i, 0)
            ));
        }

        // All five arrays are recycled only after the loop, since none can be read once recycled.
        anglesArray.recycle();
        radAngleArray.recycle();
        angleSinArray.recycle();
        angleCosArray.recycle();
        angleTanArray.recycle();
        
        TableAnglesAdapter adapter = new TableAnglesAdapter(angleItemList);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows come from this one build and the list is not changed afterwards.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
