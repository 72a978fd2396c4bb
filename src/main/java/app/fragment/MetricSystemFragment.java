/*
 * Shows one of five string-array resources as a list chosen by an integer option. onCreate reads
 * the option from the fragment arguments, and onCreateView inflates a layout holding a
 * RecyclerView. onViewCreated then loads the matching array, splits each entry into a Labels
 * object and hands the list to a MetricSystemAdapter. The context kept by onAttach, which the
 * framework calls before the view callbacks, feeds the layout manager.
 */
package app.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.seldemex.android.apps.polygeomcalc.R;

import app.adapter.MetricSystemAdapter;
import app.model.Labels;

import java.util.ArrayList;
import java.util.List;

public class MetricSystemFragment extends Fragment {
    /**
     * Key under which onCreate reads the option; this class only reads it and never writes it.
     */
    private static final String ARG_METRIC_SYSTEM_OPTION = "arg_metric_system_option";

    private Context context;

    private RecyclerView recyclerView;
    /**
     * Stays 1, the area table, when the fragment has no arguments Bundle at all.
     */
    private int metricSystemOption = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A Bundle without this key yields 0, which falls through to the default meter table
            // rather than keeping 1.
            metricSystemOption = arguments.getInt(ARG_METRIC_SYSTEM_OPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TypedArray metricSystemArray;

        // Options 1 to 4 pick area, volume, liter and gram; any other value, such as 0 or 5, picks
        // meter.
        switch (metricSystemOption) {
            case 1:
                metricSystemArray = getResources().obtainTypedArray(R.array.metric_system_area);
                break;

            case 2:
                metricSystemArray = getResources().obtainTypedArray(R.array.metric_system_volume);
                break;

            case 3:
                metricSystemArray = getResources().obtainTypedArray(R.array.metric_system_liter);
                break;

            case 4:
                metricSystemArray = getResources().obtainTypedArray(R.array.metric_system_gram);
                break;

            default:
                metricSystemArray = getResources().obtainTypedArray(R.array.metric_system_meter);
        }

        ArrayList<Labels> labelsList = new ArrayList<>();
        for (int i = 0; i < metricSystemArray.length(); i++) {
            Labels labels = new Labels();

            // Each entry holds four labels separated by '|'
            String text = metricSystemArray.getString(i);
            // The backslash escape is needed because a bare | is regex alternation and would split
            // between every character. Each entry needs at least four parts for the index reads
            // below, and extra parts are ignored. String.split drops trailing empty parts, so
            // "a|b||" yields only two.
            String[] textArray = text.split("\\|");
            labels.primary = textArray[0];
            labels.secondary = textArray[1];
            labels.tertiary = textArray[2];
            labels.quaternary = textArray[3];

            labelsList.add(labels);
        }
        // Recycling must wait until the loop has read every entry, because a recycled TypedArray
        // can no longer be read.
        metricSystemArray.recycle();

        MetricSystemAdapter adapter = new MetricSystemAdapter(labelsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
