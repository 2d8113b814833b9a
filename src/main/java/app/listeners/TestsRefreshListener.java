/*
 * Refreshes the Tests screen on click: every kind first calls syncFromFragment and then
 * toggleBible, in that order.
 */
package app.listeners;

import android.view.View;

import net.quavivo.learnstudy.activities.Tests;

public final class TestsRefreshListener implements View.OnClickListener {
    public final int kind;
    public final Tests tests;

    public TestsRefreshListener(final Tests tests, final int kind) {
        this.kind = kind;
        this.tests = tests;
    }

    @Override
    public final void onClick(final View view) {
        final Tests tests = this.tests;
        switch (this.kind) {
            case 1: {
                tests.syncFromFragment();
                tests.toggleBible();
                break;
            }
            default: {
                tests.syncFromFragment();
                tests.toggleBible();
                break;
            }
        }
    }
}
