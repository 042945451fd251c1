/*
 * Lists a user's documents in EditUploadPhotoActivity, with a title and a 50×50 thumbnail on each
 * row. For each User.Paper, getView picks the image source: an uploaded photo, a drawable bundled
 * in the app, or a remote icon or paper file. Remote images skip Picasso's memory and network
 * caches, so a file replaced at the same path is fetched again.
 */
package com.alravik.captain.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.ui.EditUploadPhotoActivity;
import com.alravik.captain.utils.Constant;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DocumentEditListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private EditUploadPhotoActivity activity;
    private ArrayList<User.Paper> items;

    public DocumentEditListAdapter(EditUploadPhotoActivity s_activity, ArrayList<User.Paper> trips) {
        items = trips;
        activity = s_activity;
        mInflater = LayoutInflater.from(activity);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // getItemId returns the position unchanged, so this is the same as items.get(position).
        final User.Paper drawableModel = items.get((int) getItemId(position));

        // A row is inflated only when there is no recycled view, so every field below has to be
        // set on each bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.photo_row_layout, parent, false);
        }
        final ImageView photoView = view.findViewById(R.id.docPhoto);
        TextView  nameTv = view.findViewById(R.id.docTitleTv);
        nameTv.setText(drawableModel.fileTypeName);
        if (drawableModel.isStaticImg) {
            // For static items, a photoUrl that is set means a photo has been uploaded and it is
            // shown; otherwise iconImage has to name an existing drawable resource in the app
            // package.
            if (drawableModel.photoUrl != null) {
                String iconImgUrl = Constant.FILE_URL + drawableModel.photoUrl;
                Picasso.with(activity).load(iconImgUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .resize(50, 50)
                        .noFade()
                        .centerInside()
                        .into(photoView);
            }else {
                Drawable drawable = activity.getResources().getDrawable(activity.getResources().getIdentifier(drawableModel.iconImage,"drawable", activity.getPackageName()));
                // A recycled row's pending load would otherwise overwrite the drawable later.
                Picasso.with(activity).cancelRequest(photoView);
                photoView.setImageDrawable(drawable);
            }
        }else {
            // For other items the icon at FILE_URL plus iconImage is the default, and paperUrl
            // replaces it when it is set.
            String iconImgUrl =  Constant.FILE_URL + drawableModel.iconImage;
            if (drawableModel.paperUrl != null) {
               iconImgUrl = Constant.FILE_URL + drawableModel.paperUrl;
            }
            Picasso.with(activity).load(iconImgUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .resize(50, 50)
                    .noFade()
                    .centerInside()
                    .into(photoView);
        }
        return view;
    }
}
