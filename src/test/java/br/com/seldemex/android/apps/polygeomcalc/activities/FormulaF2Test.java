package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The type-2 (area) calculators through the formula screen: each row is group, child, mode, the inputs typed
 * (a = area, lN = length N, g = angle, v = value, sN = signed length N; m, m², degrees) and either the shown
 * answer or, after "!", the error string and the field (its slot) that shows it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FormulaF2Test {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}.{1} mode {2}: {3} -> {4}")
    public static Collection<Object[]> rows() {
        return Arrays.asList(new Object[][]{
                {0, 0, 0, "l1=4,l2=3", "6"}, {0, 0, 1, "a=6,l2=3", "4"}, {0, 0, 2, "a=6,l1=4", "3"},
                {0, 1, 0, "l1=4,l2=5,g=30", "5"}, {0, 1, 1, "a=5,l2=5,g=30", "4"},
                {0, 1, 2, "a=5,l1=4,g=30", "5"}, {0, 1, 3, "a=5,l1=4,l2=5", "30"},
                {0, 2, 0, "l1=3,l2=4,l3=6", "5.332682"},
                {0, 3, 0, "s1=1,s2=1,s3=5,s4=1,s5=1,s6=4", "6"},
                {0, 4, 0, "l1=2", "1.732051"}, {0, 4, 1, "a=10", "4.805623"},
                {0, 5, 0, "l1=2", "5.196152"}, {0, 5, 1, "a=10", "2.774528"},
                {0, 6, 0, "l1=3,l2=4,l3=5,l4=2.5", "6"}, {0, 6, 1, "a=6,l2=4,l3=5,l4=2.5", "3"},
                {0, 6, 2, "a=6,l1=3,l3=5,l4=2.5", "4"}, {0, 6, 3, "a=6,l1=3,l2=4,l4=2.5", "5"},
                {0, 6, 4, "a=6,l1=3,l2=4,l3=5", "2.5"},
                {0, 7, 0, "l1=3,l2=4,l3=5,l4=1", "6"}, {0, 7, 1, "a=6,l2=4,l3=5,l4=1", "3"},
                {0, 7, 2, "a=6,l1=3,l3=5,l4=1", "4"}, {0, 7, 3, "a=6,l1=3,l2=4,l4=1", "5"},
                {0, 7, 4, "a=6,l1=3,l2=4,l3=5", "1"},
                {1, 0, 0, "l1=3", "9"}, {1, 0, 1, "a=16", "4"},
                {1, 1, 0, "l1=4", "8"}, {1, 1, 1, "a=8", "4"},
                {1, 2, 0, "l1=3", "18"}, {1, 2, 1, "a=18", "3"},
                {1, 3, 0, "l1=3", "36"}, {1, 3, 1, "a=36", "3"},
                {2, 0, 0, "l1=4,l2=2.5", "10"}, {2, 0, 1, "a=12,l2=3", "4"}, {2, 0, 2, "a=12,l1=4", "3"},
                {3, 0, 0, "l1=4,l2=2.5", "10"}, {3, 0, 1, "a=10,l2=2.5", "4"}, {3, 0, 2, "a=10,l1=4", "2.5"},
                {3, 1, 0, "l1=4,l2=5,g=30", "10"}, {3, 1, 1, "a=10,l2=5,g=30", "4"},
                {3, 1, 2, "a=10,l1=4,g=30", "5"}, {3, 1, 3, "a=10,l1=4,l2=5", "30"},
                {3, 2, 0, "l1=10,l2=6,g=90", "30"}, {3, 2, 1, "a=30,l2=6,g=90", "10"},
                {3, 2, 2, "a=30,l1=10,g=90", "6"}, {3, 2, 3, "a=15,l1=10,l2=6", "30"},
                {4, 0, 0, "l1=6,l2=4", "12"}, {4, 0, 1, "a=12,l2=4", "6"}, {4, 0, 2, "a=12,l1=6", "4"},
                {4, 1, 0, "l1=2,g=30", "2"}, {4, 1, 1, "a=2,g=30", "2"}, {4, 1, 2, "a=2,l1=2", "30"},
                {5, 0, 0, "l1=6,l2=4", "12"}, {5, 0, 1, "a=12,l2=4", "6"}, {5, 0, 2, "a=12,l1=6", "4"},
                {5, 1, 0, "l1=3,l2=4,g=30", "6"}, {5, 1, 1, "a=6,l2=4,g=30", "3"},
                {5, 1, 2, "a=6,l1=3,g=30", "4"}, {5, 1, 3, "a=6,l1=3,l2=4", "30"},
                {6, 0, 0, "l1=6,l2=4,l3=3", "15"}, {6, 0, 1, "a=15,l2=4,l3=3", "6"},
                {6, 0, 2, "a=15,l1=6,l3=3", "4"}, {6, 0, 3, "a=15,l1=6,l2=4", "3"},
                {6, 1, 0, "l1=4,l2=2.5", "10"}, {6, 1, 1, "a=10,l2=2.5", "4"}, {6, 1, 2, "a=10,l1=4", "2.5"},
                {6, 2, 0, "l1=10,l2=6,l3=5,g=30", "20"}, {6, 2, 1, "a=20,l2=6,l3=5,g=30", "10"},
                {6, 2, 2, "a=20,l1=10,l3=5,g=30", "6"}, {6, 2, 3, "a=20,l1=10,l2=6,g=30", "5"},
                {6, 2, 4, "a=20,l1=10,l2=6,l3=5", "30"},
                {7, 0, 0, "l1=2", "6.88191"}, {7, 0, 1, "a=10", "2.41088"},
                {7, 1, 0, "l1=2", "9.510565"}, {7, 1, 1, "a=10", "2.050817"},
                {7, 2, 0, "l1=2", "14.53085"}, {7, 2, 1, "a=10", "1.659146"},
                {8, 0, 0, "l1=2", "10.3923"}, {8, 0, 1, "a=10", "1.961887"},
                {8, 1, 0, "l1=2", "10.3923"}, {8, 1, 1, "a=10", "1.961887"},
                {8, 2, 0, "l1=2", "13.85641"}, {8, 2, 1, "a=10", "1.699044"},
                {9, 0, 0, "l1=2,v=6", "10.3923"}, {9, 0, 1, "a=10,v=6", "1.961887"},
                {10, 0, 0, "l1=2", "12.56637"}, {10, 0, 1, "a=50", "3.989423"},
                {10, 1, 0, "l1=4", "12.56637"}, {10, 1, 1, "a=10", "3.568248"},
                {10, 2, 0, "l1=2,g=90", "3.141593"}, {10, 2, 1, "a=10,g=60", "4.370194"},
                {10, 2, 2, "a=10,l1=4", "71.61972"},
                {10, 3, 0, "l1=2,g=90", "1.141593"}, {10, 3, 1, "a=1.5,g=120", "1.562774"},
                {10, 4, 0, "l1=5,l2=3", "50.26548"}, {10, 4, 1, "a=50,l2=3", "4.991542"},
                {10, 4, 2, "a=50,l1=5", "3.014051"},
                {10, 5, 0, "l1=10,l2=6", "50.26548"}, {10, 5, 1, "a=50,l2=6", "9.983085"},
                {10, 5, 2, "a=50,l1=10", "6.028103"},
                {10, 6, 0, "l1=3,l2=1,g=90", "6.283185"}, {10, 6, 1, "a=10,l2=1,g=90", "3.705725"},
                {10, 6, 2, "a=10,l1=4,g=90", "1.807652"}, {10, 6, 3, "a=10,l1=4,l2=2", "95.49297"},
                {11, 0, 0, "l1=3,l2=2", "18.84956"}, {11, 0, 1, "a=20,l2=2", "3.183099"},
                {11, 0, 2, "a=20,l1=3", "2.122066"},
                // the calculators' own checks, each once
                {2, 0, 1, "a=12,l2=0", "!error_div_0@length_2"},
                {0, 1, 0, "l1=4,l2=5,g=200", "!error_angle_180@angle_1"},
                {0, 1, 3, "a=50,l1=1,l2=1", "!error_arcsin_90@area_1"},
                {0, 2, 0, "l1=1,l2=2,l3=10", "!error_triangle_non_exist@length_1"},
                {0, 3, 0, "s1=0,s2=0,s3=1,s4=1,s5=2,s6=2", "!error_triangle_non_exist@length_signed_1"},
                {0, 7, 1, "a=1,l2=4,l3=5,l4=1", "!error_unsuited_value@area_1"},
                {4, 0, 0, "l1=4,l2=6", "!error_db_smaller@length_1"},
                {6, 0, 0, "l1=4,l2=6,l3=3", "!error_trapezoid_b_smaller@length_1"},
                {10, 2, 0, "l1=2,g=400", "!error_angle_360@angle_1"},
                {10, 4, 0, "l1=3,l2=5", "!error_r_smaller@length_1"},
                {10, 4, 2, "a=100,l1=5", "!error_root_negative@length_1"},
        });
    }

    private final int group, child, mode;
    private final String inputs, expected;

    public FormulaF2Test(int group, int child, int mode, String inputs, String expected) {
        this.group = group;
        this.child = child;
        this.mode = mode;
        this.inputs = inputs;
        this.expected = expected;
    }

    private static int id(FormulaActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void calculates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormulaActivity.class)
                .putExtra("param_formula_type", 2).putExtra("param_formula_group", group)
                .putExtra("param_formula_child", child);
        FormulaActivity activity = Robolectric.buildActivity(FormulaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (mode != 0) activity.onFormulaSelected(mode);
        for (String input : inputs.split(",")) {
            String[] kv = input.split("=");
            String slot = kv[0].replace("a", "area_1").replace("g", "angle_1").replace("v", "value_1")
                    .replaceAll("^l(\\d)", "length_$1").replaceAll("^s(\\d)", "length_signed_$1");
            ((TextView) activity.findViewById(id(activity, "tie_" + slot))).setText(kv[1]);
        }
        activity.findViewById(id(activity, "btn_calc")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = ((TextView) activity.findViewById(id(activity, "txv_answer"))).getText().toString();
        if (expected.startsWith("!")) {
            String[] error = expected.substring(1).split("@");
            TextInputLayout layout = activity.findViewById(id(activity, "til_" + error[1]));
            int message = activity.getResources().getIdentifier(error[0], "string", activity.getPackageName());
            assertEquals(activity.getString(message), String.valueOf(layout.getError()));
            assertEquals("-", answer);
        } else {
            assertTrue(answer, Pattern.compile("= " + Pattern.quote(expected) + "(?![\\d.])").matcher(answer).find());
        }
    }
}
