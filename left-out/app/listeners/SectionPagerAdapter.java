package app.listeners;

import android.database.DataSetObservable;
import android.view.ViewGroup;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.O_2;
import h.m_2;
import y0.a_2;

public final class SectionPagerAdapter extends a_2 {

    public final FragmentManager fragmentManager;
    public BackStackRecord curTransaction;
    public final int transactionCount;
    public Fragment curPrimaryItem;
    public boolean inTransaction;

    public SectionPagerAdapter(m_2 activity, FragmentManager fm, int type) {
        super();
        // allocated and discarded; the result is never used
        new DataSetObservable();
        curTransaction = null;
        curPrimaryItem = null;
        fragmentManager = fm;
        transactionCount = 0;
    }

    @Override
    public void c(final ViewGroup container) {
        // A container without an id (View.NO_ID, -1) is rejected at once.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this
                + " requires a view id");
        }
    }

    @Override
    public void a(final Fragment f) {
        // The transaction is created lazily and shared by every detach until b() commits it.
        if (curTransaction == null) {
            curTransaction = new BackStackRecord(fragmentManager);
        }
        BackStackRecord fragTransaction = curTransaction;
        // A fragment held by a different manager than the pending transaction's cannot be detached
        // through it.
        if (f.A != null && f.A != fragTransaction.p) {
            throw new IllegalStateException(
                    "Cannot detach Fragment attached to a different FragmentManager. Fragment "
                        + f.toString()
                        + " is already attached to a FragmentManager.");
        }
        fragTransaction.b(new O_2(6, f));
        // A detached fragment cannot remain the primary item.
        if (f.equals(curPrimaryItem)) {
            curPrimaryItem = null;
        }
    }

    @Override
    public void b() {
        BackStackRecord fragTransaction = curTransaction;
        if (fragTransaction != null) {
            // inTransaction blocks re-entry. A nested call during the commit skips committing but
            // still drops curTransaction, and the finally clause resets the flag even if the
            // commit throws.
            if (!inTransaction) {
                try {
                    inTransaction = true;
                    if (fragTransaction.g) {
                        throw new IllegalStateException(
                                "This transaction is already being added to the "
                                        + "back stack");
                    }
                    fragTransaction.p.y(fragTransaction, true);
                } finally {
                    inTransaction = false;
                }
            }
            // Cleared whether or not a commit ran, so the next detach starts a fresh transaction.
            curTransaction = null;
        }
    }
}
