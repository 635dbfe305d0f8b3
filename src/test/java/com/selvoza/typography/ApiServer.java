/*
 * Starts a Python server process for tests and waits until its first output line reports that it
 * is listening, retrying once a second while the port is held. The static helpers lay out files in
 * the data folder it serves. close() stops the process, so using it in try-with-resources frees
 * the port.
 */
package com.selvoza.typography;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/** Runs the API server stand-in (stubs/api-server) on 8765 over a data folder. */
public class ApiServer implements AutoCloseable {
    private Process process;

    public ApiServer(File data) throws Exception {
        // Allows up to 121 attempts. Each failed process is waited for before the one-second
        // sleep, so giving up takes about two minutes.
        for (int i = 0; ; i++) {
            process = new ProcessBuilder("python3", "stubs/api-server/server.py", "--port", "8765",
                    "--data", data.getPath()).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String first = out.readLine();
            if (first != null && first.startsWith("listening")) {
                // Keeps reading output on a background thread so the child never blocks on a full
                // pipe.
                new Thread(() -> out.lines().count()).start(); // drains its request log
                return;
            }
            process.waitFor();
            if (i == 120) throw new IllegalStateException("port 8765 busy: " + first);
            Thread.sleep(1000);
        }
    }

    public static File write(File data, String path, String text) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    public static void image(File data, String path, int w, int h) throws Exception {
        // Creates the file through write() so parent folders exist, then overwrites it with a
        // black PNG of the given size.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", write(data, path, ""));
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
