/*
 * Checks the wallet screen in two cases: a signed-in customer with a wallet id, whose balance and
 * transaction history appear once loaded, and a customer with id 0 and an empty wallet id, whose
 * screen shows the server's message. The second case then starts the wallet again with a stored
 * flag string, and the wallet tab is gone. Both cases go through openWallet, which builds the home
 * screen, stores the wallet id and follows the drawer to the wallet.
 */
package com.galnofen.vikastravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.activity.WalletActivity;
import com.galnofen.vikastravels.preferences.SessionManager;

import org.junit.Test;

public class WalletTest extends AppTestBase {

    /** Opens the wallet from the home screen's drawer, with the session of a login of this customer. */
    private WalletActivity openWallet(String name, String mobile, String email, int custId, String walletId) {
        NavigationDrawerActivity home = MyBookingTest.homeAs(custId, name, mobile, email);
        // The wallet id goes into the session after the home screen exists, since SessionManager
        // takes that context, and before the drawer tap, so it is already stored when the wallet
        // opens.
        new SessionManager(home).setPassWalletId(walletId);
        openFromDrawer(home, R.id.nav_wallet);
        return follow(home, WalletActivity.class);
    }

    @Test
    public void walletShowsTheBalanceAndTheHistoryFromTheServer() {
        WalletActivity wallet = openWallet("Ravi Kumar", "9876543210", "ravi@example.com", 101, "W000101");
        TabLayout tabs = (TabLayout) wallet.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Wallet", tabs.getTabAt(0).getText());
        assertEquals("Transaction History", tabs.getTabAt(1).getText());

        // The balance arrives later, so the test waits for it before reading the other fields. The
        // amount is checked as the balance text, as the amount text with the rupee sign, and in
        // the session without the sign.
        waitFor(() -> text(wallet, R.id.wallet_balance).equals("\u20B9 350.00"));
        assertEquals("W000101", text(wallet, R.id.txt_wallet_id));
        assertEquals("\u20B9 350.00", text(wallet, R.id.txt_wallet_amount));
        assertEquals("350.00", new SessionManager(wallet).getWalletBalance());

        ((ViewPager) wallet.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView history = (ListView) wallet.findViewById(R.id.list_transactions);
        // Right after the switch to the second page the adapter can still be null, so the test
        // waits for it.
        waitFor(() -> history.getAdapter() != null);
        assertEquals(3, history.getAdapter().getCount());
        // Each item is one string: the date, two spaces, the description, a line break, then a
        // sign and the amount. Only two of the three items are compared.
        assertEquals("2024-03-02  Refund of a cancelled ticket\n+ \u20B9 200.00", history.getAdapter().getItem(0));
        assertEquals("2024-02-10  Ticket Pune to Mumbai\n- \u20B9 350.00", history.getAdapter().getItem(1));
    }

    @Test
    public void anUnknownCustomerGetsTheServersAnswerAndFlag17OffHidesTheWalletTab() {
        // With customer id 0 and an empty wallet id, both tabs wait for the same message, and the
        // balance view keeps only its rupee prefix.
        WalletActivity wallet = openWallet("Guest", "9000000000", "guest@example.com", 0, "");
        waitFor(() -> text(wallet, R.id.txt_wallet_amount).equals("No wallet found for this customer"));
        waitFor(() -> text(wallet, R.id.txt_history_status).equals("No wallet found for this customer"));
        assertEquals("\u20B9 ", text(wallet, R.id.wallet_balance));

        // flag 18 (index 17) off as the splash stores it; unset flags read as on
        PreferenceManager.getDefaultSharedPreferences(wallet).edit().putString("WalletRechargeActivity", "18:0").commit();
        // A new WalletActivity is started because the first one was created before the flag string
        // was stored.
        WalletActivity historyOnly = start(WalletActivity.class);
        TabLayout tabs = (TabLayout) historyOnly.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Transaction History", tabs.getTabAt(0).getText());
        // With the wallet tab gone, its amount view is not in the layout, so the lookup gives
        // null.
        assertNull(historyOnly.findViewById(R.id.txt_wallet_amount));
    }
}
