/*
 * A dialog fragment that shows message in a scrolling layout and closes when its close button is
 * pressed.
 */
package radios.selvedex.com.radios.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selvedex.sowl.R;

public class LongMsgDialog extends DialogFragment {
    View v;

    /**
     * Must be assigned before the view is created; it is read only once, in onCreateView.
     */
    public String message;

    public LongMsgDialog() {
        // Empty constructor required for DialogFragment
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_scroll, container, false);
        
        TextView dialog_msg = v.findViewById(R.id.dialog_msg);
        dialog_msg.setText(message);
        
        Button dialog_close = v.findViewById(R.id.dialog_close);
        // Only the button closes the dialog here, unlike MsgDialog, where a tap anywhere on the
        // view does.
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
