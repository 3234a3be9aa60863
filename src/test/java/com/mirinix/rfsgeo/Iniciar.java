/*
 * Starts the app on the host under Robolectric. It brings up the ServidorRfs test server, points
 * the app's DSV URL at it, installs the keystore provider and then opens MainActivity. Next it
 * prints the screen texts and the visible side-menu items, and renders the screen to
 * target/tela-inicial.png. The server and the provider are set up first so the activity finds them
 * when it starts.
 */
package com.mirinix.rfsgeo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.mirinix.rfsgeo.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import keystore.ProvedorAndroidKeyStore;

/**
 * Início do app no seu hospedeiro: sobe o stand-in do servidor, instala o do AndroidKeyStore, abre a MainActivity (a do
 * launcher) no Robolectric, imprime o que a tela mostra e salva target/tela-inicial.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        AppEmTeste.servidor();
        ProvedorAndroidKeyStore.instalar();
        System.out.println("Servidor (stand-in): " + System.getProperty("rfsgeo.urlApiDsv"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is already true makes esperar idle the main looper exactly once, so
        // whatever the activity posted during setup runs before the screen is read.
        AppEmTeste.esperar(() -> true);
        View tela = activity.getWindow().getDecorView();
        System.out.println("---- tela ----\n" + activity.getTitle() + "\n" + AppEmTeste.textos(tela) + "--------------");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder itens = new StringBuilder("Menu lateral:");
        for (int i = 0; i < menu.size(); i++) {
            itens.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        System.out.println(itens);

        // The decor view is measured and laid out at exactly 1080 by 1920, the same size as the
        // bitmap, so drawing fills the whole image.
        tela.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tela.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/tela-inicial.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagem da tela: target/tela-inicial.png");
    }
}
