/*
 * Backs a RecyclerView pager. Each item inflates item_image and shows the file at that position
 * decoded as a bitmap. The count reads the list's size each time it is asked, so changes to the
 * list appear only once the adapter is notified.
 */
package com.jaltavan.notevault.ui.sheetdisplay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltavan.notevault.R;

import java.util.List;

/**
 * One page per stored note sheet image; the strings are absolute file paths.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {
    private final Context context;
    private final List<String> imagePaths;

    public ImagePagerAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Decodes at full size on each bind. decodeFile returns null for a missing or undecodable
        // file, and setImageBitmap(null) leaves the page empty.
        holder.photoView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photoView);
        }
    }
}
