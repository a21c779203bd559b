/*
 * Lets the user type a guide number instead of scanning it, and hands it back to the activity that
 * started it. A text watcher on the field swaps two buttons, so the enabled one shows only while
 * the field holds text. Clicking the enabled button hides the keyboard and finishes with result
 * code 3, with the typed text under "codGuia". Scanner reads that result in onActivityResult.
 */
package com.pelvinix.encarga.activity.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvinix.encarga.R;

public class IngresoGuia extends AppCompatActivity {

    private EditText editTextNumGuia;
    private Button buttonRegistroGuiaEnable, buttonRegistroGuiaDisable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingreso_guia);

        editTextNumGuia = findViewById(R.id.editTextNumGuia);
        editTextNumGuia.addTextChangedListener(new GenericTextWatcher(editTextNumGuia));

        buttonRegistroGuiaEnable = findViewById(R.id.buttonRegistroGuiaEnable);
        // The typed text is returned exactly as entered, with no trimming or format check, so
        // Scanner posts whatever the field contains.
        buttonRegistroGuiaEnable.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("codGuia", editTextNumGuia.getText().toString());
            // Result code 3 matches the check Scanner makes on the result of its request 3, so any
            // other code would be ignored there.
            setResult(3, returnIntent);

            hideKeyboard(IngresoGuia.this);
            finish();
        });

        buttonRegistroGuiaDisable = findViewById(R.id.buttonRegistroGuiaDisable);
    }

    /**
     * Hides the soft keyboard using the activity's focused view. When nothing has focus, a new
     * View is created so there is still a view to take a window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class GenericTextWatcher implements TextWatcher {

        private GenericTextWatcher(View view) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the field itself rather than the Editable argument. TextUtils.isEmpty checks
            // only for length zero, so a single space already shows the enabled button.
            if (TextUtils.isEmpty(editTextNumGuia.getText().toString()))
            {
                buttonRegistroGuiaEnable.setVisibility(View.GONE);
                buttonRegistroGuiaDisable.setVisibility(View.VISIBLE);
            } else {
                buttonRegistroGuiaEnable.setVisibility(View.VISIBLE);
                buttonRegistroGuiaDisable.setVisibility(View.GONE);
            }
        }

    }
}
