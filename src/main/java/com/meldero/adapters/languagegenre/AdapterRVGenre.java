/*
 * Shows genres as a multi-select list of checkboxes whose checked state lives on each Genre's
 * isSelected flag rather than in the views. Binding sets the text and copies the flag onto the
 * checkbox, a CheckListener writes the user's changes back to the flag, and getSelectedGenre and
 * clearSelection read or reset the flags across the whole list.
 */
package com.meldero.adapters.languagegenre;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.model.Genre;

import java.util.ArrayList;

public class AdapterRVGenre extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Genre> listOfGenres;
    private RVItemClickListener itemClickListener;

    public AdapterRVGenre(Context context, ArrayList<Genre> listOfGenres) {
        this.context = context;
        this.listOfGenres = listOfGenres;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_item_genres, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder rootHolder = (ItemViewHolder) holder;
        Genre genre = listOfGenres.get(position);
        rootHolder.cbGenre.setText(genre.name);
        setListener(rootHolder.cbGenre, genre,position);
    }

    /**
     * The old listener is removed before setChecked because a recycled checkbox still carries the
     * listener of the genre it showed before; restoring the state with that listener attached
     * would overwrite that other genre's flag.
     */
    private void setListener(AppCompatCheckBox cbGenre, Genre genre,int position) {
        cbGenre.setOnCheckedChangeListener(null);
        cbGenre.setChecked(genre.isSelected);
        cbGenre.setOnCheckedChangeListener(new CheckListener(genre,position));
    }

    @Override
    public int getItemCount() {
        return listOfGenres.size();
    }

    /**
     * Builds a new list of the checked genres in display order; it is empty, never null, when
     * nothing is checked.
     */
    public ArrayList<Genre> getSelectedGenre() {
        ArrayList<Genre> listOFSelectedGenres = new ArrayList<>(0);
        for (Genre genre : listOfGenres) {
            if (genre.isSelected)
                listOFSelectedGenres.add(genre);
        }
        return listOFSelectedGenres;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox cbGenre;

        ItemViewHolder(View itemView) {
            super(itemView);
            cbGenre = (AppCompatCheckBox) itemView.findViewById(R.id.cbGenre);
        }
    }

    /**
     * Bound to one genre and its row position at bind time; each toggle stores the new state on
     * the genre and asks for that row to be rebound.
     */
    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        private Genre genre;
        private int adapterPosition = 0;

        public CheckListener(Genre genre,int adapterPosition) {
            this.genre = genre;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            genre.isSelected = isChecked;
            notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Clears every flag and rebinds all rows; because setListener detaches listeners before
     * setChecked, the rebind does not fire any CheckListener.
     */
    public void clearSelection(){
        for (Genre genre:listOfGenres){
            genre.isSelected = false;
        }
        notifyDataSetChanged();
    }
}
