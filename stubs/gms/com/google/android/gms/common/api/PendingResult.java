/*
 * Stand-in (stubs/) da biblioteca Google Play services location: o cliente real só funciona com o
 * app Google Play services no aparelho, que o Robolectric não tem. Só os membros que o app chama;
 * a posição vem do LocationManager da plataforma (provedor GPS).
 */
package com.google.android.gms.common.api;

/** Resultado já pronto, entregue ao callback assim que ele é registrado. */
public class PendingResult<R> {

    private final R resultado;

    public PendingResult(R resultado) {
        this.resultado = resultado;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(resultado);
    }
}
