package app.listeners;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.textfield.ClearableEditor;
import app.textfield.ActionHandler;
import app.textfield.PasswordToggle;

public final class ClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		Object obj = target;

		switch (mode) {
			case 11: {
				((com.google.android.material.datepicker.l_2) obj).T();
				throw null;
			}
			case 12: {
				ClearableEditor clearableEditor = (ClearableEditor) obj;
				EditText editText = clearableEditor.editText;
				// A null field makes this a no-op. refreshState runs even when the editable was
				// null.
				if (editText != null) {
					Editable editable = editText.getText();
					if (editable != null) {
						editable.clear();
					}
					clearableEditor.refreshState();
				}
				break;
			}
			case 13: {
				ActionHandler actionHandler = (ActionHandler) obj;
				actionHandler.handleClick();
				break;
			}
			default: {
				PasswordToggle passwordToggle = (PasswordToggle) obj;
				TextView field = passwordToggle.editText;
				if (field != null) {
					// The caret position is saved before the switch and restored after it. A value
					// of -1 means no selection, and restoring is skipped.
					int selectionHand = field.getSelectionEnd();
					// Any transformation other than password masking becomes masked, and masked
					// becomes plain.
					if (passwordToggle.editText == null || !(passwordToggle.editText.getTransformationMethod() instanceof PasswordTransformationMethod)) {
						passwordToggle.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						passwordToggle.editText.setTransformationMethod(null);
					}
					if (selectionHand >= 0)
						passwordToggle.editText.setSelection(selectionHand);
					passwordToggle.refreshState();
				}
				break;
			}
		}
	}
}
