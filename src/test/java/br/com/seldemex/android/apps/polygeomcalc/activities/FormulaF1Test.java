package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import app.listener.IndexCallback;
import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 35 f1 calculators reached through FormulaActivity (type 1, group, child). */
@RunWith(Enclosed.class)
public class FormulaF1Test {

    static FormulaActivity start(int group, int child, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormulaActivity.class)
                .putExtra("param_formula_type", 1)
                .putExtra("param_formula_group", group)
                .putExtra("param_formula_child", child);
        FormulaActivity activity = Robolectric.buildActivity(FormulaActivity.class, intent).setup().get();
        run();
        if (mode != 0) {
            ((IndexCallback) fragment(activity)).onIndexSelected(mode);
            run();
        }
        return activity;
    }

    static Fragment fragment(FormulaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int id(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name);
        }
    }

    /** Types "slot=value" pairs into tie_slot (or selects spinner positions for "spn_x=n"), then presses btn_calc. */
    static String calculate(FormulaActivity activity, String inputs) {
        for (String pair : inputs.split(" ")) {
            String[] kv = pair.split("=");
            if (kv[0].startsWith("spn_")) ((Spinner) activity.findViewById(id(kv[0]))).setSelection(Integer.parseInt(kv[1]));
            else ((TextView) activity.findViewById(id("tie_" + kv[0]))).setText(kv[1]);
        }
        run();
        activity.findViewById(R.id.btn_calc).performClick();
        run();
        return ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString();
    }

    static String error(FormulaActivity activity, String slot) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id("til_" + slot))).getError();
        return error == null ? null : error.toString();
    }

    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Answers {
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> rows() {
            return Arrays.asList(new Object[][]{
                    {"distance 2D", 0, 0, 0, "length_signed_2=1 length_signed_3=2 length_signed_4=4 length_signed_5=6", "5"},
                    {"distance 3D", 0, 1, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=3 length_signed_4=4 length_signed_5=6 length_signed_6=15", "13"},
                    {"midpoint", 0, 2, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=5 length_signed_4=8", "3;5"},
                    {"barycenter", 0, 3, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=4 length_signed_4=6 length_signed_5=7 length_signed_6=1", "4;3"},
                    {"general line", 0, 4, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=3 length_signed_4=5", "-4;2"},
                    {"point to line", 0, 5, 0, "length_signed_1=3 length_signed_2=4 length_signed_3=5 length_signed_4=1 length_signed_5=2", "3.2"},
                    {"pythagoras c", 1, 0, 0, "length_2=3 length_3=4", "5"},
                    {"pythagoras a", 1, 0, 1, "length_1=5 length_3=4", "3"},
                    {"sine", 1, 1, 0, "length_1=3 length_2=5", "36.8699"},
                    {"cosine", 1, 2, 0, "length_1=3 length_2=5", "53.1301"},
                    {"tangent a", 1, 3, 1, "angle_1=60 length_2=1", "1.732051"},
                    {"sines law a", 1, 4, 0, "length_2=10 angle_1=30 angle_2=45", "7.071068"},
                    {"sines law b", 1, 4, 1, "length_1=10 angle_1=30 angle_2=45", "14.14214"},
                    {"cosines law", 1, 5, 0, "length_2=3 length_3=4 angle_1=60", "3.605551"},
                    {"complementary", 2, 0, 0, "angle_2=30", "60"},
                    {"supplementary", 2, 1, 1, "angle_1=135", "45"},
                    {"inscribed", 2, 2, 0, "angle_2=40", "80"},
                    {"triangle perimeter", 3, 0, 0, "length_2=3 length_3=4 length_4=5", "12"},
                    {"triangle by points", 3, 1, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=3 length_signed_4=0 length_signed_5=0 length_signed_6=4", "12;5;90;36.8699"},
                    {"internal angle", 3, 2, 0, "angle_2=60 angle_3=50", "70"},
                    {"external angle", 3, 3, 2, "angle_1=70 angle_2=50", "120"},
                    {"square by side", 4, 0, 0, "length_2=2.5", "10"},
                    {"square by diagonal", 4, 1, 0, "length_2=5", "14.14214"},
                    {"rectangle", 5, 0, 0, "length_2=3 length_3=2", "10"},
                    {"rhombus by side", 7, 0, 0, "length_2=2.5", "10"},
                    {"rhombus by diagonals", 7, 1, 2, "length_1=20 length_2=8", "6"},
                    {"kite", 8, 0, 0, "length_2=3 length_3=5", "16"},
                    {"trapezoid", 9, 0, 0, "length_2=5 length_3=6 length_4=4 length_5=5", "20"},
                    {"pentagon", 10, 0, 1, "length_1=15", "3"},
                    {"hexagon", 11, 0, 0, "length_2=2.5", "15"},
                    {"polygon", 12, 0, 2, "length_1=12 length_2=2", "6"},
                    {"circle by diameter", 13, 0, 0, "length_2=2", "6.283185"},
                    {"circle by radius", 13, 1, 1, "length_1=10", "1.591549"},
                    {"arc", 13, 2, 2, "length_1=10 length_2=5", "114.5916"},
                    {"chord", 13, 3, 0, "length_2=5 angle_1=60", "5"},
                    {"ellipse by axes", 14, 0, 0, "length_2=3 length_3=2", "15.86544"},
                    {"ellipse by eccentricity, cm", 14, 1, 0, "spn_answer=5 length_1=2 length_2=0.6", "1134.761"},
            });
        }

        private final int group, child, mode;
        private final String inputs, expected;

        public Answers(String name, int group, int child, int mode, String inputs, String expected) {
            this.group = group;
            this.child = child;
            this.mode = mode;
            this.inputs = inputs;
            this.expected = expected;
        }

        @Test
        public void showsTheAnswer() {
            String answer = calculate(start(group, child, mode), inputs);
            for (String number : expected.split(";"))
                assertTrue(answer, answer.matches("(?s).*= " + Pattern.quote(number) + "(?![0-9.]).*"));
        }
    }

    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class OwnChecks {
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> rows() {
            return Arrays.asList(new Object[][]{
                    {"collinear barycenter", 0, 3, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=1 length_signed_4=1 length_signed_5=2 length_signed_6=2", "length_signed_1", R.string.error_triangle_non_exist},
                    {"vertical line", 0, 4, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=1 length_signed_4=5", "length_signed_1", R.string.error_ag_line_non_exist},
                    {"line a=b=0", 0, 5, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=5 length_signed_4=1 length_signed_5=2", "length_signed_1", R.string.error_div_0},
                    {"leg longer than hypotenuse", 1, 0, 1, "length_1=3 length_3=4", "length_1", R.string.error_root_negative},
                    {"sine a > c", 1, 1, 0, "length_1=6 length_2=5", "length_1", R.string.error_arcsin_90},
                    {"cosine c = 0", 1, 2, 0, "length_1=3 length_2=0", "length_2", R.string.error_div_0},
                    {"tangent b = 0", 1, 3, 0, "length_1=3 length_2=0", "length_2", R.string.error_div_0},
                    {"sines law angle sum", 1, 4, 0, "length_2=10 angle_1=120 angle_2=80", "angle_1", R.string.error_angle_sun_180},
                    {"cosines law no triangle", 1, 5, 1, "length_1=10 length_2=3 length_3=4", "length_1", R.string.error_triangle_non_exist},
                    {"complementary > 90", 2, 0, 0, "angle_2=100", "angle_2", R.string.error_angle_90},
                    {"supplementary > 180", 2, 1, 0, "angle_2=200", "angle_2", R.string.error_angle_180},
                    {"inscribed > 180", 2, 2, 0, "angle_2=200", "angle_2", R.string.error_angle_180},
                    {"perimeter too small", 3, 0, 1, "length_1=5 length_3=4 length_4=5", "length_1", R.string.error_p_smaller},
                    {"collinear points", 3, 1, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=1 length_signed_4=1 length_signed_5=2 length_signed_6=2", "length_signed_1", R.string.error_triangle_non_exist},
                    {"internal angle sum", 3, 2, 0, "angle_2=100 angle_3=90", "angle_2", R.string.error_angle_sun_180_or_equ},
                    {"external angle", 3, 3, 0, "angle_2=50 angle_3=200", "angle_3", R.string.error_angle_external},
                    {"rectangle height", 5, 0, 1, "length_1=10 length_3=6", "length_3", R.string.error_rectangle_h_bigger},
                    {"rhombus D < d", 7, 1, 0, "length_2=6 length_3=8", "length_2", R.string.error_db_smaller},
                    {"kite b too big", 8, 0, 1, "length_1=10 length_3=6", "length_1", R.string.error_kite_b_bigger},
                    {"trapezoid perimeter", 9, 0, 1, "length_1=10 length_3=5 length_4=5 length_5=5", "length_1", R.string.error_trapezoid_p_negative},
                    {"polygon n = 0", 12, 0, 1, "length_1=12 value_1=0", "value_1", R.string.error_div_0},
                    {"arc r = 0", 13, 2, 2, "length_1=10 length_2=0", "length_2", R.string.error_div_0},
                    {"chord longer than diameter", 13, 3, 2, "length_1=10 length_2=3", "length_1", R.string.error_chord_l_unsuited},
                    {"eccentricity 1", 14, 1, 0, "length_1=2 length_2=1", "length_2", R.string.error_ellipse_eccentricity},
            });
        }

        private final int group, child, mode, message;
        private final String inputs, slot;

        public OwnChecks(String name, int group, int child, int mode, String inputs, String slot, int message) {
            this.group = group;
            this.child = child;
            this.mode = mode;
            this.inputs = inputs;
            this.slot = slot;
            this.message = message;
        }

        @Test
        public void showsItsError() {
            FormulaActivity activity = start(group, child, mode);
            assertEquals("-", calculate(activity, inputs));
            assertEquals(activity.getString(message), error(activity, slot));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void emptyFieldShowsInvalid() {
            FormulaActivity activity = start(4, 0, 0);
            activity.findViewById(R.id.btn_calc).performClick();
            run();
            assertEquals(activity.getString(R.string.error_invalid), error(activity, "length_2"));
            assertEquals("-", ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString());
        }

        @Test
        public void tooManyDigitsShowsOverflow() {
            FormulaActivity activity = start(4, 0, 0);
            ((TextView) activity.findViewById(R.id.tie_length_2)).setText("123456789012345");
            assertEquals(activity.getString(R.string.error_digits_overflow), error(activity, "length_2"));
        }

        @Test
        public void equationDialogSwitchesTheMode() {
            FormulaActivity activity = start(4, 0, 0);
            activity.findViewById(R.id.imb_equation).performClick();
            run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.recycler);
            assertEquals(2, list.getAdapter().getItemCount());
            list.getChildAt(1).performClick();
            run();
            assertEquals(activity.getString(R.string.var_length_side),
                    ((TextView) activity.findViewById(R.id.txv_unknown)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.lnl_length_2).getVisibility());
            assertTrue(calculate(activity, "length_1=10").endsWith("= 2.5"));
        }

        @Test
        public void memoryListsTheSavedResult() {
            FormulaActivity activity = start(4, 0, 0);
            calculate(activity, "length_2=2.5");
            shadowOf(activity).clickMenuItem(R.id.action_memory);
            run();
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
            String first = ((TextView) list.getChildAt(0).findViewById(R.id.txv_memory_calc)).getText().toString();
            assertTrue(first, first.contains("P = 10"));
        }

        @Test
        public void piSettingChangesTheCircumference() {
            FormulaActivity activity = start(13, 0, 0);
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            run();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spn_constant_pi)).setSelection(4);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run();
            assertTrue(calculate(activity, "length_2=2").endsWith("= 6"));
        }
    }
}
