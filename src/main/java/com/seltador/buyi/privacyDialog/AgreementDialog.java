package com.seltador.buyi.privacyDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seltador.buyi.R;

/**
 * The consent dialog: a title, the agreement text and two buttons. The user has to tap one of
 * them; either tap closes the dialog and hands the tapped button to the listener.
 */
public class AgreementDialog extends Dialog {

    private final TextView tvOk;
    private final TextView tvNo;

    /**
     * plainContent is shown when there is no content.
     */
    public AgreementDialog(Context context, SpannableString content, String plainContent, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tvContent = findViewById(R.id.tv_dialog_content);
        tvContent.setText(content != null ? content : plainContent);
        // Lets the content's spans receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvOk = findViewById(R.id.tv_dialog_ok);
        tvNo = findViewById(R.id.tv_dialog_no);
    }

    public AgreementDialog setBtName(String ok, String no) {
        tvOk.setText(ok);
        tvNo.setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(final View.OnClickListener listener) {
        View.OnClickListener dismissFirst = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        tvOk.setOnClickListener(dismissFirst);
        tvNo.setOnClickListener(dismissFirst);
        return this;
    }
}
