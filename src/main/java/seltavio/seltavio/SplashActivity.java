/*
 * Launcher that fetches the "home" data on a background thread through Api, then opens
 * MainActivity with it and closes. HomeRequest returns either the result or the error message as
 * one string, and the err flag tells onPostExecute which it is. Either way the splash screen
 * finishes.
 */
package seltavio.seltavio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;

/**
 * Launcher. Loads the home data (which also opens the API session the other screens use), then
 * starts MainActivity with it and finishes. A failed load shows the error and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The application context outlives this activity, so the task may use it after the splash
        // has finished.
        new HomeRequest(getApplicationContext()).execute();
    }

    /**
     * The String parameters passed to execute are not read.
     */
    private class HomeRequest extends AsyncTask<String, Void, String> {
        Context context;
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes that write
         * visible on the main thread.
         */
        Boolean err = false;

        HomeRequest(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Api api = new Api(context, "home");
                api.execute();
                return api.getResult();
            } catch (ApiException e) {
                err = true;
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (err) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                // Kept in a static field as well as the intent extra, so it can be read without
                // the intent.
                Api.homeData = result;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("home_data", result);
                startActivity(intent);
            }
            // Runs on both paths, so the splash never stays on the back stack.
            finish();
        }
    }
}
