/*
 * Stand-in (stubs/) da biblioteca Google Play services location: o cliente real só funciona com o
 * app Google Play services no aparelho, que o Robolectric não tem. Só os membros que o app chama;
 * a posição vem do LocationManager da plataforma (provedor GPS).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
