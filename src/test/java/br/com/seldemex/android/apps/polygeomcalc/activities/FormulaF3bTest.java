package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The f3 calculators of groups 6-13 (sphere .. barrel) through the formula screen: each mode with
 * the inventory's worked example (units as reset() leaves them: m, m², m³, degrees), then the
 * checks these calculators add. Inputs: "slot=value" per tie_slot field; expected: answer number
 * or, for an error row, the message shown on an input layout.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FormulaF3bTest {

    @Parameters(name = "{0}/{1} m{2} {3}")
    public static List<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {6, 0, 0, "length_1=3", "113.0973"}, {6, 0, 1, "volume_1=100", "2.879412"},
                {6, 1, 0, "length_1=6", "113.0973"}, {6, 1, 1, "volume_1=100", "5.758824"},
                {6, 2, 0, "length_1=2", "50.26548"}, {6, 2, 1, "area_1=100", "2.820948"},
                {6, 3, 0, "length_1=3 length_2=2", "79.58701"}, {6, 3, 1, "volume_1=100 length_2=2", "3.170605"},
                {6, 3, 2, "volume_1=100 length_1=3", "1.462283"},
                {6, 4, 0, "length_1=5 length_2=2", "54.45427"}, {6, 4, 1, "volume_1=100 length_2=2", "8.624414"},
                {6, 5, 0, "length_1=3 length_2=2 length_3=1", "20.94395"},
                {6, 5, 1, "volume_1=20 length_2=2 length_3=1", "2.898114"},
                {6, 5, 2, "volume_1=20 length_1=3 length_3=1", "1.843655"},
                {6, 6, 0, "length_1=3 length_2=2", "37.69911"}, {6, 6, 1, "volume_1=100 length_2=2", "4.886025"},
                {6, 6, 2, "volume_1=100 length_1=3", "5.305165"},
                {6, 7, 0, "length_1=5 length_2=2", "62.83185"}, {6, 7, 1, "area_1=100 length_2=2", "7.957747"},
                {6, 7, 2, "area_1=100 length_1=5", "3.183099"},
                {6, 8, 0, "length_1=3 angle_1=90", "28.27433"}, {6, 8, 1, "volume_1=100 angle_1=90", "4.570781"},
                {6, 8, 2, "volume_1=100 length_1=3", "318.3099"},
                {6, 9, 0, "length_1=2 angle_1=90", "12.56637"}, {6, 9, 1, "area_1=10 angle_1=90", "1.784124"},
                {6, 9, 2, "area_1=10 length_1=2", "71.61972"},
                {7, 0, 0, "length_1=3 length_2=2 length_3=1", "25.13274"},
                {7, 0, 1, "volume_1=100 length_2=2 length_3=1", "11.93662"},
                {7, 0, 2, "volume_1=100 length_1=3 length_3=1", "7.957747"},
                {7, 0, 3, "volume_1=100 length_1=3 length_2=2", "3.978874"},
                {7, 1, 0, "length_1=3 length_2=2 length_3=1", "48.97193"},
                {8, 0, 0, "length_1=3", "12.72792"}, {8, 0, 1, "volume_1=100", "5.96397"},
                {8, 1, 0, "length_1=2", "13.85641"}, {8, 1, 1, "area_1=100", "5.37285"},
                {9, 0, 0, "length_1=2", "61.30495"}, {9, 0, 1, "volume_1=100", "2.354316"},
                {9, 1, 0, "length_1=2", "82.58292"}, {9, 1, 1, "area_1=100", "2.200822"},
                {10, 0, 0, "length_1=2", "17.45356"}, {10, 0, 1, "volume_1=100", "3.578783"},
                {10, 1, 0, "length_1=2", "34.64102"}, {10, 1, 1, "area_1=100", "3.398088"},
                {11, 0, 0, "length_1=2 length_2=5", "31.41593"}, {11, 0, 1, "volume_1=100 length_2=5", "3.568248"},
                {11, 0, 2, "volume_1=100 length_1=2", "15.91549"},
                {12, 0, 0, "length_1=5 length_2=2", "394.7842"}, {12, 0, 1, "volume_1=100 length_2=2", "1.266515"},
                {12, 0, 2, "volume_1=100 length_1=5", "1.006584"},
                {12, 1, 0, "length_1=5 length_2=2", "394.7842"}, {12, 1, 1, "area_1=100 length_2=2", "1.266515"},
                {12, 1, 2, "area_1=100 length_1=5", "0.5066059"},
                {13, 0, 0, "length_1=2 length_2=1 length_3=3", "28.27433"},
                {13, 0, 1, "volume_1=30 length_2=1 length_3=3", "2.067522"},
                {13, 0, 2, "volume_1=30 length_1=2 length_3=3", "1.244707"},
                {13, 0, 3, "volume_1=30 length_1=2 length_2=1", "3.183099"},
                {13, 1, 0, "length_1=4 length_2=2 length_3=3", "28.27433"},
                {13, 1, 1, "volume_1=30 length_2=2 length_3=3", "4.135045"},
                {13, 1, 2, "volume_1=30 length_1=4 length_3=3", "2.489415"},
                {13, 1, 3, "volume_1=30 length_1=4 length_2=2", "3.183099"},
                // errors: the common parse check once, then each calculator's own checks
                {6, 0, 0, "length_1=", R.string.error_invalid},
                {6, 3, 0, "length_1=2 length_2=3", R.string.error_r_smaller},
                {6, 3, 2, "volume_1=200 length_1=3", R.string.error_sphere_hollow_rs},
                {6, 4, 0, "length_1=0.5 length_2=2", R.string.error_sphere_cap_r},
                {6, 4, 0, "length_1=1 length_2=2.5", R.string.error_sphere_h},
                {6, 4, 1, "volume_1=100 length_2=0", R.string.error_div_0},
                {6, 5, 0, "length_1=0 length_2=0 length_3=1", R.string.error_unsuited_value},
                {6, 5, 1, "volume_1=20 length_2=2 length_3=0", R.string.error_div_0},
                {6, 5, 2, "volume_1=1 length_1=3 length_3=1", R.string.error_root_negative},
                {6, 6, 0, "length_1=1 length_2=3", R.string.error_sphere_sector_h},
                {6, 6, 2, "volume_1=100 length_1=0", R.string.error_div_0},
                {6, 7, 0, "length_1=1 length_2=3", R.string.error_sphere_h},
                {6, 7, 1, "area_1=100 length_2=0", R.string.error_div_0},
                {6, 8, 0, "length_1=3 angle_1=400", R.string.error_angle_360},
                {6, 8, 2, "volume_1=100 length_1=0", R.string.error_div_0},
                {6, 9, 0, "length_1=2 angle_1=400", R.string.error_angle_360},
                {6, 9, 1, "area_1=10 angle_1=0", R.string.error_div_0},
                {7, 0, 1, "volume_1=100 length_2=0 length_3=1", R.string.error_div_0},
                {11, 0, 2, "volume_1=100 length_1=0", R.string.error_div_0},
                {12, 0, 0, "length_1=2 length_2=5", R.string.error_r_smaller},
                {12, 0, 1, "volume_1=100 length_2=0", R.string.error_div_0},
                {12, 1, 0, "length_1=2 length_2=5", R.string.error_r_smaller},
                {12, 1, 2, "area_1=100 length_1=0", R.string.error_div_0},
                {13, 0, 0, "length_1=1 length_2=2 length_3=3", R.string.error_r_smaller},
                {13, 0, 1, "volume_1=30 length_2=1 length_3=0", R.string.error_div_0},
                {13, 0, 2, "volume_1=1 length_1=2 length_3=3", R.string.error_root_negative},
                {13, 1, 0, "length_1=2 length_2=4 length_3=3", R.string.error_db_smaller},
                {13, 1, 3, "volume_1=30 length_1=0 length_2=0", R.string.error_div_0},
                {13, 1, 2, "volume_1=1 length_1=4 length_3=3", R.string.error_root_negative},
        });
    }

    private final int group, child, mode;
    private final String inputs;
    private final Object expected;

    public FormulaF3bTest(int group, int child, int mode, String inputs, Object expected) {
        this.group = group;
        this.child = child;
        this.mode = mode;
        this.inputs = inputs;
        this.expected = expected;
    }

    @Test
    public void calculate() {
        Intent intent = new Intent().putExtra("param_formula_type", 3)
                .putExtra("param_formula_group", group).putExtra("param_formula_child", child);
        FormulaActivity activity = Robolectric.buildActivity(FormulaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (mode != 0) activity.onFormulaSelected(mode);
        for (String input : inputs.split(" ")) {
            String[] pair = input.split("=", -1);
            TextView field = activity.findViewById(id(activity, "tie_" + pair[0]));
            field.setText(pair[1]);
        }
        activity.findViewById(R.id.btn_calc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString();
        if (expected instanceof String) {
            assertTrue(answer, answer.contains((String) expected));
            return;
        }
        assertEquals("-", answer);
        String message = activity.getString((Integer) expected);
        StringBuilder errors = new StringBuilder();
        for (String slot : new String[]{"volume_1", "area_1", "length_1", "length_2", "length_3", "angle_1"}) {
            TextInputLayout layout = activity.findViewById(id(activity, "til_" + slot));
            if (layout != null && layout.getError() != null) errors.append(layout.getError()).append('|');
        }
        assertTrue(errors.toString(), errors.toString().contains(message));
    }

    private static int id(FormulaActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
