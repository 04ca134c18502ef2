/*
 * Binds each rental to a row showing its name, with the show name as a fallback, a preview image
 * loaded through EPICUtils.loadimage, and the start date, expiry date and amount placed into
 * string resource formats. The whole row can be clicked; its position tag lets onClick give the
 * listener the position and the rental.
 */
package com.meldero.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;

/**
 * The user's rentals: title, picture, rental period and amount.
 */
public class AdapterRVTransactionHistory extends RecyclerView.Adapter<AdapterRVTransactionHistory.TransactionHolder>
        implements View.OnClickListener {

    /**
     * The context is kept for image loading and for formatting string resources during binding.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ReturnObject> listOfTransactions;
    private RVItemClickListener<ReturnObject> rvItemClickListener;

    public AdapterRVTransactionHistory(Context context, ArrayList<ReturnObject> listOfTransactions) {
        this.context = context;
        this.listOfTransactions = listOfTransactions;
        inflater = LayoutInflater.from(context);
    }

    public void setRvItemClickListener(RVItemClickListener<ReturnObject> rvItemClickListener) {
        this.rvItemClickListener = rvItemClickListener;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_transaction_history, parent, false);
        return new TransactionHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {
        ReturnObject transaction = listOfTransactions.get(position);
        // The rental's own name is used when it is not empty; otherwise the show name is shown.
        holder.txtShowName.setText(!TextUtils.isEmpty(transaction.getName()) ? transaction.getName() : transaction.getShowName());
        EPICUtils.loadimage(transaction.getPreviewImageUrl(), holder.ivPreview, context, null);
        // The date and amount fields are placed into the formats as they are; no parsing or
        // reformatting happens here.
        holder.txtStartDate.setText(context.getString(R.string.transaction_start_date, transaction.TransactionStartDate));
        holder.txtExpiryDate.setText(context.getString(R.string.transaction_expiry_date, transaction.TransactionExpiryDate));
        holder.txtAmount.setText(context.getString(R.string.transaction_amount, transaction.TransactionAmount));
        // The tag is set again on every bind because rows are recycled, and onClick reads it back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * The list never changes after construction, so positions are stable ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return listOfTransactions.size();
    }

    @Override
    public void onClick(View v) {
        if (rvItemClickListener != null) {
            int position = (int) v.getTag();
            // The item is looked up by the tagged position in the list given to the constructor.
            rvItemClickListener.onItemClicked(v, position, listOfTransactions.get(position));
        }
    }

    public static class TransactionHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;
        TextView txtShowName;
        TextView txtStartDate;
        TextView txtExpiryDate;
        TextView txtAmount;

        TransactionHolder(View itemView) {
            super(itemView);
            ivPreview = (ImageView) itemView.findViewById(R.id.ivTransactionPreview);
            txtShowName = (TextView) itemView.findViewById(R.id.txtTransactionShowName);
            txtStartDate = (TextView) itemView.findViewById(R.id.txtTransactionStartDate);
            txtExpiryDate = (TextView) itemView.findViewById(R.id.txtTransactionExpiryDate);
            txtAmount = (TextView) itemView.findViewById(R.id.txtTransactionAmount);
            // The custom font is applied to the whole row view.
            FontUtils.setCustomFont(itemView, itemView.getContext().getAssets());
        }
    }
}
