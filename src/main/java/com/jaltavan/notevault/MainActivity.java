/*
 * Hosts the app's one screen. It ties the toolbar, the drawer and its NavigationView to a single
 * NavController, and it shares a LoginViewModel with the login dialog. onCreate gives that view
 * model an AuthService and copies its username LiveData into the drawer header, so a login made in
 * the dialog shows up there. The toolbar's auth action opens the dialog. The up button goes
 * through the same AppBarConfiguration as the drawer.
 */
package com.jaltavan.notevault;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.jaltavan.notevault.network.auth.AuthService;
import com.jaltavan.notevault.ui.login.LoginDialogFragment;
import com.jaltavan.notevault.ui.login.LoginViewModel;

/**
 * The start: a toolbar and a navigation drawer over Home, Gallery and Slideshow, and the login.
 */
public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration appBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // These three destinations are top-level, so on them the toolbar shows the drawer icon
        // instead of an up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow)
                .setOpenableLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The view model is scoped to the activity. LoginDialogFragment asks requireActivity() for
        // it, so the dialog gets this same instance with this AuthService already set.
        LoginViewModel loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.setAuthService(new AuthService(this));
        // This is the drawer's first header view. Its text follows every username the view model
        // publishes for as long as the activity is alive.
        TextView usernameView = navigationView.getHeaderView(0).findViewById(R.id.textView);
        loginViewModel.getUsername().observe(this, usernameView::setText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.auth_action) {
            new LoginDialogFragment().show(getSupportFragmentManager(), "loginDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // At a top-level destination NavigationUI opens the drawer; elsewhere it pops up one
        // level. The default handling runs only when NavigationUI handles nothing.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }
}
