package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collection;

import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The f3 calculators of groups 0-5 (cube ... cone) on the formula screen: one row per mode with
 * its inputs (tie id suffix = value, in m, m², m³) and the shown number, or an error row whose
 * expected text is the message one input layout must show. The erase action then clears an answer.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FormulaF3aTest {

    @Parameters(name = "{0}/{1} mode {2}: {3}")
    public static Collection<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {0, 0, 0, "length_1=3", "27"}, {0, 0, 1, "volume_1=64", "4"},
                {0, 1, 0, "length_1=2", "24"}, {0, 1, 1, "area_1=54", "3"},
                {0, 2, 0, "length_2=2", "3.464102"}, {0, 2, 1, "length_1=3", "1.732051"},
                {1, 0, 0, "length_1=2 length_2=3 length_3=4", "52"},
                {1, 0, 1, "area_1=52 length_2=3 length_3=4", "2"},
                {1, 0, 2, "area_1=52 length_1=2 length_3=4", "3"},
                {1, 0, 3, "area_1=52 length_1=2 length_2=3", "4"},
                {1, 1, 0, "length_2=2 length_3=3 length_4=6", "7"},
                {1, 1, 1, "length_1=7 length_3=3 length_4=6", "2"},
                {1, 1, 2, "length_1=7 length_2=2 length_4=6", "3"},
                {1, 1, 3, "length_1=7 length_2=2 length_3=3", "6"},
                {2, 0, 0, "area_1=12 length_1=5", "60"}, {2, 0, 1, "volume_1=60 length_1=5", "12"},
                {2, 0, 2, "volume_1=60 area_1=12", "5"},
                {2, 1, 0, "length_1=3 length_2=4 length_3=5", "30"},
                {2, 1, 1, "volume_1=30 length_2=4 length_3=5", "3"},
                {2, 1, 2, "volume_1=30 length_1=3 length_3=5", "4"},
                {2, 1, 3, "volume_1=30 length_1=3 length_2=4", "5"},
                {2, 2, 0, "length_1=2 length_2=5", "34.40955"},
                {2, 2, 1, "volume_1=100 length_2=5", "3.409499"},
                {2, 2, 2, "volume_1=100 length_1=2", "14.53085"},
                {2, 3, 0, "length_1=2 length_2=5", "51.96152"},
                {2, 3, 1, "volume_1=100 length_2=5", "2.774528"},
                {2, 3, 2, "volume_1=100 length_1=2", "9.622504"},
                {3, 0, 0, "area_1=12 length_1=5", "20"}, {3, 0, 1, "volume_1=20 length_1=5", "12"},
                {3, 0, 2, "volume_1=20 area_1=12", "5"},
                {3, 1, 0, "length_1=3 length_2=4", "12"}, {3, 1, 1, "volume_1=12 length_2=4", "3"},
                {3, 1, 2, "volume_1=12 length_1=3", "4"},
                {3, 2, 0, "area_1=9 area_2=4 length_1=3", "19"},
                {3, 3, 0, "length_1=2", "0.942809"}, {3, 3, 1, "volume_1=100", "9.467212"},
                {3, 4, 0, "length_1=2", "6.928203"}, {3, 4, 1, "area_1=100", "7.598357"},
                {4, 0, 0, "length_1=2 length_2=5", "62.83185"},
                {4, 0, 1, "volume_1=100 length_2=5", "2.523133"},
                {4, 0, 2, "volume_1=100 length_1=2", "7.957747"},
                {4, 1, 0, "length_1=4 length_2=5", "62.83185"},
                {4, 1, 1, "volume_1=100 length_2=5", "5.046265"},
                {4, 1, 2, "volume_1=100 length_1=4", "7.957747"},
                {4, 2, 0, "length_1=2 length_2=5", "87.96459"},
                {4, 2, 1, "area_1=100 length_2=3", "2.7621"},
                {4, 2, 2, "area_1=100 length_1=2", "5.957747"},
                {4, 3, 0, "length_1=3 length_2=2 length_3=5", "78.53982"},
                {4, 3, 1, "volume_1=100 length_2=2 length_3=5", "3.219658"},
                {4, 3, 2, "volume_1=100 length_1=3 length_3=5", "1.622899"},
                {4, 3, 3, "volume_1=100 length_1=3 length_2=2", "6.366198"},
                {4, 4, 0, "length_1=3 length_2=2 length_3=5", "94.24778"},
                {4, 4, 1, "volume_1=100 length_2=2 length_3=5", "3.183099"},
                {4, 4, 2, "volume_1=100 length_1=3 length_3=5", "2.122066"},
                {4, 4, 3, "volume_1=100 length_1=3 length_2=2", "5.305165"},
                {5, 0, 0, "length_1=3 length_2=4", "37.69911"},
                {5, 0, 1, "volume_1=10 length_2=4", "1.545097"},
                {5, 0, 2, "volume_1=10 length_1=3", "1.061033"},
                {5, 1, 0, "length_1=4 length_2=3", "12.56637"},
                {5, 1, 1, "volume_1=10 length_2=3", "3.568248"},
                {5, 1, 2, "volume_1=10 length_1=4", "2.387324"},
                {5, 2, 0, "length_1=3 length_2=5", "75.39822"},
                {5, 2, 1, "area_1=50 length_2=5", "2.208024"},
                {5, 2, 2, "area_1=50 length_1=3", "2.305165"},
                {5, 3, 0, "length_1=3 length_2=2 length_3=4", "79.58701"},
                {5, 4, 0, "length_1=3 length_2=2 length_3=4", "103.6726"},
                {5, 5, 0, "length_1=3 length_2=2 length_3=5", "31.41593"},
                {5, 5, 1, "volume_1=30 length_2=2 length_3=5", "2.864789"},
                {5, 5, 2, "volume_1=30 length_1=3 length_3=5", "1.909859"},
                {5, 5, 3, "volume_1=30 length_1=3 length_2=2", "4.774648"},
                // errors: the message shown on an input layout, the answer "-"
                {0, 0, 0, "length_1=", R.string.error_invalid},
                {1, 0, 1, "area_1=52 length_2=0 length_3=0", R.string.error_div_0},
                {1, 0, 1, "area_1=1 length_2=3 length_3=4", R.string.error_unsuited_value},
                {1, 1, 1, "length_1=1 length_3=3 length_4=6", R.string.error_root_negative},
                {2, 0, 1, "volume_1=60 length_1=0", R.string.error_div_0},
                {2, 1, 3, "volume_1=30 length_1=0 length_2=4", R.string.error_div_0},
                {2, 2, 1, "volume_1=100 length_2=0", R.string.error_div_0},
                {2, 3, 2, "volume_1=100 length_1=0", R.string.error_div_0},
                {3, 0, 2, "volume_1=20 area_1=0", R.string.error_div_0},
                {3, 1, 1, "volume_1=12 length_2=0", R.string.error_div_0},
                {3, 2, 0, "area_1=4 area_2=9 length_1=3", R.string.error_cone_pyramid_base_smaller},
                {4, 0, 2, "volume_1=100 length_1=0", R.string.error_div_0},
                {4, 1, 1, "volume_1=100 length_2=0", R.string.error_div_0},
                {4, 2, 1, "area_1=0 length_2=3", R.string.error_cylinder_surface_s_zero},
                {4, 2, 1, "area_1=100 length_2=0", R.string.error_cylinder_surface_h_zero},
                {4, 2, 2, "area_1=100 length_1=0", R.string.error_div_0},
                {4, 2, 2, "area_1=1 length_1=2", R.string.error_cylinder_surface_h_negative},
                {4, 3, 0, "length_1=2 length_2=3 length_3=5", R.string.error_r_smaller},
                {4, 3, 1, "volume_1=100 length_2=2 length_3=0", R.string.error_div_0},
                {4, 3, 2, "volume_1=100 length_1=1 length_3=5", R.string.error_root_negative},
                {4, 3, 3, "volume_1=100 length_1=3 length_2=3", R.string.error_div_0},
                {4, 4, 1, "volume_1=100 length_2=0 length_3=5", R.string.error_div_0},
                {5, 0, 1, "volume_1=10 length_2=0", R.string.error_div_0},
                {5, 1, 2, "volume_1=10 length_1=0", R.string.error_div_0},
                {5, 2, 0, "length_1=6 length_2=5", R.string.error_cone_surface_h_negative},
                {5, 2, 1, "area_1=0 length_2=5", R.string.error_cone_surface_s_zero},
                {5, 2, 1, "area_1=50 length_2=0", R.string.error_cone_surface_g_zero},
                {5, 2, 2, "area_1=50 length_1=0", R.string.error_div_0},
                {5, 2, 2, "area_1=1 length_1=3", R.string.error_cone_surface_g_negative},
                {5, 3, 0, "length_1=2 length_2=3 length_3=4", R.string.error_r_smaller},
                {5, 4, 0, "length_1=2 length_2=3 length_3=4", R.string.error_r_smaller},
                {5, 4, 0, "length_1=5 length_2=1 length_3=2",
                        R.string.error_cone_truncated_surface_h_negative},
                {5, 5, 1, "volume_1=30 length_2=2 length_3=0", R.string.error_div_0},
        });
    }

    private final int group, child, mode;
    private final String inputs;
    private final Object expected;

    public FormulaF3aTest(int group, int child, int mode, String inputs, Object expected) {
        this.group = group;
        this.child = child;
        this.mode = mode;
        this.inputs = inputs;
        this.expected = expected;
    }

    private FormulaActivity start() {
        Intent intent = new Intent().putExtra("param_formula_type", 3)
                .putExtra("param_formula_group", group).putExtra("param_formula_child", child);
        FormulaActivity activity = Robolectric.buildActivity(FormulaActivity.class, intent).setup().get();
        idle();
        if (mode != 0) {
            activity.onFormulaSelected(mode);
            idle();
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(FormulaActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private TextView calculate(FormulaActivity activity) {
        for (String input : inputs.split(" ")) {
            String[] pair = input.split("=", -1);
            ((TextView) view(activity, "tie_" + pair[0])).setText(pair[1]);
        }
        idle();
        activity.findViewById(R.id.btn_calc).performClick();
        idle();
        return activity.findViewById(R.id.txv_answer);
    }

    @Test
    public void calculatorShowsTheAnswerOrTheError() {
        FormulaActivity activity = start();
        TextView answer = calculate(activity);
        if (expected instanceof String) {
            assertTrue(answer.getText().toString(), answer.getText().toString().endsWith("= " + expected));
            activity.getSupportFragmentManager().findFragmentById(R.id.container)
                    .onOptionsItemSelected(new RoboMenuItem(R.id.action_erase));
            assertEquals("-", answer.getText().toString());
            return;
        }
        String message = activity.getString((Integer) expected);
        boolean shown = false;
        for (String slot : new String[]{"volume_1", "area_1", "area_2", "length_1", "length_2", "length_3", "length_4"}) {
            View layout = view(activity, "til_" + slot);
            if (layout instanceof TextInputLayout && ((TextInputLayout) layout).getError() != null)
                shown |= message.contentEquals(((TextInputLayout) layout).getError());
        }
        assertTrue(message, shown);
        assertEquals("-", answer.getText().toString());
    }
}
