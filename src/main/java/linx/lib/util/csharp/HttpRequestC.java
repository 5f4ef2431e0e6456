/*
 * Sends one authenticated HTTP request off the UI thread and reports the outcome to an optional
 * listener. execute takes the URL, the method ("GET" or "POST") and, for POST, a JSON body.
 * doInBackground builds the connection with token, user and optional monitor headers, then stores
 * the status code and decoded body in fields. onPreExecute shows a progress dialog on the given
 * activity; onPostExecute dismisses it, then reads those fields to pick the listener callback,
 * counting statuses 200 to 236 inclusive as success.
 */
package linx.lib.util.csharp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRequestC extends AsyncTask<String, Activity, String> {

    /**
     * Null when built with the one-argument constructor; the task then only shows and dismisses
     * the dialog.
     */
    private HttpRequestEventResponse httpResponse;
    private Activity activity;
    private HttpURLConnection conn;
    private URL urlTask;
    private String response;
    /**
     * Per instance, so onPostExecute dismisses the dialog made by this task's onPreExecute.
     */
    private ProgressDialog pd;
    /**
     * Left at 0 when a socket timeout or other IO failure occurs, which onPostExecute reports as
     * failure.
     */
    private int statusCode;

    public HttpRequestC(Activity activity, HttpRequestEventResponse httpResponse) {
        this.activity = activity;
        this.httpResponse = httpResponse;
    }

    public HttpRequestC(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String... post) {

        String respString = null;
        try {

            if (post[1].equals("GET")) {

                this.urlTask = new URL(post[0]);
                this.conn = (HttpURLConnection) this.urlTask.openConnection();
                this.conn.setRequestProperty("Authorization", AppPreferences.getToken_type() + " " + AppPreferences.getToken());
                // Monitor and IdSeq headers are sent only when a sequence id is stored.
                if(AppPreferences.getId_seq_monitor_sql() != null){
                    this.conn.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
                    this.conn.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
                }
                conn.setRequestProperty("CodUser",AppPreferences.getCod_user());
                this.conn.setRequestMethod("GET");

            } else if (post[1].equals("POST")) {

                this.urlTask = new URL(post[0]);
                this.conn = (HttpURLConnection) this.urlTask.openConnection();
                this.conn.setRequestMethod("POST");
                this.conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                this.conn.setRequestProperty("Accept", "application/json");
                this.conn.setRequestProperty("Authorization", AppPreferences.getToken_type() + " " + AppPreferences.getToken());
                if(AppPreferences.getId_seq_monitor_sql() != null){
                    this.conn.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
                    this.conn.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
                }
                this.conn.setRequestProperty("CodUser",AppPreferences.getCod_user());
                this.conn.setDoOutput(true);
                this.conn.setDoInput(true);

                // Five minutes each, set only on the POST branch; GET keeps the connection
                // defaults.
                this.conn.setConnectTimeout(300000);
                this.conn.setReadTimeout(300000);

                // Writing the body here sends the request, so headers must all be set before this
                // point.
                DataOutputStream wr = new DataOutputStream(this.conn.getOutputStream());
                wr.write(post[2].getBytes("UTF8"));
                wr.flush();
                wr.close();

            }

            Log.i("STATUS", String.valueOf(conn.getResponseCode()));
            Log.i("MSG", conn.getResponseMessage());

            this.statusCode = conn.getResponseCode();
            InputStream inputStream = null;

            // HttpURLConnection throws here for error statuses such as 404, so the response stays
            // null and onPostExecute reports failure.
            if(conn.getInputStream() != null) {
                inputStream = conn.getInputStream();
                byte[] responseArray = IOUtilities.toByteArray(inputStream);
                String responseWS = IOUtilities.readString(responseArray);
                respString = responseWS;
            }

            this.conn.disconnect();

        }
        catch (SocketTimeoutException e){
            e.printStackTrace();
            this.statusCode = 0;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.statusCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the explicit disconnect above.
            if (this.conn != null)
                this.conn.disconnect();
        }

        if (respString != null)
            Log.i("RESPONSE", respString);
        // Kept in the field so onPostExecute can hand it to the listener.
        return (response = respString);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(this.activity);
        pd.setMessage("Aguarde. Processando...");
        pd.setIndeterminate(false);
        pd.setCancelable(true);
        pd.show();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        pd.dismiss();

        if (this.httpResponse != null) {
            // For example 201 triggers both success callbacks in this order, while 0 or 404
            // triggers onEventFailed.
            if (this.statusCode >= 200 && this.statusCode <= 236) {
                this.httpResponse.onEventSuccess();
                this.httpResponse.onEventSuccess(this.response);
            }
            else
                this.httpResponse.onEventFailed();
        }
    }
}
