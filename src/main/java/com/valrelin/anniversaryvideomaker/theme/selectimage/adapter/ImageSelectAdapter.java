/*
 * Shows one slot per image path in imageList with its 1-based number and tints the slot at
 * selectedIndex with the accent colour. A tap moves selectedIndex to that slot and redraws every
 * row so the old highlight clears. setImageList replaces the whole list and redraws.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Strip of photo slots; the selected slot (the one the next picked image goes to) is framed.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.Holder> {
    /**
     * Static, so every instance and any other class read and write the same value; each new
     * adapter resets it to the position it is given.
     */
    public static int selectedIndex;
    ArrayList<String> imageList = new ArrayList<>();
    SelectImageActivity activity;

    public ImageSelectAdapter(SelectImageActivity activity, int position) {
        this.activity = activity;
        selectedIndex = position;
    }

    public void setImageList(ArrayList<String> list) {
        imageList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Glide.with(activity).load(new File(imageList.get(position))).centerCrop().into(holder.iv_slot);
        // Numbers start at 1: position 0 shows "1".
        holder.txt_slot_number.setText("" + (position + 1));
        holder.itemView.setBackgroundColor(position == selectedIndex ? activity.getResources().getColor(R.color.colorAccent1) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time, because the position it was bound at
                // may have shifted since the listener was set.
                selectedIndex = holder.getAdapterPosition();
                // A full refresh is needed because both the previously selected row and the new
                // one change colour.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_slot;
        TextView txt_slot_number;

        public Holder(View view) {
            super(view);
            iv_slot = view.findViewById(R.id.iv_slot);
            txt_slot_number = view.findViewById(R.id.txt_slot_number);
        }
    }
}
