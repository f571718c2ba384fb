/*
 * Binds each AlbumFile in albumFiles to a grid cell: Glide loads the file at its path,
 * center-cropped, and a tap passes that path to SelectImageActivity.setSelectedImageSize. The list
 * starts empty. ImageFolderAdapter replaces it when an album is chosen and then calls
 * notifyDataSetChanged.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the chosen album's images; a tap hands the image to the activity.
 */
public class AdapterImageSelect extends RecyclerView.Adapter<AdapterImageSelect.Holder> {
    /**
     * Public so ImageFolderAdapter can swap in the chosen album's list; that list is the album's
     * own, not a copy.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    SelectImageActivity activity;

    public AdapterImageSelect(SelectImageActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured as final for the click listener, so a recycled holder gets a new listener
        // carrying its new position's path on each bind.
        final String path = albumFiles.get(position).getPath();
        Glide.with(activity).load(new File(path)).centerCrop().into(holder.iv_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setSelectedImageSize(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_image;

        public Holder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
        }
    }
}
