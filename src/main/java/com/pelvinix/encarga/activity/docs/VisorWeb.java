/*
 * Shows a fixed PDF in a WebView through an embedded online viewer, under a toolbar with an up
 * arrow and a reload action. Leaving with the back key always reports RESULT_OK, which is what
 * Siplaft waits for before unlocking its evaluation.
 */
package com.pelvinix.encarga.activity.docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

public class VisorWeb extends AppCompatActivity {

    /**
     * Kept as a field so the reload action can reach it after onCreate.
     */
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title and zero elevation leave the toolbar as a bare bar with only the up
        // arrow.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        web_view = (WebView) findViewById(R.id.web_view);
        WebSettings settingsweb = web_view.getSettings();
        settingsweb.setJavaScriptEnabled(true);
        settingsweb.setAppCacheEnabled(true);
        // The application cache lives under the app's own cache directory, and LOAD_DEFAULT lets
        // cached content be used by its normal HTTP rules.
        settingsweb.setAppCachePath(getCacheDir().getPath());
        settingsweb.setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=https://app-files.example/files/siplaft/siplaft.pdf");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the screen closes at once and reports RESULT_OK with an
        // empty intent, so opening the reader and leaving counts as having read it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the action_reload item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_update_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reload fetches the same viewer page again; any other item goes to the default handling.
        if (id == R.id.action_reload) {
            web_view.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
