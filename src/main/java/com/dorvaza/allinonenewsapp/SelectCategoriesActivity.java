/*
 * Loads the server's category list, shows it as wrapping chips and lets the user choose which to
 * follow, then sends the choice as a comma-separated id string to the server and, once accepted,
 * stores it in PrefManager. The "from" extra selects the mode: from settings the button reads
 * Save, skip is hidden and success just closes the screen; otherwise success or skip opens
 * MainActivity. fetchCategories loads the list, setupAdapter builds a fresh adapter and
 * preselects, and updateEmptyState switches between list, spinner and the empty message held in
 * errorMessage. Users who are not logged in are sent to LoginActivity, and onResume relabels the
 * button when they come back.
 */
package com.dorvaza.allinonenewsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.infelte.radioac.R;
import com.dorvaza.adapter.CategorySelectAdapter;
import com.dorvaza.interfaces.CategoriesListener;
import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.Category;
import com.dorvaza.tasks.CategoryTask;
import com.dorvaza.tasks.MessageStatusTask;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.PrefManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectCategoriesActivity extends AppCompatActivity {

    /**
     * Text for the empty view; every load path sets it before updateEmptyState reads it.
     */
    String errorMessage;
    Button nextButton, skipButton;
    RecyclerView categoriesList;
    CategorySelectAdapter categoryAdapter;
    ArrayList<Category> categories;
    RelativeLayout mainLayout;
    Toolbar toolbar;
    AppHelper helper;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton tryAgainButton;
    FlexboxLayoutManager layoutManager;
    PrefManager prefs;
    /**
     * Value of the "from" extra, compared with the setting string to choose settings mode.
     */
    String fromScreen;
    ProgressDialog progressDialog;

    /**
     * categoryIds is written to preferences only after the server reply passes verify_status, so a
     * failed save keeps the earlier local choice.
     */
    private void saveCategories(final String categoryIds) {
        if (helper.isNetworkAvailable()) {

            new MessageStatusTask(new TaskListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String verify_status, String status, String message) {

                    progressDialog.dismiss();

                    if (verify_status.equals("1")) {

                        prefs.setCategories(categoryIds);

                        // From settings the server message is shown and finishing returns to
                        // settings; on first run MainActivity opens instead, and in both cases
                        // this screen closes.
                        if (fromScreen.equals(getString(R.string.setting))) {
                            Toast.makeText(SelectCategoriesActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent mainIntent = new Intent(SelectCategoriesActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                        }

                        finish();

                    } else {
                        // On server failure the dialog closes, the message is shown and the screen
                        // stays as it was.
                        errorMessage = getString(R.string.err_server_no_conn);
                        Toast.makeText(SelectCategoriesActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }, helper.getAPIRequest("save_category", 0, "", "", "", "", categoryIds, "", "", "", "", "", AppConfig.user.getId(), "", null, null)).execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // The list and the user's unsaved picks stay as they are; only the message is shown.
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Online, the task's onStart empties the list and shows only the spinner. Offline nothing is
     * cleared, so a list loaded earlier stays visible and only an empty list shows the internet
     * message.
     */
    private void fetchCategories() {

        if (helper.isNetworkAvailable()) {
            CategoryTask catTask = new CategoryTask(new CategoriesListener() {
                @Override
                public void onStart() {
                    categories.clear();
                    emptyLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String verify_status, String status, String message, ArrayList<Category> arrayList) {
                    if (verify_status.equals("1")) {
                        // status "-1" means unauthorized access. The alert shows the server
                        // message and no categories are added.
                        if (!status.equals("-1")) {
                            categories.addAll(arrayList);
                            // Set even on success so that an empty result shows the no-categories
                            // text instead of an older error.
                            errorMessage = getString(R.string.no_cat_found);
                            updateNextButton();
                        } else {
                            errorMessage = getString(R.string.err_server_no_conn);
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server_no_conn);
                    }

                    // Runs for every response, so the spinner is replaced by either the list or
                    // the empty message.
                    setupAdapter();
                }
            }, helper.getAPIRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null, null));
            catTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * A new adapter is built on each load. With no saved choice every category starts selected;
     * updateEmptyState then applies any saved choice over that.
     */
    private void setupAdapter() {
        categoryAdapter = new CategorySelectAdapter(this, categories);
        categoriesList.setAdapter(categoryAdapter);
        if (prefs.getCategories().equals("")) {
            categoryAdapter.selectAll();
        }
        updateEmptyState();
    }

    private void updateNextButton() {
        if (nextButton != null) {
            // Labels: not logged in gives Login, logged in from settings gives Save, logged in
            // from elsewhere gives Next.
            if (AppConfig.isLogged) {
                if (!fromScreen.equals(getString(R.string.setting))) {
                    // Saved categories may change after logging in, so the selection is applied
                    // again when the label turns from Login to Next, and kept on other resumes.
                    if (nextButton.getText().toString().equals(getString(R.string.login))) {
                        selectSavedCategories();
                    }
                    nextButton.setText(getString(R.string.next));
                } else {
                    nextButton.setText(getString(R.string.save));
                }
            } else {
                nextButton.setText(getString(R.string.login));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The spinner is hidden in both branches. Reselecting from preferences here keeps the chips in
     * step with the saved choice after each reload.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (categories.size() > 0) {
            mainLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            selectSavedCategories();
        } else {
            emptyText.setText(errorMessage);
            mainLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cat);

        // Read first because onCreate, updateNextButton and saveCategories all compare it with the
        // setting string.
        fromScreen = getIntent().getStringExtra("from");

        prefs = new PrefManager(this);
        helper = new AppHelper(this);
        helper.setStatusColor(getWindow());

        toolbar = findViewById(R.id.toolbar_select_cat);
        toolbar.setTitle(getString(R.string.select_categories));
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        categories = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar_select_cat);
        mainLayout = findViewById(R.id.rl_main);
        nextButton = findViewById(R.id.button_next);
        skipButton = findViewById(R.id.button_skip);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.textView_empty_msg);
        tryAgainButton = findViewById(R.id.button_empty_try);
        categoriesList = findViewById(R.id.recyclerView_select_cat);

        // ROW direction lays chips left to right and wraps them onto new lines when a row is full.
        layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        categoriesList.setLayoutManager(layoutManager);
        categoriesList.setItemAnimator(new DefaultItemAnimator());

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLogged) {

                    // Ids follow the order getSelectedPositions returns: positions [2, 0] over ids
                    // "5", "9", "1" give "1,5". With nothing selected an empty string is sent and,
                    // on success, stored, so the next load starts with every category selected.
                    String selectedIds = "";
                    if (categoryAdapter.getSelectedCount() > 0) {
                        selectedIds = categories.get(categoryAdapter.getSelectedPositions().get(0)).getId();

                        for (int i = 1; i < categoryAdapter.getSelectedCount(); i++) {
                            selectedIds = selectedIds + "," + categories.get(categoryAdapter.getSelectedPositions().get(i)).getId();
                        }
                    }

                    saveCategories(selectedIds);
                } else {
                    Intent i = new Intent(SelectCategoriesActivity.this, LoginActivity.class);
                    // The "app" extra is passed to LoginActivity; on return, onResume refreshes
                    // the button label.
                    i.putExtra("from", "app");
                    startActivity(i);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip saves nothing, on the server or locally, and goes straight to MainActivity.
                Intent mainIntent = new Intent(SelectCategoriesActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });

        // Settings mode adds up navigation, hides skip and shows Save before onResume checks the
        // login state.
        if (fromScreen.equals(getString(R.string.setting))) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            skipButton.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.save));
        }

        fetchCategories();
        // Recorded as soon as the load starts, whether or not the user later saves anything.
        prefs.setCategoriesChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up behaves like back, and the call still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on the first resume and again after returning from LoginActivity, when
        // AppConfig.isLogged may have changed.
        updateNextButton();
        super.onResume();
    }

    /**
     * Does nothing when no choice is saved or before the adapter exists. Ids match as exact
     * strings: saved "3,7" over ids "7", "3", "9" selects positions 0 and 1. A saved value made
     * only of commas splits into no items, so every category is selected instead.
     */
    public void selectSavedCategories() {
        if (!prefs.getCategories().equals("") && categoryAdapter != null) {
            List<String> items = Arrays.asList(prefs.getCategories().split(","));
            if (items.size() > 0) {
                categoryAdapter.clearSelections();
                for (int i = 0; i < categories.size(); i++) {
                    if (items.contains(categories.get(i).getId())) {
                        categoryAdapter.selectPosition(i);
                    }
                }
            } else {
                categoryAdapter.selectAll();
            }
        }
    }
}
