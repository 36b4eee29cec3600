/*
 * Base activity that sends a JSON body by HTTP POST off the UI thread and hands the outcome to
 * hooks that subclasses override. A subclass starts a HttpAsyncTask with a URL, usually built by
 * getPostUrl, and a request body. doInBackground calls the static POST, which folds every outcome
 * into a short status string. onPostExecute passes a successful body to act_response and maps the
 * resulting code to endfinish or to postFail with a matching string resource.
 */
package com.brariza.support.baseclass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brariza.support.puapp.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ActAsync extends Activity {

    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "September 26, 2018";
    private static final String CCOMMENT = "Base For Activity with Async Interface";

    private static final String LOG_TAG = "BASE_ACTASYNC";
    /**
     * When true, POST logs the response body and exception messages; the inner task passes this
     * instance's value on each call.
     */
    public boolean lWorkCopy = false;
    private static final String POST_URL = "";

    public ActAsync() {
    }

    /**
     * Joins the base URL stored under the "data_url" preference, or the app_posturl string
     * resource when unset, with cAddApp as is; a base "X/" and suffix "notes" give "X/notes", so
     * the separator must come from one side.
     */
    public String getPostUrl ( String cAddApp  ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String cFinalUrl = prefs.getString("data_url", getString(R.string.app_posturl)).concat( cAddApp );

        return cFinalUrl ;

    }

    /**
     * Returns "001-" plus the body on HTTP 200 with a non-empty body, "998" on a socket timeout,
     * "997" on other I/O errors, and "999" otherwise, which covers other status codes, an empty
     * body and a malformed URL; each returned value starts with a three-character code, which
     * onPostExecute relies on.
     */
    public static String POST(String url, String body, boolean lWorkCopy) {

        String cResponse ="999";
        HttpURLConnection conn = null;
        try {
            URL url2 = new URL(url);

            conn = (HttpURLConnection) url2.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(9000);
            conn.setConnectTimeout(9000) ;

            // Send the post body

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty ( "Accept", "application/json" ) ;
            // Fixed length must be the encoded byte count, not the character count.
            byte[] bodyBytes = body.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode ( bodyBytes.length );

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            writer.write( body );

            writer.flush();
            writer.close();
            os.close();

            int responseCode=conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream istream = conn.getInputStream();
                BufferedReader bufferedReader = null;
                if(istream != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(istream));
                    // Each line gets a newline appended, so a one-line reply {"a":1} becomes
                    // "001-{"a":1}\n".
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line + "\n");
                    }
                    if ( stringBuffer.length() != 0 ) {

                        if ( lWorkCopy  ) { Log.d (LOG_TAG, stringBuffer.toString() ); }

                        cResponse = "001-".concat( stringBuffer.toString() ) ;
                    }

                }

            }

        }catch (MalformedURLException mue) {
            if ( lWorkCopy  ) { Log.d (LOG_TAG, "URL Error: ".concat( mue.getMessage())  ); }

        }catch (SocketTimeoutException ste) {
            if ( lWorkCopy  ) { Log.d (LOG_TAG, "Socket TO Error: ".concat( ste.getMessage())  ); }
            cResponse = "998";

        } catch (IOException ioe) {
            if ( lWorkCopy  ) { Log.d (LOG_TAG, "IO Excecption Error: ".concat( ioe.getMessage())  ); }
            cResponse = "997";

        } finally {
            // Also on an error, so the connection and its streams are released.
            if ( conn != null ) { conn.disconnect(); }
        }

        return cResponse ;

    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * system service shows up as the caught NullPointerException and gives false.
     */
    protected boolean isConnected ( ){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                return true ;
            }
        } catch ( NullPointerException npe ) {
            return false ;
        }

        return false ;
    };


    /**
     * Gets the body without its "001-" prefix and returns the code that onPostExecute switches on;
     * codes other than "000", "997", "998", "999" and "098" get the generic failure message.
     */
    public String act_response( String cResponse ) {
        // override this for each activity. Default to success.

        return "000";
    }

    public void endfinish ( ) {
    };

    public void postFail(String cMessage) {
        // override for each activity;
    };

    public boolean validate() {
        // override for each activity as standard.
        return true ;
    };

    protected void resetEntry( String cAction ) {
        // override for each activity as standard.

    };

    /**
     * Non-static inner class, so it reads the enclosing activity's lWorkCopy and calls its hooks;
     * execute must be given the URL first and the body second.
     */
    public class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0],urls[1], lWorkCopy);
        }

        @Override
        protected void onPostExecute(String result) {

            if ( result.isEmpty() ) {
                result ="999";
            }

            // A reply such as "001-{...}" loses its four-character prefix and is replaced by the
            // code act_response returns, so the switch sees only codes.
            if ( result.substring(0,3).equals("001") ) {
                result = act_response( result.substring( 4 ) ) ;
            }

            switch ( result ) {
                case "000" :
                    // End Good
                    endfinish ();

                    break ;

                case "997" :
                    postFail ( getResources().getString( R.string.app_post_997 ) );
                    break ;

                case "998" :
                    postFail ( getResources().getString( R.string.app_post_998) );
                    break ;
                case "999" :
                    postFail ( getResources().getString( R.string.app_post_999) );
                    break ;
                case "098" :
                    postFail ( getResources().getString( R.string.app_post_098 ));
                    break ;

                default:
                    postFail ( getResources().getString(R.string.app_post_xxx));
                    break ;

            }
        }
    }

}
