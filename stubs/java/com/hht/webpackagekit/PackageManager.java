// Stand-in for the offline web-package kit's PackageManager (com.hht.webpackagekit), written from
// the app's callers. update() reads a package index, a JSON list like
//   [{"id": "home", "version": "3", "url": "http://host/packages/home-3.zip"}, ...]
// and downloads and unpacks each new or changed package into <files dir>/offline_packages/<id>/
// (the version it holds is kept in <id>/.version), then reports success(), or failed() on any error.
// getResource(url) answers a page resource from the unpacked packages: the URL's path is looked up
// as a file inside each package folder.
package com.hht.webpackagekit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hht.interface_.OfflineInterface;
import com.ns.dcjh.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class PackageManager {
    private static final PackageManager INSTANCE = new PackageManager();
    private final OkHttpClient client = new OkHttpClient();
    private OfflineInterface offlineInterface;

    public static PackageManager getInstance() {
        return INSTANCE;
    }

    public void setOfflineInterface(OfflineInterface offlineInterface) {
        this.offlineInterface = offlineInterface;
    }

    /** Runs on the caller's (worker) thread. */
    public synchronized void update(String indexJson) {
        boolean ok;
        try {
            JSONArray list = JSON.parseArray(indexJson);
            for (int i = 0; i < list.size(); i++) {
                JSONObject p = list.getJSONObject(i);
                String id = p.getString("id"), version = p.getString("version"), url = p.getString("url");
                if (id == null || !id.matches("[\\w.-]+") || id.startsWith(".") || version == null || url == null) {
                    throw new IOException("bad package entry " + p);
                }
                File dir = new File(root(), id), versionFile = new File(dir, ".version");
                if (versionFile.isFile() && version.equals(read(versionFile))) {
                    continue;
                }
                File tmp = new File(root(), "." + id + ".tmp");
                delete(tmp);
                unzip(url, tmp);
                try (BufferedSink out = Okio.buffer(Okio.sink(new File(tmp, ".version")))) {
                    out.writeUtf8(version);
                }
                delete(dir);
                if (!tmp.renameTo(dir)) throw new IOException("cannot install " + dir);
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        OfflineInterface callback = offlineInterface;
        if (callback == null) return;
        if (ok) callback.success();
        else callback.failed();
    }

    public WebResourceResponse getResource(String url) throws IOException {
        String path = Uri.parse(url).getPath();
        File[] dirs = root().listFiles();
        if (path == null || dirs == null) return null;
        for (File dir : dirs) {
            File f = new File(dir, path);
            if (dir.getName().startsWith(".") || !f.isFile()
                    || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) continue;
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(f.getName()), "UTF-8", new FileInputStream(f));
        }
        return null;
    }

    private File root() {
        return new File(MyApplication.getInstance().getFilesDir(), "offline_packages");
    }

    private void unzip(String url, File dir) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            String top = dir.getCanonicalPath() + File.separator;
            try (ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    File f = new File(dir, e.getName());
                    if (!f.getCanonicalPath().startsWith(top)) throw new IOException("bad zip entry " + e.getName());
                    if (e.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    f.getParentFile().mkdirs();
                    try (BufferedSink out = Okio.buffer(Okio.sink(f))) {
                        out.writeAll(Okio.source(zip));
                    }
                }
            }
        }
    }

    private static String read(File f) throws IOException {
        try (BufferedSource in = Okio.buffer(Okio.source(f))) {
            return in.readUtf8();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
