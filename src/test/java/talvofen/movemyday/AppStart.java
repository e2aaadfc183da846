/*
 * Runs MainActivity under Robolectric with native graphics against a local LoggingServer stub and
 * reports what a fresh start leaves behind. The steps go in order: launch, create the started
 * service, drain the main looper, then read state. It prints the condition, title, drawer items,
 * visible texts and notification text, writes a PNG of the window, and lists the stub's rows. The
 * server is stopped in finally, so a failing step still frees it.
 */
package talvofen.movemyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import loggingserver.LoggingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start (not a test): launches MainActivity as a fresh install does, starts the service
 * it asked for, and prints what the screen shows; the screen goes to target/screen.png and the
 * rows that reached the logging stub to target/logging-stub-rows.jsonl.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Path rows = Paths.get("target", "logging-stub-rows.jsonl");
        // Removed before the stub starts, so the listing at the end holds only this run's rows.
        Files.deleteIfExists(rows);
        // The stub listens on the port of the URL the app logs to, so the logger reaches it. It is
        // given the JVM's SSL trust store path and password. If dbLogger.serverUrl is unset, new
        // URL throws before any server starts.
        LoggingServer server = new LoggingServer(new URL(System.getProperty("dbLogger.serverUrl")).getPort(),
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), rows);
        // The logging commit runs where the app starts it, so its rows have arrived below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

            // Robolectric only records the intent that MainActivity passed to startService, so the
            // service is built and started here as the system would do it.
            Intent serviceIntent = shadowOf(app).getNextStartedService();
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(serviceIntent.getComponent().getClassName());
            // create, then startCommand with flags 0 and start id 1, which is the first start the
            // system would deliver.
            Service service = Robolectric.buildService(serviceClass, serviceIntent).create().startCommand(0, 1).get();
            // Runs everything the activity and the service posted to the main looper, so the state
            // read below is settled.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Condition: " + Model.getInstance().getCondition());
            System.out.println("Action bar: " + activity.getActionBar().getTitle());
            ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                System.out.println("Drawer item " + i + ": " + drawer.getAdapter().getItem(i));
            }
            System.out.println("Screen (" + Model.getInstance().getActiveFragment().getClass().getSimpleName() + "):");
            printTexts(activity.findViewById(R.id.content_frame));
            // The service is expected to have gone foreground; the text is read from the extras of
            // its notification.
            Notification notification = shadowOf(service).getLastForegroundNotification();
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

            View screen = activity.getWindow().getDecorView();
            // The bitmap is sized from the decor view as laid out by setup; a zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            // This is the latest alert dialog of the run, if any; it is printed and drawn only
            // while it still shows.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage() + " ["
                        + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
                        + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
                View window = dialog.getWindow().getDecorView();
                // Shifts the canvas so the dialog window lands centred over the screen; for
                // example, a 1080-wide screen and a 900-wide dialog put it 90 pixels in.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen picture: target/screen.png");
            System.out.println("Rows at the logging stub (" + rows + "):");
            for (String row : Files.readAllLines(rows)) {
                System.out.println("  " + row);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints every shown, non-empty TextView, which includes
     * buttons and edit fields since they subclass it.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
