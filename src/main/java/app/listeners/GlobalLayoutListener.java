package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.quavivo.learnstudy.activities.Certificate;

import app.model.AppConfig;
import app.text.StringUtils;
import app.time.DateUtils;
import app.navigation.ScreenMetrics;
import app.menu.DropdownPopup;
import app.menu.ModalPopup;
import app.menu.PopupItem;
import app.shared.AnchoredPopup;
import app.shared.SpinnerView;

/**
 * One listener serves several targets: mode picks the branch, and target is cast to the type that
 * branch expects, so a mismatched pair throws ClassCastException on the first layout pass. Every
 * mode not listed, including negatives, falls to the default branch.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final int mode;
	public final Object target;

	public GlobalLayoutListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onGlobalLayout() {
		Object obj = target;
		switch (mode) {
			case 0: {
				Certificate certificate = (Certificate) obj;
				// The listener stays registered while the image height is 0, so this whole body
				// runs on every pass until the image has a height. The pass that sees a nonzero
				// height removes it, and that pass still completes.
				if (certificate.certificateImage.getHeight() != 0)
					certificate.certificateImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int imageWidth = certificate.certificateImage.getWidth();
				int imageHeight = certificate.certificateImage.getHeight();
				String text = "";
				ImageView imageView = certificate.certificateImage;
				Drawable imageDrawable = null;

				Activity activity = certificate.activity;
				AppConfig db = new AppConfig(activity);
				byte[] bimage = new byte[0];
				AppConfig setting = db.findByKey("AppCertificateImageBLOB");
				if (setting != null)
					bimage = setting.blobValue;
				// A stored blob of 0 or 1 bytes counts as absent, and the bundled asset is used
				// instead. If the asset cannot be opened, the drawable stays null and the image is
				// cleared.
				if (bimage != null && bimage.length > 1) {
					imageDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(bimage, 0, bimage.length));
				} else {
					try {
						String fileDrawable = "images/certificates/certificate.jpg";
						AssetManager am = activity.getAssets();
						InputStream stream = am.open(fileDrawable);
						imageDrawable = Drawable.createFromStream(stream, null);
					} catch (IOException e) {
					}
				}

				imageView.setImageDrawable(imageDrawable);

				// The tags line is added only when tags is non-empty. Tags must not be null here.
				if (!certificate.certificateData.tags.equalsIgnoreCase(""))
					text += certificate.certificateData.meta + "\n" + certificate.certificateData.tags;
				else
					text += certificate.certificateData.meta;
				certificate.messageView.setText(StringUtils.trim(text, "\n"));

				certificate.detailView.setText(certificate.certificateData.getDetailText());
				certificate.courseView.setText(DateUtils.format(certificate.certificateData.content));
				certificate.dateView.setText(certificate.certificateData.dateUpdated);

				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.detailView.getLayoutParams();
				certificate.detailView.measure(0, 0);
				// Margins are fractions of the image height. For example, a height of 1000 gives
				// detail 450, message 610 and course 780. A height of 0 gives all 0.
				int topMargin = (int) (imageHeight * 0.45);
				marginLayoutParams.topMargin = topMargin;
				certificate.detailView.requestLayout();

				marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.messageView.getLayoutParams();
				certificate.messageView.measure(0, 0);
				topMargin = (int) (imageHeight * 0.61);
				marginLayoutParams.topMargin = topMargin;
				certificate.messageView.requestLayout();

				marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.courseView.getLayoutParams();
				certificate.courseView.measure(0, 0);
				topMargin = (int) (imageHeight * 0.78);
				marginLayoutParams.topMargin = topMargin;
				// The course left margin and the date right margin share one value, 30% of the
				// width. For example, a width of 800 gives 240 on both.
				topMargin = (int) (imageWidth * 0.30);
				marginLayoutParams.leftMargin = topMargin;
				certificate.courseView.requestLayout();

				marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.dateView.getLayoutParams();
				certificate.dateView.measure(0, 0);
				marginLayoutParams.rightMargin = topMargin;
				certificate.dateView.requestLayout();

				// The thresholds cascade. Below 400, both blocks run and the second wins. From 400
				// to 549, the sizes are 16 and 14. At 550 or more, the layout sizes are kept.
				if (imageHeight > 0) {
					if (imageHeight < 550) {
						certificate.detailView.setTextSize(16);
						certificate.messageView.setTextSize(16);
						certificate.courseView.setTextSize(14);
						certificate.dateView.setTextSize(14);
					}
					if (imageHeight < 400) {
						certificate.detailView.setTextSize(12);
						certificate.messageView.setTextSize(12);
						certificate.courseView.setTextSize(10);
						certificate.dateView.setTextSize(10);
					}
				}

				// All five views become visible only after the image, text and margins are set.
				certificate.certificateImage.setVisibility(View.VISIBLE);
				certificate.messageView.setVisibility(View.VISIBLE);
				certificate.detailView.setVisibility(View.VISIBLE);
				certificate.courseView.setVisibility(View.VISIBLE);
				certificate.dateView.setVisibility(View.VISIBLE);
				break;
			}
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
