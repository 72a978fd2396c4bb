/*
 * Robolectric tests of the helper-calculator dialog reached from MainActivity's image grid. The
 * Enclosed runner runs two nested classes: Operations, parameterized over the 27 grid choices,
 * checks which input rows each choice shows and the answer text for one set of inputs. Paths
 * follows the drawer-to-grid-to-dialog route, the keyboard Done action, the per-field error
 * messages, copy, the equation button and cancel. Shared static helpers build the activity, open a
 * choice, type into the fields and press Calculate, running the main looper after each step so
 * actions started at an animation's end have happened before anything is asserted.
 */
package app.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Enclosed.class)
public class CalcAuxTest {

    /**
     * FIELDS and ROWS are indexed alike (0 x, 1 y, 2 z, 3 angle); calc types inputs[i] into
     * FIELDS[i] and Operations checks ROWS[i], so a fifth input would overrun both arrays.
     */
    static final int[] FIELDS = {R.id.tie_x, R.id.tie_y, R.id.tie_z, R.id.tie_angle_1};
    static final int[] ROWS = {R.id.lnl_x, R.id.lnl_y, R.id.lnl_z, R.id.lnl_angle_1};

    /** Runs the looper past the press animations (they run the action when they end). */
    static void idle() {
        // 500 ms covers the 150 ms press animation and even a 400 ms one such as ViewEffects.spin,
        // so after this call any action run from an animation's end has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        // Skips fragments still listed but being removed, such as a just-dismissed dialog, and the
        // first match wins, so null means no live instance of the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return type.cast(f);
        return null;
    }

    /** The grid tile's path: MainActivity.onImageSelected, then the shown CalcAuxDialog. */
    static CalcAuxDialog open(MainActivity activity, int choice) {
        // Calls the same activity method a grid tile ends in, then idles so the dialog's show
        // transaction commits before it is looked up.
        activity.onImageSelected(choice);
        idle();
        CalcAuxDialog dialog = find(activity, CalcAuxDialog.class);
        assertNotNull(dialog);
        assertEquals(choice, dialog.choice);
        return dialog;
    }

    static View view(CalcAuxDialog dialog, int id) {
        // Views are looked up in the Dialog's window; getDialog is null until the fragment's
        // dialog exists, which open ensures by idling.
        return dialog.getDialog().findViewById(id);
    }

    /** Types x, y, z, angle (null = left alone) and presses Calculate. */
    static String calc(CalcAuxDialog dialog, String... inputs) {
        // inputs may be shorter than four: null entries keep the field's current text, and calc
        // with no inputs only presses Calculate.
        for (int i = 0; i < inputs.length; i++)
            if (inputs[i] != null) ((TextView) view(dialog, FIELDS[i])).setText(inputs[i]);
        view(dialog, R.id.btn_calc).performClick();
        idle();
        // Read after idling, since Calculate may run from the end of a press animation.
        return ((TextView) view(dialog, R.id.txv_answer)).getText().toString();
    }

    static String error(CalcAuxDialog dialog, int til) {
        CharSequence e = ((TextInputLayout) view(dialog, til)).getError();
        // Null means the field shows no error.
        return e == null ? null : e.toString();
    }

    static MainActivity start() {
        // setup drives the activity to resumed; the idle afterwards lets whatever MainActivity
        // posted at start run first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Operations {

        @ParameterizedRobolectricTestRunner.Parameters(name = "choice {0}")
        public static Collection<Object[]> table() {
            // A null input means that row must be GONE and a value means VISIBLE; the unit is the
            // spinner position set before Calculate. For example choice 0 with x 2 and y 3 must
            // show 5, and choice 16 takes angle 0 with unit position 1 and shows 1.
            return Arrays.asList(new Object[][]{
                    // choice, x, y, z, angle, angle unit, shown answer
                    {0, "2", "3", null, null, 0, "5"},
                    {1, "2", "5", null, null, 0, "-3"},
                    {2, "4", "2.5", null, null, 0, "10"},
                    {3, "7", "2", null, null, 0, "3.5"},
                    {4, "16", null, null, null, 0, "4"},
                    {5, "16", "3", null, null, 0, "12"},
                    {6, "16", null, "2", null, 0, "2"},
                    {7, "16", "3", "2", null, 0, "6"},
                    {8, "2", null, null, null, 0, "6.283185"},
                    {9, "1", null, null, null, 0, "0.3183099"},
                    {10, null, "2", null, null, 0, "1.570796"},
                    {11, "3", "2", null, null, 0, "4.712389"},
                    {12, "1.5", null, null, null, 0, "2.25"},
                    {13, "3", null, null, null, 0, "27"},
                    {14, "2", "10", null, null, 0, "1024"},
                    {15, null, null, null, "30", 0, "0.5"},
                    {16, null, null, null, "0", 1, "1"},
                    {17, null, null, null, "45", 0, "1"},
                    {18, "0.5", null, null, null, 0, "30"},
                    {19, "0.5", null, null, null, 0, "60"},
                    {20, "1", null, null, null, 0, "45"},
                    {21, "10", null, null, null, 0, "1024"},
                    {22, "1", null, null, null, 0, "2.718282"},
                    {23, "4", null, null, null, 0, "0.25"},
                    {24, "1000", null, null, null, 0, "3"},
                    {25, "1", null, null, null, 0, "0"},
                    {26, "8", "2", null, null, 0, "3"},
            });
        }

        private final int choice;
        private final String x, y, z, angle, answer;
        private final int unit;

        public Operations(int choice, String x, String y, String z, String angle, int unit, String answer) {
            this.choice = choice;
            this.x = x;
            this.y = y;
            this.z = z;
            this.angle = angle;
            this.unit = unit;
            this.answer = answer;
        }

        @Test
        public void showsItsFieldsAndCalculates() {
            // Each run starts a fresh activity, so no dialog or typed value carries over between
            // choices.
            CalcAuxDialog dialog = open(start(), choice);
            String[] inputs = {x, y, z, angle};
            for (int i = 0; i < 4; i++)
                assertEquals("row " + i, inputs[i] != null ? View.VISIBLE : View.GONE,
                        view(dialog, ROWS[i]).getVisibility());
            ((Spinner) view(dialog, R.id.spn_angle_1)).setSelection(unit);
            assertEquals(answer, calc(dialog, inputs));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Paths {

        /** Robolectric draws no frames, so the drawer's slide is stepped as each frame's draw would. */
        private void slide(DrawerLayout drawer) {
            // 40 steps of 16 ms, about 640 ms in all; each computeScroll advances the drawer's
            // settle by one frame, as a drawn frame would.
            for (int i = 0; i < 40; i++) {
                drawer.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }

        @Test
        public void drawerCalculatorOpensTheGridWhoseTileOpensThatOperation() {
            MainActivity activity = start();
            DrawerLayout drawer = activity.findViewById(R.id.drawer);
            drawer.openDrawer(GravityCompat.START);
            slide(drawer);
            NavigationView navigation = activity.findViewById(R.id.navigation);
            // Runs the menu item's action as a tap would; the second slide steps any drawer
            // movement the action started before the grid is looked up.
            navigation.getMenu().performIdentifierAction(R.id.action_navigation_calculator, 0);
            slide(drawer);

            ImageSelectDialog grid = find(activity, ImageSelectDialog.class);
            assertNotNull(grid);
            RecyclerView recycler = grid.getDialog().findViewById(R.id.recycler);
            // One tile per choice, 27 in all, matching the Operations table.
            assertEquals(27, recycler.getAdapter().getItemCount());
            // findViewHolderForAdapterPosition returns null for a tile not laid out, so positions
            // 7 and 2 must be on screen.
            recycler.findViewHolderForAdapterPosition(7).itemView.performClick();
            // A second tap before the press animation ends is ignored.
            recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
            idle();

            assertNull(find(activity, ImageSelectDialog.class));
            CalcAuxDialog dialog = find(activity, CalcAuxDialog.class);
            assertNotNull(dialog);
            assertEquals(7, dialog.choice);
            // Exactly one CalcAuxDialog shows the ignored second tap opened no other.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CalcAuxDialog).count());
        }

        @Test
        public void keyboardDoneCalculates() {
            CalcAuxDialog dialog = open(start(), 0);
            ((TextView) view(dialog, R.id.tie_x)).setText("2");
            TextView y = (TextView) view(dialog, R.id.tie_y);
            y.setText("3");
            // No idle here: the Done action must set the answer at once, not from an animation's
            // end.
            y.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("5", ((TextView) view(dialog, R.id.txv_answer)).getText().toString());
        }

        @Test
        public void eachCheckShowsItsMessageOnTheField() {
            MainActivity activity = start();
            Context c = activity;
            CalcAuxDialog dialog = open(activity, 0);
            // An empty x gives the "-" answer and error_invalid on x.
            assertEquals("-", calc(dialog, "", "3"));
            assertEquals(c.getString(R.string.error_invalid), error(dialog, R.id.til_x));
            ((TextView) view(dialog, R.id.tie_x)).setText("123456789012345");
            assertEquals(c.getString(R.string.error_digits_overflow), error(dialog, R.id.til_x));

            String[][] cases = {
                    // choice, x, y, z, field with the error, message
                    {"3", "1", "0", null, "y", c.getString(R.string.error_div_0)},
                    {"18", "2", null, null, "x", c.getString(R.string.error_arcsin_90)},
                    {"19", "1.5", null, null, "x", c.getString(R.string.error_arccos_90)},
                    {"24", "0", null, null, "x", c.getString(R.string.error_unsuited_value)},
                    {"26", "8", "1", null, "y", c.getString(R.string.error_unsuited_value)},
                    {"14", "2", "101", null, "y", c.getString(R.string.error_unsuited_value) + " (>100)"},
                    {"14", "10000", "100", null, "x", c.getString(R.string.error_unsuited_value)},
                    {"21", "1001", null, null, "x", c.getString(R.string.error_unsuited_value) + " (>1000)"},
                    {"22", "710", null, null, "x", c.getString(R.string.error_unsuited_value) + " (>709)"},
            };
            // Each case reopens a fresh dialog so earlier errors can't linger; k[4] names the
            // field and k[0] labels a failure, e.g. choice 14 with y 101 expects
            // error_unsuited_value followed by " (>100)" on y.
            for (String[] k : cases) {
                dialog.dismiss();
                dialog = open(activity, Integer.parseInt(k[0]));
                assertEquals(k[0], "-", calc(dialog, k[1], k[2], k[3]));
                assertEquals(k[0], k[5], error(dialog, "x".equals(k[4]) ? R.id.til_x : R.id.til_y));
            }

            // Negative root: the fields take no minus sign from the keyboard.
            dialog.dismiss();
            dialog = open(activity, 4);
            // commitText goes through the input connection like keyboard input, so the field's
            // input rules apply: the minus is dropped, x holds 16 and the root shown is 4.
            view(dialog, R.id.tie_x).onCreateInputConnection(new EditorInfo()).commitText("-16", 1);
            assertEquals("4", calc(dialog));
        }

        @Test
        public void copyPutsTheAnswerOnTheClipboardAndLongPressHints() {
            MainActivity activity = start();
            CalcAuxDialog dialog = open(activity, 3);
            // Copy before any answer must toast error_clipboard_copy_fail.
            view(dialog, R.id.imb_copy).performClick();
            idle();
            assertEquals(activity.getString(R.string.error_clipboard_copy_fail), ShadowToast.getTextOfLatestToast());
            assertEquals("3.5", calc(dialog, "7", "2"));
            view(dialog, R.id.imb_copy).performClick();
            idle();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("3.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            view(dialog, R.id.imb_copy).performLongClick();
            assertEquals(activity.getString(R.string.system_copy), ShadowToast.getTextOfLatestToast());
        }

        @Test
        public void equationImageGoesBackToTheGrid() {
            MainActivity activity = start();
            CalcAuxDialog dialog = open(activity, 5);
            // The equation button closes the calculator and reopens the grid once its animation
            // has run.
            view(dialog, R.id.imb_equation).performClick();
            idle();
            assertNull(find(activity, CalcAuxDialog.class));
            assertNotNull(find(activity, ImageSelectDialog.class));
        }

        @Test
        public void cancelAfterAResultReportsWorkDone() {
            // Host stands in for MainActivity so onAuxEnd's flag can be read; open accepts it
            // because Host extends MainActivity.
            Host activity = Robolectric.buildActivity(Host.class).setup().get();
            idle();
            CalcAuxDialog dialog = open(activity, 23);
            assertEquals("0.25", calc(dialog, "4"));
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(Boolean.TRUE, activity.workDone);
            assertNull(find(activity, CalcAuxDialog.class));
        }

        /** MainActivity that records what onAuxEnd received. */
        public static class Host extends MainActivity {
            /**
             * Boxed so that null, meaning never called, differs from false.
             */
            Boolean workDone;

            @Override
            public void onAuxEnd(boolean isWorkDone) {
                workDone = isWorkDone;
                // Calls through so MainActivity's own handling still runs.
                super.onAuxEnd(isWorkDone);
            }
        }
    }
}
