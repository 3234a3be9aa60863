/*
 * Stand-in (stubs/) da biblioteca Google Play services location: o cliente real só funciona com o
 * app Google Play services no aparelho, que o Robolectric não tem. Só os membros que o app chama;
 * a posição vem do LocationManager da plataforma (provedor GPS).
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int statusCode;
    private final Intent resolucao;

    public Status(int statusCode, Intent resolucao) {
        this.statusCode = statusCode;
        this.resolucao = resolucao;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Abre a tela que resolve o problema (as configurações de localização), se houver uma. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolucao != null) {
            activity.startActivityForResult(resolucao, requestCode);
        }
    }
}
