/*
 * Lists each AlbumFolder with its name and image count and highlights the checked one. A tap makes
 * the tapped folder the only checked one and points both the activity's currentAlbumFiles and the
 * image grid's list at that folder's list. It then refreshes the grid, shows the album name in the
 * header and hides this list. Because it writes SelectImageActivity's fields directly, those views
 * and the grid adapter must exist before any tap.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass.AlbumFolder;

import java.util.ArrayList;

/**
 * List of albums; a tap shows that album's images in the grid and closes the list.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.Holder> {
    public ArrayList<AlbumFolder> folderList = new ArrayList<>();
    SelectImageActivity activity;

    public ImageFolderAdapter(SelectImageActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AlbumFolder folder = folderList.get(position);
        holder.txt_folder_name.setText(folder.getName());
        // Prefixing "" turns the int count into text; passing the int directly would make setText
        // read it as a string resource id.
        holder.txt_folder_count.setText("" + folder.getAlbumFiles().size());
        // The selected state is what shows the checked folder, and it is set on every bind so a
        // recycled row does not keep an old highlight.
        holder.itemView.setSelected(folder.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (AlbumFolder albumFolder : folderList) {
                    // Compares by reference, so exactly one folder, the tapped one, ends up
                    // checked even when two folders share a name.
                    albumFolder.setChecked(albumFolder == folder);
                }
                activity.currentAlbumFiles = folder.getAlbumFiles();
                activity.list_image_adapter.albumFiles = folder.getAlbumFiles();
                activity.list_image_adapter.notifyDataSetChanged();
                activity.sp_album_name.setText(folder.getName());
                activity.all_folder_recyclerview.setVisibility(View.GONE);
                activity.icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView txt_folder_name, txt_folder_count;

        public Holder(View view) {
            super(view);
            txt_folder_name = view.findViewById(R.id.txt_folder_name);
            txt_folder_count = view.findViewById(R.id.txt_folder_count);
        }
    }
}
