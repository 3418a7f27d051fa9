/*
 * Sends a form-encoded POST to an API URL on a background thread and reports the outcome to a
 * Listener. Callers set listener, optionally call setConnectionTimeout, then call doLoad with
 * parameters; doLoad stores them in loadParams before execute, and doInBackground reads them
 * through getPostDataString. Auth errors, timeouts and I/O failures call the matching listener
 * method from the background thread, and onPostExecute then passes whatever doInBackground
 * returned to onTaskCompleted on the UI thread. JSONArrayConvertToArrayList is a static helper
 * that flattens an array of JSON objects into maps of string values.
 */
package pl.lanlalio.telewizjaonline;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Load extends AsyncTask<String, Void, String> {
    private static final String TAG = "Load";
    public Listener listener;
    /**
     * -1 means no override; any other value replaces the 15 s connect timeout.
     */
    private int connectionTimeout = -1;
    Map<String, String> loadParams;

    public interface Listener {
        void onAuthError();

        void onConnectionError();

        void onConnectionTimeout();

        void onTaskCompleted(String response) throws JSONException;
    }

    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding each part as UTF-8, in the
     * map's iteration order. Example: {action=getToken} gives "action=getToken&appVersion=25". An
     * empty map still yields a leading "&" before appVersion.
     */
    private String getPostDataString(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // every request also carries the app version
        sb.append("&").append(URLEncoder.encode("appVersion", "UTF-8"));
        sb.append("=").append(URLEncoder.encode(String.valueOf(BuildConfig.VERSION_CODE), "UTF-8"));
        return sb.toString();
    }

    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            String postDataString = getPostDataString(this.loadParams);
            Log.i(TAG, "query prepared");
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(postDataString);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            if (this.connectionTimeout != -1) {
                httpURLConnection.setConnectTimeout(this.connectionTimeout);
            }
            int responseCode = httpURLConnection.getResponseCode();
            String result = "";
            // Any status other than 200 leaves result empty, which passes the checks below and is
            // returned as an empty string.
            if (responseCode == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Lines are concatenated without separators, so line breaks in the body are
                // dropped.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    result = result + readLine;
                }
            }
            // A body containing either phrase is treated as an auth failure: onAuthError fires and
            // null is returned instead of the body.
            if (!result.contains("Invalid token")) {
                if (!result.contains("Wrong credentials")) {
                    Log.i(TAG, "Result received");
                    return result;
                }
            }
            Log.i(TAG, "Auth error result: " + result + "  !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (this.listener != null) {
                this.listener.onAuthError();
            }
            return null;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "Timeout");
            if (this.listener != null) {
                this.listener.onConnectionTimeout();
            }
            // Timeouts and I/O errors return the literal text "null", which differs from the real
            // null returned on auth failure, so onTaskCompleted can receive either.
            return "null";
        } catch (IOException e) {
            Log.i(TAG, "ConnectionError");
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onConnectionError();
            }
            return "null";
        }
    }

    protected void onPostExecute(String result) {
        Log.i(TAG, "Load done.");
        // A JSONException thrown by the listener is caught here and only printed.
        try {
            if (this.listener != null) {
                this.listener.onTaskCompleted(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doLoad(Map<String, String> map) {
        this.loadParams = map;
        // The endpoint comes from the tvapp.api.url system property, with a built-in default when
        // that property is unset.
        String url = System.getProperty("tvapp.api.url", "https://tvapp.example/api/");
        Log.i(TAG, " doLoad() url:" + url);
        // AsyncTask.execute may be called only once per instance, so each request needs a new
        // Load.
        execute(url);
    }

    /**
     * Each object becomes a HashMap from its keys to getString values, so numbers and booleans
     * become their text. An element that is not an object makes getJSONObject throw, and an empty
     * array returns an empty list.
     */
    public static ArrayList JSONArrayConvertToArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HashMap hashMap = new HashMap();
            for (int j = 0; j < jsonObject.length(); j++) {
                String name = String.valueOf(jsonObject.names().get(j));
                hashMap.put(name, jsonObject.getString(name));
            }
            arrayList.add(hashMap);
        }
        return arrayList;
    }
}
