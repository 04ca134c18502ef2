/*
 * Lets the user choose one language and genres within it, and saves the choice to preferences for
 * the caller. onCreate binds views, sets vertical layout managers, wires listeners and installs
 * empty adapters before fetching the menu data, so both lists exist while the request runs. The
 * reply's first entry supplies the languages, and a previously saved selection is restored by id
 * with its genres shown. Done stores the current selection and returns SELECTION_RESULT_CODE. Back
 * returns RESULT_OK without saving, and Clear empties both lists' selections and then triggers
 * Done.
 */
package com.meldero.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.languagegenre.AdapterRVGenre;
import com.meldero.adapters.languagegenre.AdapterRVLanguage;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.Genre;
import com.meldero.model.Language;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageGenreScreen extends BaseActivity implements RVItemClickListener,View.OnClickListener {

    /**
     * Result code that tells the caller a selection was saved, as opposed to RESULT_OK from back.
     */
    public static final int SELECTION_RESULT_CODE = 999;

    private RecyclerView recyclerViewLanguages;
    private RecyclerView recyclerViewGenres;

    private Button clear;
    private Button done;

    private EPICPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_genre_screen);

        // To track screen view
        EPICApplication.getInstance().trackScreenView( ""+this.getClass().getSimpleName());

        back.setVisibility(View.VISIBLE);
        preferences = new EPICPreferences(this);

        bindControls();
        setValues();
        setListeners();
        // Empty adapters are set now so getAdapter returns a typed adapter for Clear and Done even
        // before a server reply arrives, or if none arrives.
        setAdapters();

        View rootView = findViewById(R.id.activity_language_genre_screen);
        FontUtils.setCustomFont(rootView, getAssets());

        // Get languages and genre from web server
        callWebServiceToGetLanguages();
    }

    /**
     * This method iniaializes controls
     */
    private void bindControls(){
        clear = (Button)findViewById(R.id.btnClear);
        done = (Button)findViewById(R.id.btnDone);
        recyclerViewLanguages = (RecyclerView) findViewById(R.id.rvLanguages);
        recyclerViewGenres = (RecyclerView) findViewById(R.id.rvGenres);
    }

    /**
     * This method sets controls values
     */
    private void setValues(){
        LinearLayoutManager linearLayoutLanguage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager linearLayoutGenres = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerViewLanguages.setLayoutManager(linearLayoutLanguage);
        recyclerViewGenres.setLayoutManager(linearLayoutGenres);
    }

    /**
     * Set controls listeners
     */
    private void setListeners(){
        clear.setOnClickListener(this);
        done.setOnClickListener(this);
        // The header back button, inherited from the base activity, is routed to onClick so it
        // follows the same path as the hardware back button.
        back.setOnClickListener(this);
    }

    /**
     * Set adaptes for recycler views
     */
    private void setAdapters(){
        AdapterRVGenre adapterGenre = new AdapterRVGenre(this, new ArrayList<Genre>(0));
        recyclerViewGenres.setAdapter(adapterGenre);

        AdapterRVLanguage adapterLanguage = new AdapterRVLanguage(this, new ArrayList<Language>());
        adapterLanguage.setItemClickListener(this);
        recyclerViewLanguages.setAdapter(adapterLanguage);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the base handling finishes the activity, so the caller gets
        // RESULT_OK and no selection is saved.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * This method is used to get languages, genre from the web server
     */
    private void callWebServiceToGetLanguages() {
        String url = "https://streaming-api.example/PMMWebAPI/GetMenuItemDetails/";

        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(url, this, "GET", "", menuItemCallListener, true);
        webServiceCallAsyncTask.execute();

    }

    /**
     * Listener for getting webservice response data for menu item details
     */
    WebserviceCallListener menuItemCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            List<ReturnObject> list = null;
            try {
                // Only the first ReturnObject is read, and an empty list leaves the empty adapters
                // in place.
                list = ParseResponse.webServiceParseResponseWithouToast(object, LanguageGenreScreen.this);
                if (list.size() > 0) {
                    try {
                        ReturnObject returnObject = list.get(0);
                        ArrayList<Language> languages = returnObject.getLanguages();

                        // Keep already selected genre and language in mind while loading screen
                        Language selectedLanguage = preferences.getSelectedLanguage();
                        // The saved selection is re-applied to the server's language objects by
                        // id, marking them selected for the adapters.
                        if (selectedLanguage != null) {
                            Language language = null;
                            for (int index = 0; index < languages.size(); index++) {
                                language = languages.get(index);
                                if (language.id == selectedLanguage.id) {
                                    language.isSelected = true;
                                    ArrayList<Genre> withSelectedGenre = selectedLanguage.genres;
                                    // Marks each saved genre that is found in the server language.
                                    // For example, saved genres 5 and 7 checked against server
                                    // genres 5, 6, 7 select 5 and 7; a saved id absent from the
                                    // server list is skipped.
                                    for (int index1 = 0; index1 < withSelectedGenre.size(); index1++) {
                                        Genre genre = withSelectedGenre.get(index1);
                                        Genre currentGenre = null;
                                        for (int index2 = 0; index2 < language.genres.size(); index2++) {
                                            currentGenre = language.genres.get(index2);
                                            if (currentGenre.id == genre.id) {
                                                currentGenre.isSelected = true;
                                                break;
                                            }
                                        }
                                    }

                                    // Only the matched language gets its genres shown. With no
                                    // saved language, or no match, the genre list stays empty
                                    // until a language is clicked.
                                    AdapterRVGenre adapterGenre = new AdapterRVGenre(LanguageGenreScreen.this, language.genres);
                                    recyclerViewGenres.setAdapter(adapterGenre);

                                    break;
                                }
                            }
                        }

                        AdapterRVLanguage adapterLanguage = new AdapterRVLanguage(LanguageGenreScreen.this, languages);
                        adapterLanguage.setItemClickListener(LanguageGenreScreen.this);
                        recyclerViewLanguages.setAdapter(adapterLanguage);
                    } catch (Exception exception) {
                        // Any failure while building the lists is printed and leaves whatever
                        // adapters were already set.
                        exception.printStackTrace();
                    }
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        // A failed request is ignored, leaving the empty lists on screen.
        @Override
        public void onFailure(Object object) {

        }
    };

    @Override
    public void onItemClicked(View v, int position, Object data) {
        // Only clicks from the language radio are handled. All genre flags of the chosen language
        // are reset, so picks made under it earlier are dropped, and a new genre adapter shows its
        // genres.
        switch (v.getId()) {
            case R.id.rbLanguage:
                EPICApplication.getInstance().trackEvent("Genre Language","Genre Language","Genre Language");
                Language language = (Language)data;
                ArrayList<Genre> arrGenres = language.genres;
                for (Genre genre : arrGenres) {
                    genre.isSelected = false;
                }

                AdapterRVGenre adapterGenre = new AdapterRVGenre(this, arrGenres);
                recyclerViewGenres.setAdapter(adapterGenre);
                break;
        }
    }

    /**
     * This method fetches selection from recycler view
     * returns language with selected genres
     *
     * @return Language
     */
    private Language getSelectionFromAdapter() {
        AdapterRVGenre adapterGenre = null;
        AdapterRVLanguage adapterRVLanguage = null;
        Language language = new Language();
        try {
            adapterGenre = (AdapterRVGenre) recyclerViewGenres.getAdapter();
            // The chosen genres are read first and then attached to the adapter's selected
            // language, replacing the genres that object held.
            ArrayList<Genre> genres = adapterGenre.getSelectedGenre();

            adapterRVLanguage = (AdapterRVLanguage) recyclerViewLanguages.getAdapter();
            language = adapterRVLanguage.getSelectedLanguage();
            language.genres = genres;
        } catch (Exception exception) {
            exception.printStackTrace();
            // The catch block resets the language object's fields to id 0, an empty name and no
            // genres, and that object is returned.
            language.id = 0;
            language.name = "";
            language.genres = new ArrayList<>(0);
        }
        return language;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                clearRecyclerSelection();
                break;
            case R.id.btnDone:
                // The selection is written to preferences before the result is set and the screen
                // closes.
                preferences.setSelectedLanguage(getSelectionFromAdapter());
                setResult(SELECTION_RESULT_CODE);
                finish();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    private void clearRecyclerSelection() {
        AdapterRVGenre adapterGenre = (AdapterRVGenre) recyclerViewGenres.getAdapter();
        adapterGenre.clearSelection();

        AdapterRVLanguage adapterRVLanguage = (AdapterRVLanguage) recyclerViewLanguages.getAdapter();
        adapterRVLanguage.clearSelection();
        // Clicking Done programmatically runs the btnDone case of onClick, so clearing also saves
        // the empty selection, returns SELECTION_RESULT_CODE and closes the screen.
        done.performClick();
    }
}
