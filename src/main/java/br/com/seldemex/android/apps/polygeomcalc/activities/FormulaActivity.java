/*
 * Hosts one calculator screen picked by three int extras from the launching intent. onCreate
 * inflates the collapsing-header layout, reads type, group and child, and asks one of three static
 * lookup tables (type 1, type 2, anything else) for a new fragment, which it puts in the container
 * only when none is there yet. Later, onItemsChanged opens a FormulaSelectDialog over a list of
 * tags, and onFormulaSelected passes the position it receives on to whatever fragment sits in the
 * container. The options menu handles up-navigation and opens a memory dialog or a settings
 * dialog.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

import app.dialog.FormulaSelectDialog;
import app.dialog.MemoryDialog;
import app.dialog.SettingsDialog;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Shows the calculator chosen on the main screen by the "param_formula_type", "param_formula_group"
 * and "param_formula_child" extras. The calculator sets the header's title and image.
 */
public class FormulaActivity extends BaseActivity implements ItemsCallback, FormulaSelectDialog.FormulaSelectListener {

    /**
     * Header views, public and assigned in onCreate right after setContentView; they stay null
     * until then, so nothing may read them earlier in the lifecycle.
     */
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public ImageView headerImage;

    /**
     * Builds the screen and places the calculator fragment; the layout must be set before the
     * findViewById calls and the toolbar lookup, which find nothing otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formula);
        appBar = findViewById(R.id.appBar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        headerImage = findViewById(R.id.headerImage);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The null check guards the up arrow; a tap on it comes back as android.R.id.home in
        // onOptionsItemSelected.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra reads as 0, so an intent with none of the three opens group 0, child 0
        // of the f3 table, since type 0 is neither 1 nor 2.
        int type = getIntent().getIntExtra("param_formula_type", 0);
        int group = getIntent().getIntExtra("param_formula_group", 0);
        int child = getIntent().getIntExtra("param_formula_child", 0);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the previous
        // calculator into the container, so a new one is built only on a first creation; replacing
        // it again would throw away the restored fragment and its state.
        if (fm.findFragmentById(R.id.container) == null) {
            // Type 1 picks f1Fragment, type 2 picks f2Fragment and every other value f3Fragment;
            // for example type 2, group 10, child 2 yields a CircularSectorFragment, while type 5,
            // group 0, child 1 yields a CubeSurfaceByEdgeFragment.
            Fragment fragment = type == 1 ? f1Fragment(group, child)
                    : type == 2 ? f2Fragment(group, child)
                    : f3Fragment(group, child);
            // A pair with no case gives null, and then no transaction is made and the container
            // stays empty.
            if (fragment != null) fm.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** The calculators of the f1 list, per group and child of its arrays. */
    public static Fragment f1Fragment(int group, int child) {
        // Lookup by position: group selects the outer case and child the inner one, so both
        // indices must stay in step with the order of the arrays they come from, and each call
        // returns a fresh instance.
        switch (group) {
            case 0:
                switch (child) {
                    case 0: return new app.formula.circle.DistancePointToPoint2DFragment();
                    case 1: return new app.formula.circle.DistancePointToPoint3DFragment();
                    case 2: return new app.formula.circle.MidpointFragment();
                    case 3: return new app.formula.circle.BarycenterTriangleFragment();
                    case 4: return new app.formula.circle.GeneralLineFragment();
                    case 5: return new app.formula.circle.DistancePointToRectFragment();
                }
                // An inner miss breaks out to the final return null, which is also reached by any
                // group without a case, such as a negative index.
                break;
            case 1:
                switch (child) {
                    case 0: return new app.formula.circle.PythagorasFragment();
                    case 1: return new app.formula.circle.SineFragment();
                    case 2: return new app.formula.circle.CosineFragment();
                    case 3: return new app.formula.circle.TangentFragment();
                    case 4: return new app.formula.circle.SinesLawFragment();
                    case 5: return new app.formula.circle.CosinesLawFragment();
                }
                break;
            case 2:
                switch (child) {
                    case 0: return new app.formula.circle.ComplementaryAngleFragment();
                    case 1: return new app.formula.circle.AngleSupplementaryFragment();
                    case 2: return new app.formula.circle.InscribedAngleFragment();
                }
                break;
            case 3:
                switch (child) {
                    case 0: return new app.formula.circle.TrianglePerimeterFragment();
                    case 1: return new app.formula.circle.TrianglePerimeterFragment2();
                    case 2: return new app.formula.circle.TriangleInternalAngleFragment();
                    case 3: return new app.formula.circle.TriangleExternalAngleFragment();
                }
                break;
            case 4:
                switch (child) {
                    case 0: return new app.formula.circle.SquarePerimeterBySideFragment();
                    case 1: return new app.formula.circle.SquarePerimeterDiagonalFragment();
                }
                break;
            case 5:
                switch (child) {
                    case 0: return new app.formula.circle.RectanglePerimeterFragment();
                }
                break;
            case 7:
                switch (child) {
                    // A numeric suffix says nothing about the index: RhombusPerimeterFragment2 is
                    // child 0 of group 7 and RhombusPerimeterFragment is child 1.
                    case 0: return new app.formula.circle.RhombusPerimeterFragment2();
                    case 1: return new app.formula.circle.RhombusPerimeterFragment();
                }
                break;
            case 8:
                switch (child) {
                    case 0: return new app.formula.circle.KitePerimeterFragment();
                }
                break;
            case 9:
                switch (child) {
                    case 0: return new app.formula.circle.TrapezoidPerimeterFragment();
                }
                break;
            case 10:
                switch (child) {
                    case 0: return new app.formula.circle.PentagonPerimeterBySideFragment();
                }
                break;
            case 11:
                switch (child) {
                    case 0: return new app.formula.circle.HexagonPerimeterFragment();
                }
                break;
            case 12:
                switch (child) {
                    case 0: return new app.formula.circle.PerimeterBySideFragment();
                }
                break;
            case 13:
                switch (child) {
                    case 0: return new app.formula.circle.CirclePerimeterFragment();
                    case 1: return new app.formula.circle.CircleRadiusFragment();
                    case 2: return new app.formula.circle.CircleArcByRadiusFragment();
                    case 3: return new app.formula.circle.CircleChordFragment();
                }
                break;
            case 14:
                switch (child) {
                    case 0: return new app.formula.circle.EllipsePerimeterFragment();
                    case 1: return new app.formula.circle.EllipsePerimeterFragment2();
                }
                break;
        }
        // Reached for any group or child outside the cases; onCreate treats null as nothing to
        // show.
        return null;
    }


    /** The calculators of the f2 list, per group and child of its arrays. */
    public static Fragment f2Fragment(int group, int child) {
        // Same nested lookup as f1Fragment, with groups 0 through 11; group 0 is the largest, with
        // children 0 to 7.
        switch (group) {
            case 0:
                switch (child) {
                    case 0: return new app.formula.triangle.TriangleAreaByBaseFragment();
                    case 1: return new app.formula.triangle.TriangleAreaByAngleFragment();
                    case 2: return new app.formula.triangle.TriangleHeronFragment();
                    case 3: return new app.formula.triangle.TriangleAreaByPointsFragment();
                    case 4: return new app.formula.triangle.TriangleEquAreaFragment();
                    case 5: return new app.formula.triangle.TriangleInscribedAreaFragment();
                    case 6: return new app.formula.triangle.TriangleCircumscribedRadiusFragment();
                    case 7: return new app.formula.triangle.TriangleRadiusFragment();
                }
                break;
            case 1:
                switch (child) {
                    case 0: return new app.formula.triangle.SquareBySideFragment();
                    case 1: return new app.formula.triangle.SquareAreaByDiagonalFragment();
                    case 2: return new app.formula.triangle.SquareInscribedAreaByRadiusFragment();
                    case 3: return new app.formula.triangle.SquareInscribedAreaFragment();
                }
                break;
            case 2:
                switch (child) {
                    case 0: return new app.formula.triangle.RectangleAreaBySideFragment();
                }
                break;
            case 3:
                switch (child) {
                    // Order again differs from the suffixes: ParallelogramAreaFragment3 is child
                    // 0, then the unsuffixed class, then ParallelogramAreaFragment2.
                    case 0: return new app.formula.triangle.ParallelogramAreaFragment3();
                    case 1: return new app.formula.triangle.ParallelogramAreaFragment();
                    case 2: return new app.formula.triangle.ParallelogramAreaFragment2();
                }
                break;
            case 4:
                switch (child) {
                    case 0: return new app.formula.triangle.RhombusAreaFragment();
                    case 1: return new app.formula.triangle.RhombusAreaByAngleFragment();
                }
                break;
            case 5:
                switch (child) {
                    case 0: return new app.formula.triangle.KiteAreaFragment();
                    case 1: return new app.formula.triangle.KiteAreaByAngleFragment();
                }
                break;
            case 6:
                switch (child) {
                    case 0: return new app.formula.triangle.TrapezoidAreaFragment();
                    case 1: return new app.formula.triangle.TrapezoidMidsegmentFragment();
                    case 2: return new app.formula.triangle.TrapezoidAreaByAngleFragment();
                }
                break;
            case 7:
                switch (child) {
                    case 0: return new app.formula.triangle.PentagonAreaFragment();
                    case 1: return new app.formula.triangle.PentagonInscribedAreaFragment();
                    case 2: return new app.formula.triangle.PentagonApothemFragment();
                }
                break;
            case 8:
                switch (child) {
                    case 0: return new app.formula.triangle.HexagonAreaFragment();
                    case 1: return new app.formula.triangle.HexagonInscribedAreaFragment();
                    case 2: return new app.formula.triangle.HexagonApothemFragment();
                }
                break;
            case 9:
                switch (child) {
                    case 0: return new app.formula.triangle.PolygonAreaBySideFragment();
                }
                break;
            case 10:
                switch (child) {
                    case 0: return new app.formula.triangle.CircleAreaByRadiusFragment();
                    case 1: return new app.formula.triangle.CircleAreaByDiameterFragment();
                    case 2: return new app.formula.triangle.CircularSectorFragment();
                    case 3: return new app.formula.triangle.CircularSegmentAreaFragment();
                    // CircularRingAreaFragment2 is child 4 and the unsuffixed
                    // CircularRingAreaFragment child 5.
                    case 4: return new app.formula.triangle.CircularRingAreaFragment2();
                    case 5: return new app.formula.triangle.CircularRingAreaFragment();
                    case 6: return new app.formula.triangle.RingSectorAreaFragment();
                }
                break;
            case 11:
                switch (child) {
                    case 0: return new app.formula.triangle.EllipseAreaBySemiAxisFragment();
                }
                break;
        }
        return null;
    }


    /** The calculators of the f3 list, per group and child of its arrays. */
    public static Fragment f3Fragment(int group, int child) {
        // Same lookup for the default table, groups 0 through 13; group 6 is the largest with ten
        // children, so child 9 there is SphereLuneSurfaceFragment.
        switch (group) {
            case 0:
                switch (child) {
                    case 0: return new app.ui.sphere.CubeVolumeByEdgeFragment();
                    case 1: return new app.ui.sphere.CubeSurfaceByEdgeFragment();
                    case 2: return new app.ui.sphere.CubeDiagonalFragment();
                }
                break;
            case 1:
                switch (child) {
                    case 0: return new app.ui.sphere.ParallelepipedSurfaceFragment();
                    case 1: return new app.ui.sphere.ParallelepipedDiagonalFragment();
                }
                break;
            case 2:
                switch (child) {
                    case 0: return new app.ui.sphere.PrismVolumeByBaseAreaFragment();
                    case 1: return new app.ui.sphere.TriangularPrismVolumeFragment();
                    case 2: return new app.ui.sphere.PentagonalVolumeFragment();
                    case 3: return new app.ui.sphere.HexagonalPrismVolumeFragment();
                }
                break;
            case 3:
                switch (child) {
                    case 0: return new app.ui.sphere.PyramidVolumeByAreaFragment();
                    case 1: return new app.ui.sphere.PyramidSquareVolumeFragment();
                    case 2: return new app.ui.sphere.TruncatedPyramidVolumeFragment();
                    case 3: return new app.ui.sphere.TetrahedronVolumeByEdgeFragment();
                    case 4: return new app.ui.sphere.TetrahedronSurfaceFragment();
                }
                break;
            case 4:
                switch (child) {
                    case 0: return new app.ui.sphere.CylinderFragment();
                    case 1: return new app.ui.sphere.CylinderVolumeByDiameterFragment();
                    case 2: return new app.ui.sphere.CylinderSurfaceFragment();
                    case 3: return new app.ui.sphere.HollowCylinderFragment();
                    case 4: return new app.ui.sphere.EllipticCylinderVolumeFragment();
                }
                break;
            case 5:
                switch (child) {
                    case 0: return new app.ui.sphere.ConeVolumeByRadiusFragment();
                    case 1: return new app.ui.sphere.ConeVolumeByDiameterFragment();
                    case 2: return new app.ui.sphere.ConeSurfaceByRadiusFragment();
                    case 3: return new app.ui.sphere.TruncatedConeVolumeFragment();
                    case 4: return new app.ui.sphere.TruncatedConeSurfaceFragment();
                    case 5: return new app.ui.sphere.ConeEllipticVolumeFragment();
                }
                break;
            case 6:
                switch (child) {
                    case 0: return new app.ui.sphere.SphereVolumeByRadiusFragment();
                    case 1: return new app.ui.sphere.SphereVolumeByDiameterFragment();
                    case 2: return new app.ui.sphere.SphereSurfaceByRadiusFragment();
                    case 3: return new app.ui.sphere.SphereHollowVolumeFragment();
                    case 4: return new app.ui.sphere.SphereCapVolumeByRadiusFragment();
                    case 5: return new app.ui.sphere.SphereSegmentVolumeFragment();
                    case 6: return new app.ui.sphere.SphereSectorVolumeFragment();
                    case 7: return new app.ui.sphere.SphereZoneSurfaceFragment();
                    case 8: return new app.ui.sphere.SphereWedgeVolumeFragment();
                    case 9: return new app.ui.sphere.SphereLuneSurfaceFragment();
                }
                break;
            case 7:
                switch (child) {
                    case 0: return new app.ui.sphere.EllipsoidVolumeFragment();
                    case 1: return new app.ui.sphere.EllipsoidSurfaceFragment();
                }
                break;
            case 8:
                switch (child) {
                    case 0: return new app.ui.sphere.OctahedronVolumeByEdgeFragment();
                    case 1: return new app.ui.sphere.OctahedronSurfaceByEdgeFragment();
                }
                break;
            case 9:
                switch (child) {
                    case 0: return new app.ui.sphere.DodecahedronVolumeByEdgeFragment();
                    case 1: return new app.ui.sphere.DodecahedronSurfaceFragment();
                }
                break;
            case 10:
                switch (child) {
                    case 0: return new app.ui.sphere.IcosahedronVolumeFragment();
                    case 1: return new app.ui.sphere.IcosahedronSurfaceFragment();
                }
                break;
            case 11:
                switch (child) {
                    case 0: return new app.ui.sphere.ParaboloidVolumeByRadiusFragment();
                }
                break;
            case 12:
                switch (child) {
                    case 0: return new app.ui.sphere.TorusCircularVolumeByRadiusFragment();
                    case 1: return new app.ui.sphere.TorusCircularSurfaceFragment();
                }
                break;
            case 13:
                switch (child) {
                    case 0: return new app.ui.sphere.BarrelVolumeByRadiusFragment();
                    case 1: return new app.ui.sphere.BarrelDiameterFragment();
                }
                break;
        }
        return null;
    }

    /**
     * Puts the tag list into a new FormulaSelectDialog's arguments under "arg_choice_dialog" and
     * shows it with a null tag, so each call adds another dialog instance; putParcelableArrayList
     * only compiles because Tag is Parcelable.
     */
    @Override
    public void onItemsChanged(ArrayList<Tag> items) {
        FormulaSelectDialog dialog = new FormulaSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("arg_choice_dialog", items);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Forwards the position to the fragment currently in the container; instanceof is also false
     * for null, so an empty container or a calculator without IndexCallback simply drops the
     * selection.
     */
    @Override
    public void onFormulaSelected(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof IndexCallback) ((IndexCallback) fragment).onIndexSelected(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_formula_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up ends the activity through supportFinishAfterTransition, which reverses any
        // shared-element transition before finishing; the two actions open a fresh dialog on each
        // tap, and other ids go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            case R.id.action_memory:
                new MemoryDialog().show(getSupportFragmentManager(), null);
                return true;
            case R.id.action_settings:
                new SettingsDialog().show(getSupportFragmentManager(), null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
