package app.listeners;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.quavivo.learnstudy.activities.Register;
import com.google.android.gms.vision.barcode.Barcode;

public final class RegisterItemSelectListener implements DialogInterface.OnClickListener {

    public final Register register;
    public final ArrayList items;

    public RegisterItemSelectListener(Register register, ArrayList items) {
        this.register = register;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the chosen row and must index items, whose entries must be Barcode; displayValue
        // fills the name field.
        register.nameInput.setText(((Barcode) items.get(i)).displayValue);
    }
}
