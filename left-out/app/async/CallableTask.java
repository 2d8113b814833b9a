package app.async;

import A0.h_2;

import app.ui.WebBridgeTask;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The kind picks the operation. 0 reads through a WorkDatabase, and any other value submits a
 * wrapped task. The untyped fields are cast to match the kind, so a mismatch throws
 * ClassCastException.
 */
public final class CallableTask implements Callable {

    public final int kind;
    public final Object target;
    public final Object list;
    public final Object payload;

    public CallableTask(Object target, Object list, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                WorkDatabase database = ((h_2) this.target).e;
                I0.u_2 dao = database.v();
                String id = (String) this.payload;
                ArrayList results = dao.d(id);
                ((ArrayList) this.list).addAll(results);
                return database.u().l(id);
            }
            default: {
                u2.e_2 service = (u2.e_2) this.target;
                WebBridgeTask task = new WebBridgeTask((Callable) list, 21, (com.google.android.material.datepicker.h_2) payload);
                return service.i.submit(task);
            }
        }
    }
}
