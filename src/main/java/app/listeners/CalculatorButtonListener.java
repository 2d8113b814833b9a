package app.listeners;

import android.view.View;

import net.quavivo.learnstudy.activities.Calculator;

public final class CalculatorButtonListener implements View.OnClickListener {
	public final int action;
	public final Calculator this_;
	
	public CalculatorButtonListener(Calculator calculator, int action) {
		this.action = action;
		this_ = calculator;
	}
	
	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public final void onClick(View v) {
		// The action index is not the digit: 0 appends "1", 1 to 7 append "3" to "9", 8 appends
		// "0", and any other value appends "2".
		switch (action) {
			case 0:
				this_.display.setText(this_.display.getText() + "1");
				break;
			case 1:
				this_.display.setText(this_.display.getText() + "3");
				break;
			case 2:
				this_.display.setText(this_.display.getText() + "4");
				break;
			case 3:
				this_.display.setText(this_.display.getText() + "5");
				break;
			case 4:
				this_.display.setText(this_.display.getText() + "6");
				break;
			case 5:
				this_.display.setText(this_.display.getText() + "7");
				break;
			case 6:
				this_.display.setText(this_.display.getText() + "8");
				break;
			case 7:
				this_.display.setText(this_.display.getText() + "9");
				break;
			case 8:
				this_.display.setText(this_.display.getText() + "0");
				break;
			// Each operator stores the display as the first operand, sets its own flag and clears
			// the display. Plus sets decimalEntered, minus negativeEntered, times operatorPending,
			// divide equalsPressed, and modulo errorShown. Earlier flags are not cleared, so two
			// operators in a row both stay pending.
			case 9://PLUS
				if (this_.display.getText().length() != 0) {
					// A display holding only "." makes parseFloat throw.
					this_.firstOperand = Float.parseFloat(this_.display.getText() + "");
					this_.decimalEntered = true;
					this_.hasResult = false;
					this_.display.setText(null);
				}
				break;
			case 10://MINUS
				if (this_.display.getText().length() != 0) {
					this_.firstOperand = Float.parseFloat(this_.display.getText() + "");
					this_.negativeEntered = true;
					this_.hasResult = false;
					this_.display.setText(null);
				}
				break;
			case 11://MULTIPLY
				if (this_.display.getText().length() != 0) {
					this_.firstOperand = Float.parseFloat(this_.display.getText() + "");
					this_.operatorPending = true;
					this_.hasResult = false;
					this_.display.setText(null);
				}
				break;
			case 12://DIVIDE
				if (this_.display.getText().length() != 0) {
					this_.firstOperand = Float.parseFloat(this_.display.getText() + "");
					this_.equalsPressed = true;
					this_.hasResult = false;
					this_.display.setText(null);
				}
				break;
			case 13://MODULO
				if (this_.display.getText().length() != 0) {
					this_.firstOperand = Float.parseFloat(this_.display.getText() + "");
					this_.errorShown = true;
					this_.hasResult = false;
					this_.display.setText(null);
				}
				break;
			case 14://BACKSPACE
				String digits = this_.display.getText().toString();
				if (!digits.isEmpty()) {
					if (digits.endsWith(".")) {
						this_.hasResult = false;
					}
					digits = digits.substring(0, digits.length() - 1);
				}
				this_.display.setText(digits);
				// Backspace zeroes the second operand, and the first only when no operator is
				// pending. It leaves any pending operator flag as it was, and clears hasResult
				// when it deletes the decimal point.
				if (!this_.decimalEntered && !this_.negativeEntered && !this_.operatorPending
						&& !this_.equalsPressed && !this_.errorShown) {
					this_.firstOperand = 0.0;
				}
				this_.secondOperand = 0.0;
				break;
			case 15://DECIMAL POINT
				// hasResult limits each operand to one decimal point. Every operator clears it,
				// and backspace clears it when it deletes the point, so another may be entered.
				if (!this_.hasResult) {
					this_.display.setText((this_.display.getText().length() == 0 ? "0" : "")
							+ this_.display.getText() + ".");
					this_.hasResult = true;
				}
				break;
			default:
				this_.display.setText(this_.display.getText() + "2");
				break;
		}
	}
}
