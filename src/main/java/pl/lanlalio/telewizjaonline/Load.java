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
    private int connectionTimeput = -1;
    Map<String, String> loadParams;

    public interface Listener {
        void onAuthError();

        void onConnectionError();

        void onConnectionTimeout();

        void onTaskCompleted(String str) throws JSONException;
    }

    public void setConnectionTimeout(int i) {
        this.connectionTimeput = i;
    }

    private String getPostDataString(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry entry : map.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
        }
        // every request also carries the app version
        Integer num = BuildConfig.VERSION_CODE;
        sb.append("&").append(URLEncoder.encode("appVersion", "UTF-8"));
        sb.append("=").append(URLEncoder.encode(num.toString(), "UTF-8"));
        return sb.toString();
    }

    protected String doInBackground(String... strArr) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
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
            if (this.connectionTimeput != -1) {
                httpURLConnection.setConnectTimeout(this.connectionTimeput);
            }
            int responseCode = httpURLConnection.getResponseCode();
            String str = "";
            if (responseCode == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    str = str + readLine;
                }
            }
            if (!str.contains("Invalid token")) {
                if (!str.contains("Wrong credentials")) {
                    Log.i(TAG, "Result received");
                    return str;
                }
            }
            Log.i(TAG, "Auth error result: " + str + "  !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            Listener listener = this.listener;
            if (listener != null) {
                listener.onAuthError();
            }
            return null;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "Timeout");
            Listener listener = this.listener;
            if (listener != null) {
                listener.onConnectionTimeout();
            }
            return "null";
        } catch (IOException e) {
            Log.i(TAG, "ConnectionError");
            e.printStackTrace();
            Listener listener = this.listener;
            if (listener != null) {
                listener.onConnectionError();
            }
            return "null";
        }
    }

    protected void onPostExecute(String str) {
        Log.i(TAG, "Load done.");
        try {
            Listener listener = this.listener;
            if (listener != null) {
                listener.onTaskCompleted(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doLoad(Map<String, String> map) {
        this.loadParams = map;
        String url = System.getProperty("tvapp.api.url", "https://tvapp.example/api/");
        StringBuilder sb = new StringBuilder();
        sb.append(" doLoad() url:").append(url);
        Log.i(TAG, sb.toString());
        execute(new String[]{url});
    }

    public static ArrayList JSONArrayConvertToArrayList(JSONArray jSONArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            HashMap hashMap = new HashMap();
            for (int i2 = 0; i2 < jSONObject.length(); i2++) {
                String valueOf = String.valueOf(jSONObject.names().get(i2));
                hashMap.put(valueOf, String.valueOf(jSONObject.getString(valueOf)));
            }
            arrayList.add(hashMap);
        }
        return arrayList;
    }
}
