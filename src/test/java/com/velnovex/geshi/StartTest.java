/*
 * Checks the main screen's wiring. It covers which fragment fl_container shows for each bottom tab
 * and after recreation, and the status-bar icon mode per tab. It also checks how the binding
 * mapper tests a view's layout tag, a set of resource ids that must keep fixed values, and a
 * full-size screenshot of the home screen. shown() is the common check: it collects the fragments
 * in fl_container that are not hidden and asserts there is exactly one. A tab switch that shows
 * two fragments, or none, fails there.
 */
package com.velnovex.geshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovex.geshi.databinding.LayoutNavigationBinding;
import com.velnovex.geshi.fragment.FileFragment;
import com.velnovex.geshi.fragment.HomeFragment;
import com.velnovex.geshi.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The one fragment that shows in fl_container. */
    private static Fragment shown(MainActivity activity) {
        // Tabs are hidden rather than removed, so several fragments can be attached at once;
        // filtering on container id and visibility finds the displayed one.
        List<Fragment> visible = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_container && !f.isHidden()) visible.add(f);
        }
        assertEquals(1, visible.size());
        return visible.get(0);
    }

    private static Fragment tap(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // The click commits a fragment transaction that only runs when the main looper is idled,
        // before shown() reads the manager.
        TestSupport.idle();
        return shown(activity);
    }

    private static boolean darkIcons(MainActivity activity) {
        // With the light-status-bar flag set, the system draws dark icons. The home tab expects
        // that, and the file tab expects it cleared.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void startsOnHomeAndEachTabOpensItsFragment() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(tap(activity, R.id.tv_file) instanceof FileFragment);
        assertFalse(darkIcons(activity));
        assertTrue(tap(activity, R.id.tv_home) instanceof HomeFragment);
        assertTrue(darkIcons(activity));
        tap(activity, R.id.tv_me);
        // Passing through 我的 before 文件 means all three fragments are added when the activity is
        // recreated.
        tap(activity, R.id.tv_file);
        // Recreated (e.g. rotated) while 文件 shows: the restored fragments are reused, and 文件 stays chosen.
        activity = controller.recreate().get();
        // Idling lets the restored fragment transactions settle before the visible fragment is
        // checked.
        TestSupport.idle();
        assertTrue(shown(activity) instanceof FileFragment);
        assertFalse(darkIcons(activity));
        // The tab label's colour shows that the selection state, not only the fragment, was
        // restored.
        assertEquals(activity.getColor(R.color.screens_tab_on), ((TextView) activity.findViewById(R.id.tv_file)).getCurrentTextColor());
        assertTrue(tap(activity, R.id.tv_me) instanceof MeFragment);
    }

    @Test
    public void mapperChecksTheLayoutTag() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View nav = inflater.inflate(R.layout.layout_navigation, null);
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // A view inflated from the matching layout carries its tag, so the mapper returns that
        // layout's binding class.
        assertTrue(mapper.getDataBinder(null, nav, R.layout.layout_navigation) instanceof LayoutNavigationBinding);
        // The tag string maps back to the layout id, the reverse lookup of the mapper.
        assertEquals(R.layout.layout_navigation, mapper.getLayoutId("layout/layout_navigation_0"));
        View other = inflater.inflate(R.layout.item_work, null);
        // An item_work view carries a different tag, so requesting layout_navigation's binder for
        // it is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, other, R.layout.layout_navigation));
        // A bare FrameLayout has no tag at all; only a RuntimeException of some kind is required
        // here.
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, new FrameLayout(RuntimeEnvironment.getApplication()), R.layout.item_work));
    }

    @Test
    public void pinnedIdsKeepTheirValues() {
        // These exact values are asserted so that any change to the generated numbering of these
        // resources fails this test.
        assertEquals(2131492925, R.layout.activity_video_change_speed);
        assertEquals(2131492928, R.layout.activity_video_cover);
        assertEquals(2131492968, R.layout.dialog_center);
        assertEquals(2131492969, R.layout.dialog_center_1);
        assertEquals(2131296526, R.id.tv_cancle);
        assertEquals(2131296527, R.id.tv_sure);
        assertEquals(2131296537, R.id.tv_tips);
        assertEquals(2131099948, R.color.colorBackground);
        assertEquals(2131624031, R.mipmap.video_pause);
        assertEquals(2131624033, R.mipmap.video_play);
    }

    /** Also the README's start command: writes the home screen to target/screenshot.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured at exactly 1080x1920 and then laid out, because drawing needs
        // laid-out views and the emulated screen may have another size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.out system property overrides the path. The relative default resolves
        // against the working directory.
        File out = new File(System.getProperty("screenshot.out", "target/screenshot.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        // The banner must exist, so the picture shows the home screen.
        assertNotNull(activity.findViewById(R.id.banner));
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
