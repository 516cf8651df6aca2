/*
 * The constructor configures an EditText from the event's settings and puts it in a vertical
 * layout. A button click goes through onClick and answer, which store the result on the event, and
 * then send passes the event to the TGV Core. Subclasses add their own views to layout beneath the
 * field and override send to notify a different kind of request.
 */
package com.renvaren.tgv.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaren.tgv.lib.request.TGVRequest;
import com.renvaren.tgv.lib.request.TGVRequestResultType;
import com.renvaren.tgv.lib.request.TGVRequestString;
import com.renvaren.tgv.lib.request.TGVRequestTextEvent;

/**
 * Asks the user for the string that the TGV Core requests: its prompt, and its old value in an
 * editable field. OK answers ACCEPTED with the text, Cancel answers REJECTED.
 */
public class RequestStringDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    protected final TGVRequest request;
    private final TGVRequestTextEvent event;
    protected final EditText field;
    protected final LinearLayout layout;

    public RequestStringDialog(Activity activity, TGVRequest request, TGVRequestString event)
    {
        // Masking follows the event's own password flag.
        this(activity, request, event, event.isPassword());
    }

    /**
     * Accepts any text event and an explicit password choice, so a subclass can reuse the field
     * and buttons for its own request type.
     */
    protected RequestStringDialog(Activity activity, TGVRequest request, TGVRequestTextEvent event, boolean password)
    {
        super(activity);
        this.request = request;
        this.event = event;

        setMessage(event.getPromptText());
        // The back key and touches outside do not close the dialog, so the user has to answer with
        // OK or Cancel.
        setCancelable(false);

        field = new EditText(activity);
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (event.isMultiLine())
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (password)
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        field.setInputType(inputType);
        // A maximum length of 0 or below means the field has no length filter.
        if (event.getMaxLength() > 0)
            field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(event.getMaxLength()) });
        if (event.getOldValue() != null)
            field.setText(event.getOldValue());

        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(field);
        setView(layout);

        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), this);
    }

    public void onClick(DialogInterface dialog, int which)
    {
        boolean accepted = (which == BUTTON_POSITIVE);
        // Cancel sends REJECTED with a null response and ignores whatever is in the field.
        answer(accepted ? TGVRequestResultType.ACCEPTED : TGVRequestResultType.REJECTED,
                accepted ? field.getText().toString() : null);
    }

    private void answer(TGVRequestResultType result, String text)
    {
        // The result and response must be set on the event before send, since send hands that same
        // event to the TGV Core.
        event.setResult(result);
        event.setResponse(text);
        send();
    }

    /**
     * Sends the answer to the TGV Core.
     */
    protected void send()
    {
        // The cast holds only for events passed in through the public constructor; a subclass
        // built with another event type must override send.
        request.notifyString((TGVRequestString) event);
    }
}
