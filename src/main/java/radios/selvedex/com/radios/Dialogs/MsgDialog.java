/*
 * A dialog fragment that shows message in a simple layout and closes on a tap anywhere on its
 * view.
 */
package radios.selvedex.com.radios.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selvedex.sowl.R;

public class MsgDialog extends DialogFragment {
    View v;

    /**
     * Read once in onCreateView, so later changes do not reach a dialog that is already shown.
     */
    public String message;

    public MsgDialog() {
        // Empty constructor required for DialogFragment
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_simple, container, false);
        
        TextView dialog_msg = v.findViewById(R.id.dialog_msg);
        dialog_msg.setText(message);
        
        // The listener is on the root view, so any tap that no child handles dismisses the dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
