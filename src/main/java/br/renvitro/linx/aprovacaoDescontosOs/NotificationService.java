/*
 * Background service that polls for pending discount approvals every 10 seconds and posts a
 * notification for each new one. onStartCommand starts a RunInBackground task, and each call
 * starts its own polling chain. The task posts the saved notification user to the
 * pending-discounts operation and parses the reply. Each approval not yet in the local database is
 * stored, then a notification is shown that opens AprovacaoDescontoActivity with the approval's
 * branch code. onPostExecute schedules the next task on pollHandler unless the service is
 * destroyed; onDestroy sets that flag and clears pending callbacks.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.renvitro.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.util.Calendar;
import java.util.Date;

import linx.lib.BravosMobileApp;
import linx.lib.model.Aprovacao;
import linx.lib.model.PushNotification;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontosPendentesResposta;
import linx.lib.model.aprovacaoDescontosOs.UsuarioNotificacao;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.AdequacoesWSJava;
import linx.lib.util.net.HttpRequest;

import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * Set in onCreate; its database manager records which approvals were already notified.
     */
    private BravosMobileApp ldmApp;

    private NotificationManager notificationManager;
    /**
     * A string resource id used as the notification id; since every notify uses it, each new
     * notification replaces the one shown before.
     */
    private int NOTIFICATION = R.string.local_service_started;
    /**
     * Registered in onCreate for the "serviceFinished" action and unregistered in onDestroy, so
     * the two must stay paired.
     */
    private final BroadcastReceiverNotifications receiver = new BroadcastReceiverNotifications();
    /**
     * Built on the thread that creates the service, so the scheduled runnables, and the AsyncTask
     * execute calls in them, run on that thread.
     */
    private final Handler pollHandler = new Handler();
    /**
     * Written in onDestroy and read in onPostExecute to stop a running task from scheduling
     * another.
     */
    private boolean destroyed;

    /**
     * Hands clients bound in the same process the service instance itself.
     */
    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        ldmApp = (BravosMobileApp) this.getApplication();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("serviceFinished");
        // The filter matches only the "serviceFinished" action.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the callbacks are removed, so a task still in doInBackground will
        // not post a new run after the removal.
        destroyed = true;
        pollHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NotificationService", "Received start id " + startId + ": " + intent);
        // Each start command starts one more task and so one more 10-second chain, alongside any
        // chain already running.
        RunInBackground runInBackground = new RunInBackground();
        runInBackground.execute();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IBinder mBinder = new LocalBinder();

    private void showNotification(final String message, final String codigoFilial) {

        final Intent i = new Intent(this, AprovacaoDescontoActivity.class);
        i.putExtra("CodigoFilial", codigoFilial);
        // CLEAR_TOP with SINGLE_TOP reuses an existing activity instance instead of stacking a new
        // one.
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras take the latest branch code.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification  = new NotificationCompat.Builder(this)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.icone_linx_dms_mobile)
                .setAutoCancel(true)
                .setContentTitle("RenvitroMobile")
                .setContentText(message)
                .build();

        // Uses the fixed id, so only the latest message stays visible.
        notificationManager.notify(NOTIFICATION, notification);
    }

    /**
     * One poll round: the background step fetches and handles the reply, and the step after it
     * schedules the next round.
     */
    private class RunInBackground extends AsyncTask<String, String, String> {

        /**
         * Set during doInBackground and read by persistNoticacao for the user code.
         */
        private UsuarioNotificacao usuarioNotificacao;
        private String dadosEnvio;

        @Override
        protected String doInBackground(final String... params) {
            // Outside the allowed hours nothing is sent, and the default text below is returned
            // and the next round is still scheduled.
            boolean isExecute = isHorarioComercial();
            String response = "{\"NO DATA:\"NO DATA\"}";
            if(isExecute) {
                try {
                    this.usuarioNotificacao = PreferenceHelper.getUsuarioNotificacao(getApplicationContext());
                    this.dadosEnvio = usuarioNotificacao.toJson().toString();

                    Log.i("Request ", this.dadosEnvio);

                    response = doPost(dadosEnvio);
                    // In demo mode the reply is not parsed or stored; a fixed notification with
                    // branch code "0" is shown each round.
                    if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
                        BuscarDescontosPendentesResposta aprovacoes = new BuscarDescontosPendentesResposta(new JSONObject(response));
                        handleResponse(aprovacoes);
                    } else {
                        showNotification("h\u00e1 novas aprovacoes!", "0");
                    }

                } catch (final Exception e) {
                    // Any failure in reading preferences, posting, parsing or the database ends
                    // this round; onPostExecute still runs, so polling goes on.
                    response = String.valueOf(e.getMessage());
                } finally {
                    Log.i("Response ", response);
                }
            }
            return response;
        }

        /**
         * Each approval is stored before it is notified, so a later round that gets the same
         * approval finds it and stays silent.
         */
        private void handleResponse(final BuscarDescontosPendentesResposta aprovacoes) throws Exception {
            for(Aprovacao aprovacao : aprovacoes.getAprovacoes()) {
                if(!existeNotificacao(aprovacao)) {
                    persistNoticacao(aprovacao);
                    showNotification(aprovacao.getNomeCliente() + " ,h\u00e1 novas aprovacoes!", aprovacao.getCodigoFilial());
                }
            }
        }

        private void persistNoticacao(final Aprovacao aprovacao) {

            PushNotification pushNotification = new PushNotification(false, usuarioNotificacao.getCodigoUsuario());
            // The approval code must parse as a long; otherwise NumberFormatException ends
            // handleResponse and skips the remaining approvals this round.
            pushNotification.setId(Long.parseLong(aprovacao.getCodigoAprovacao()));
            ldmApp.getDatabaseManager().inserirNotificacao(pushNotification);
        }

        private boolean existeNotificacao(final Aprovacao aprovacao) {
            return ldmApp.getDatabaseManager().existeNotificacao(Long.parseLong(aprovacao.getCodigoAprovacao()));
        }

        /**
         * Uses the device's local hour, 0 to 23: 7:59 gives 7 and false, 8:00 gives 8 and true, up
         * to 23:59.
         */
        private boolean isHorarioComercial(){
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            return hour > 7;
        }

        private String doPost(final String dadosEnvio) throws Exception {

            AdequacoesWSJava.setWsJava(false);
            // The reply body is read into a string; network errors propagate to doInBackground's
            // catch.
            return IOUtilities.readString(HttpRequest.post(getApplicationContext(),
                    linx.lib.util.net.Service.Operation.BUSCAR_DESCONTOS_PENDENTES, dadosEnvio));
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // agenda a próxima consulta
            if (destroyed) {
                return;
            }
            // Waits 10000 ms, which is 10 seconds. A new task is made each time because an
            // AsyncTask instance can be executed only once.
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RunInBackground runInBackground = new RunInBackground();
                        runInBackground.execute();
                    } catch (final Exception e) {
                        // An error here is only printed, and then this chain stops because no
                        // further run is posted.
                        e.printStackTrace();
                    }
                }
            }, 10000L);

        }
    }
}
