/*
 * Runs the two-step history tutorial: the swipe hint shows first, its button swaps in the add
 * hint, and the add button closes the activity.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirinix.rfsgeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** O tutorial vai do passo um ao passo dois e fecha. */
@RunWith(RobolectricTestRunner.class)
public class TutorialHistoricoMarcacoesActivityTest {

    @Test
    public void passoUmPassoDoisEFecha() {
        TutorialHistoricoMarcacoesActivity activity = Robolectric.buildActivity(TutorialHistoricoMarcacoesActivity.class).setup().get();
        // On start only the swipe hint is visible; the add hint is GONE and takes no space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvHelpSwipe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvHelpAdd).getVisibility());

        // Advancing hides the swipe hint and shows the add hint.
        activity.findViewById(R.id.btnHelpSwipe).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tvHelpSwipe).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvHelpAdd).getVisibility());

        // The second button is the last step and finishes the activity.
        activity.findViewById(R.id.btnHelpAdd).performClick();
        assertTrue(activity.isFinishing());
    }
}
