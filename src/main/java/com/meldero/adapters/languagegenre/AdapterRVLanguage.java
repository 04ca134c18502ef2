/*
 * Shows languages as radio buttons and keeps at most one selected in the adapter itself. The
 * chosen state lives on Language.isSelected, and previousSelection remembers the last chosen row.
 * When a radio toggles, CheckListener clears the old choice, rebinds both rows and reports a newly
 * checked language to the RVItemClickListener. getSelectedLanguage and clearSelection read or
 * reset the flags.
 */
package com.meldero.adapters.languagegenre;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.model.Language;

import java.util.ArrayList;

public class AdapterRVLanguage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Language> listOfLanguages;
    /**
     * Starts at -1 until the first choice; indexing the list with it throws, which sends the first
     * toggle into the fallback scan in CheckListener.
     */
    private int previousSelection = -1;
    private RVItemClickListener itemClickListener;

    public AdapterRVLanguage(Context context, ArrayList<Language> listOfLanguages) {
        this.context = context;
        this.listOfLanguages = listOfLanguages;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(RVItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_item_languages, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder rootHolder = (ItemViewHolder) holder;
        Language language = listOfLanguages.get(position);
        rootHolder.rbLanguage.setText(language.name);
        setListener(rootHolder.rbLanguage, language,position);
    }

    /**
     * Detaching first matters twice here: a recycled radio must not update the language it showed
     * before, and rebinding the previously chosen row as unchecked must not re-enter
     * CheckListener.
     */
    private void setListener(AppCompatRadioButton rbLanguage, Language language,int position) {
        rbLanguage.setOnCheckedChangeListener(null);
        rbLanguage.setChecked(language.isSelected);
        rbLanguage.setOnCheckedChangeListener(new CheckListener(language,position));
    }

    @Override
    public int getItemCount() {
        return listOfLanguages.size();
    }

    /**
     * Returns the first selected language, or a new Language with id 0 and an empty name when none
     * is selected, so the result is never null.
     */
    public Language getSelectedLanguage() {
        Language language = new Language();
        language.id = 0;
        language.name = "";
        for (Language item : listOfLanguages) {
            if (item.isSelected) {
                language = item;
                break;
            }
        }
        return language;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton rbLanguage;

        ItemViewHolder(View itemView) {
            super(itemView);
            rbLanguage = (AppCompatRadioButton) itemView.findViewById(R.id.rbLanguage);
        }
    }

    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        private Language language;
        private int adapterPosition = 0;

        CheckListener(Language language,int adapterPosition) {
            this.language = language;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Example: nothing chosen, tap row 2: get(-1) throws, the scan finds no selection,
            // previousSelection becomes 2 and row 2 is selected. A later tap on row 4 clears row
            // 2's flag directly, rebinds rows 4 and 2, then previousSelection becomes 4.
            try{
                 listOfLanguages.get(previousSelection).isSelected = false;
            }catch (Exception ex){
                ex.printStackTrace();
                // no valid previous selection: clear whichever item is currently selected
                int index =0;
                for (index = 0;index<listOfLanguages.size();index++){
                    Language language = listOfLanguages.get(index);
                    if (language.isSelected){
                        language.isSelected = false;
                        break;
                    }
                }
                // If nothing was selected the loop ends at size; this row is refreshed instead.
                previousSelection = index < listOfLanguages.size() ? index : adapterPosition;
            }
            language.isSelected = isChecked;
            notifyItemChanged(adapterPosition);
            notifyItemChanged(previousSelection);
            previousSelection = adapterPosition;

            // Only a newly checked radio is reported; unchecking, including the rebinding of the
            // previous row, does not notify the listener.
            if(isChecked && AdapterRVLanguage.this.itemClickListener != null)
                AdapterRVLanguage.this.itemClickListener.onItemClicked(buttonView,adapterPosition,language);
        }
    }

    /**
     * Resets every flag and rebinds all rows, but leaves previousSelection unchanged, so the next
     * toggle clears that index directly instead of scanning.
     */
    public void clearSelection(){
        for (Language language:listOfLanguages) {
            language.isSelected = false;
        }
        notifyDataSetChanged();
    }
}
