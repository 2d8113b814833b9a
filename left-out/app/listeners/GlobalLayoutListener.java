package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import app.navigation.ScreenMetrics;
import app.menu.DropdownPopup;
import app.menu.ModalPopup;
import app.menu.PopupItem;
import app.shared.AnchoredPopup;
import app.shared.SpinnerView;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	@Override
	public final void onGlobalLayout() {
		Object obj = target;
		switch (mode) {
			case 1: {
				NavigationView navigationView = (NavigationView) obj;
				// getLocationOnScreen writes x into index 0 and y into index 1 of the array passed
				// in.
				navigationView.getLocationOnScreen(navigationView.t);
				int l = navigationView.t[1];
				boolean isTop = true;
				if (l != 0)
					isTop = false;
				// Padding changes only when the top state flips, not on every pass. Top inset
				// padding applies only when the header is empty and the view is at the top.
				if (navigationView.q.atScreenTop != isTop) {
					navigationView.q.atScreenTop = isTop;
					boolean shouldAddPadding = navigationView.q.headerLayout.getChildCount() <= 0 && navigationView.q.atScreenTop;
					int maybeInsetTop = shouldAddPadding ? navigationView.q.topInset : 0;
					navigationView.q.menuView.setPadding(0, maybeInsetTop, 0, navigationView.q.menuView.getPaddingBottom());
				}
				navigationView.setDrawTopInsetForeground(isTop && navigationView.w);
				isTop = true;
				l = navigationView.t[0];
				// The left inset is drawn when x is 0, or when x plus the width is 0.
				if (l != 0 && navigationView.getWidth() + l != 0)
					isTop = false;
				navigationView.setDrawLeftInsetForeground(isTop);
				Activity activity = null;
				Context context = navigationView.getContext();
				// This unwraps ContextWrapper layers down to the Activity. If none is found, the
				// bottom and right flags are left as they were.
				while (context instanceof ContextWrapper) {
					if (context instanceof Activity) {
						activity = (Activity) context;
						break;
					}
					context = ((ContextWrapper) context).getBaseContext();
				}
				if (activity != null) {
					int i = Build.VERSION.SDK_INT;
					isTop = false;
					int i2 = ScreenMetrics.state;
					Rect parentContentBounds = new Rect();
					WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					// On API 30 and later, bounds come from the current window metrics. Earlier
					// versions use the real display size from origin 0,0.
					if (i >= Build.VERSION_CODES.R) {
						parentContentBounds = wm.getCurrentWindowMetrics().getBounds();
					} else {
						Display display = wm.getDefaultDisplay();
						Point outPoint = new Point();
						display.getRealSize(outPoint);
						parentContentBounds.right = outPoint.x;
						parentContentBounds.bottom = outPoint.y;
					}
					// The bottom inset needs the view's bottom to sit exactly at the bounds bottom
					// and the navigation bar colour to have nonzero alpha.
					if (parentContentBounds.height() - ((View) navigationView).getHeight() == navigationView.t[1])
						isTop = true;
					boolean hasQImplicitNavbarScrim = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
					navigationView.setDrawBottomInsetForeground(isTop && hasQImplicitNavbarScrim && navigationView.x);
					isTop = true;
					if (parentContentBounds.width() != navigationView.t[0] && parentContentBounds.width() - navigationView.getWidth() != navigationView.t[0])
						isTop = false;
					navigationView.setDrawRightInsetForeground(isTop);
				}
				break;
			}
			case 2: {
				DropdownPopup dropdownPopup = (DropdownPopup) obj;
				if (!dropdownPopup.isShowing())
					break;
				ArrayList<PopupItem> items = dropdownPopup.popupItems;
				int itemSize = items.size();
				if (itemSize > 0) {
					// Only the first item's modal flag is checked. If it is set, the method
					// returns and no item is re-shown.
					if (items.get(0).popupWindow.modal)
						return;
					View dropdownAnchorView = dropdownPopup.anchorView;
					// A missing or hidden anchor dismisses the popup. Otherwise each item is shown
					// again so it follows the anchor. An empty list does nothing.
					if (dropdownAnchorView != null && dropdownAnchorView.isShown()) {
						for (PopupItem menuItem: items) {
							menuItem.popupWindow.show();
						}
					} else {
						dropdownPopup.dismiss();
					}
				}
				break;
			}
			case 3: {
				ModalPopup modalPopup = (ModalPopup) obj;
				if (!modalPopup.isShowing())
					break;
				if (modalPopup.popupWindow.modal)
					break;
				View anchorView = modalPopup.anchorView;
				// Re-showing follows the anchor. A missing or hidden anchor dismisses the popup.
				if (anchorView != null && anchorView.isShown())
					modalPopup.popupWindow.show();
				else
					modalPopup.dismiss();
				break;
			}
			case 4: {
				SpinnerView spinnerPopup = (SpinnerView) obj;
				// The popup is shown at most once per registration, because the listener removes
				// itself on this same pass.
				if (!spinnerPopup.getInternalPopup().isShowing()) {
					int textDirection = spinnerPopup.getTextDirection();
					int textAlignment = spinnerPopup.getTextAlignment();
					spinnerPopup.popup.show(textDirection, textAlignment);
				}
				ViewTreeObserver viewTreeObserver = spinnerPopup.getViewTreeObserver();
				if (viewTreeObserver != null) {
					viewTreeObserver.removeOnGlobalLayoutListener(this);
				}
				break;
			}
			default: {
				AnchoredPopup ap = (AnchoredPopup) obj;
				View anchorv = ap.anchorView;
				// The anchor must be attached and have some visible area. getGlobalVisibleRect
				// fills visibleRect as it checks.
				if (anchorv.isAttachedToWindow() && anchorv.getGlobalVisibleRect(ap.visibleRect)) {
					ap.updateLayout();
					ap.show();
				} else {
					ap.dismiss();
				}
				break;
			}
		}
	}
}
