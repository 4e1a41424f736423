package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String ATTACHMENT = "http://127.0.0.1:8765/images/schedule_1.png";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsOpenFoodScheduleAndItsDocument() throws Exception {
        SmartApplication.instance.putString("getUserId", "3");
        SmartApplication.instance.putString("is_logged_in", "true");
        SmartApplication.instance.putString("adminDetails", "{\"image\":\"\",\"firstname\":\"Jane\",\"lastname\":\"Doe\"}");
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notifications_rv);
        InfoTests.waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Weight loss pack", ((TextView) row.findViewById(R.id.notifi_title_tv)).getText().toString());
        row.performClick();

        FoodScheduleActivity schedule = Robolectric.buildActivity(FoodScheduleActivity.class,
                InfoTests.nextScreen(notifications)).setup().get();
        assertEquals("Jane Doe", text(schedule, R.id.admin_name_tv));
        assertEquals("Weight loss pack", text(schedule, R.id.food_schedule_tv));
        assertEquals("Breakfast: oats and an egg. Lunch: grilled fish and salad. Dinner: lentil soup.",
                text(schedule, R.id.food_schedule_details_tv));
        schedule.findViewById(R.id.btnShowAttached).performClick();

        ShowDocumentActivity document = Robolectric.buildActivity(ShowDocumentActivity.class,
                InfoTests.nextScreen(schedule)).setup().get();
        assertEquals(ATTACHMENT, shadowOf((WebView) document.findViewById(R.id.wvDocument)).getLastLoadedUrl());
    }

    @Test
    public void userWithoutSchedulesSeesNoNotifications() throws Exception {
        SmartApplication.instance.putString("getUserId", "2");
        final NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        InfoTests.waitFor(() -> notifications.findViewById(R.id.no_notifications_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pdfDocumentOpensInTheViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDocumentActivity.class).putExtra("url", "http://127.0.0.1:8765/images/plan.pdf");
        ShowDocumentActivity document = Robolectric.buildActivity(ShowDocumentActivity.class, intent).setup().get();
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http://127.0.0.1:8765/images/plan.pdf",
                shadowOf((WebView) document.findViewById(R.id.wvDocument)).getLastLoadedUrl());
    }
}
