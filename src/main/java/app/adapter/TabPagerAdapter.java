package app.adapter;

import android.database.DataSetObservable;

import androidx.fragment.app.g0;
import androidx.fragment.app.q_2;

import java.util.ArrayList;

public final class TabPagerAdapter extends x0.a_2 {
    public ArrayList fragmentList;
    public final g0 fragmentManager;
    public androidx.fragment.app.a_2 currentTransaction = null;
    public q_2 currentFragment = null;

    /**
     * This acts only when a transaction is pending. The field is then cleared, so a second call
     * does nothing until a new transaction is stored.
     */
    @Override
    public final void a() {
        androidx.fragment.app.a_2 transaction = this.currentTransaction;
        if (transaction != null) {
            transaction.d(true);
            this.currentTransaction = null;
            g0 manager = fragmentManager;
            manager.w(true);
            manager.A();
        }
    }

    public TabPagerAdapter(g0 fm) {
        new DataSetObservable();
        fragmentManager = fm;
    }
}
