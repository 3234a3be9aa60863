package com.mirinix.rfsgeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirinix.rfsgeo.controle.ControleAplicativo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorRfs;

/** Apoio dos testes e do início: o stand-in do servidor e a espera pelas Tasks do app. */
public class AppEmTeste {

    private static ServidorRfs servidor;

    /** Sobe o stand-in do servidor (uma vez por JVM) e aponta a URL de DSV do app para ele. */
    public static synchronized ServidorRfs servidor() throws Exception {
        if (servidor == null) {
            servidor = new ServidorRfs(Paths.get("stubs/servidor/empregados.csv"));
            System.setProperty("rfsgeo.urlApiDsv", servidor.iniciar());
        }
        return servidor;
    }

    /** Derruba o stand-in, como um servidor fora do ar; o próximo servidor() sobe outro. */
    public static synchronized void pararServidor() {
        servidor.parar();
        servidor = null;
    }

    /** Entra com o empregado pelo ControleAplicativo, como o termo de uso faz. */
    public static void logar(String chave, String senha) throws Exception {
        servidor();
        ControleAplicativo.getInstance().loginEmpregado(chave, senha, "teste");
    }

    /** Uma posição do GPS do aparelho, entregue pelo ShadowLocationManager ao stand-in de location. */
    public static void posicaoGps(double latitude, double longitude, long hora, boolean falsa) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(hora);
        location.setMock(falsa);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Roda a thread principal até a condição valer (as Tasks rodam em threads de fundo). */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condição não atingida a tempo");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** O texto do último diálogo de alerta aberto. */
    public static String ultimaMensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Espera o diálogo de alerta com esta mensagem (as Tasks o abrem ao terminar). */
    public static void esperarDialogo(String mensagem) {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && mensagem.equals(ultimaMensagem()));
    }

    /** Abre a próxima activity que a atual pediu, como o sistema faria. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrirProxima(Activity atual, Class<T> classe) {
        Intent intent = shadowOf(atual).getNextStartedActivity();
        if (intent == null || !classe.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("esperava abrir " + classe.getSimpleName() + ", abriu " + intent);
        }
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Os textos visíveis da tela, na ordem da árvore de views. */
    public static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        coletar(view, sb);
        return sb.toString();
    }

    private static void coletar(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                coletar(g.getChildAt(i), sb);
            }
        }
    }
}
