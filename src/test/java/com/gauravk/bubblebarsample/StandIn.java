/*
 * Test helpers shared by every test class. start launches the API server once per JVM and
 * publishes its base URL in the api.base property, and signIn calls start before writing a
 * session. failingServer and offline replace the network with a failing proxy or with no
 * connection. waitFor runs the main looper until a condition holds, and awaitDialogClosedSaying
 * and qrText build on it.
 */
package com.gauravk.bubblebarsample;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: starts the API stand-in of stubs/ once per test run, as the README does, points
 * AppUtils at it, and signs a user of its data in.
 */
public final class StandIn {

    /**
     * User id, organisation id, API token, first name, last name and email, in the order signIn
     * writes them.
     */
    public static final String[] ALICE = {"1", "1", "token-alice", "Alice", "Archer", "alice@example.com"};
    public static final String[] BOB = {"2", "1", "token-bob", "Bob", "Baker", "bob@example.com"};

    /** What a screen says when its request fails. */
    public static final String FAILED = "Something went wrong, please try again";

    private StandIn() {
    }

    /** Starts the stand-in on a free port, unless this run already has. */
    public static synchronized void start() throws Exception {
        // The property also marks that the server has started, so later calls in the same run
        // reuse the first server, and synchronized keeps two callers from both starting one.
        if (System.getProperty("api.base") != null) {
            return;
        }
        int port;
        // Binding to port 0 lets the OS choose a free port, and the socket is closed again so the
        // child process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server's source file with this JVM's own java launcher and sends its output to
        // the log named in the failure message.
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/api-server.log")).start();
        // Destroys the child process when the test JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries to connect up to 300 times, 100 ms apart (about 30 seconds), and a successful
        // connection means the server is listening.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                System.setProperty("api.base", "http://127.0.0.1:" + port + "/api/");
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("the API stand-in did not start; see target/api-server.log");
    }

    /** Fills the session preferences as signing in as this user would. */
    public static void signIn(String[] user) throws Exception {
        start();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes before returning, unlike apply(), so the next activity built reads the
        // session.
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_USER_ID, user[0])
                .putString(SessionManager.KEY_ORG_ID, user[1])
                .putString(SessionManager.KEY_API_TOKEN, user[2])
                .putString(SessionManager.KEY_FIRST_NAME, user[3])
                .putString(SessionManager.KEY_LAST_NAME, user[4])
                .putString(SessionManager.KEY_EMAIL, user[5])
                .commit();
    }

    /** Until closed, the app's requests reach a server that answers each with HTTP 503. */
    public static AutoCloseable failingServer() throws Exception {
        // Port 0 gives any free port, and every path on this server answers 503 with no body,
        // which is what the -1 length means.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        final ProxySelector direct = ProxySelector.getDefault();
        // The default proxy selector now sends every request to this server, whatever host it
        // names. The returned closer restores the saved selector before stopping the server, so
        // callers use it in try-with-resources.
        ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        return () -> {
            ProxySelector.setDefault(direct);
            server.stop(0);
        };
    }

    /** The device reports no network. */
    public static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes connectivity checks report offline for the rest of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits until the progress dialog is closed and the screen has said this; then forgets the toasts. */
    public static void awaitDialogClosedSaying(String message) throws Exception {
        waitFor(() -> !TTUtils.progressDialog.isShowing() && message.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps this toast from satisfying the next wait.
        ShadowToast.reset();
    }

    /** Lays the list out at a fixed size and returns the view of one row. */
    public static View row(RecyclerView list, int position) {
        // The exact size gets the rows laid out. findViewHolderForAdapterPosition returns null for
        // rows that are not laid out, and the line below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the QR code that a screen makes and reads its text back. */
    public static String qrText(final ImageView view) throws Exception {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row for the luminance source, and decoding throws if no QR
        // code is found.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the stand-in. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper so posted callbacks run, then checks the condition.
        // With 400 rounds of 25 ms it fails after about 10 seconds plus the work time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for the screen to load");
    }
}
