/*
 * Checks how XXPermissions and RxPermissions report permission results on a bare FragmentActivity
 * under Robolectric. After each request, answer feeds granted or denied results back through the
 * activity that was started for the request. The callbacks append to log, so the order and content
 * of all outcomes are compared at the end. The rationale flag decides whether a denial counts as
 * never-ask-again, and startPermissionActivity must open the app's details settings page.
 */
package com.ns.dcjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** XXPermissions and RxPermissions stand-ins answer from the system's permission result. */
@RunWith(RobolectricTestRunner.class)
public class PermissionStandInsTest {
    private static final String CALL = Manifest.permission.CALL_PHONE;

    @Test
    public void grantedDeniedAndNeverAskAgain() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> log = new ArrayList<>();
        OnPermissionCallback callback = new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                log.add("granted " + permissions + " " + all);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                log.add("denied " + permissions + " never=" + never);
            }
        };
        // While a rationale should be shown, a denial is an ordinary one, reported as never=false.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, true);
        XXPermissions.with(a).permission(CALL).request(callback);
        answer(a, false);
        // Without a rationale, the next denial is reported as never-ask-again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, false);
        XXPermissions.with(a).permission(CALL).request(callback);
        answer(a, false);
        XXPermissions.with(a).permission(CALL).request(callback);
        answer(a, true);
        assertTrue(XXPermissions.isGranted(a, CALL));
        // A single denied RxPermissions request emits false.
        new RxPermissions(a).request(Manifest.permission.CAMERA).subscribe(g -> log.add("rx " + g));
        answer(a, false);
        // requestEachCombined merges both contacts permissions into one result, which is granted
        // here because both are granted.
        new RxPermissions(a).requestEachCombined(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .subscribe(p -> log.add("rx each " + p.granted));
        answer(a, true);
        assertEquals(List.of("denied [" + CALL + "] never=false", "denied [" + CALL + "] never=true",
                "granted [" + CALL + "] true", "rx false", "rx each true"), log);

        // Asking for CALL's settings must start the application details page for this package.
        XXPermissions.startPermissionActivity(a, Collections.singletonList(CALL));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    /** Answers the pending request the way the system does, through the activity's result dispatch. */
    private static void answer(FragmentActivity a, boolean grant) {
        // Reads the permissions of the latest request, so this must run right after each request
        // call.
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[perms.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only a grant gives the permission to the app itself, so that later checks such as
        // isGranted see it.
        if (grant) shadowOf(a.getApplication()).grantPermissions(perms);
        // The result goes to the intent started for result, with the names and results under the
        // platform's request-permission extra keys.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
