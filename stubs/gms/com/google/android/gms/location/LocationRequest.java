/*
 * Stand-in (stubs/) da biblioteca Google Play services location: o cliente real só funciona com o
 * app Google Play services no aparelho, que o Robolectric não tem. Só os membros que o app chama;
 * a posição vem do LocationManager da plataforma (provedor GPS).
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long intervalo;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        this.intervalo = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int prioridade) {
        return this;
    }

    public long getInterval() {
        return intervalo;
    }
}
