/*
 * Lays out the certificate screen once its image has a measured size. The background comes from a
 * stored config blob if one is present, otherwise from a bundled asset. The name, message, course
 * and date views are then placed at fixed fractions of the image's height and width. Text sizes
 * shrink for small images, and all five views are made visible at the end. Only mode 0 has a case,
 * so any other mode leaves the screen unchanged.
 */
package app.listeners;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import net.quavivo.learnstudy.activities.Certificate;

import app.model.AppConfig;
import app.util.StringUtils;
import app.time.DateUtils;

/**
 * Mode selects the layout routine and target is the screen it fills.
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
				// The listener stays registered while the image height is still 0, so it runs
				// again on later layout passes; a pass with height 0 still runs the steps below
				// with zero margins.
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
				AppConfig setting = db.findConfig("AppCertificateImageBLOB");
				if (setting != null)
					bimage = setting.blob;
				// A blob of one byte or fewer counts as absent.
				if (bimage != null && bimage.length > 1) {
					imageDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(bimage, 0, bimage.length));
				} else {
					try {
						String fileDrawable = "images/certificates/certificate.jpg";
						AssetManager am = activity.getAssets();
						InputStream stream = am.open(fileDrawable);
						imageDrawable = Drawable.createFromStream(stream, null);
						stream.close();
					} catch (IOException e) {
					}
				}

				imageView.setImageDrawable(imageDrawable);

				// Tags go on a second line only when not empty; the result is then passed to
				// StringUtils.trim with "\n".
				if (!certificate.certificateData.tags.equalsIgnoreCase(""))
					text += certificate.certificateData.meta + "\n" + certificate.certificateData.tags;
				else
					text += certificate.certificateData.meta;
				certificate.messageView.setText(StringUtils.trim(text, "\n"));

				certificate.detailView.setText(certificate.certificateData.getUserName());
				certificate.courseView.setText(DateUtils.formatDate(certificate.certificateData.content));
				certificate.dateView.setText(certificate.certificateData.dateUpdated);

				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.detailView.getLayoutParams();
				// Passing 0 as both measure specs means UNSPECIFIED with no size limit, letting
				// the view measure its text before its margins change.
				certificate.detailView.measure(0, 0);
				// Offsets scale with the image; for a height of 1000 the top margins are 450, 610
				// and 780 for detail, message and course.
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
				// The variable is reused for the horizontal offset; a width of 800 gives 240,
				// which is the course view's left margin and also the date view's right margin
				// below.
				topMargin = (int) (imageWidth * 0.30);
				marginLayoutParams.leftMargin = topMargin;
				certificate.courseView.requestLayout();

				marginLayoutParams = (ViewGroup.MarginLayoutParams) certificate.dateView.getLayoutParams();
				certificate.dateView.measure(0, 0);
				marginLayoutParams.rightMargin = topMargin;
				certificate.dateView.requestLayout();

				// Sizes are left as laid out for heights of 550 or more and for a height of 0.
				if (imageHeight > 0) {
					if (imageHeight < 550) {
						certificate.detailView.setTextSize(16);
						certificate.messageView.setTextSize(16);
						certificate.courseView.setTextSize(14);
						certificate.dateView.setTextSize(14);
					}
					// Both checks run in order, so a height of 450 gets 16 and 14, while 300 is
					// first set to 16 and 14 and then overridden to 12 and 10.
					if (imageHeight < 400) {
						certificate.detailView.setTextSize(12);
						certificate.messageView.setTextSize(12);
						certificate.courseView.setTextSize(10);
						certificate.dateView.setTextSize(10);
					}
				}

				// The views become visible only after content and margins are set, so they do not
				// appear in their unpositioned state.
				certificate.certificateImage.setVisibility(View.VISIBLE);
				certificate.messageView.setVisibility(View.VISIBLE);
				certificate.detailView.setVisibility(View.VISIBLE);
				certificate.courseView.setVisibility(View.VISIBLE);
				certificate.dateView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
