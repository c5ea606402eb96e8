/*
 * Gives the image tests a local HTTP server and a way to wait for background work under
 * Robolectric. start binds to port 0 so the system picks a free port, and url reads that port
 * back.
 */
package utils;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Serves a real PNG at /imgs/pic.jpg and a body that is no image at /bad/pic.jpg on 127.0.0.1. */
class TestServer {
    static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/imgs/pic.jpg", png());
        serve(server, "/bad/pic.jpg", "no image".getBytes());
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static byte[] png() {
        // Builds a 4×4 red bitmap and compresses it as PNG; the quality of 100 is ignored because
        // PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Lets the download thread work and the main looper handle what it posts. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 rounds of 20 ms, about 10 seconds. On timeout it returns without
        // failing, so the test's next assertion reports the problem.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs the tasks that background work has posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            // The declared length equals the body, so the client reads exactly these bytes, and
            // close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }
}
