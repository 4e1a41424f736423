/*
 * Drives the attached-documents grid as a doctor. Position 0 is the add tile, and each picked file
 * or camera photo becomes a further tile in the order it was added. Tapping a file tile opens a
 * preview dialog that shows either a PDF view or a full-screen image, depending on the file's
 * kind, and that can delete the file. Saving returns the remaining files to the caller as a list
 * of maps holding url and type.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

public class AttachedDocumentTest extends AppTest {

    private AttachedDocumentActivity documents;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        logInAs("1", DOCTOR);
        // The camera app must be installed before the screen is built, so that the chooser carries
        // a capture intent among its initial intents.
        installCamera();
        // Nothing in the app starts this screen; the host starts it for a result.
        documents = Robolectric.buildActivity(AttachedDocumentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttachedDocumentActivity.class)).setup().get();
        grid = (RecyclerView) documents.findViewById(R.id.rvAttached);
        // Idling lets the grid lay out its first tile, which tapAdd and the tests reach as child
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapAdd() {
        grid.getChildAt(0).performClick();
        // Reading the started intent consumes it, so the next tap's chooser is read fresh.
        return shadowOf(documents).getNextStartedActivityForResult().intent;
    }

    private Dialog preview(int tile) {
        grid.getChildAt(tile).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void attachedDocuments() throws Exception {
        // A cancelled chooser leaves only the add tile.
        shadowOf(documents).receiveResult(tapAdd(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());

        grid.getChildAt(0).performClick();
        pick(documents, "menu.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = tapAdd();
        // The first initial intent is the camera's capture. Its EXTRA_OUTPUT Uri names the file
        // the app expects the photo in, so the test writes bytes there as a camera would.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A successful result with no data is taken as the camera's photo. The grid then holds the
        // add tile, the PDF and the photo: three tiles.
        shadowOf(documents).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getChildCount());

        // Tile 1 is the PDF, because it was picked first.
        Dialog pdf = preview(1);
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdf).getVisibility());
        assertEquals(View.GONE, pdf.findViewById(R.id.imgFullScreen).getVisibility());
        pdf.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the deletion, the photo moves up to tile 1.
        assertEquals(2, grid.getChildCount());

        Dialog image = preview(1);
        assertEquals(View.VISIBLE, image.findViewById(R.id.imgFullScreen).getVisibility());
        image.findViewById(R.id.btnCancel).performClick();
        assertTrue(!image.isShowing());

        documents.findViewById(R.id.btnSave).performClick();
        assertTrue(documents.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(documents).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> saved = (ArrayList<HashMap<String, String>>)
                shadowOf(documents).getResultIntent().getSerializableExtra("data");
        // Only the photo remains, reported by the path the capture intent named and with the type
        // "image".
        assertEquals(1, saved.size());
        assertEquals(photo.getPath(), saved.get(0).get("url"));
        assertEquals("image", saved.get(0).get("type"));
    }

    @Test
    public void pickedPictures() throws Exception {
        // A picker's answer without a file adds no tile.
        shadowOf(documents).receiveResult(tapAdd(), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());

        grid.getChildAt(0).performClick();
        pick(documents, "meal.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        // A picked .jpg previews as a full-screen image, where the .pdf showed the PDF view.
        assertEquals(View.VISIBLE, preview(1).findViewById(R.id.imgFullScreen).getVisibility());
    }
}
