package com.landeria.student;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.landeria.student.kiosk.KioskBindService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import mdmserver.MdmServer;

/**
 * The host's part for the tests: the stand-in MDM server on loopback (on a copy of its data
 * folder, with the app pointed at it), and a real KioskBindService handed to bindService, which
 * Robolectric does not run by itself, and the device's clock.
 */
public final class TestHost extends ExternalResource {
    public Path data;
    public KioskBindService kiosk;
    private MdmServer server;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("mdm").toRealPath();
        Path source = Paths.get("stubs/mdmserver/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target);
            }
        }
        server = new MdmServer(0, data);
        // a device's clock tells the time; Robolectric's starts near zero
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        App.getApp().getPreference().setStringForKey("MDM_DOMAIN", "http://localhost:" + server.port());
        kiosk = Robolectric.buildService(KioskBindService.class).create().get();
        shadowOf(App.getApp()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getApp(), KioskBindService.class), kiosk.onBind(new Intent()));
    }

    public String url(String path) {
        return "http://localhost:" + server.port() + path;
    }

    /** Every request the server has received, one a line. */
    public String requests() throws IOException {
        Path log = data.resolve("requests.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    /** Waits until the server has received a request that contains the text. */
    public void awaitRequest(String text) throws InterruptedException {
        waitFor(() -> {
            try {
                return requests().contains(text);
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        kiosk.stopLock();
        server.stop();
    }

    /** Installs an app that views files of the MIME type, as a tablet has. */
    public static void addViewer(String mimeType) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType(mimeType);
        shadowOf(App.getApp().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(App.getApp().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
