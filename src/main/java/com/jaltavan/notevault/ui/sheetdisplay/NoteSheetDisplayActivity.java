/*
 * Shows the image URIs passed in the intent extra "imageUris" as swipeable pages in a ViewPager2.
 * A TabLayout is linked to the pager so that each page gets a numbered tab.
 */
package com.jaltavan.notevault.ui.sheetdisplay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jaltavan.notevault.R;

import java.util.Arrays;
import java.util.List;

public class NoteSheetDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_sheet_viewer);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        String[] imageUris = getIntent().getStringArrayExtra("imageUris");

        // An intent without the extra stops here with a NullPointerException, before any adapter
        // is set.
        if(imageUris == null) throw new NullPointerException();

        List<String> uriList = Arrays.asList(imageUris);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, uriList);
        viewPager.setAdapter(adapter);

        // attach() links tabs to pages, and labels count from one, so position 0 reads "Sheet 1"
        // and position 2 reads "Sheet 3".
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText("Sheet " + (position +1))
        ).attach();
    }
}
