package com.galnofen.vikastravels.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.activity.InternetErrorActivity;
import com.galnofen.vikastravels.activity.WalletActivity;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Wallet tab of WalletActivity: the customer's wallet id and holder from the session, and the
 * balance that ITSWalletDetails answers (the first entry's JM_PayableAmount, as the checkout reads
 * it). The balance is saved to the session and shown in the screen's header too.
 */
public class WalletFragment extends Fragment {
    SessionManager session;
    TextView walletIdText, holderText, balanceText;
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        session = new SessionManager(getActivity());
        walletIdText = (TextView) view.findViewById(R.id.txt_wallet_id);
        holderText = (TextView) view.findViewById(R.id.txt_wallet_holder);
        balanceText = (TextView) view.findViewById(R.id.txt_wallet_amount);
        walletIdText.setText(session.getPassWalletId());
        holderText.setText(session.getRegName() + "\n" + session.getRegPhone());
        balanceText.setText("\u20B9 " + session.getWalletBalance());
        new WalletTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestBuilder.getItsWalletDetails(41,
                session.getRegPhone(), session.getRegEmail(), "YOUR_WALLET_API_KEY"));
        return view;
    }

    class WalletTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return serviceClient.callService("ITSWalletDetails", params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (!isAdded()) {
                return;
            }
            if (response.equals("")) {
                startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                return;
            }
            Document document = serviceClient.parseXml(response);
            NodeList entries = document.getElementsByTagName("ITSWalletTranscationDetail");
            if (entries.getLength() > 0) {
                session.setWalletBalance(((Element) entries.item(0)).getElementsByTagName("JM_PayableAmount").item(0)
                        .getTextContent());
                balanceText.setText("\u20B9 " + session.getWalletBalance());
                WalletActivity.walletBalanceView.setText("\u20B9 " + session.getWalletBalance());
            } else {
                // No wallet entries: the server's message says why (e.g. no wallet for this customer).
                balanceText.setText(((Element) document.getElementsByTagName("StatusMessage").item(0))
                        .getElementsByTagName("StatusMessage").item(0).getTextContent());
            }
        }
    }
}
