package com.ixdafen.rxdrone;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** GenericActivity's about (tag 9) and advanced settings (tag 17) pages; nothing in the app sends these tags yet. */
@RunWith(RobolectricTestRunner.class)
public class GenericPagesTest {

    private static GenericActivity open(int tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class).putExtra("key_fragment_tag", tag);
        GenericActivity page = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        GenericActivity page = open(9);
        String version = page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName;
        assertTrue(((TextView) page.findViewById(R.id.about_app_version)).getText().toString().endsWith(" " + version));
    }

    @Test
    public void advancedSwitchesAreSaved() {
        GenericActivity page = open(17);
        ListView rows = page.findViewById(R.id.app_advanced_setting_list_view);
        // The second row is the live screen's RTSP stream.
        ((CompoundButton) rows.getChildAt(1).findViewById(R.id.item_setting_three_icon)).setChecked(true);
        assertTrue(PrefsUtil.getPrefs(page).getBoolean("rtsp_state", false));
    }
}
