/*
 * Re-checks an edit field after every change. When a pattern is set, the whole text must match it,
 * or the field gets an error drawable on its right and the error tag. Separately, an optional icon
 * is shown whenever the text differs from a reference value.
 */
package app.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;

public final class ValidationTextWatcher implements TextWatcher {

    public final CustomEditText input;
    public final ImageView icon;
    public final String pattern;
    public final String errorTag;
    /**
     * Not final, so the value the icon is compared against can be replaced after construction.
     */
    public String referenceText;

    public ValidationTextWatcher(CustomEditText customEditText, ImageView iconView, String errorTag, String referenceText, String pattern) {
        this.input = customEditText;
        this.icon = iconView;
        this.pattern = pattern;
        this.referenceText = referenceText;
        this.errorTag = errorTag;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();

        // String.matches must cover the entire text, so with pattern "[0-9]+" the text "12a" fails
        // and gets the error mark, while "12" clears it. A null pattern accepts any text.
        if (pattern == null || text.matches(this.pattern)) {
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            input.setTag(null);
        } else {
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
            input.setTag(errorTag);
        }
        if (icon != null) {
            icon.setVisibility(text.equals(referenceText) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
