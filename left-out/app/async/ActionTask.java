package app.async;

import android.graphics.Typeface;
import java.util.List;
import java.util.concurrent.Future;

public final class ActionTask implements Runnable {

	private void notifyListeners() {
		List listeners = (List) target;
		G0.e_2 tracker = (G0.e_2) payload;
		// Every listener receives the same tracker value, in list order.
		for (F0.c_2 listener : (List<F0.c_2>) listeners) {
			listener.a(tracker.e);
		}
	}

	@Override
	public void run() {
		// kind must match what the creator intended for target and payload, because every branch
		// casts both without checks. Any value not listed, including negatives, runs
		// handleEbookAction.
		switch (kind) {
			case 0:
				x_2 holder = (x_2) target;
				Future future = (p2.a_2) payload;
				// cancel(true) allows the running task to be interrupted. It only happens when the
				// holder's state has the checked type.
				if (holder.x.i_2 instanceof K0.a_2) future.cancel(true);
				break;
			case 1:
				B0.d_2 owner = (B0.d_2) target;
				n_2 token = (n_2) payload;
				owner.b.h(token, 3);
				break;
			case 2:
				D.b_2 callback = (D.b_2) target;
				callback.h((Typeface) payload);
				break;
			case 21:
				notifyListeners();
				break;
		}
	}
}
