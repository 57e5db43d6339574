package com.ns.dcjh.runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: launches the app in Robolectric and runs the script named by -Dscript, one
 * step a line (a bridge JSON message, tap id [link text], back, wait ms, result file [mime], shot file.png,
 * relaunch, choose type, install package, answer wechat code [extMsg], open activity [extras], broadcast action
 * [extras], setting name on|off, link url, fullscreen on|off, load_error, loaded [cookie]), printing what the app does after
 * each step (see the README); an exception the app's own code throws is its crash. It is the project's runner, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        AppDriver.echo = true;
        System.out.println("== launch");
        AppDriver d = AppDriver.launch(false);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== " + line);
            String[] w = line.split("\\s+", 3);
            try {
                step(d, line, w);
            } catch (AssertionError e) {
                System.out.println("step failed: " + e.getMessage().split("\n")[0]);
            } catch (RuntimeException e) {
                if (!AppDriver.thrownByApp(e)) {
                    throw e;
                }
                d.crash(e);
            }
            if (d.ended) {
                break;
            }
        }
    }

    private static void step(AppDriver d, String line, String[] w) throws Exception {
        if (line.startsWith("{")) {
            d.post(line);
        } else if (w[0].equals("tap") && w.length > 2) {
            d.tapText(w[1], w[2]);
        } else if (w[0].equals("tap")) {
            d.tap(w[1]);
        } else if (w[0].equals("relaunch")) {
            d.relaunch();
        } else if (w[0].equals("choose")) {
            d.choose(w[1]);
        } else if (w[0].equals("install")) {
            d.install(w[1]);
        } else if (w[0].equals("answer") && w[1].equals("wechat")) {
            String[] a = w[2].split("\\s+", 2);
            d.answerWeChat(Integer.parseInt(a[0]), a.length > 1 ? a[1] : null);
        } else if (w[0].equals("open")) {
            d.start(w[1], w.length > 2 ? w[2] : null);
        } else if (w[0].equals("broadcast")) {
            d.broadcast(w[1], w.length > 2 ? w[2] : null);
        } else if (w[0].equals("setting")) {
            d.setting(w[1], w[2].equals("on"));
        } else if (w[0].equals("link")) {
            d.link(w[1]);
        } else if (w[0].equals("fullscreen")) {
            d.fullscreen(w[1].equals("on"));
        } else if (w[0].equals("load_error")) {
            d.loadError();
        } else if (w[0].equals("loaded")) {
            d.loaded(w.length > 1 ? line.substring(6).trim() : null);
        } else if (w[0].equals("back")) {
            d.back();
        } else if (w[0].equals("wait")) {
            d.waitMs(Long.parseLong(w[1]));
        } else if (w[0].equals("result")) {
            d.result(w.length > 1 ? w[1] : null, w.length > 2 ? w[2] : null);
        } else if (w[0].equals("shot")) {
            d.shot(w[1]);
        } else {
            System.out.println("unknown step: " + line);
        }
    }
}
