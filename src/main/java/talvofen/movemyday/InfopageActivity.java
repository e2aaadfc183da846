/*
 * Builds an info page from values held in the shared Model. It shows developer text with the
 * sensor type and app version, and credits as clickable HTML links whose length depends on the
 * model's condition. When the condition is 0, it also shows how many uncommitted rows the logger
 * cache holds. The options menu resource depends on the sensor type, and its items open an FAQ
 * page or the wake-lock settings screen. Restarting the page logs app usage, and leaving it with
 * Back sets a flag in the Model.
 */
package talvofen.movemyday;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import dbLogger.DbLogger;
import dbLogger.DbLoggerCache;

import java.util.HashMap;

public class InfopageActivity extends Activity {

    TextView developerView;
    TextView creditView;
    TextView debugView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set infopage layout
        setContentView(R.layout.activity_infopage);

        developerView = (TextView)findViewById(R.id.developer);


        // This default label stays when the model's sensor type is neither 1 nor 2.
        String sensor = "nicht identifiziert";

        // Sensor type as stored in the model: 1 = step counter, 2 = accelerometer
        if(Model.getInstance().getSensorType() == 1) {
            sensor = "STEP_COUNTER";
        } else if (Model.getInstance().getSensorType() == 2) {
            sensor = "ACCELEROMETER";
        }

        // Fallback text without the sensor and version lines, kept when the package lookup below
        // throws.
        String textApp = "Diese App wurde im Rahmen des Projektes Beispielprojekt an der Universität Musterstadt entwickelt.\n\nKontakt: kontakt@info.example";
        // textApp is assigned only after the whole concatenation succeeds, so a failed
        // getPackageInfo leaves the fallback text in place.
        try {
            textApp = "Diese App wurde im Rahmen des Projektes Beispielprojekt am Lehrstuhl Beispiel-Lehrstuhl an der Universität Musterstadt entwickelt.\n\nKontakt: kontakt@info.example" + "\n\n" + "Verwendeter Sensor: " + sensor + "\n\n" + "App-Version: " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + "\n\n";
        } catch (Exception ex) {

        }
        developerView.setText(textApp);

        // Credits: The progress bar seen in the app's interface is created using "static-progress-bar",
        // licensed under the MIT license.

        // Credits: The used icon of the foot with the shoe is by Freepik licensed by CC BY 3.0 from www.flaticon.com

        creditView = (TextView) findViewById(R.id.credits);
        Spanned text;

        // Condition values strictly between 0 and 4 get short credits that name only the icon;
        // every other value, including 0, gets the longer text.
        if(Model.getInstance().getCondition() < 4 && Model.getInstance().getCondition() > 0) {
            // use shorter credits
            text = Html.fromHtml("Das verwendete Turnschuh-Icon stammt von " +
                    "<a href=\"http://www.freepik.com\" title=\"Freepik\">Freepik</a>" +
                    " auf " +
                    "<a href=\"http://www.flaticon.com\" title=\"Flaticon\">www.flaticon.com</a>" +
                    ", lizensiert unter " +
                    "<a href=\"http://creativecommons.org/licenses/by/3.0/\" title=\"Creative Commons BY 3.0\">CC BY 3.0</a>.");
        } else {
            // The longer credits add the progress-bar attribution after an HTML line break.
            text = Html.fromHtml("Das verwendete Turnschuh-Icon stammt von " +
                    "<a href=\"http://www.freepik.com\" title=\"Freepik\">Freepik</a>" +
                    " auf " +
                    "<a href=\"http://www.flaticon.com\" title=\"Flaticon\">www.flaticon.com</a>" +
                    ", lizensiert unter " +
                    "<a href=\"http://creativecommons.org/licenses/by/3.0/\" title=\"Creative Commons BY 3.0\">CC BY 3.0</a>.<br />" +
                    "Die verwendete Linien-Fortschrittsvisualisierung wurde unter Verwendung der Software " +
                    "<a href=\"https://progressbar.example/static-progress-bar\">static-progress-bar</a> " +
                    "von Max Mustermann, lisenziert 2014 unter der <a href=\"http://opensource.org/licenses/MIT\" title=\"MIT License\">" +
                    "MIT-Lizenz</a>, erstellt.");
        }

        creditView.setText(text);
        // LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps; without it
        // they render as styled text only.
        creditView.setMovementMethod(LinkMovementMethod.getInstance());

        // The debug view is filled only for condition 0; for any other condition its text is left
        // as the layout defines it.
        if(Model.getInstance().getCondition() == 0) {
            debugView = (TextView) findViewById(R.id.debug);

            // The cache is obtained with the main activity stored in the Model as its context.
            DbLoggerCache cache = DbLoggerCache.getInstance(Model.getInstance().getMainActivity());

            HashMap<Integer,String> data = cache.getUncommitedRows();

            // Only the number of pending rows is shown, not their content.
            int size = data.size();

            String textDebug = "Einträge im Cache: " + size;
            debugView.setText(textDebug);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sensor type 2 inflates its own menu resource; any other value uses the default one.
        if(Model.getInstance().getSensorType() == 2) {
            getMenuInflater().inflate(R.menu.infopage2, menu);
        } else {
            getMenuInflater().inflate(R.menu.infopage, menu);
        }



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_faqs:
            {
                // The FAQ page opens in an external viewer, and FLAG_ACTIVITY_NEW_TASK starts it
                // in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://info.example/faq.html"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } break;
            case R.id.action_wake_lock_settings:
            {
                Intent intent = new Intent(this, WakeLockSettingsActivity.class);
                startActivity(intent);

            } break;
            default:
                break;
        }

        // Both handled items still fall through to the superclass, and its result is returned
        // instead of true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // onRestart runs only when the stopped activity comes back, not on first creation, so
        // usage is logged for returns only.
        super.onRestart();
        // Update stats activity usage
        DbLogger.logAppUsage(Model.getInstance().getUserId(), 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has finished the activity, recording in the shared Model
        // that the user left this page.
        Model.getInstance().setActivityChanged(true);
    }

}
