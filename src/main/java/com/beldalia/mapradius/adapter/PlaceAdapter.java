/*
 * Shows a PlaceList in a RecyclerView, one item_place row per place, with the place's name as the
 * row's text. A row click goes to the registered listener with the holder's current adapter
 * position, and getPlace turns that position back into a Place.
 */
package com.beldalia.mapradius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldalia.mapradius.R;
import com.beldalia.mapradius.api.model.place.Place;
import com.beldalia.mapradius.api.model.place.PlaceList;

/**
 * Lists the places of a search, one name a row
 */

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceHolder> {

    /**
     * The position may be RecyclerView.NO_POSITION (-1) for a row that is being removed, and
     * getPlace gives null for it.
     */
    public interface OnPlaceClickListener {
        void onPlaceClick(View view, int position);
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        PlaceHolder(View view) {
            super(view);
        }
    }

    private final LayoutInflater inflater;
    private final PlaceList places;
    private OnPlaceClickListener listener;

    public PlaceAdapter(Context context, PlaceList places) {
        this.inflater = LayoutInflater.from(context);
        this.places = places;
    }

    public void setOnPlaceClickListener(OnPlaceClickListener listener) {
        this.listener = listener;
    }

    /**
     * @return the place at the position, or null outside the list
     */

    public Place getPlace(int position) {
        // Covers -1 from a click during a removal, and any index past the end, such as 2 in a
        // two-place list.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return places.getPlaces().get(position);
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        PlaceHolder holder = new PlaceHolder(inflater.inflate(R.layout.item_place, parent, false));
        // The listener is set once per holder, so the position is read at click time, not when the
        // row was bound.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPlaceClick(view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * The row's root is cast to TextView, so item_place must be a lone TextView.
     */
    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        ((TextView) holder.itemView).setText(getPlace(position).getName());
    }

    @Override
    public int getItemCount() {
        return places.getPlaces().size();
    }
}
