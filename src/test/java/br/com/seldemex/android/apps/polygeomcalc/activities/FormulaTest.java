/*
 * Runs the geometry calculators behind FormulaActivity as a user would and checks their answers,
 * their input errors and the screen's extra features. Each calculator is picked by three intent
 * extras: type, group and child. A fourth number, mode, is passed to the fragment's IndexCallback
 * to choose which quantity is unknown. Every test goes through the same helpers: start builds the
 * screen and sets the mode, calculate fills fields by id name and presses Calculate, and error
 * reads a field's error text. The fields are found by reflection from names like "length_2", so a
 * name that is wrong fails as an assertion. Answers and OwnChecks are parameterized tables, and
 * Screen holds single scenarios.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.fakes.RoboMenuItem;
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

/** The calculators of the three lists reached through FormulaActivity (type 1-3, group, child). */
@RunWith(Enclosed.class)
public class FormulaTest {

    static FormulaActivity start(int type, int group, int child, int mode) {
        // The extras are read by FormulaActivity to choose the calculator. Their keys must match
        // that activity's own strings, or it will not find them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormulaActivity.class)
                .putExtra("param_formula_type", type)
                .putExtra("param_formula_group", group)
                .putExtra("param_formula_child", child);
        // setup() runs the whole lifecycle, and run() then lets the fragment in R.id.container
        // finish creating its views before any field is looked up.
        FormulaActivity activity = Robolectric.buildActivity(FormulaActivity.class, intent).setup().get();
        run();
        // Mode 0 skips the callback and keeps whatever mode the fragment starts in, which the
        // tables call m0. Any other mode is sent as if picked from the equation list, and run()
        // lets the re-shown fields settle.
        if (mode != 0) {
            ((IndexCallback) fragment(activity)).onIndexSelected(mode);
            run();
        }
        return activity;
    }

    static Fragment fragment(FormulaActivity activity) {
        // The calculator fragment is the one placed in R.id.container. start relies on it
        // implementing IndexCallback.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void run() {
        // One simulated second drains the text watchers, spinner callbacks and posted updates that
        // follow each input or click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int id(String name) {
        try {
            // Reads the static int field of R.id with that name. For example "tie_length_2" gives
            // the same value as R.id.tie_length_2.
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A name with no matching field fails with the name itself as the message, which
            // points straight at the bad table entry.
            throw new AssertionError(name);
        }
    }

    /** Types "slot=value" pairs into tie_slot (or selects spinner positions for "spn_x=n"), then presses btn_calc. */
    static String calculate(FormulaActivity activity, String inputs) {
        // Pairs are split on single spaces and then on "=". An input string with no "=" in a pair
        // makes kv[1] throw, and values can hold neither spaces nor "=".
        for (String pair : inputs.split(" ")) {
            String[] kv = pair.split("=");
            // A key starting with "spn_" is the spinner's full id name, and its value is the
            // position to select. For example "spn_answer=5" selects entry 5 of R.id.spn_answer.
            // Every other key gets "tie_" put in front, so "length_2=3" fills R.id.tie_length_2.
            if (kv[0].startsWith("spn_")) ((Spinner) activity.findViewById(id(kv[0]))).setSelection(Integer.parseInt(kv[1]));
            else ((TextView) activity.findViewById(id("tie_" + kv[0]))).setText(kv[1]);
        }
        // run() sits between typing and clicking so every watcher has reacted to the new text
        // before Calculate reads the fields.
        run();
        activity.findViewById(R.id.btn_calc).performClick();
        run();
        // The answer text is returned whole. A failed or refused calculation leaves it as "-".
        return ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString();
    }

    static String error(FormulaActivity activity, String slot) {
        // The error sits on the TextInputLayout named "til_" plus the slot, not on the edit field
        // itself.
        CharSequence error = ((TextInputLayout) activity.findViewById(id("til_" + slot))).getError();
        // null stays null, so a test can assert that no error is shown.
        return error == null ? null : error.toString();
    }

    /**
     * Each row of rows() becomes its own test instance, named by its first column.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Answers {
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> rows() {
            return Arrays.asList(new Object[][]{
                    {"f1 distance 2D", 1, 0, 0, 0, "length_signed_2=1 length_signed_3=2 length_signed_4=4 length_signed_5=6", "5"},
                    {"f1 distance 3D", 1, 0, 1, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=3 length_signed_4=4 length_signed_5=6 length_signed_6=15", "13"},
                    {"f1 midpoint", 1, 0, 2, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=5 length_signed_4=8", "3;5"},
                    {"f1 barycenter", 1, 0, 3, 0, "length_signed_1=1 length_signed_2=2 length_signed_3=4 length_signed_4=6 length_signed_5=7 length_signed_6=1", "4;3"},
                    {"f1 general line", 1, 0, 4, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=3 length_signed_4=5", "-4;2"},
                    {"f1 vertical line", 1, 0, 4, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=1 length_signed_4=5", "-4;0;4"},
                    {"f1 point to line", 1, 0, 5, 0, "length_signed_1=3 length_signed_2=4 length_signed_3=5 length_signed_4=1 length_signed_5=2", "3.2"},
                    {"f1 point to horizontal line", 1, 0, 5, 0, "length_signed_1=0 length_signed_2=2 length_signed_3=4 length_signed_4=1 length_signed_5=3", "5"},
                    {"f1 pythagoras c", 1, 1, 0, 0, "length_2=3 length_3=4", "5"},
                    {"f1 pythagoras a", 1, 1, 0, 1, "length_1=5 length_3=4", "3"},
                    {"f1 sine", 1, 1, 1, 0, "length_1=3 length_2=5", "36.8699"},
                    {"f1 cosine", 1, 1, 2, 0, "length_1=3 length_2=5", "53.1301"},
                    {"f1 tangent a", 1, 1, 3, 1, "angle_1=60 length_2=1", "1.732051"},
                    {"f1 sines law a", 1, 1, 4, 0, "length_2=10 angle_1=30 angle_2=45", "7.071068"},
                    {"f1 sines law b", 1, 1, 4, 1, "length_1=10 angle_1=30 angle_2=45", "14.14214"},
                    {"f1 cosines law", 1, 1, 5, 0, "length_2=3 length_3=4 angle_1=60", "3.605551"},
                    {"f1 complementary", 1, 2, 0, 0, "angle_2=30", "60"},
                    {"f1 supplementary", 1, 2, 1, 1, "angle_1=135", "45"},
                    {"f1 inscribed", 1, 2, 2, 0, "angle_2=40", "80"},
                    {"f1 triangle perimeter", 1, 3, 0, 0, "length_2=3 length_3=4 length_4=5", "12"},
                    {"f1 triangle by points", 1, 3, 1, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=3 length_signed_4=0 length_signed_5=0 length_signed_6=4", "12;5;90;36.8699"},
                    {"f1 internal angle", 1, 3, 2, 0, "angle_2=60 angle_3=50", "70"},
                    {"f1 external angle", 1, 3, 3, 2, "angle_1=70 angle_2=50", "120"},
                    {"f1 square by side", 1, 4, 0, 0, "length_2=2.5", "10"},
                    {"f1 square by diagonal", 1, 4, 1, 0, "length_2=5", "14.14214"},
                    {"f1 rectangle", 1, 5, 0, 0, "length_2=3 length_3=2", "10"},
                    {"f1 rhombus by side", 1, 7, 0, 0, "length_2=2.5", "10"},
                    {"f1 rhombus by diagonals", 1, 7, 1, 2, "length_1=20 length_2=8", "6"},
                    {"f1 kite", 1, 8, 0, 0, "length_2=3 length_3=5", "16"},
                    {"f1 trapezoid", 1, 9, 0, 0, "length_2=5 length_3=6 length_4=4 length_5=5", "20"},
                    {"f1 pentagon", 1, 10, 0, 1, "length_1=15", "3"},
                    {"f1 hexagon", 1, 11, 0, 0, "length_2=2.5", "15"},
                    {"f1 polygon", 1, 12, 0, 2, "length_1=12 length_2=2", "6"},
                    {"f1 circle by diameter", 1, 13, 0, 0, "length_2=2", "6.283185"},
                    {"f1 circle by radius", 1, 13, 1, 1, "length_1=10", "1.591549"},
                    {"f1 arc", 1, 13, 2, 2, "length_1=10 length_2=5", "114.5916"},
                    {"f1 chord", 1, 13, 3, 0, "length_2=5 angle_1=60", "5"},
                    {"f1 ellipse by axes", 1, 14, 0, 0, "length_2=3 length_3=2", "15.86544"},
                    {"f1 ellipse by eccentricity, cm", 1, 14, 1, 0, "spn_answer=5 length_1=2 length_2=0.6", "1134.761"},
                    {"f2 triangle by base m0", 2, 0, 0, 0, "length_1=4 length_2=3", "6"},
                    {"f2 triangle by base m1", 2, 0, 0, 1, "area_1=6 length_2=3", "4"},
                    {"f2 triangle by base m2", 2, 0, 0, 2, "area_1=6 length_1=4", "3"},
                    {"f2 triangle by angle m0", 2, 0, 1, 0, "length_1=4 length_2=5 angle_1=30", "5"},
                    {"f2 triangle by angle m1", 2, 0, 1, 1, "area_1=5 length_2=5 angle_1=30", "4"},
                    {"f2 triangle by angle m2", 2, 0, 1, 2, "area_1=5 length_1=4 angle_1=30", "5"},
                    {"f2 triangle by angle m3", 2, 0, 1, 3, "area_1=5 length_1=4 length_2=5", "30"},
                    {"f2 triangle heron m0", 2, 0, 2, 0, "length_1=3 length_2=4 length_3=6", "5.332682"},
                    {"f2 triangle by points m0", 2, 0, 3, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=5 length_signed_4=1 length_signed_5=1 length_signed_6=4", "6"},
                    {"f2 equilateral triangle m0", 2, 0, 4, 0, "length_1=2", "1.732051"},
                    {"f2 equilateral triangle m1", 2, 0, 4, 1, "area_1=10", "4.805623"},
                    {"f2 triangle in circle m0", 2, 0, 5, 0, "length_1=2", "5.196152"},
                    {"f2 triangle in circle m1", 2, 0, 5, 1, "area_1=10", "2.774528"},
                    {"f2 triangle circumradius m0", 2, 0, 6, 0, "length_1=3 length_2=4 length_3=5 length_4=2.5", "6"},
                    {"f2 triangle circumradius m1", 2, 0, 6, 1, "area_1=6 length_2=4 length_3=5 length_4=2.5", "3"},
                    {"f2 triangle circumradius m2", 2, 0, 6, 2, "area_1=6 length_1=3 length_3=5 length_4=2.5", "4"},
                    {"f2 triangle circumradius m3", 2, 0, 6, 3, "area_1=6 length_1=3 length_2=4 length_4=2.5", "5"},
                    {"f2 triangle circumradius m4", 2, 0, 6, 4, "area_1=6 length_1=3 length_2=4 length_3=5", "2.5"},
                    {"f2 triangle inradius m0", 2, 0, 7, 0, "length_1=3 length_2=4 length_3=5 length_4=1", "6"},
                    {"f2 triangle inradius m1", 2, 0, 7, 1, "area_1=6 length_2=4 length_3=5 length_4=1", "3"},
                    {"f2 triangle inradius m2", 2, 0, 7, 2, "area_1=6 length_1=3 length_3=5 length_4=1", "4"},
                    {"f2 triangle inradius m3", 2, 0, 7, 3, "area_1=6 length_1=3 length_2=4 length_4=1", "5"},
                    {"f2 triangle inradius m4", 2, 0, 7, 4, "area_1=6 length_1=3 length_2=4 length_3=5", "1"},
                    {"f2 square by side m0", 2, 1, 0, 0, "length_1=3", "9"},
                    {"f2 square by side m1", 2, 1, 0, 1, "area_1=16", "4"},
                    {"f2 square by diagonal m0", 2, 1, 1, 0, "length_1=4", "8"},
                    {"f2 square by diagonal m1", 2, 1, 1, 1, "area_1=8", "4"},
                    {"f2 square in circle m0", 2, 1, 2, 0, "length_1=3", "18"},
                    {"f2 square in circle m1", 2, 1, 2, 1, "area_1=18", "3"},
                    {"f2 square by apothem m0", 2, 1, 3, 0, "length_1=3", "36"},
                    {"f2 square by apothem m1", 2, 1, 3, 1, "area_1=36", "3"},
                    {"f2 rectangle m0", 2, 2, 0, 0, "length_1=4 length_2=2.5", "10"},
                    {"f2 rectangle m1", 2, 2, 0, 1, "area_1=12 length_2=3", "4"},
                    {"f2 rectangle m2", 2, 2, 0, 2, "area_1=12 length_1=4", "3"},
                    {"f2 parallelogram by height m0", 2, 3, 0, 0, "length_1=4 length_2=2.5", "10"},
                    {"f2 parallelogram by height m1", 2, 3, 0, 1, "area_1=10 length_2=2.5", "4"},
                    {"f2 parallelogram by height m2", 2, 3, 0, 2, "area_1=10 length_1=4", "2.5"},
                    {"f2 parallelogram by angle m0", 2, 3, 1, 0, "length_1=4 length_2=5 angle_1=30", "10"},
                    {"f2 parallelogram by angle m1", 2, 3, 1, 1, "area_1=10 length_2=5 angle_1=30", "4"},
                    {"f2 parallelogram by angle m2", 2, 3, 1, 2, "area_1=10 length_1=4 angle_1=30", "5"},
                    {"f2 parallelogram by angle m3", 2, 3, 1, 3, "area_1=10 length_1=4 length_2=5", "30"},
                    {"f2 parallelogram by diagonals m0", 2, 3, 2, 0, "length_1=10 length_2=6 angle_1=90", "30"},
                    {"f2 parallelogram by diagonals m1", 2, 3, 2, 1, "area_1=30 length_2=6 angle_1=90", "10"},
                    {"f2 parallelogram by diagonals m2", 2, 3, 2, 2, "area_1=30 length_1=10 angle_1=90", "6"},
                    {"f2 parallelogram by diagonals m3", 2, 3, 2, 3, "area_1=15 length_1=10 length_2=6", "30"},
                    {"f2 rhombus by diagonals m0", 2, 4, 0, 0, "length_1=6 length_2=4", "12"},
                    {"f2 rhombus by diagonals m1", 2, 4, 0, 1, "area_1=12 length_2=4", "6"},
                    {"f2 rhombus by diagonals m2", 2, 4, 0, 2, "area_1=12 length_1=6", "4"},
                    {"f2 rhombus by angle m0", 2, 4, 1, 0, "length_1=2 angle_1=30", "2"},
                    {"f2 rhombus by angle m1", 2, 4, 1, 1, "area_1=2 angle_1=30", "2"},
                    {"f2 rhombus by angle m2", 2, 4, 1, 2, "area_1=2 length_1=2", "30"},
                    {"f2 kite by diagonals m0", 2, 5, 0, 0, "length_1=6 length_2=4", "12"},
                    {"f2 kite by diagonals m1", 2, 5, 0, 1, "area_1=12 length_2=4", "6"},
                    {"f2 kite by diagonals m2", 2, 5, 0, 2, "area_1=12 length_1=6", "4"},
                    {"f2 kite by angle m0", 2, 5, 1, 0, "length_1=3 length_2=4 angle_1=30", "6"},
                    {"f2 kite by angle m1", 2, 5, 1, 1, "area_1=6 length_2=4 angle_1=30", "3"},
                    {"f2 kite by angle m2", 2, 5, 1, 2, "area_1=6 length_1=3 angle_1=30", "4"},
                    {"f2 kite by angle m3", 2, 5, 1, 3, "area_1=6 length_1=3 length_2=4", "30"},
                    {"f2 trapezoid by bases m0", 2, 6, 0, 0, "length_1=6 length_2=4 length_3=3", "15"},
                    {"f2 trapezoid by bases m1", 2, 6, 0, 1, "area_1=15 length_2=4 length_3=3", "6"},
                    {"f2 trapezoid by bases m2", 2, 6, 0, 2, "area_1=15 length_1=6 length_3=3", "4"},
                    {"f2 trapezoid by bases m3", 2, 6, 0, 3, "area_1=15 length_1=6 length_2=4", "3"},
                    {"f2 trapezoid by midsegment m0", 2, 6, 1, 0, "length_1=4 length_2=2.5", "10"},
                    {"f2 trapezoid by midsegment m1", 2, 6, 1, 1, "area_1=10 length_2=2.5", "4"},
                    {"f2 trapezoid by midsegment m2", 2, 6, 1, 2, "area_1=10 length_1=4", "2.5"},
                    {"f2 trapezoid by angle m0", 2, 6, 2, 0, "length_1=10 length_2=6 length_3=5 angle_1=30", "20"},
                    {"f2 trapezoid by angle m1", 2, 6, 2, 1, "area_1=20 length_2=6 length_3=5 angle_1=30", "10"},
                    {"f2 trapezoid by angle m2", 2, 6, 2, 2, "area_1=20 length_1=10 length_3=5 angle_1=30", "6"},
                    {"f2 trapezoid by angle m3", 2, 6, 2, 3, "area_1=20 length_1=10 length_2=6 angle_1=30", "5"},
                    {"f2 trapezoid by angle m4", 2, 6, 2, 4, "area_1=20 length_1=10 length_2=6 length_3=5", "30"},
                    {"f2 pentagon by side m0", 2, 7, 0, 0, "length_1=2", "6.88191"},
                    {"f2 pentagon by side m1", 2, 7, 0, 1, "area_1=10", "2.41088"},
                    {"f2 pentagon in circle m0", 2, 7, 1, 0, "length_1=2", "9.510565"},
                    {"f2 pentagon in circle m1", 2, 7, 1, 1, "area_1=10", "2.050817"},
                    {"f2 pentagon by apothem m0", 2, 7, 2, 0, "length_1=2", "14.53085"},
                    {"f2 pentagon by apothem m1", 2, 7, 2, 1, "area_1=10", "1.659146"},
                    {"f2 hexagon by side m0", 2, 8, 0, 0, "length_1=2", "10.3923"},
                    {"f2 hexagon by side m1", 2, 8, 0, 1, "area_1=10", "1.961887"},
                    {"f2 hexagon in circle m0", 2, 8, 1, 0, "length_1=2", "10.3923"},
                    {"f2 hexagon in circle m1", 2, 8, 1, 1, "area_1=10", "1.961887"},
                    {"f2 hexagon by apothem m0", 2, 8, 2, 0, "length_1=2", "13.85641"},
                    {"f2 hexagon by apothem m1", 2, 8, 2, 1, "area_1=10", "1.699044"},
                    {"f2 polygon m0", 2, 9, 0, 0, "length_1=2 value_1=6", "10.3923"},
                    {"f2 polygon m1", 2, 9, 0, 1, "area_1=10 value_1=6", "1.961887"},
                    {"f2 circle by radius m0", 2, 10, 0, 0, "length_1=2", "12.56637"},
                    {"f2 circle by radius m1", 2, 10, 0, 1, "area_1=50", "3.989423"},
                    {"f2 circle by diameter m0", 2, 10, 1, 0, "length_1=4", "12.56637"},
                    {"f2 circle by diameter m1", 2, 10, 1, 1, "area_1=10", "3.568248"},
                    {"f2 sector m0", 2, 10, 2, 0, "length_1=2 angle_1=90", "3.141593"},
                    {"f2 sector m1", 2, 10, 2, 1, "area_1=10 angle_1=60", "4.370194"},
                    {"f2 sector m2", 2, 10, 2, 2, "area_1=10 length_1=4", "71.61972"},
                    {"f2 segment m0", 2, 10, 3, 0, "length_1=2 angle_1=90", "1.141593"},
                    {"f2 segment m1", 2, 10, 3, 1, "area_1=1.5 angle_1=120", "1.562774"},
                    {"f2 ring by radii m0", 2, 10, 4, 0, "length_1=5 length_2=3", "50.26548"},
                    {"f2 ring by radii m1", 2, 10, 4, 1, "area_1=50 length_2=3", "4.991542"},
                    {"f2 ring by radii m2", 2, 10, 4, 2, "area_1=50 length_1=5", "3.014051"},
                    {"f2 ring by diameters m0", 2, 10, 5, 0, "length_1=10 length_2=6", "50.26548"},
                    {"f2 ring by diameters m1", 2, 10, 5, 1, "area_1=50 length_2=6", "9.983085"},
                    {"f2 ring by diameters m2", 2, 10, 5, 2, "area_1=50 length_1=10", "6.028103"},
                    {"f2 ring sector m0", 2, 10, 6, 0, "length_1=3 length_2=1 angle_1=90", "6.283185"},
                    {"f2 ring sector m1", 2, 10, 6, 1, "area_1=10 length_2=1 angle_1=90", "3.705725"},
                    {"f2 ring sector m2", 2, 10, 6, 2, "area_1=10 length_1=4 angle_1=90", "1.807652"},
                    {"f2 ring sector m3", 2, 10, 6, 3, "area_1=10 length_1=4 length_2=2", "95.49297"},
                    {"f2 ellipse m0", 2, 11, 0, 0, "length_1=3 length_2=2", "18.84956"},
                    {"f2 ellipse m1", 2, 11, 0, 1, "area_1=20 length_2=2", "3.183099"},
                    {"f2 ellipse m2", 2, 11, 0, 2, "area_1=20 length_1=3", "2.122066"},
                    {"f3 cube volume m0", 3, 0, 0, 0, "length_1=3", "27"},
                    {"f3 cube volume m1", 3, 0, 0, 1, "volume_1=64", "4"},
                    {"f3 cube surface m0", 3, 0, 1, 0, "length_1=2", "24"},
                    {"f3 cube surface m1", 3, 0, 1, 1, "area_1=54", "3"},
                    {"f3 cube diagonal m0", 3, 0, 2, 0, "length_2=2", "3.464102"},
                    {"f3 cube diagonal m1", 3, 0, 2, 1, "length_1=3", "1.732051"},
                    {"f3 box surface m0", 3, 1, 0, 0, "length_1=2 length_2=3 length_3=4", "52"},
                    {"f3 box surface m1", 3, 1, 0, 1, "area_1=52 length_2=3 length_3=4", "2"},
                    {"f3 box surface m2", 3, 1, 0, 2, "area_1=52 length_1=2 length_3=4", "3"},
                    {"f3 box surface m3", 3, 1, 0, 3, "area_1=52 length_1=2 length_2=3", "4"},
                    {"f3 box diagonal m0", 3, 1, 1, 0, "length_2=2 length_3=3 length_4=6", "7"},
                    {"f3 box diagonal m1", 3, 1, 1, 1, "length_1=7 length_3=3 length_4=6", "2"},
                    {"f3 box diagonal m2", 3, 1, 1, 2, "length_1=7 length_2=2 length_4=6", "3"},
                    {"f3 box diagonal m3", 3, 1, 1, 3, "length_1=7 length_2=2 length_3=3", "6"},
                    {"f3 prism by base m0", 3, 2, 0, 0, "area_1=12 length_1=5", "60"},
                    {"f3 prism by base m1", 3, 2, 0, 1, "volume_1=60 length_1=5", "12"},
                    {"f3 prism by base m2", 3, 2, 0, 2, "volume_1=60 area_1=12", "5"},
                    {"f3 triangular prism m0", 3, 2, 1, 0, "length_1=3 length_2=4 length_3=5", "30"},
                    {"f3 triangular prism m1", 3, 2, 1, 1, "volume_1=30 length_2=4 length_3=5", "3"},
                    {"f3 triangular prism m2", 3, 2, 1, 2, "volume_1=30 length_1=3 length_3=5", "4"},
                    {"f3 triangular prism m3", 3, 2, 1, 3, "volume_1=30 length_1=3 length_2=4", "5"},
                    {"f3 pentagonal prism m0", 3, 2, 2, 0, "length_1=2 length_2=5", "34.40955"},
                    {"f3 pentagonal prism m1", 3, 2, 2, 1, "volume_1=100 length_2=5", "3.409499"},
                    {"f3 pentagonal prism m2", 3, 2, 2, 2, "volume_1=100 length_1=2", "14.53085"},
                    {"f3 hexagonal prism m0", 3, 2, 3, 0, "length_1=2 length_2=5", "51.96152"},
                    {"f3 hexagonal prism m1", 3, 2, 3, 1, "volume_1=100 length_2=5", "2.774528"},
                    {"f3 hexagonal prism m2", 3, 2, 3, 2, "volume_1=100 length_1=2", "9.622504"},
                    {"f3 pyramid by base m0", 3, 3, 0, 0, "area_1=12 length_1=5", "20"},
                    {"f3 pyramid by base m1", 3, 3, 0, 1, "volume_1=20 length_1=5", "12"},
                    {"f3 pyramid by base m2", 3, 3, 0, 2, "volume_1=20 area_1=12", "5"},
                    {"f3 square pyramid m0", 3, 3, 1, 0, "length_1=3 length_2=4", "12"},
                    {"f3 square pyramid m1", 3, 3, 1, 1, "volume_1=12 length_2=4", "3"},
                    {"f3 square pyramid m2", 3, 3, 1, 2, "volume_1=12 length_1=3", "4"},
                    {"f3 truncated pyramid m0", 3, 3, 2, 0, "area_1=9 area_2=4 length_1=3", "19"},
                    {"f3 tetrahedron volume m0", 3, 3, 3, 0, "length_1=2", "0.942809"},
                    {"f3 tetrahedron volume m1", 3, 3, 3, 1, "volume_1=100", "9.467212"},
                    {"f3 tetrahedron surface m0", 3, 3, 4, 0, "length_1=2", "6.928203"},
                    {"f3 tetrahedron surface m1", 3, 3, 4, 1, "area_1=100", "7.598357"},
                    {"f3 cylinder by radius m0", 3, 4, 0, 0, "length_1=2 length_2=5", "62.83185"},
                    {"f3 cylinder by radius m1", 3, 4, 0, 1, "volume_1=100 length_2=5", "2.523133"},
                    {"f3 cylinder by radius m2", 3, 4, 0, 2, "volume_1=100 length_1=2", "7.957747"},
                    {"f3 cylinder by diameter m0", 3, 4, 1, 0, "length_1=4 length_2=5", "62.83185"},
                    {"f3 cylinder by diameter m1", 3, 4, 1, 1, "volume_1=100 length_2=5", "5.046265"},
                    {"f3 cylinder by diameter m2", 3, 4, 1, 2, "volume_1=100 length_1=4", "7.957747"},
                    {"f3 cylinder surface m0", 3, 4, 2, 0, "length_1=2 length_2=5", "87.96459"},
                    {"f3 cylinder surface m1", 3, 4, 2, 1, "area_1=100 length_2=3", "2.7621"},
                    {"f3 cylinder surface m2", 3, 4, 2, 2, "area_1=100 length_1=2", "5.957747"},
                    {"f3 hollow cylinder m0", 3, 4, 3, 0, "length_1=3 length_2=2 length_3=5", "78.53982"},
                    {"f3 hollow cylinder m1", 3, 4, 3, 1, "volume_1=100 length_2=2 length_3=5", "3.219658"},
                    {"f3 hollow cylinder m2", 3, 4, 3, 2, "volume_1=100 length_1=3 length_3=5", "1.622899"},
                    {"f3 hollow cylinder m3", 3, 4, 3, 3, "volume_1=100 length_1=3 length_2=2", "6.366198"},
                    {"f3 elliptic cylinder m0", 3, 4, 4, 0, "length_1=3 length_2=2 length_3=5", "94.24778"},
                    {"f3 elliptic cylinder m1", 3, 4, 4, 1, "volume_1=100 length_2=2 length_3=5", "3.183099"},
                    {"f3 elliptic cylinder m2", 3, 4, 4, 2, "volume_1=100 length_1=3 length_3=5", "2.122066"},
                    {"f3 elliptic cylinder m3", 3, 4, 4, 3, "volume_1=100 length_1=3 length_2=2", "5.305165"},
                    {"f3 cone by radius m0", 3, 5, 0, 0, "length_1=3 length_2=4", "37.69911"},
                    {"f3 cone by radius m1", 3, 5, 0, 1, "volume_1=10 length_2=4", "1.545097"},
                    {"f3 cone by radius m2", 3, 5, 0, 2, "volume_1=10 length_1=3", "1.061033"},
                    {"f3 cone by diameter m0", 3, 5, 1, 0, "length_1=4 length_2=3", "12.56637"},
                    {"f3 cone by diameter m1", 3, 5, 1, 1, "volume_1=10 length_2=3", "3.568248"},
                    {"f3 cone by diameter m2", 3, 5, 1, 2, "volume_1=10 length_1=4", "2.387324"},
                    {"f3 cone surface m0", 3, 5, 2, 0, "length_1=3 length_2=5", "75.39822"},
                    {"f3 cone surface m1", 3, 5, 2, 1, "area_1=50 length_2=5", "2.208024"},
                    {"f3 cone surface m2", 3, 5, 2, 2, "area_1=50 length_1=3", "2.305165"},
                    {"f3 truncated cone volume m0", 3, 5, 3, 0, "length_1=3 length_2=2 length_3=4", "79.58701"},
                    {"f3 truncated cone surface m0", 3, 5, 4, 0, "length_1=3 length_2=2 length_3=4", "103.6726"},
                    {"f3 elliptic cone m0", 3, 5, 5, 0, "length_1=3 length_2=2 length_3=5", "31.41593"},
                    {"f3 elliptic cone m1", 3, 5, 5, 1, "volume_1=30 length_2=2 length_3=5", "2.864789"},
                    {"f3 elliptic cone m2", 3, 5, 5, 2, "volume_1=30 length_1=3 length_3=5", "1.909859"},
                    {"f3 elliptic cone m3", 3, 5, 5, 3, "volume_1=30 length_1=3 length_2=2", "4.774648"},
                    {"f3 sphere by radius m0", 3, 6, 0, 0, "length_1=3", "113.0973"},
                    {"f3 sphere by radius m1", 3, 6, 0, 1, "volume_1=100", "2.879412"},
                    {"f3 sphere by diameter m0", 3, 6, 1, 0, "length_1=6", "113.0973"},
                    {"f3 sphere by diameter m1", 3, 6, 1, 1, "volume_1=100", "5.758824"},
                    {"f3 sphere surface m0", 3, 6, 2, 0, "length_1=2", "50.26548"},
                    {"f3 sphere surface m1", 3, 6, 2, 1, "area_1=100", "2.820948"},
                    {"f3 hollow sphere m0", 3, 6, 3, 0, "length_1=3 length_2=2", "79.58701"},
                    {"f3 hollow sphere m1", 3, 6, 3, 1, "volume_1=100 length_2=2", "3.170605"},
                    {"f3 hollow sphere m2", 3, 6, 3, 2, "volume_1=100 length_1=3", "1.462283"},
                    {"f3 sphere cap m0", 3, 6, 4, 0, "length_1=5 length_2=2", "54.45427"},
                    {"f3 sphere cap m1", 3, 6, 4, 1, "volume_1=100 length_2=2", "8.624414"},
                    {"f3 sphere segment m0", 3, 6, 5, 0, "length_1=3 length_2=2 length_3=1", "20.94395"},
                    {"f3 sphere segment m1", 3, 6, 5, 1, "volume_1=20 length_2=2 length_3=1", "2.898114"},
                    {"f3 sphere segment m2", 3, 6, 5, 2, "volume_1=20 length_1=3 length_3=1", "1.843655"},
                    {"f3 sphere sector m0", 3, 6, 6, 0, "length_1=3 length_2=2", "37.69911"},
                    {"f3 sphere sector m1", 3, 6, 6, 1, "volume_1=100 length_2=2", "4.886025"},
                    {"f3 sphere sector m2", 3, 6, 6, 2, "volume_1=100 length_1=3", "5.305165"},
                    {"f3 sphere zone m0", 3, 6, 7, 0, "length_1=5 length_2=2", "62.83185"},
                    {"f3 sphere zone m1", 3, 6, 7, 1, "area_1=100 length_2=2", "7.957747"},
                    {"f3 sphere zone m2", 3, 6, 7, 2, "area_1=100 length_1=5", "3.183099"},
                    {"f3 sphere wedge m0", 3, 6, 8, 0, "length_1=3 angle_1=90", "28.27433"},
                    {"f3 sphere wedge m1", 3, 6, 8, 1, "volume_1=100 angle_1=90", "4.570781"},
                    {"f3 sphere wedge m2", 3, 6, 8, 2, "volume_1=100 length_1=3", "318.3099"},
                    {"f3 sphere lune m0", 3, 6, 9, 0, "length_1=2 angle_1=90", "12.56637"},
                    {"f3 sphere lune m1", 3, 6, 9, 1, "area_1=10 angle_1=90", "1.784124"},
                    {"f3 sphere lune m2", 3, 6, 9, 2, "area_1=10 length_1=2", "71.61972"},
                    {"f3 ellipsoid volume m0", 3, 7, 0, 0, "length_1=3 length_2=2 length_3=1", "25.13274"},
                    {"f3 ellipsoid volume m1", 3, 7, 0, 1, "volume_1=100 length_2=2 length_3=1", "11.93662"},
                    {"f3 ellipsoid volume m2", 3, 7, 0, 2, "volume_1=100 length_1=3 length_3=1", "7.957747"},
                    {"f3 ellipsoid volume m3", 3, 7, 0, 3, "volume_1=100 length_1=3 length_2=2", "3.978874"},
                    {"f3 ellipsoid surface m0", 3, 7, 1, 0, "length_1=3 length_2=2 length_3=1", "48.97193"},
                    {"f3 octahedron volume m0", 3, 8, 0, 0, "length_1=3", "12.72792"},
                    {"f3 octahedron volume m1", 3, 8, 0, 1, "volume_1=100", "5.96397"},
                    {"f3 octahedron surface m0", 3, 8, 1, 0, "length_1=2", "13.85641"},
                    {"f3 octahedron surface m1", 3, 8, 1, 1, "area_1=100", "5.37285"},
                    {"f3 dodecahedron volume m0", 3, 9, 0, 0, "length_1=2", "61.30495"},
                    {"f3 dodecahedron volume m1", 3, 9, 0, 1, "volume_1=100", "2.354316"},
                    {"f3 dodecahedron surface m0", 3, 9, 1, 0, "length_1=2", "82.58292"},
                    {"f3 dodecahedron surface m1", 3, 9, 1, 1, "area_1=100", "2.200822"},
                    {"f3 icosahedron volume m0", 3, 10, 0, 0, "length_1=2", "17.45356"},
                    {"f3 icosahedron volume m1", 3, 10, 0, 1, "volume_1=100", "3.578783"},
                    {"f3 icosahedron surface m0", 3, 10, 1, 0, "length_1=2", "34.64102"},
                    {"f3 icosahedron surface m1", 3, 10, 1, 1, "area_1=100", "3.398088"},
                    {"f3 paraboloid m0", 3, 11, 0, 0, "length_1=2 length_2=5", "31.41593"},
                    {"f3 paraboloid m1", 3, 11, 0, 1, "volume_1=100 length_2=5", "3.568248"},
                    {"f3 paraboloid m2", 3, 11, 0, 2, "volume_1=100 length_1=2", "15.91549"},
                    {"f3 torus volume m0", 3, 12, 0, 0, "length_1=5 length_2=2", "394.7842"},
                    {"f3 torus volume m1", 3, 12, 0, 1, "volume_1=100 length_2=2", "1.266515"},
                    {"f3 torus volume m2", 3, 12, 0, 2, "volume_1=100 length_1=5", "1.006584"},
                    {"f3 torus surface m0", 3, 12, 1, 0, "length_1=5 length_2=2", "394.7842"},
                    {"f3 torus surface m1", 3, 12, 1, 1, "area_1=100 length_2=2", "1.266515"},
                    {"f3 torus surface m2", 3, 12, 1, 2, "area_1=100 length_1=5", "0.5066059"},
                    {"f3 barrel by radius m0", 3, 13, 0, 0, "length_1=2 length_2=1 length_3=3", "28.27433"},
                    {"f3 barrel by radius m1", 3, 13, 0, 1, "volume_1=30 length_2=1 length_3=3", "2.067522"},
                    {"f3 barrel by radius m2", 3, 13, 0, 2, "volume_1=30 length_1=2 length_3=3", "1.244707"},
                    {"f3 barrel by radius m3", 3, 13, 0, 3, "volume_1=30 length_1=2 length_2=1", "3.183099"},
                    {"f3 barrel by diameter m0", 3, 13, 1, 0, "length_1=4 length_2=2 length_3=3", "28.27433"},
                    {"f3 barrel by diameter m1", 3, 13, 1, 1, "volume_1=30 length_2=2 length_3=3", "4.135045"},
                    {"f3 barrel by diameter m2", 3, 13, 1, 2, "volume_1=30 length_1=4 length_3=3", "2.489415"},
                    {"f3 barrel by diameter m3", 3, 13, 1, 3, "volume_1=30 length_1=4 length_2=2", "3.183099"},
            });
        }

        /**
         * Taken from one table row. The row's name is used only for the test's display name and is
         * not stored.
         */
        private final int type, group, child, mode;
        private final String inputs, expected;

        /**
         * The parameter order has to match the row columns exactly, because the runner passes each
         * row's array positionally.
         */
        public Answers(String name, int type, int group, int child, int mode, String inputs, String expected) {
            this.type = type;
            this.group = group;
            this.child = child;
            this.mode = mode;
            this.inputs = inputs;
            this.expected = expected;
        }

        @Test
        public void showsTheAnswer() {
            // Every test builds a new screen, so no input, mode or result carries over between
            // rows.
            String answer = calculate(start(type, group, child, mode), inputs);
            // Each expected number must appear after "= ", anywhere in the answer, and must not be
            // followed by a digit or a dot. The answer may span several lines, hence (?s). For
            // example, "5" matches "c = 5" but not "c = 5.2", "= 52" or "= 15". With "3;5" both
            // numbers must appear, in any order.
            for (String number : expected.split(";"))
                assertTrue(answer, answer.matches("(?s).*= " + Pattern.quote(number) + "(?![0-9.]).*"));
        }
    }

    /**
     * Each row enters inputs that the calculator must refuse, and names the field that must carry
     * the refusal.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class OwnChecks {
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> rows() {
            // Columns are: name, type, group, child, mode, inputs, the slot whose til_ layout must
            // show the error, and that error's string resource. For example, "f1 leg longer than
            // hypotenuse" asks for a leg with hypotenuse 3 and other leg 4, so 3² − 4² = −7 and
            // the square root is negative. "f1 sine a > c" gives 6/5 > 1, which has no arcsine.
            // "f1 sines law angle sum" uses 120 + 80 = 200, over 180.
            return Arrays.asList(new Object[][]{
                    {"f1 collinear barycenter", 1, 0, 3, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=1 length_signed_4=1 length_signed_5=2 length_signed_6=2", "length_signed_1", R.string.error_triangle_non_exist},
                    {"f1 same point twice", 1, 0, 4, 0, "length_signed_1=1 length_signed_2=1 length_signed_3=1 length_signed_4=1", "length_signed_1", R.string.error_ag_line_non_exist},
                    {"f1 line a=b=0", 1, 0, 5, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=5 length_signed_4=1 length_signed_5=2", "length_signed_1", R.string.error_div_0},
                    {"f1 leg longer than hypotenuse", 1, 1, 0, 1, "length_1=3 length_3=4", "length_1", R.string.error_root_negative},
                    {"f1 sine a > c", 1, 1, 1, 0, "length_1=6 length_2=5", "length_1", R.string.error_arcsin_90},
                    {"f1 cosine c = 0", 1, 1, 2, 0, "length_1=3 length_2=0", "length_2", R.string.error_div_0},
                    {"f1 tangent b = 0", 1, 1, 3, 0, "length_1=3 length_2=0", "length_2", R.string.error_div_0},
                    {"f1 sines law angle sum", 1, 1, 4, 0, "length_2=10 angle_1=120 angle_2=80", "angle_1", R.string.error_angle_sun_180},
                    {"f1 cosines law no triangle", 1, 1, 5, 1, "length_1=10 length_2=3 length_3=4", "length_1", R.string.error_triangle_non_exist},
                    {"f1 complementary > 90", 1, 2, 0, 0, "angle_2=100", "angle_2", R.string.error_angle_90},
                    {"f1 supplementary > 180", 1, 2, 1, 0, "angle_2=200", "angle_2", R.string.error_angle_180},
                    {"f1 inscribed > 180", 1, 2, 2, 0, "angle_2=200", "angle_2", R.string.error_angle_180},
                    {"f1 perimeter too small", 1, 3, 0, 1, "length_1=5 length_3=4 length_4=5", "length_1", R.string.error_p_smaller},
                    {"f1 collinear points", 1, 3, 1, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=1 length_signed_4=1 length_signed_5=2 length_signed_6=2", "length_signed_1", R.string.error_triangle_non_exist},
                    {"f1 internal angle sum", 1, 3, 2, 0, "angle_2=100 angle_3=90", "angle_2", R.string.error_angle_sun_180_or_equ},
                    {"f1 external angle", 1, 3, 3, 0, "angle_2=50 angle_3=200", "angle_3", R.string.error_angle_external},
                    {"f1 rectangle height", 1, 5, 0, 1, "length_1=10 length_3=6", "length_3", R.string.error_rectangle_h_bigger},
                    {"f1 rhombus D < d", 1, 7, 1, 0, "length_2=6 length_3=8", "length_2", R.string.error_db_smaller},
                    {"f1 kite b too big", 1, 8, 0, 1, "length_1=10 length_3=6", "length_1", R.string.error_kite_b_bigger},
                    {"f1 trapezoid perimeter", 1, 9, 0, 1, "length_1=10 length_3=5 length_4=5 length_5=5", "length_1", R.string.error_trapezoid_p_negative},
                    {"f1 polygon n = 0", 1, 12, 0, 1, "length_1=12 value_1=0", "value_1", R.string.error_div_0},
                    {"f1 arc r = 0", 1, 13, 2, 2, "length_1=10 length_2=0", "length_2", R.string.error_div_0},
                    {"f1 chord longer than diameter", 1, 13, 3, 2, "length_1=10 length_2=3", "length_1", R.string.error_chord_l_unsuited},
                    {"f1 eccentricity 1", 1, 14, 1, 0, "length_1=2 length_2=1", "length_2", R.string.error_ellipse_eccentricity},
                    {"f2 rectangle m1 div 0", 2, 2, 0, 1, "area_1=12 length_2=0", "length_2", R.string.error_div_0},
                    {"f2 triangle by angle m0 angle 180", 2, 0, 1, 0, "length_1=4 length_2=5 angle_1=200", "angle_1", R.string.error_angle_180},
                    {"f2 triangle by angle m3 arcsin 90", 2, 0, 1, 3, "area_1=50 length_1=1 length_2=1", "area_1", R.string.error_arcsin_90},
                    {"f2 triangle heron m0 triangle non exist", 2, 0, 2, 0, "length_1=1 length_2=2 length_3=10", "length_1", R.string.error_triangle_non_exist},
                    {"f2 triangle by points m0 triangle non exist", 2, 0, 3, 0, "length_signed_1=0 length_signed_2=0 length_signed_3=1 length_signed_4=1 length_signed_5=2 length_signed_6=2", "length_signed_1", R.string.error_triangle_non_exist},
                    {"f2 triangle inradius m1 unsuited value", 2, 0, 7, 1, "area_1=1 length_2=4 length_3=5 length_4=1", "area_1", R.string.error_unsuited_value},
                    {"f2 rhombus by diagonals m0 db smaller", 2, 4, 0, 0, "length_1=4 length_2=6", "length_1", R.string.error_db_smaller},
                    {"f2 trapezoid by bases m0 trapezoid b smaller", 2, 6, 0, 0, "length_1=4 length_2=6 length_3=3", "length_1", R.string.error_trapezoid_b_smaller},
                    {"f2 sector m0 angle 360", 2, 10, 2, 0, "length_1=2 angle_1=400", "angle_1", R.string.error_angle_360},
                    {"f2 ring by radii m0 r smaller", 2, 10, 4, 0, "length_1=3 length_2=5", "length_1", R.string.error_r_smaller},
                    {"f2 parallelogram by diagonals m0 db smaller, wide angle", 2, 3, 2, 0, "length_1=6 length_2=10 angle_1=200", "length_1", R.string.error_db_smaller},
                    {"f2 polygon m0 two sides", 2, 9, 0, 0, "length_1=2 value_1=2", "value_1", R.string.error_unsuited_value},
                    {"f2 ring by radii m2 root negative", 2, 10, 4, 2, "area_1=100 length_1=5", "length_1", R.string.error_root_negative},
                    {"f3 box surface m1 div 0", 3, 1, 0, 1, "area_1=52 length_2=0 length_3=0", "length_2", R.string.error_div_0},
                    {"f3 box surface m1 unsuited value", 3, 1, 0, 1, "area_1=1 length_2=3 length_3=4", "area_1", R.string.error_unsuited_value},
                    {"f3 box diagonal m1 root negative", 3, 1, 1, 1, "length_1=1 length_3=3 length_4=6", "length_1", R.string.error_root_negative},
                    {"f3 prism by base m1 div 0", 3, 2, 0, 1, "volume_1=60 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 triangular prism m3 div 0", 3, 2, 1, 3, "volume_1=30 length_1=0 length_2=4", "length_1", R.string.error_div_0},
                    {"f3 pentagonal prism m1 div 0", 3, 2, 2, 1, "volume_1=100 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 hexagonal prism m2 div 0", 3, 2, 3, 2, "volume_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 pyramid by base m2 div 0", 3, 3, 0, 2, "volume_1=20 area_1=0", "area_1", R.string.error_div_0},
                    {"f3 square pyramid m1 div 0", 3, 3, 1, 1, "volume_1=12 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 truncated pyramid m0 cone pyramid base smaller", 3, 3, 2, 0, "area_1=4 area_2=9 length_1=3", "area_1", R.string.error_cone_pyramid_base_smaller},
                    {"f3 cylinder by radius m2 div 0", 3, 4, 0, 2, "volume_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 cylinder by diameter m1 div 0", 3, 4, 1, 1, "volume_1=100 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 cylinder surface m1 cylinder surface s zero", 3, 4, 2, 1, "area_1=0 length_2=3", "area_1", R.string.error_cylinder_surface_s_zero},
                    {"f3 cylinder surface m1 cylinder surface h zero", 3, 4, 2, 1, "area_1=100 length_2=0", "length_2", R.string.error_cylinder_surface_h_zero},
                    {"f3 cylinder surface m2 div 0", 3, 4, 2, 2, "area_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 cylinder surface m2 cylinder surface h negative", 3, 4, 2, 2, "area_1=1 length_1=2", "area_1", R.string.error_cylinder_surface_h_negative},
                    {"f3 hollow cylinder m0 r smaller", 3, 4, 3, 0, "length_1=2 length_2=3 length_3=5", "length_1", R.string.error_r_smaller},
                    {"f3 hollow cylinder m1 div 0", 3, 4, 3, 1, "volume_1=100 length_2=2 length_3=0", "length_3", R.string.error_div_0},
                    {"f3 hollow cylinder m2 root negative", 3, 4, 3, 2, "volume_1=100 length_1=1 length_3=5", "volume_1", R.string.error_root_negative},
                    {"f3 hollow cylinder m3 div 0", 3, 4, 3, 3, "volume_1=100 length_1=3 length_2=3", "length_1", R.string.error_div_0},
                    {"f3 elliptic cylinder m1 div 0", 3, 4, 4, 1, "volume_1=100 length_2=0 length_3=5", "length_2", R.string.error_div_0},
                    {"f3 cone by radius m1 div 0", 3, 5, 0, 1, "volume_1=10 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 cone by diameter m2 div 0", 3, 5, 1, 2, "volume_1=10 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 cone surface m0 cone surface h negative", 3, 5, 2, 0, "length_1=6 length_2=5", "length_1", R.string.error_cone_surface_h_negative},
                    {"f3 cone surface m1 cone surface s zero", 3, 5, 2, 1, "area_1=0 length_2=5", "area_1", R.string.error_cone_surface_s_zero},
                    {"f3 cone surface m1 cone surface g zero", 3, 5, 2, 1, "area_1=50 length_2=0", "length_2", R.string.error_cone_surface_g_zero},
                    {"f3 cone surface m2 div 0", 3, 5, 2, 2, "area_1=50 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 cone surface m2 cone surface g negative", 3, 5, 2, 2, "area_1=1 length_1=3", "area_1", R.string.error_cone_surface_g_negative},
                    {"f3 truncated cone volume m0 r smaller", 3, 5, 3, 0, "length_1=2 length_2=3 length_3=4", "length_1", R.string.error_r_smaller},
                    {"f3 truncated cone surface m0 r smaller", 3, 5, 4, 0, "length_1=2 length_2=3 length_3=4", "length_1", R.string.error_r_smaller},
                    {"f3 truncated cone surface m0 cone truncated surface h negative", 3, 5, 4, 0, "length_1=5 length_2=1 length_3=2", "length_1", R.string.error_cone_truncated_surface_h_negative},
                    {"f3 elliptic cone m1 div 0", 3, 5, 5, 1, "volume_1=30 length_2=2 length_3=0", "length_3", R.string.error_div_0},
                    {"f3 hollow sphere m0 r smaller", 3, 6, 3, 0, "length_1=2 length_2=3", "length_1", R.string.error_r_smaller},
                    {"f3 hollow sphere m2 sphere hollow rs", 3, 6, 3, 2, "volume_1=200 length_1=3", "volume_1", R.string.error_sphere_hollow_rs},
                    {"f3 sphere cap m0 sphere cap r", 3, 6, 4, 0, "length_1=0.5 length_2=2", "length_2", R.string.error_sphere_cap_r},
                    {"f3 sphere cap m0 sphere h", 3, 6, 4, 0, "length_1=1 length_2=2.5", "length_2", R.string.error_sphere_h},
                    {"f3 sphere cap m1 div 0", 3, 6, 4, 1, "volume_1=100 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 sphere segment m0 unsuited value", 3, 6, 5, 0, "length_1=0 length_2=0 length_3=1", "length_1", R.string.error_unsuited_value},
                    {"f3 sphere segment m1 div 0", 3, 6, 5, 1, "volume_1=20 length_2=2 length_3=0", "length_3", R.string.error_div_0},
                    {"f3 sphere segment m2 root negative", 3, 6, 5, 2, "volume_1=1 length_1=3 length_3=1", "length_1", R.string.error_root_negative},
                    {"f3 sphere sector m0 sphere sector h", 3, 6, 6, 0, "length_1=1 length_2=3", "length_2", R.string.error_sphere_sector_h},
                    {"f3 sphere sector m2 div 0", 3, 6, 6, 2, "volume_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 sphere zone m0 sphere h", 3, 6, 7, 0, "length_1=1 length_2=3", "length_2", R.string.error_sphere_h},
                    {"f3 sphere zone m1 div 0", 3, 6, 7, 1, "area_1=100 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 sphere wedge m0 angle 360", 3, 6, 8, 0, "length_1=3 angle_1=400", "angle_1", R.string.error_angle_360},
                    {"f3 sphere wedge m2 div 0", 3, 6, 8, 2, "volume_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 sphere lune m0 angle 360", 3, 6, 9, 0, "length_1=2 angle_1=400", "angle_1", R.string.error_angle_360},
                    {"f3 sphere lune m1 div 0", 3, 6, 9, 1, "area_1=10 angle_1=0", "angle_1", R.string.error_div_0},
                    {"f3 ellipsoid volume m1 div 0", 3, 7, 0, 1, "volume_1=100 length_2=0 length_3=1", "length_2", R.string.error_div_0},
                    {"f3 paraboloid m2 div 0", 3, 11, 0, 2, "volume_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 torus volume m0 r smaller", 3, 12, 0, 0, "length_1=2 length_2=5", "length_1", R.string.error_r_smaller},
                    {"f3 torus volume m1 div 0", 3, 12, 0, 1, "volume_1=100 length_2=0", "length_2", R.string.error_div_0},
                    {"f3 torus surface m0 r smaller", 3, 12, 1, 0, "length_1=2 length_2=5", "length_1", R.string.error_r_smaller},
                    {"f3 torus surface m2 div 0", 3, 12, 1, 2, "area_1=100 length_1=0", "length_1", R.string.error_div_0},
                    {"f3 barrel by radius m0 r smaller", 3, 13, 0, 0, "length_1=1 length_2=2 length_3=3", "length_1", R.string.error_r_smaller},
                    {"f3 barrel by radius m1 div 0", 3, 13, 0, 1, "volume_1=30 length_2=1 length_3=0", "length_3", R.string.error_div_0},
                    {"f3 barrel by radius m2 root negative", 3, 13, 0, 2, "volume_1=1 length_1=2 length_3=3", "volume_1", R.string.error_root_negative},
                    {"f3 barrel by diameter m0 db smaller", 3, 13, 1, 0, "length_1=2 length_2=4 length_3=3", "length_1", R.string.error_db_smaller},
                    {"f3 barrel by diameter m3 div 0", 3, 13, 1, 3, "volume_1=30 length_1=0 length_2=0", "length_1", R.string.error_div_0},
                    {"f3 barrel by diameter m2 root negative", 3, 13, 1, 2, "volume_1=1 length_1=4 length_3=3", "volume_1", R.string.error_root_negative},
            });
        }

        /**
         * message is a string resource id, compared after getString so the check follows the
         * active locale's wording.
         */
        private final int type, group, child, mode, message;
        private final String inputs, slot;

        public OwnChecks(String name, int type, int group, int child, int mode, String inputs, String slot, int message) {
            this.type = type;
            this.group = group;
            this.child = child;
            this.mode = mode;
            this.inputs = inputs;
            this.slot = slot;
            this.message = message;
        }

        @Test
        public void showsItsError() {
            FormulaActivity activity = start(type, group, child, mode);
            // A refused calculation must leave the answer at "-" and put the exact message on the
            // named slot. Another field carrying the error would fail the second assert.
            assertEquals("-", calculate(activity, inputs));
            assertEquals(activity.getString(message), error(activity, slot));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void emptyFieldShowsInvalid() {
            // Type 1, group 4, child 0 is the square perimeter from its side, as "f1 square by
            // side" shows in Answers: side 2.5 gives 10.
            FormulaActivity activity = start(1, 4, 0, 0);
            // Calculate is pressed without any input, so the required field length_2 is empty.
            activity.findViewById(R.id.btn_calc).performClick();
            run();
            assertEquals(activity.getString(R.string.error_invalid), error(activity, "length_2"));
            assertEquals("-", ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString());
        }

        @Test
        public void tooManyDigitsShowsOverflow() {
            // Fifteen digits are enough to trip the length limit. The error is expected straight
            // from the text change, with no Calculate press and no run().
            FormulaActivity activity = start(1, 4, 0, 0);
            ((TextView) activity.findViewById(R.id.tie_length_2)).setText("123456789012345");
            assertEquals(activity.getString(R.string.error_digits_overflow), error(activity, "length_2"));
        }

        /** Types "slot=value" pairs without pressing Calculate, then picks another answer unit. */
        static String changeUnit(FormulaActivity activity, String inputs) {
            // Unlike calculate, only tie_ fields are filled here and Calculate is never pressed.
            // Any answer that shows up comes from the unit change alone.
            for (String pair : inputs.split(" ")) {
                String[] kv = pair.split("=");
                ((TextView) activity.findViewById(id("tie_" + kv[0]))).setText(kv[1]);
            }
            ((Spinner) activity.findViewById(R.id.spn_answer)).setSelection(1);
            // Position 1 of spn_answer is a different answer unit from the one the screen starts
            // with. Selecting it is what can start a recalculation.
            run();
            return ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString();
        }

        @Test
        public void unitChangeRecalculatesOnlyWhenEveryShownFieldIsFilled() {
            // Midpoint takes all four coordinates; with one empty the answer stays blank, no error.
            FormulaActivity midpoint = start(1, 0, 2, 0);
            // Only three of the four coordinates are filled, so changing the unit must neither
            // compute nor flag the empty slot.
            assertEquals("-", changeUnit(midpoint, "length_signed_1=1 length_signed_2=2 length_signed_3=5"));
            assertEquals(null, error(midpoint, "length_signed_4"));
            // Trapezoid, angle unknown (hidden): one shown side still empty.
            FormulaActivity trapezoid = start(2, 6, 2, 4);
            // In mode 4 the angle is the unknown and its field is hidden. length_3 is still shown
            // and empty, so the unit change must again do nothing.
            assertEquals("-", changeUnit(trapezoid, "area_1=20 length_1=10 length_2=6"));
            assertEquals(null, error(trapezoid, "length_3"));
            // Square by diagonal shows one field; filled, the answer follows the new unit.
            assertTrue(changeUnit(start(2, 1, 1, 0), "length_1=4").contains("= "));
        }

        /** The last input field on screen, in layout order. */
        static TextView lastShownField(View view) {
            // An EditText counts only if isShown() holds, which requires it and every ancestor to
            // be visible. Any other view that is not a group yields null.
            if (view instanceof EditText) return view.isShown() ? (TextView) view : null;
            TextView last = null;
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    TextView found = lastShownField(((ViewGroup) view).getChildAt(i));
                    // A later shown field replaces an earlier one, so the result is the last shown
                    // field in depth-first order. For example, with A, B and C in order and C
                    // hidden, B is returned.
                    if (found != null) last = found;
                }
            // null means the subtree has no shown field.
            return last;
        }

        @Test
        public void keyboardActionOnTheLastShownFieldCalculates() {
            // Each case fills every shown field, then fires the IME action of the field that comes
            // last on screen. In these modes the unknown's field is hidden, so the last shown
            // field is not simply the last one in the layout.
            Object[][] cases = {
                    // type, group, child, mode, inputs: sine by the angle, sphere volumes from the volume
                    {1, 1, 1, 1, "angle_1=30 length_2=2"},
                    {3, 6, 0, 1, "volume_1=100"},
                    {3, 6, 1, 1, "volume_1=100"},
            };
            for (Object[] k : cases) {
                FormulaActivity activity = start((int) k[0], (int) k[1], (int) k[2], (int) k[3]);
                for (String pair : ((String) k[4]).split(" ")) {
                    String[] kv = pair.split("=");
                    ((TextView) activity.findViewById(id("tie_" + kv[0]))).setText(kv[1]);
                }
                // The search starts at the fragment's root view, so fields of the activity's own
                // layout are not counted.
                TextView last = lastShownField(fragment(activity).getView());
                // Passing the field's own imeOptions makes the editor action the same one its
                // keyboard would send.
                last.onEditorAction(last.getImeOptions());
                run();
                String answer = ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString();
                // The message carries the case and the answer text, so a failing case can be told
                // apart within the loop.
                assertTrue(Arrays.toString(k) + answer, answer.contains("= "));
            }
        }

        @Test
        public void equationDialogSwitchesTheMode() {
            FormulaActivity activity = start(1, 4, 0, 0);
            // The equation button opens a dialog listing the calculator's modes, and ShadowDialog
            // hands back the latest one shown.
            activity.findViewById(R.id.imb_equation).performClick();
            run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.recycler);
            // The square-by-side calculator offers two modes.
            assertEquals(2, list.getAdapter().getItemCount());
            // Clicking the second row selects mode 1. The unknown becomes the side, and its
            // length_2 field is hidden.
            list.getChildAt(1).performClick();
            run();
            assertEquals(activity.getString(R.string.var_length_side),
                    ((TextView) activity.findViewById(R.id.txv_unknown)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.lnl_length_2).getVisibility());
            // In mode 1 a perimeter of 10 gives the side 10/4 = 2.5.
            assertTrue(calculate(activity, "length_1=10").endsWith("= 2.5"));
        }

        @Test
        public void memoryListsTheSavedResult() {
            FormulaActivity activity = start(1, 4, 0, 0);
            // A perimeter computed from side 2.5 is 4·2.5 = 10, and that result is expected as the
            // first saved entry.
            calculate(activity, "length_2=2.5");
            // clickMenuItem goes through the activity's options menu, the same path as a toolbar
            // tap.
            shadowOf(activity).clickMenuItem(R.id.action_memory);
            run();
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
            String first = ((TextView) list.getChildAt(0).findViewById(R.id.txv_memory_calc)).getText().toString();
            // Row 0 is bound because the dialog's recycler is laid out when the dialog is shown
            // under Robolectric.
            assertTrue(first, first.contains("P = 10"));
        }

        @Test
        public void piSettingChangesTheCircumference() {
            FormulaActivity activity = start(1, 13, 0, 0);
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            run();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spn_constant_pi)).setSelection(4);
            // The setting takes effect only through the positive button. The dialog's own handlers
            // apply it before the next calculation.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run();
            assertTrue(calculate(activity, "length_2=2").endsWith("= 6"));
        }

        @Test
        public void eraseClearsTheAnswer() {
            FormulaActivity activity = start(3, 0, 0, 0);
            // Type 3, group 0, child 0 is the cube volume, so side 3 gives 3³ = 27.
            assertTrue(calculate(activity, "length_1=3").endsWith("= 27"));
            // The erase item is sent straight to the fragment's onOptionsItemSelected, so this
            // checks the fragment's own handling with no menu involved.
            fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_erase));
            assertEquals("-", ((TextView) activity.findViewById(R.id.txv_answer)).getText().toString());
        }
    }
}
