/*
 * Checks the home-screen widget provider, using Robolectric's widget manager shadow and a
 * MockWebServer in place of the widget API. setUp places one widget and points this provider's
 * widgetUrl at the server, and update sends the update broadcast to onReceive as the system would.
 * With no stored login, only layout3 shows and no request is made. With stored credentials, the
 * provider posts them as JSON and fills every placed widget from the response on okhttp's threads,
 * so the tests poll for the final views.
 */
package kr.co.milalor.pp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppWidget1Test {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    private AppWidget1 widget;

    @Before
    public void setUp() throws Exception {
        server.start();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The shadow keeps a view tree for each widget id it creates, and later reads see the
        // provider's latest updates to it.
        widgetId = widgets.createWidget(AppWidget1.class, R.layout.app_widget1);
        widget = new AppWidget1();
        // Set on this one instance, which update then calls directly.
        widget.widgetUrl = server.url("/api/widget/widget").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private View view(int id) {
        return view(widgetId, id);
    }

    private View view(int widget, int id) {
        // getViewFor returns the view the shadow holds for that widget id. The second widget is
        // read through this overload.
        return widgets.getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void update() {
        widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    @Test
    public void loggedOutShowsOnlyTheLoggedOutGroup() {
        update();

        assertEquals(View.GONE, view(R.id.layout1).getVisibility());
        assertEquals(View.GONE, view(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout3).getVisibility());
        // The logged-out path must never reach the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loggedInShowsTheServersFigures() throws Exception {
        // The credentials go under the same AMI_WIDGET keys the certification bridge writes.
        // commit stores them before update reads them.
        context.getSharedPreferences("AMI_WIDGET", Context.MODE_PRIVATE).edit()
                .putString("userId", "user1").putString("userVal", "secret").commit();
        MockResponse figures = new MockResponse().setBody("{\"error_code\":\"OK\",\"result\":{\"F_AP_QT\":\"321\","
                + "\"TOTAL_CHARGE\":\"45,600\",\"LHV_CLCD\":\"1\",\"UNIT\":\"187.9\",\"CNTR_KND_CD\":\"200\",\"BILL_LEVEL\":\"2\"}}");
        // Two responses are queued for two placed widgets, so each widget gets an answer if each
        // makes its own request.
        server.enqueue(figures);
        server.enqueue(figures);
        int secondWidget = widgets.createWidget(AppWidget1.class, R.layout.app_widget1);

        update();

        // Only the first request's body is checked: userid and userpw must carry the stored
        // values.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        assertEquals("user1", sent.getString("userid"));
        assertEquals("secret", sent.getString("userpw"));
        // the callbacks' last write on okhttp's threads, on each placed widget: layout2_1 hidden for a contract kind other than 100
        for (int i = 0; i < 500 && (view(R.id.layout2_1).getVisibility() != View.INVISIBLE
                || view(secondWidget, R.id.layout2_1).getVisibility() != View.INVISIBLE); i++) {
            Thread.sleep(10);
        }
        assertEquals(View.INVISIBLE, view(R.id.layout2_1).getVisibility());
        assertEquals(View.INVISIBLE, view(secondWidget, R.id.layout2_1).getVisibility());
        // The fee, charge and level fields are shown as sent.
        assertEquals("321", text(R.id.textViewFatQt));
        assertEquals("45,600", text(R.id.textViewTotalCharge));
        assertEquals("2", text(R.id.textViewBillLevel));
        // UNIT is wrapped into parentheses with the per-kWh suffix before display.
        assertEquals("(187.9원/kWh)", text(R.id.textViewUnit));
    }
}
