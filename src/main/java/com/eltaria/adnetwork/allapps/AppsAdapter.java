/*
 * Binds each AdItem in a list shared with its owner to a row showing icon, title, description,
 * rating and category. The install button opens the item through AdLauncher with no listener. A
 * tap elsewhere on the row goes to the OnItemClickListener given at construction. Because the list
 * is held by reference, items the owner appends appear once it calls notifyDataSetChanged.
 */
package com.eltaria.adnetwork.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.adnetwork.launcher.AdLauncher;

import com.bumptech.glide.Glide;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    public Context context;
    public List<AdItem> apps;
    public OnItemClickListener listener;


    public AppsAdapter(Context context, List<AdItem> apps, OnItemClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Click handlers are set again on every bind, so a recycled row opens the item it
        // currently shows.
        final AdItem item = apps.get(position);
        // Glide loads the icon into the recycled ImageView, replacing whatever the row showed
        // before.
        Glide.with(context).load(item.getIconUrl()).into(holder.iconView);
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        holder.ratingView.setRating(item.getRating());
        holder.categoryView.setText(item.getCategory());
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLauncher.openAd(context,item,null);
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it gives the row's current place,
                // while item is the one captured at bind.
                listener.onItemClick(holder.getAdapterPosition(),item);
            }
        });

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches rows itself; parent only supplies
        // layout parameters.
        View row = inflater.inflate(R.layout.appItemLayout, parent, false);
        return new AppViewHolder(row);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        TextView categoryView;
        RatingBar ratingView;
        Button installButton;
        View root;

        public AppViewHolder(View itemView) {
            super(itemView);
            root=itemView;
            iconView = itemView.findViewById(R.id.iconImage);
            ratingView = itemView.findViewById(R.id.listRatingBar);
            categoryView = itemView.findViewById(R.id.categoryText);
            titleView = itemView.findViewById(R.id.appTitle);
            descriptionView=itemView.findViewById(R.id.descriptionText);
            installButton=itemView.findViewById(R.id.installButton);

        }
    }
    /**
     * Implemented by AllAppsActivity to receive row taps with the position and the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position,AdItem ad);
    }
}
