package ar.com.torrirel.g100wizard.util;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.dialogs.ValidationTextWatcher;

/**
 * Campo de texto que guarda la referencia a su ValidationTextWatcher, el cual
 * conserva el texto de referencia del campo.
 */
public class CustomEditText extends AppCompatEditText {
    
    public ValidationTextWatcher textWatcher; //Watcher que guarda el texto de referencia.

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    // El nuevo valor se carga como referencia siempre que sea distinto del actual.
    public void setDefaultText(String newText) {
        if (newText != null) {
            // Only reached with a non-null text, so textWatcher must already be set. A null text
            // leaves the reference unchanged and is still passed to setText.
            if (!newText.equals(textWatcher.referenceText))
                textWatcher.referenceText = newText;
        }
        setText(newText);
    }

    // Restablece el texto del campo al texto de referencia.
    public final void resetText() {
        // Needs a ValidationTextWatcher to have been added first, otherwise textWatcher is null.
        setText(textWatcher.referenceText);
    }

    // Guardamos como atributo de instancia la referencia al
    // ValidationTextWatcher de este CustomEditText; si se elimina un
    // TextWatcher, se borra la referencia.
    @Override
    public final void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // A watcher of another type fails the cast and leaves the stored reference as it was.
        try {
            textWatcher = (ValidationTextWatcher) watcher;
        } catch (Exception e) {
            //Ignorar.
        }
    }

    @Override
    public final void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        // Cleared whichever watcher is removed, even one that was never stored.
        textWatcher = null;
    }

}
