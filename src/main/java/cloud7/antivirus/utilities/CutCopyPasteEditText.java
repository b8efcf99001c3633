/*
 * An AppCompatEditText that tells one optional listener about cut, copy and paste after the
 * framework has already carried out the context-menu action.
 */
package cloud7.antivirus.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CutCopyPasteEditText extends AppCompatEditText {

    public static interface OnCutCopyPasteListener {
        public void onCut();
        public void onCopy();
        public void onPaste();
    }

    /**
     * Holds a single listener: setting a new one replaces the old one, and null turns the
     * notifications off.
     */
    private OnCutCopyPasteListener listener;

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.listener = listener;
    }

    public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super runs first, so by the time the listener fires the text and clipboard have already
     * changed. Its return value is passed through unchanged, and other menu ids trigger no
     * notification.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut:
                cut();
                break;
            case android.R.id.copy:
                copy();
                break;
            case android.R.id.paste:
                paste();
                break;
        }
        return consumed;
    }

    /**
     * Calling cut(), copy() or paste() directly only notifies the listener; none of them touches
     * the text or the clipboard.
     */
    public void cut(){
        if (listener != null) listener.onCut();
    }

    public void copy(){
        if (listener != null) listener.onCopy();
    }

    public void paste(){
        if (listener != null) listener.onPaste();
    }
}
