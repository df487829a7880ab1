/*
 * Starts MainActivity and checks that it opens on the home destination. It then moves through the
 * drawer, checking the NavController's current destination and the visible title or text after
 * each step.
 */
package com.jaltavan.notevault;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void opensOnHomeAndTheDrawerReachesGalleryAndSlideshow() {
        MainActivity activity = startApp();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The start destination and its toolbar label are checked before any navigation, so a
        // changed start screen fails here first.
        assertEquals(R.id.nav_home, navController.getCurrentDestination().getId());
        assertEquals("Home", toolbar.getTitle().toString());

        openScreen(activity, R.id.nav_gallery);
        assertEquals(R.id.nav_gallery, navController.getCurrentDestination().getId());
        assertEquals("Gallery", toolbar.getTitle().toString());

        openScreen(activity, R.id.nav_slideshow);
        assertEquals(R.id.nav_slideshow, navController.getCurrentDestination().getId());
        // The slideshow step checks the fragment's own text view rather than the toolbar title.
        TextView text = activity.findViewById(R.id.text_slideshow);
        assertEquals("This is slideshow fragment", text.getText().toString());
    }
}
