/*
 * Tests the notifications list, the food schedule it opens, and the document viewer. Each screen
 * is built from the intent the previous one started, obtained through nextScreen. Row text depends
 * on the selected locale, and endpoint replies can be replaced per test with server.on. The
 * document screen loads its URL into a WebView, either directly or wrapped in a viewer address
 * when the file is a PDF.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Reply;

public class NotificationsTest extends AppTest {

    /**
     * The attachment address of the seeded schedule, which the document screen must load
     * unchanged.
     */
    private static final String ATTACHMENT = "http://127.0.0.1:8765/images/schedule_1.png";

    @Test
    public void notificationsOpenFoodScheduleAndItsDocument() throws Exception {
        logInAs("3", CONSUMER);
        // The schedule screen builds the admin name from the firstname and lastname stored here,
        // giving Jane Doe.
        SmartApplication.instance.putString("adminDetails", "{\"image\":\"\",\"firstname\":\"Jane\",\"lastname\":\"Doe\"}");
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notifications_rv);
        // The adapter is set only after the list loads, so its presence marks the data as arrived.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Weight loss pack", text(row, R.id.notifi_title_tv));
        row.performClick();

        FoodScheduleActivity schedule = Robolectric.buildActivity(FoodScheduleActivity.class,
                nextScreen(notifications)).setup().get();
        assertEquals("Jane Doe", text(schedule, R.id.admin_name_tv));
        assertEquals("Weight loss pack", text(schedule, R.id.food_schedule_tv));
        assertEquals("Breakfast: oats and an egg. Lunch: grilled fish and salad. Dinner: lentil soup.",
                text(schedule, R.id.food_schedule_details_tv));
        schedule.findViewById(R.id.btnShowAttached).performClick();

        ShowDocumentActivity document = Robolectric.buildActivity(ShowDocumentActivity.class,
                nextScreen(schedule)).setup().get();
        // A non-PDF attachment is loaded into the WebView as it is.
        assertEquals(ATTACHMENT, shadowOf((WebView) document.findViewById(R.id.wvDocument)).getLastLoadedUrl());
    }

    @Test
    public void arabicNotificationOpensTheArabicSchedule() throws Exception {
        SmartApplication.instance.putString("selected_locale", "ar");
        // The list endpoint is replaced with one record carrying both English and Arabic fields.
        // Under the Arabic locale, the click must pass on the Arabic description.
        server.on("getNotificationv1", req -> Reply.ok(new JSONArray().put(new JSONObject().put("foodSchedule_id", "1")
                .put("nutrition_name", "Weight loss pack").put("nutrition_name_arabic", "باقة إنقاص الوزن")
                .put("food_description", "Oats for breakfast").put("description_arabic", "شوفان للفطور")
                .put("nutrition_image", "").put("attachmentSchedule", ATTACHMENT))));
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notifications_rv);
        waitUntil(() -> list.getAdapter() != null);
        row(list, 0).performClick();

        assertEquals("شوفان للفطور", nextScreen(notifications).getStringExtra("food_description"));
    }

    @Test
    public void userWithoutSchedulesSeesNoNotifications() throws Exception {
        // User 2 has no seeded schedules, so the empty view becomes visible.
        SmartApplication.instance.putString("getUserId", "2");
        final NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        waitUntil(() -> notifications.findViewById(R.id.no_notifications_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pdfDocumentOpensInTheViewer() {
        // An address ending in .pdf is not loaded directly. It is URL-encoded and passed as the
        // url parameter of an embedded viewer address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDocumentActivity.class).putExtra("url", "http://127.0.0.1:8765/images/plan.pdf");
        ShowDocumentActivity document = Robolectric.buildActivity(ShowDocumentActivity.class, intent).setup().get();
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2F127.0.0.1%3A8765%2Fimages%2Fplan.pdf",
                shadowOf((WebView) document.findViewById(R.id.wvDocument)).getLastLoadedUrl());
    }
}
