package com.bellevio.modules.orders;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellevio.R;
import com.bellevio.model.HealthAccount;

/**
 * Payment choice dialog of the order confirmation screen. It lists the host's paymentAccounts (the
 * wallets that can pay) and places the order with the one the member taps. Created with new and
 * shown by the host, so it reads everything from its activity, which must be a
 * WPOrderConfirmActivity.
 */
public class WPPaymentOptionFragment extends DialogFragment {

    ListView lvPaymentAccounts;
    WPPaymentAccountAdapter paymentAccountAdapter;

    public WPPaymentOptionFragment() {
    }

    /**
     * The list is read each time the dialog's view is built, so a dialog shown again sees the
     * accounts the host loaded since.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_option, container, false);
        if (getDialog() != null) {
            getDialog().setTitle("Payment Options");
        }
        lvPaymentAccounts = (ListView) view.findViewById(R.id.lvPaymentAccounts);

        final WPOrderConfirmActivity confirmActivity = (WPOrderConfirmActivity) getActivity();
        paymentAccountAdapter = new WPPaymentAccountAdapter(confirmActivity.paymentAccounts, getActivity());
        lvPaymentAccounts.setAdapter(paymentAccountAdapter);
        lvPaymentAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HealthAccount selectedAccount = paymentAccountAdapter.getItem(position);
                // The dialog closes first; placeOrder then books with the chosen wallet, or shows
                // the insufficient balance message.
                dismiss();
                confirmActivity.placeOrder(selectedAccount);
            }
        });

        return view;
    }
}
