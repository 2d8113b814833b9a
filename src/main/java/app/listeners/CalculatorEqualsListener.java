/*
 * Finishes a calculation when equals is pressed and checks whether the shown result matches one of
 * three configured codes. Each Calculator flag selects one operation on firstOperand and
 * secondOperand: decimalEntered adds, negativeEntered subtracts, operatorPending multiplies,
 * equalsPressed divides, errorShown takes the remainder. Reset codes turn off the
 * security_personal_safety_mode preference and apply it, portalCode opens Portal, and dataCode
 * calls AppUtils.handleDataCode.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.commentary.AppUtils;
import net.quavivo.learnstudy.activities.Calculator;
import net.quavivo.learnstudy.activities.Portal;

public final class CalculatorEqualsListener implements View.OnClickListener {
	public final Calculator calculator;
	public final int resetCodeA;
	public final int resetCodeB;
	public final int portalCode;
	public final int dataCode;
	
	public CalculatorEqualsListener(Calculator calculator, int resetCodeA, int resetCodeB, int portalCode, int dataCode) {
		this.portalCode = portalCode;
		this.dataCode = dataCode;
		this.resetCodeA = resetCodeA;
		this.resetCodeB = resetCodeB;
		this.calculator = calculator;
	}
	
	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public final void onClick(View v) {
		// An empty display ends the click with no calculation and no code check.
		if (calculator.display.getText().length() == 0) {
			return;
		}
		// The second operand is parsed only when an operator is pending; an empty display has
		// already returned above.
		if (calculator.decimalEntered || calculator.negativeEntered || calculator.operatorPending || calculator.equalsPressed || calculator.errorShown) {
			calculator.secondOperand = Float.parseFloat(calculator.display.getText() + "");
		}
		// Results are not chained; each set flag recomputes from the same two operands, and the
		// last one set decides what the display shows.
		if (calculator.decimalEntered) {
			calculator.display.setText(calculator.firstOperand + calculator.secondOperand + "");
			calculator.decimalEntered = false;
		}
		if (calculator.negativeEntered) {
			calculator.display.setText(calculator.firstOperand - calculator.secondOperand + "");
			calculator.negativeEntered = false;
		}
		if (calculator.operatorPending) {
			calculator.display.setText(calculator.firstOperand * calculator.secondOperand + "");
			calculator.operatorPending = false;
		}
		if (calculator.equalsPressed) {
			// Dividing by zero gives Infinity or NaN, which Float.parseFloat below still accepts.
			calculator.display.setText(calculator.firstOperand / calculator.secondOperand + "");
			calculator.equalsPressed = false;
		}
		if (calculator.errorShown) {
			calculator.display.setText(calculator.firstOperand % calculator.secondOperand + "");
			calculator.errorShown = false;
		}
		// certain results act as codes instead of plain calculations
		float secretCode = Float.parseFloat(calculator.display.getText().toString());
		// The code checks are separate ifs, so a value equal to several codes triggers each
		// matching action.
		if (secretCode == resetCodeA || secretCode == resetCodeB) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(calculator.activity).edit();
			boolean enable = false;
			edit.putBoolean("security_personal_safety_mode", enable).apply();
			AppUtils.applySafetyMode(calculator.activity);
		}
		if (secretCode == portalCode) {
			Intent intent = new Intent(calculator, Portal.class);
			calculator.startActivity(intent);
		}
		if (secretCode == dataCode) {
			AppUtils.handleDataCode(calculator.activity);
		}
	}
}
