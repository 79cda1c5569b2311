/*
 * Binds a list of Settings_Model entries to cards, each showing a remote image loaded with Picasso
 * and the text from getName. The list is kept by reference, so its order is the row order and its
 * size the item count; each holder looks up its two views once when its card is inflated.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.adlahas.craftman6.horrorblock.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Settings_Adapter extends RecyclerView.Adapter<Settings_Adapter.MyViewHolder> {
    private final ArrayList<Settings_Model> jsonModelArrayList;
    private final LayoutInflater inflater;

    // constructor
    Settings_Adapter(Context context, ArrayList<Settings_Model> jsonModelArrayList) {
        inflater = LayoutInflater.from(context);
        this.jsonModelArrayList = jsonModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {

        // With attachToRoot false, the parent supplies layout params while the RecyclerView
        // attaches the view itself.
        final View view = inflater.inflate(R.layout.activity_settings_card_view, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Settings_Adapter.MyViewHolder myViewHolder, final int position) {

        // Picasso loads asynchronously; binding a recycled holder starts a new request into the
        // same ImageView, replacing the earlier one.
        Picasso.get().load(jsonModelArrayList.get(position).getImgURL()).into(myViewHolder.iv);

        myViewHolder.judule.setText(jsonModelArrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return jsonModelArrayList.size();
    }

    /**
     * Keeps the card's title and image views so each bind reuses them without another lookup.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView judule;

        final ImageView iv;
        // create constructor to get widget reference

        MyViewHolder(View itemView) {
            super(itemView);
            judule = itemView.findViewById(R.id.judule);

            iv = itemView.findViewById(R.id.iv);

        }

    }
}
