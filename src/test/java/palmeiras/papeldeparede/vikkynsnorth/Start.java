/*
 * Serves three pictures in the Palmeiras/imagens folder and launches the main menu. Then runs the
 * looper for three seconds and prints the activity's class and action bar title, the drawer menu's
 * item count and the fragment shown in the frame.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.graphics.Color;

import org.junit.Test;

/**
 * The README's start command: the app from its launcher under Robolectric, with the service
 * stand-in serving three pictures of the team. Prints what is on screen.
 */
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        file("Palmeiras/imagens/1.png", png(Color.GREEN));
        file("Palmeiras/imagens/2_dp.png", png(Color.WHITE));
        file("Palmeiras/imagens/3.png", png(Color.DKGRAY));
        MenuPrincipal menu = launch();
        // Three seconds of looper time lets the reply and the picture loads finish before anything
        // is printed.
        runFor(3000);
        System.out.println("Activity on screen: " + menu.getClass().getSimpleName()
                + " titled \"" + menu.getSupportActionBar().getTitle() + "\"");
        System.out.println("Drawer items: "
                + ((com.google.android.material.navigation.NavigationView) menu.findViewById(R.id.navigation_view)).getMenu().size());
        System.out.println("Fragment on screen: "
                + menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName());
    }
}
