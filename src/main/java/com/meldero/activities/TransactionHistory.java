/*
 * Shows the signed-in user's rent history as a vertical list and opens the player for a tapped
 * entry. onCreate sets up the list's layout manager and starts an asynchronous GET for the user's
 * transactions. GetTransactionHistoryCallback parses the response and attaches an adapter only
 * when at least one entry comes back. The adapter reports taps to onItemClicked, which passes the
 * entry's show ID to PlayerActivity.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.AdapterRVTransactionHistory;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;

/**
 * Implements RVItemClickListener so the adapter can hand back the tapped ReturnObject together
 * with its view and position.
 */
public class TransactionHistory extends BaseActivity implements RVItemClickListener<ReturnObject> {

    private Context mContext;
    private EPICPreferences preferences;
    private TextView txtHeading;
    private RecyclerView rvTransactionHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());
        preferences = new EPICPreferences(this);
        back.setVisibility(View.VISIBLE);
        mContext = this;

        txtHeading = (TextView) findViewById(R.id.txtHeading);
        rvTransactionHistory = (RecyclerView) findViewById(R.id.rvTransactionHistory);

        // The list scrolls vertically and is not reversed; up to 3 items are laid out ahead of
        // scrolling once prefetch is on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setInitialPrefetchItemCount(3);
        linearLayoutManager.setItemPrefetchEnabled(true);
        rvTransactionHistory.setLayoutManager(linearLayoutManager);

        // The request runs asynchronously, so the list stays empty until the callback sets an
        // adapter.
        callGetTransactionHistoryWebservice();

        txtHeading.setText("Rent History");

        // Keeps up to 30 off-screen item views bound, so scrolling back over them does not rebind
        // them.
        rvTransactionHistory.setItemViewCacheSize(30);
        rvTransactionHistory.setDrawingCacheEnabled(true);
        rvTransactionHistory.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }


    /**
     * calling webservice to get user transaction details
     */
    private void callGetTransactionHistoryWebservice() {
        // The URL path takes the stored USER_ID and DEVICE_RESOLUTION, and the query is fixed at
        // pageNumber=0, so only the first page is ever requested.
        String strUserID = preferences.getString("USER_ID");
        String strURL = "http://media-api.example/PMMWebAPI/GetUserTransactionDetails/" + strUserID + "/"
                + preferences.getString("DEVICE_RESOLUTION") + "?pageNumber=0";

        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(strURL, mContext,
                "GET", "", new GetTransactionHistoryCallback(), true);
        webServiceCallAsyncTask.execute();
    }

    private class GetTransactionHistoryCallback implements WebserviceCallListener {

        @Override
        public void onSuccess(Object object) {
            try {
                ArrayList<ReturnObject> userTransactions =
                        (ArrayList<ReturnObject>) ParseResponse.webServiceParseResponse(object, mContext);

                // An empty result leaves the RecyclerView with no adapter, so the screen shows
                // only the heading and no message.
                if (userTransactions.size() != 0) {
                    AdapterRVTransactionHistory rvAdapter = new AdapterRVTransactionHistory(mContext,
                            userTransactions);
                    rvAdapter.setRvItemClickListener(TransactionHistory.this);
                    // Stable IDs are enabled before the adapter is attached, because they cannot
                    // be changed once it has observers.
                    rvAdapter.setHasStableIds(true);
                    rvTransactionHistory.setAdapter(rvAdapter);
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {
            // The failure object's toString() text is shown to the user as is.
            EPICUtils.showToast(mContext, object.toString());

        }
    }

    @Override
    public void onItemClicked(View v, int position, ReturnObject data) {
        EPICApplication.getInstance().trackEvent("Transaction History Item Click", "Transaction History Item Click", "Transaction History Item Click");
        // Only the show ID is passed to the player, under the "SHOW_ID" extra.
        int showId = data.getShowID();
        Intent mpdIntent = new Intent(mContext, PlayerActivity.class)
                .putExtra("SHOW_ID", showId);
        mContext.startActivity(mpdIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
    }
}
