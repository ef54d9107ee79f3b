/*
 * Collects a news item's title, description, category, type (image, or video with a URL), featured
 * image and gallery images, checks them, and sends them as an upload_news or edit_news request.
 * onCreate reads the "edit" flag and AppConfig.selectedNews, fills the form when editing, and
 * fills the category spinner from AppConfig.categories or through CategoryTask. Picked images come
 * back through onActivityResult, which stores the featured path or adds to the gallery lists that
 * the gallery adapter shows. The submit button runs validateForm and then sendNews, which turns
 * the spinner position back into a category and closes the screen when the server's status is "1".
 */
package com.dorvaza.allinonenewsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infelte.radioac.R;
import com.squareup.picasso.Picasso;
import com.dorvaza.adapter.GalleryAdapter;
import com.dorvaza.adapter.UploadedGalleryAdapter;
import com.dorvaza.interfaces.CategoriesListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.Category;
import com.dorvaza.items.GalleryItem;
import com.dorvaza.items.NewsItem;
import com.dorvaza.tasks.CategoryTask;
import com.dorvaza.tasks.ResultStatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * A reporter's form for one news item: a new one ("upload_news"), or with the "edit" extra the
 * item in AppConfig.selectedNews ("edit_news"), whose stored gallery images can be removed here.
 */
public class UploadsNewsActivity extends AppCompatActivity {

    private EditText titleInput, descriptionInput, videoUrlInput;
    private TextView categoryLabel, featuredLabel;
    private Spinner categorySpinner;
    private RadioButton videoRadio;
    private ImageView featuredImage;
    private RecyclerView galleryView;
    private ProgressDialog progressDialog;
    private AppHelper helper;
    /**
     * The item being edited, read from AppConfig.selectedNews in onCreate and used only while
     * isEdit is true.
     */
    private NewsItem news;
    private boolean isEdit;
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Local files picked for the gallery; the whole list goes with every request, and in create
     * mode the gallery adapter shows this same list.
     */
    private ArrayList<File> galleryFiles = new ArrayList<>();
    /**
     * Filled only when editing: the stored images as full URLs plus newly picked files, for
     * UploadedGalleryAdapter.
     */
    private ArrayList<GalleryItem> galleryItems = new ArrayList<>();
    /**
     * Stays empty until a featured image is picked; validateForm and sendNews both treat the empty
     * string as "no new featured image".
     */
    private String featuredPath = "";
    /**
     * Passed to startActivityForResult so onActivityResult can tell a featured pick from a gallery
     * pick.
     */
    private int featuredRequestCode = 1, galleryRequestCode = 2;

    /**
     * As in RegisterActivity: without the storage permission (API 23+) it asks for it, and the tap
     * opens nothing yet.
     */
    private void pickImage(int requestCode) {
        // Below API 23 the second condition is false, so the picker opens whatever
        // checkSelfPermission reports.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored and the form stays as it was.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == featuredRequestCode) {
                // getPathFromUri turns the content URI into a file path; the preview loads from
                // that file, and sendNews later sends the same path as the featured file.
                featuredPath = helper.getPathFromUri(data.getData());
                Picasso.get().load(new File(featuredPath)).placeholder(R.drawable.placeholder_news).into(featuredImage);
            } else if (requestCode == galleryRequestCode) {
                // The same File goes into both lists: UploadedGalleryAdapter matches them by reference.
                File file = new File(helper.getPathFromUri(data.getData()));
                // galleryFiles is what gets uploaded, whatever the mode.
                galleryFiles.add(file);
                // In create mode GalleryAdapter already shows galleryFiles, so only edit mode
                // needs the extra GalleryItem.
                if (isEdit) {
                    galleryItems.add(new GalleryItem(file));
                }
                // The adapter holds the list itself, so a data-set refresh is enough to show the
                // new image.
                galleryView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The spinner's first entry is the prompt, so position 0 means no category.
     */
    private void showCategories() {
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.upload_select_category));
        // Stays 0, the prompt, when not editing or when the item's category is not in the list.
        int selected = 0;
        for (Category category : categories) {
            names.add(category.getName());
            if (isEdit && category.getId().equals(news.getCatId())) {
                // With categories A (id 3) and B (id 7) and an edited item of category 7, names
                // becomes [prompt, A, B] and selected becomes 2.
                selected = names.size() - 1;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setSelection(selected);
    }

    private void loadCategories() {
        new CategoryTask(new CategoriesListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<Category> list) {
                // On any other result the spinner gets no entries, so getSelectedItemPosition
                // stays below 1 and validateForm fails at the category check.
                if (result.equals("1")) {
                    // Only this screen's copy is filled; AppConfig.categories is left as it was.
                    categories.addAll(list);
                    showCategories();
                } else {
                    helper.showToast(getString(R.string.err_server_no_conn));
                }
            }
        }, helper.getAPIRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
    }

    /**
     * Checks in order and stops at the first failure, shown on its field (or on the label of the
     * category and the featured image).
     */
    private Boolean validateForm() {
        // Errors on the two labels are cleared first, so an error from a previous tap does not
        // stay after that field is fixed.
        categoryLabel.setError(null);
        featuredLabel.setError(null);
        if (titleInput.getText().toString().trim().isEmpty()) {
            titleInput.setError(getString(R.string.upload_enter_title));
            titleInput.requestFocus();
        } else if (descriptionInput.getText().toString().trim().isEmpty()) {
            descriptionInput.setError(getString(R.string.upload_enter_description));
            descriptionInput.requestFocus();
        } else if (categorySpinner.getSelectedItemPosition() < 1) {
            categoryLabel.setError(getString(R.string.upload_select_category));
            categoryLabel.requestFocus();
        } else if (videoRadio.isChecked() && videoUrlInput.getText().toString().trim().isEmpty()) {
            videoUrlInput.setError(getString(R.string.upload_enter_video_url));
            videoUrlInput.requestFocus();
        } else if (!isEdit && featuredPath.equals("")) {
            featuredLabel.setError(getString(R.string.upload_select_featured));
            featuredLabel.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    private void sendNews() {
        // Without a network nothing is sent and only a toast is shown.
        if (helper.isNetworkAvailable()) {
            // The radio button decides the type, and a URL is sent only for video, so a URL typed
            // before switching back to image is dropped.
            String type = videoRadio.isChecked() ? "video" : "image";
            String videoUrl = videoRadio.isChecked() ? videoUrlInput.getText().toString() : "";
            // Minus one because entry 0 is the prompt, and validateForm has made sure the position
            // is at least 1; position 2, for example, picks categories.get(1).
            String catId = categories.get(categorySpinner.getSelectedItemPosition() - 1).getId();
            // Editing without a new featured image keeps the stored one.
            File featured = featuredPath.equals("") ? null : new File(featuredPath);

            new ResultStatusTask(new TaskListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    progressDialog.dismiss();
                    // Result "1" means the server answered: its message is shown either way, and
                    // only status "1" closes the screen, so a rejected upload keeps the form
                    // filled for another try.
                    if (result.equals("1")) {
                        helper.showToast(message);
                        if (status.equals("1")) {
                            finish();
                        }
                    } else {
                        helper.showToast(getString(R.string.err_server_no_conn));
                    }
                }
            }, helper.getAPIRequest(isEdit ? "edit_news" : "upload_news", 0, "", isEdit ? news.getId() : "", "", type,
                    catId, descriptionInput.getText().toString(), "", "", titleInput.getText().toString(), "",
                    AppConfig.user.getId(), videoUrl, featured, galleryFiles)).execute();
        } else {
            helper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        helper = new AppHelper(this);
        // isEdit decides the toolbar title, the pre-filled fields, the gallery adapter, whether a
        // featured image is required, and the API method.
        isEdit = getIntent().getBooleanExtra("edit", false);
        news = AppConfig.selectedNews;

        Toolbar toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getString(isEdit ? R.string.upload_edit_news : R.string.upload_news));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so it stays up until onEnd dismisses it.
        progressDialog.setCancelable(false);

        titleInput = findViewById(R.id.et_upload_title);
        descriptionInput = findViewById(R.id.et_upload_desc);
        videoUrlInput = findViewById(R.id.et_upload_video_url);
        categoryLabel = findViewById(R.id.tv_upload_cat);
        featuredLabel = findViewById(R.id.tv_upload_featured);
        categorySpinner = findViewById(R.id.spinner_upload_cat);
        videoRadio = findViewById(R.id.rb_upload_video);
        featuredImage = findViewById(R.id.iv_upload_featured);
        galleryView = findViewById(R.id.rv_upload_gallery);
        Button galleryButton = findViewById(R.id.button_upload_gallery);
        Button submitButton = findViewById(R.id.button_upload_submit);

        galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (isEdit) {
            titleInput.setText(news.getTitle());
            descriptionInput.setText(news.getDescription());
            // Any type other than "video" leaves the video radio unchecked, which counts as image.
            videoRadio.setChecked(news.getType().equals("video"));
            videoUrlInput.setText(news.getVideoUrl());
            Picasso.get().load(helper.getImageUrl(news.getImage(), "news")).placeholder(R.drawable.placeholder_news).into(featuredImage);
            // The server keeps file names; the adapter loads what it is given as a URL.
            for (GalleryItem item : news.getGallery()) {
                galleryItems.add(new GalleryItem(item.getId(), helper.getImageUrl(item.getUrl(), "gallery")));
            }
            // This adapter gets the user id and both lists, the stored images and the new files.
            galleryView.setAdapter(new UploadedGalleryAdapter(this, AppConfig.user.getId(), galleryItems, galleryFiles));
        } else {
            // A new item has only local files, so GalleryAdapter shows galleryFiles directly.
            galleryView.setAdapter(new GalleryAdapter(galleryFiles));
        }
        // Sets the starting visibility; the listener below reacts only to later changes.
        videoUrlInput.setVisibility(videoRadio.isChecked() ? View.VISIBLE : View.GONE);

        ((RadioGroup) findViewById(R.id.rg_upload_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                videoUrlInput.setVisibility(checkedId == R.id.rb_upload_video ? View.VISIBLE : View.GONE);
            }
        });

        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both views: a tap on the featured preview picks the featured
                // image, and any other view (the gallery button) picks a gallery image.
                pickImage(v == featuredImage ? featuredRequestCode : galleryRequestCode);
            }
        };
        featuredImage.setOnClickListener(pickListener);
        galleryButton.setOnClickListener(pickListener);

        submitButton.setBackground(helper.createRoundedDrawable(getResources().getColor(R.color.primary)));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    sendNews();
                }
            }
        });

        // Categories loaded earlier are reused; otherwise they are fetched, and the spinner stays
        // empty until the answer arrives.
        if (AppConfig.categories.isEmpty()) {
            loadCategories();
        } else {
            categories.addAll(AppConfig.categories);
            showCategories();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like Back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
