/*
 * Reacts to selection changes in the two periodic-test radio groups of EnablementsFragment, with
 * mode choosing the behaviour. Mode 0 enables or disables the period input and the days/hours
 * buttons; any other mode swaps the period field's validation watcher.
 */
package app.device.setup;

import android.widget.RadioGroup;

import ar.com.torrirel.g100wizard.R;

public final class PeriodicTestListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final EnablementsFragment owner;

    public PeriodicTestListener(final EnablementsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0:
                boolean enabled = checkedId == R.id.radioButtonTestSi;
                owner.periodInput.setEnabled(enabled);
                owner.activity.findViewById(R.id.radioButtonDias).setEnabled(enabled);
                owner.activity.findViewById(R.id.radioButtonHoras).setEnabled(enabled);
                break;
            default:
                if (checkedId == R.id.radioButtonDias) {
                    owner.periodInput.removeTextChangedListener(owner.hoursWatcher);
                    owner.periodInput.addTextChangedListener(owner.decimalWatcher);
                } else {
                    owner.periodInput.removeTextChangedListener(owner.decimalWatcher);
                    owner.periodInput.addTextChangedListener(owner.hoursWatcher);
                }
                // Setting the input's own text again makes the newly attached watcher check the
                // current value at once, without waiting for the next edit.
                owner.periodInput.setText(owner.periodInput.getText());
        }
    }
}
