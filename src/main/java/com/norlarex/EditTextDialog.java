/*
 * Shows a dialog with a single text field, prefilled from text and typed by inputType, plus Done
 * and Cancel buttons. Both public fields are read only in onCreateView, so they must be set before
 * the view is created. Done passes a() to the listener, does nothing when no listener is set, and
 * does not dismiss anything itself; Cancel calls dismiss on a().
 */
package com.norlarex;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class EditTextDialog extends DialogFragment {

    public String text = "";
    private EditText editText;
    public int inputType = android.text.InputType.TYPE_CLASS_TEXT;
    public interface EditDialogListener {
        void onDone(Dialog alertDialog);
    }
    public EditDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_text_dialog, container);
        a().setTitle("Edit");

        editText = (EditText) view.findViewById(R.id.editTextInEditDialog);
        editText.setText(text);
        editText.setInputType(inputType);

        // When button is clicked, pass the dialog to the listener.
        Button doneButton = (Button) view.findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone(a());
                }
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                a().dismiss();
            }
        });
        return view;
    }
}
