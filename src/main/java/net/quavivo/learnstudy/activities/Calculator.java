/*
 * Wires an eighteen-button calculator screen. Each button except b18 gets a
 * CalculatorButtonListener with a fixed integer code, and b18 gets a CalculatorEqualsListener
 * built from four numbers read at start-up. Three of those numbers come from default shared
 * preferences, falling back to 333, 777 and 999 when a key is unset, and the fourth is parsed from
 * a string resource. The listeners receive this activity, so the public operands and flags below
 * are the state they can reach, and onCreate must finish before any button is pressed.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.CalculatorButtonListener;
import app.listeners.CalculatorEqualsListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.quavivo.learnstudy.R;

public class Calculator extends AppCompatActivity {
  /**
   * Set to this in onCreate and null until then.
   */
  public Calculator activity;
  public SharedPreferences sharedPreferences;
  public Button b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12, b13, b14, b15, b16, b17, b18;
  public TextView display;
  /**
   * Public calculation state. It starts at zero and false and is not changed anywhere in this
   * class after that.
   */
  public double firstOperand = 0;
  public double secondOperand = 0;
  public boolean errorShown = false;
  public boolean operatorPending = false;
  public boolean hasResult = false;
  public boolean negativeEntered = false;
  public boolean equalsPressed = false;
  public boolean decimalEntered = false;

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_calculator);
    activity = this;
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    b1 = findViewById(R.id.button1);
    b2 = findViewById(R.id.button2);
    b3 = findViewById(R.id.button3);
    b4 = findViewById(R.id.button4);
    b5 = findViewById(R.id.button5);
    b6 = findViewById(R.id.button6);
    b7 = findViewById(R.id.button7);
    b8 = findViewById(R.id.button8);
    b9 = findViewById(R.id.button9);
    b10 = findViewById(R.id.button10);
    b11 = findViewById(R.id.button11);
    b12 = findViewById(R.id.button12);
    b13 = findViewById(R.id.button13);
    b14 = findViewById(R.id.button14);
    b15 = findViewById(R.id.button15);
    b16 = findViewById(R.id.button16);
    b17 = findViewById(R.id.button17);
    b18 = findViewById(R.id.button18);
    display = findViewById(R.id.textView_calculator);

    // Each key is stored as a string, so it is read as one and parsed below. The value must hold
    // only an integer, because Integer.parseInt throws NumberFormatException otherwise and
    // onCreate fails. requireNonNull throws if getString still yields null.
    String switchProgramSecurityCalculatorKey = Objects.requireNonNull(sharedPreferences.getString("security_calculator_portal", String.valueOf(333)));

    String removePsmSecurityCalculatorKey = Objects.requireNonNull(sharedPreferences.getString("security_calculator_remove_psm", String.valueOf(777)));

    String wipeAllDataSecurityCalculatorKey = Objects.requireNonNull(sharedPreferences.getString("security_calculator_wipe_data", String.valueOf(999)));

    int switchProgramSecurityCalculatorKeyInt = Integer.parseInt(switchProgramSecurityCalculatorKey);
    int removePsmSecurityCalculatorKeyInt = Integer.parseInt(removePsmSecurityCalculatorKey);
    int wipeAllDataSecurityCalculatorDataKeyInt = Integer.parseInt(wipeAllDataSecurityCalculatorKey);
    // Unlike the three values above, this one comes from a string resource rather than from
    // preferences, so no stored setting changes it. The resource must also hold an integer.
    int wipeAllDataSecurityCalculatorKeyInt = Integer.parseInt(getString(R.string.security_calculator_help));

    // The codes do not follow the button numbering. b1 gets 8, b3 gets 16, b11 gets 15 and b17
    // gets 14, while b4 to b10 get 1 to 7 in order.
    b2.setOnClickListener(new CalculatorButtonListener(this, 0));
    b3.setOnClickListener(new CalculatorButtonListener(this, 16));
    b4.setOnClickListener(new CalculatorButtonListener(this, 1));
    b5.setOnClickListener(new CalculatorButtonListener(this, 2));
    b6.setOnClickListener(new CalculatorButtonListener(this, 3));
    b7.setOnClickListener(new CalculatorButtonListener(this, 4));
    b8.setOnClickListener(new CalculatorButtonListener(this, 5));
    b9.setOnClickListener(new CalculatorButtonListener(this, 6));
    b10.setOnClickListener(new CalculatorButtonListener(this, 7));
    b1.setOnClickListener(new CalculatorButtonListener(this, 8));
    b12.setOnClickListener(new CalculatorButtonListener(this, 9));
    b13.setOnClickListener(new CalculatorButtonListener(this, 10));
    b14.setOnClickListener(new CalculatorButtonListener(this, 11));
    b15.setOnClickListener(new CalculatorButtonListener(this, 12));
    b16.setOnClickListener(new CalculatorButtonListener(this, 13));
    // The four numbers are passed in this order: the remove-PSM key, the resource value, the
    // portal key, then the wipe-data key.
    b18.setOnClickListener(new CalculatorEqualsListener(this, removePsmSecurityCalculatorKeyInt, wipeAllDataSecurityCalculatorKeyInt, switchProgramSecurityCalculatorKeyInt, wipeAllDataSecurityCalculatorDataKeyInt));
    b17.setOnClickListener(new CalculatorButtonListener(this, 14));
    b11.setOnClickListener(new CalculatorButtonListener(this, 15));
  }
}
