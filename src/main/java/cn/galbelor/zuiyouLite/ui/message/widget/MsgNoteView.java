package cn.galbelor.zuiyouLite.ui.message.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The centred note above a chat message (its time); hidden when there is no note.
 */
public class MsgNoteView extends AppCompatTextView {

    public MsgNoteView(Context context) {
        this(context, null);
    }

    public MsgNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNote(CharSequence note) {
        setText(note);
        setVisibility(note == null || note.length() == 0 ? GONE : VISIBLE);
    }
}
