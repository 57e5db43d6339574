/*
 * Tests how the app fetches and unpacks offline web packages served by the test portal. offer
 * replaces the portal's packages folder with a single zip that holds wap/index.html. The app is
 * then launched or sent get_offline_package, and unpacked reads back the extracted file under
 * files/offline_packages/<id>. Comparing that file's text, v1 or v2, shows which package was
 * installed, and failures appear as replies carrying code 1.
 */
package com.ns.dcjh;

import static org.junit.Assert.assertTrue;

import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Offline web packages: the start-up fetch of the portal's index and the bridge action get_offline_package. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {
    private static final File PACKAGES = new File(AppDriver.DATA, "portal/packages");

    /** The portal then offers just this package, holding wap/index.html with the text. */
    private static void offer(String zipName, String text) throws IOException {
        PACKAGES.mkdirs();
        // Every earlier zip is deleted so the portal offers only the new one. A null name leaves
        // the folder empty.
        for (File f : PACKAGES.listFiles()) f.delete();
        if (zipName == null) return;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(PACKAGES, zipName)))) {
            zip.putNextEntry(new ZipEntry("wap/index.html"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String unpacked(AppDriver d, String id) {
        try {
            return new String(Files.readAllBytes(new File(d.app.getFilesDir(), "offline_packages/" + id + "/wap/index.html").toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Returns null while the file is not unpacked yet, so await keeps polling.
            return null;
        }
    }

    private static void getOfflinePackage(AppDriver d, String url) {
        d.post("{\"action\":\"get_offline_package\",\"params\":{\"package_url\":\"" + url + "\"},\"user_data\":{}}");
    }

    @Test
    public void startUpFetchesThePortalIndexAndUnpacks() throws IOException {
        offer("home-1.zip", "v1");
        AppDriver d = AppDriver.launchMain();
        // Start-up alone, with no bridge call, must unpack the offered package within 10 s.
        d.await(() -> "v1".equals(unpacked(d, "home")), 10000);
    }

    @Test
    public void getOfflinePackageUnpacksAChangedPackage() throws IOException {
        offer("home-1.zip", "v1");
        AppDriver d = AppDriver.launchMain();
        d.await(() -> "v1".equals(unpacked(d, "home")), 10000);
        d.waitMs(300); // the start-up fetch's own reply
        // Clearing the replies lets awaitReply match only the answer to the explicit call.
        d.replies.clear();
        offer("home-2.zip", "v2");
        // With home-2.zip offered, the call must answer code 0 and the unpacked text must change
        // to v2.
        getOfflinePackage(d, System.getProperty("dcjh.portal_url") + "index-tool-getFrontendResource.html");
        String reply = d.awaitReply("offline_package_func", 10000);
        assertTrue(reply, reply.startsWith("offline_package_func(") && reply.contains("\"code\":0"));
        assertTrue("v2".equals(unpacked(d, "home")));
    }

    @Test
    public void unreachableOrBrokenIndexReportsFailed() throws IOException {
        offer(null, null);
        AppDriver d = AppDriver.launchMain();
        // An unreachable host here, and a missing index page next, must each answer code 1.
        getOfflinePackage(d, "http://127.0.0.1:1/index-tool-getFrontendResource.html");
        d.awaitReply("\"code\":1", 10000);
        d.replies.clear();
        getOfflinePackage(d, System.getProperty("dcjh.portal_url") + "no-such-index.html");
        d.awaitReply("\"code\":1", 10000);
    }
}
