package com.brariza.support.puapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenInNewStateAndAsksForCamera() {
        String cPackage = RuntimeEnvironment.getApplication().getPackageName();
        Intent oLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(cPackage);
        ResolveInfo oInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(oLaunch, 0);
        assertEquals(MainActivity.class.getName(), oInfo.activityInfo.name);

        MainActivity oMain = Robolectric.buildActivity(MainActivity.class, oLaunch).setup().get();
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdpickup).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdabandon).isEnabled());
        assertFalse(oMain.findViewById(R.id.chkAutoScan).isEnabled());
        assertEquals(oMain.getString(R.string.txt_content), ((TextView) oMain.findViewById(R.id.txtContent)).getText().toString());
        assertArrayEquals(new String[] {android.Manifest.permission.CAMERA},
                shadowOf(oMain).getLastRequestedPermission().requestedPermissions);
    }
}
