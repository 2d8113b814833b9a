/*
 * Turns a view click into one of eleven UI actions, chosen by the mode number given at
 * construction, with target being the screen, fragment, dialog or view holder the action works on.
 * Each mode casts target to its own type, so a listener built with a mismatched pair throws
 * ClassCastException on click. Modes without a case do nothing. Several modes open the Certificate
 * screen with "id" and "type" extras, and the two resource modes mark the resource in the database
 * before opening Sync.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Certificate;
import net.quavivo.learnstudy.activities.Congratulations;
import net.quavivo.learnstudy.activities.Licence;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.activities.Progress;
import net.quavivo.learnstudy.activities.ProgressCertificatesList;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.Sync;

import app.model.TemplateItem;
import app.model.NoteDeleter;
import app.model.TextItem;
import app.learn.adapters.NoteViewHolder;
import app.learn.adapters.CertificateViewHolder;
import app.learn.adapters.DeleteClickListener;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.EbookFragment;
import app.ui.NoteEditorFragment;
import app.ui.PdfViewerFragment;
import app.ui.SyncProgressDialog;
import app.bible.db.DatabaseHelper;
import app.util.FileUtils;

/**
 * Holds one immutable (mode, target) pair, so a single class can serve many buttons without an
 * inner class per button.
 */
public final class ClickListener implements View.OnClickListener {
	public final int mode;
	public final Object target;

	public ClickListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		// Copied to a local once so every case casts the same reference.
		Object obj = target;

		switch (mode) {
			case 0: {
                String certificatesDirectory = Congratulations.certificatesDirectory;
				// Opens Certificate for the plan just completed, tagging the request as a plan
				// certificate.
				Congratulations congratulations = (Congratulations) obj;
				Intent intent = new Intent(congratulations.activity, Certificate.class);
				intent.putExtra("id", congratulations.planId);
				intent.putExtra("type", "plan");
				congratulations.startActivity(intent);
				break;
			}
			case 1: {
                int defaultFlag = Licence.defaultFlag;
				Context context = (Licence) obj;
				context.startActivity(new Intent(context, Sync.class));
				break;
			}
			case 2: {
				// Does nothing until the plan is loaded.
				PlanSessionView planSessionView = (PlanSessionView) obj;
				if (planSessionView.plan == null)
					break;
				// A rotation below 100 reopens a session; 100 or more shows the plan certificate
				// instead.
				if (planSessionView.plan.rotation < 100) {
					try {
						// The session is found by matching each adapter item's itemId to the
						// plan's createdAt value, so a plan whose createdAt matches no item passes
						// null to openSession.
						long id = planSessionView.plan.createdAt;
						TemplateItem item = null;
						for (TemplateItem sessionItem: (ArrayList<TemplateItem>) planSessionView.sessionAdapter.items) {
							if (sessionItem.itemId == id) {
								item = sessionItem;
								break;
							}
						}
						planSessionView.openSession(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(view.getContext(), Certificate.class);
					intent.putExtra("id", planSessionView.plan.planId);
					intent.putExtra("type", "plan");
					planSessionView.startActivity(intent);
				}
				break;
			}
			case 3: {
                int zero = Progress.zero;
				Context context = (Progress) obj;
				context.startActivity(new Intent(context, ProgressCertificatesList.class));
				break;
			}
			case 4: {
                int zeroValue = Splash.ZERO_VALUE;
				Splash splash = (Splash) obj;
                // Finishing first and then starting the same intent relaunches the splash screen
                // as a fresh instance.
                splash.finish();
				Intent intent = splash.getIntent();
				splash.startActivity(intent);
				break;
			}
			case 5: {
				NoteViewHolder noteViewHolder = (NoteViewHolder) obj;
				int noteIndex = noteViewHolder.getBindingAdapterPosition();
				// A holder being removed or rebound has no position, and reading the list at
				// NO_POSITION (-1) would throw.
				if (noteIndex == RecyclerView.NO_POSITION) break;
				NoteDeleter note = (NoteDeleter) noteViewHolder.adapter.items.get(noteIndex);
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(view.getResources().getString(R.string.delete_note_title));
				builder.setMessage(view.getResources().getString(R.string.delete_note_description));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				// The OK button hands the holder to DeleteClickListener, which reads the row
				// itself; Cancel has no listener and only closes the dialog.
				builder.setPositiveButton(android.R.string.ok, new DeleteClickListener(noteViewHolder));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
				break;
			}
			case 6: {
				CertificateViewHolder certificateViewHolder = (CertificateViewHolder) obj;
				int certificateIndex = certificateViewHolder.getBindingAdapterPosition();
				if (certificateIndex == RecyclerView.NO_POSITION) break;
				TextItem certificate = (TextItem) certificateViewHolder.adapter.items.get(certificateIndex);
				Intent intent = new Intent(view.getContext(), Certificate.class);
				intent.putExtra("id", certificate.id);
				// The item's title is sent as the "type" extra, unlike the plan modes, which send
				// the literal "plan".
				intent.putExtra("type", certificate.title);
				view.getContext().startActivity(intent);
				break;
			}
			case 7: {
				EbookFragment ebookFragment = (EbookFragment) obj;
				DatabaseHelper biblemanager = new DatabaseHelper(ebookFragment.activity);
				SQLiteDatabase myDataBase = null;
				try {
					// openDatabase and close run before getReadableDatabase; an SQLException
					// anywhere here leaves myDataBase null, which skips the update below.
					biblemanager.openDatabase();
					biblemanager.close();
					myDataBase = biblemanager.getReadableDatabase();
				} catch (SQLException e) {
				}
				long resourceId = ebookFragment.resource.resourceId;
				// A resource id of zero or less, or a database that could not be opened, skips the
				// update but still opens Sync.
				if (resourceId > 0 && myDataBase != null) {
					ContentValues cv = new ContentValues();
					cv.put("ToDownload", -1);
					// The id is a long, so concatenating it into the where clause yields only
					// digits, for example "ResourceID = 42".
					myDataBase.update("resources", cv, "ResourceID = " + resourceId, null);
				}
				biblemanager.close();
				ebookFragment.startActivity(new Intent(ebookFragment.getActivity(), Sync.class));
				break;
			}
			case 8: {
				NoteEditorFragment noteEditorFragment = (NoteEditorFragment) obj;
				// Escaping comes before the newline swap so the inserted <br> tags are not
				// themselves escaped; "a<b\nc" becomes "a&lt;b<br>c".
				String formattedString = TextUtils.htmlEncode(noteEditorFragment.noteText.getText().toString()).replaceAll("\n", "<br>");
				FileUtils.exportHtml(noteEditorFragment.activity, formattedString);
				break;
			}
			case 9: {
				PdfViewerFragment pdfViewerFragment = (PdfViewerFragment) obj;
				// Same steps as mode 7, for the resource shown in the PDF viewer.
				DatabaseHelper manager = new DatabaseHelper(pdfViewerFragment.activity);
				SQLiteDatabase database = null;
				try {
					manager.openDatabase();
					manager.close();
					database = manager.getReadableDatabase();
				} catch (SQLException e) {
				}
				long resourceId = pdfViewerFragment.resource.resourceId;
				if (resourceId > 0 && database != null) {
					ContentValues values = new ContentValues();
					values.put("ToDownload", -1);
					database.update("resources", values, "ResourceID = " + resourceId, null);
				}
				manager.close();
				pdfViewerFragment.startActivity(new Intent(pdfViewerFragment.getActivity(), Sync.class));
				break;
			}
			case 10: {
				SyncProgressDialog syncProgressDialog = (SyncProgressDialog) obj;
				// The title is changed to the stop message before the dialog is dismissed.
				syncProgressDialog.titleView.setText(syncProgressDialog.requireContext().getText(R.string.syncing_server_stop));
				syncProgressDialog.dismiss();
				break;
			}
		}
	}
}
