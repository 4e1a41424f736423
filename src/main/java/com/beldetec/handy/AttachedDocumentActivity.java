/*
 * Lets the user collect files as a grid of tiles, then returns them to the calling screen as a
 * list of maps with "url" and "type" keys. Entry 0 of attachments is a placeholder with empty
 * values and draws as the add tile. Tapping it calls pickAttachment, which starts a chooser under
 * request code 101. onActivityResult turns the result into a new entry and refreshes the adapter.
 * The save button drops the placeholder and finishes with the list as the "data" extra.
 */
package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.SmartApplication;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Screen body comes from getChildLayoutId, and the base class calls initViews, initListeners and
 * initData. Their order matters, because initListeners needs recyclerView and initData needs
 * saveButton.
 */
public class AttachedDocumentActivity extends LocationDrawerActivity  {


    private RecyclerView recyclerView;
    /**
     * Backing list shared by the adapter, the result handler and the save button; index 0 is
     * expected to be the placeholder, because a click on position 0 always opens the picker.
     */
    public ArrayList<HashMap<String, String>> attachments = new ArrayList<>();
    private AttachmentAdapter adapter;
    /**
     * Holds the path of the most recent pick; it is overwritten on every accepted result.
     */
    private String selectedPath = "";
    private SmartTextView saveButton;

    /**
     * Returns the text after the last dot, lower-cased, or an empty string when there is no dot;
     * for example "scan.PDF" gives "pdf" and "photo" gives "".
     */
    public String getExtension(String mypath) {
        int dotPos = mypath.lastIndexOf(".");
        String Extension = "";
        if (dotPos >= 0) {
            Extension = mypath.substring(dotPos + 1).toLowerCase();
        }
        return Extension;
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar a, Toolbar t, android.support.v7.app.ActionBarDrawerToggle b) {
        super.setupActionBar(a, t, b);
        // The "selected_locale" preference picks the icon, defaulting to "en"; any other value
        // gets the back_ar drawable.
        t.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")?R.drawable.back:R.drawable.back_ar);
        t.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.attched_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.rvAttached);
        recyclerView.setHasFixedSize(true);
        // Three tiles per row; the placeholder takes the first cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        saveButton = (SmartTextView) findViewById(R.id.btnSave);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The adapter reads attachments on each call, so adding the placeholder after setAdapter
        // still shows it once layout runs.
        adapter = new AttachmentAdapter();
        recyclerView.setAdapter(adapter);
        // the first entry is the empty "add attachment" placeholder
        HashMap<String,String> resource = new HashMap<>();
        resource.put("url","");
        resource.put("type","");
        attachments.add(resource);
    }

    /**
     * Handles only request 101, which pickAttachment sends; other codes go straight to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 101) {
            // A cancelled camera or picker adds no tile.
            if (resultCode != RESULT_OK)
                return;

            // without result data the camera has written to the output file
            boolean isCamera = true;
            // A null intent keeps isCamera true, so a capture that returns no data is read from
            // getImagePath.
            if (imageReturnedIntent != null) {
                final String action = imageReturnedIntent.getAction();
                // A result intent counts as a camera result only if its action is
                // ACTION_IMAGE_CAPTURE; a picker result usually has no action and takes the URI
                // branch.
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            if (isCamera) {
                selectedPath = getImagePath();

            } else {
                // A picked result that carries no data URI adds no tile.
                if (imageReturnedIntent.getData() != null) {
                    selectedPath = getPathFromUri(imageReturnedIntent.getData());
                    // The path from getPathFromUri goes through fixImageOrientation, and the tile
                    // uses the path it returns. Camera results skip this step.
                    selectedPath = fixImageOrientation(selectedPath);
                } else {
                    return;
                }
            }
            // New entries go after the placeholder, so index 0 keeps its role as the add tile.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", selectedPath);
            // A "png", "jpg" or "jpeg" extension is classed as "image". Every other extension,
            // including an empty one, is stored as "doc" and later rendered in a PDFView.
            hashMap.put("type", getExtension(selectedPath).matches("png|jpe?g") ? "image" : "doc");
            attachments.add(hashMap);
            // A full refresh rebinds every tile, which also rebuilds the click listeners that
            // capture positions.
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    }

    @Override
    public void initData() {
        super.initData();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HashMap equality compares contents, so this empty-valued map matches the
                // placeholder and remove deletes the first such entry.
                HashMap<String,String> resource = new HashMap<>();
                resource.put("url","");
                resource.put("type","");
                attachments.remove(resource);
                Intent intent = new Intent();
                // The list is sent as a Serializable extra; with the placeholder gone, a user who
                // attached nothing returns an empty list.
                intent.putExtra("data", attachments);
                // The list goes back to the screen that started this one.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Builds a chooser for ACTION_GET_CONTENT of any MIME type, with at most one camera intent
     * added as an extra option; both report back under request 101.
     */
    public void pickAttachment() {

        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // If no app handles ACTION_IMAGE_CAPTURE, cameraIntents stays empty and the chooser offers
        // only content pickers.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // only the first camera app is offered
        final Iterator<ResolveInfo> iterator = listCam.iterator();
        if (iterator.hasNext()) {
            final ResolveInfo res = iterator.next();
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);

            intent.putExtra("return-data", true);
            // The camera writes its photo to the URI from createImageUri, and onActivityResult
            // reads the file back through getImagePath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            cameraIntents.add(intent);

        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("*/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
        // EXTRA_INITIAL_INTENTS lists the camera target next to the apps that match the gallery
        // intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 101);

    }

    /**
     * Maps each entry to one of three tile layouts by its "type" value and opens a full-screen
     * viewer with a delete option when a non-add tile is tapped.
     */
    private class AttachmentAdapter extends RecyclerView.Adapter {
        /**
         * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        int TYPE_ADD = 0;
        int TYPE_IMAGE = 1;
        int TYPE_DOC = 2;


        @Override
        public int getItemCount() {
            return attachments.size();
        }

        @Override
        public int getItemViewType(int position) {

            // An empty or missing type means the placeholder, "image" means a picture, and any
            // other value draws as a document.
            if (TextUtils.isEmpty(attachments.get(position).get("type")))
                return TYPE_ADD;
            else if (attachments.get(position).get("type").equals("image"))
                return TYPE_IMAGE;
            else
                return TYPE_DOC;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == TYPE_ADD) {
                return new AddHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_attached_layout, viewGroup, false));
            } else if (viewType == TYPE_IMAGE) {
                return new ImageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_attached_layout, viewGroup, false));
            } else {
                return new DocHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_attached_layout, viewGroup, false));
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof ImageHolder) {
                Picasso.with(AttachedDocumentActivity.this).
                        load(new File(attachments.get(position).get("url")))
                        .placeholder(R.drawable.photo)
                        .into(((ImageHolder) viewHolder).imageView);

            } else if (viewHolder instanceof DocHolder) {
                ((DocHolder) viewHolder).docView
                        .fromFile(new File(attachments.get(position).get("url")))
                        .defaultPage(1)
                        .showMinimap(false)
                        .enableSwipe(true)
                        .load();
            }
            // The listener keeps the position from bind time, so it is only correct until the next
            // notifyDataSetChanged rebinds the tiles.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 is assumed to be the placeholder and opens the picker, so a real
                    // entry moved to index 0 could not be viewed.
                    if (position == 0) {
                        pickAttachment();
                        return;
                    }
                    // The translucent theme and MATCH_PARENT layout make the dialog fill the
                    // screen, and only one of the two viewers inside it is made visible.
                    final Dialog dialog = new Dialog(AttachedDocumentActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.setContentView(R.layout.fullscreen_image);
                    ImageView img = (ImageView) dialog.findViewById(R.id.imgFullScreen);
                    PDFView pdfview = (PDFView) dialog.findViewById(R.id.pdf);
                    HashMap<String,String> attachment = attachments.get(position);
                    // Same rule as getItemViewType: only "image" uses Picasso, and every other
                    // type loads the file into the PDFView.
                    if(attachment.get("type").equals("image")) {
                        pdfview.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        Picasso.with(AttachedDocumentActivity.this).
                                load(new File(attachment.get("url"))
                                )
                                .into(img);
                    }else
                    {
                        pdfview.setVisibility(View.VISIBLE);
                        img.setVisibility(View.GONE);
                        pdfview
                                .fromFile(new File(attachment.get("url")))
                                .defaultPage(1)
                                .showMinimap(false)
                                .enableSwipe(true)
                                .load();
                    }

                    final SmartTextView dlgCancel = (SmartTextView) dialog.findViewById(R.id.btnCancel);
                    dlgCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    SmartTextView delBtn = (SmartTextView) dialog.findViewById(R.id.btnDelete);
                    // Delete closes the dialog, removes the entry at the captured index through
                    // the int overload of remove, then redraws the grid so later positions shift
                    // down by one.
                    delBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            attachments.remove(position);
                            AttachmentAdapter.this.notifyDataSetChanged();


                        }
                    });
                    dialog.show();
                }
            });
        }

        /**
         * Holds the add tile; the button is looked up here, and the click is handled on the whole
         * item view.
         */
        private class AddHolder extends RecyclerView.ViewHolder {
            private FloatingActionButton addButton;

            public AddHolder(View itemView) {
                super(itemView);
                addButton = (FloatingActionButton) itemView.findViewById(R.id.add_img);
            }
        }

        /**
         * Holds the thumbnail that Picasso fills from the local file, using R.drawable.photo while
         * it loads.
         */
        private class ImageHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ImageHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgAttached);
            }
        }

        /**
         * Holds the inline PDFView preview for document tiles.
         */
        private class DocHolder extends RecyclerView.ViewHolder {
            public PDFView docView;

            public DocHolder(View itemView) {
                super(itemView);
                docView = (PDFView) itemView.findViewById(R.id.webDoc);
            }
        }
    }

}
