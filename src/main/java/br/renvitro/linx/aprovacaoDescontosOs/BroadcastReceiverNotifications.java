package br.renvitro.linx.aprovacaoDescontosOs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recebe o aviso "serviceFinished" e reinicia o NotificationService, mantendo a consulta de
 * descontos pendentes ativa.
 */
public class BroadcastReceiverNotifications extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class));
    }
}
