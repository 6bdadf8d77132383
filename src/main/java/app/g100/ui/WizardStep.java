package app.g100.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import app.net.DeviceEvent;
import app.net.DeviceListener;
import app.ui.dialogs.ErrorDialogFragment;
import app.ui.dialogs.WaitDialog;

import java.util.ArrayList;

/**
 * Each step receives connection events from the time onActivityCreated adds it to the hub
 * listeners until onDestroyView removes it.
 */
public abstract class WizardStep extends Fragment implements DeviceListener {

    /**
     * Set on validated fields: a touch released on the error icon (right drawable) of a field that
     * failed validation shows the field's message.
     */
    public final View.OnTouchListener actionListener = (v, event) -> {
        Drawable icon = ((TextView) v).getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && icon != null && v.getTag() != null
                && event.getX() >= v.getWidth() - v.getPaddingRight() - icon.getBounds().width()) {
            v.performClick();
            showMessage((String) v.getTag());
            return true;
        }
        return false;
    };
    /**
     * At most one wait dialog is kept; null when none is showing.
     */
    public WaitDialog dialog;

    /**
     * Indica si el dispositivo es compatible como host USB, según las preferencias.
     */
    public boolean usbCompatible;

    public ActivityMain activity;

    /**
     * Etiqueta que identifica al paso.
     */
    public final String titleKey;

    /**
     * Constructor.
     *
     * @param tag La etiqueta de este paso.
     */
    public WizardStep(String tag) {
        titleKey = tag;
    }

    /**
     * Esta función hace asumir la responsabilidad a la subclase de restaurar la selección.
     */
    public abstract void restoreSelection();

    /**
     * Subclases deben implementar un valor a retornar que se usa para mostrar la ayuda.
     */
    public abstract String getHelpText();

    /**
     * Devuelve el identificador del ítem del menú que corresponde a la página consultada.
     */
    public abstract int getMenuItemId();

    /**
     * Identificador del recurso de texto del título, o cero si no tiene.
     */
    public abstract int getTitleResId();

    /**
     * Título que se muestra en la barra de acciones.
     */
    public abstract String getTitle();

    /**
     * Guarda la selección realizada por el usuario.
     */
    public abstract void saveSettings();

    public abstract boolean isComplete();

    public int getIconResource() {
        return R.drawable.ic_settings;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Para forzar el título con el nombre de cada pantalla
        ActionBar helper = activity.getSupportActionBar();
        if (helper != null) {
            // The action bar helper may be null; then the title is left as it was.
            helper.setTitle(getTitle());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each time this runs, the subclass re-applies its selection.
        restoreSelection();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each time this runs, the subclass saves its selection.
        saveSettings();
    }

    /**
     * Cierre y limpieza simple del diálogo de espera.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulled so a repeated call does nothing.
            dialog = null;
        }
    }

    /**
     * Muestra un mensaje en un diálogo.
     *
     * @param msg El mensaje.
     */
    public final void showMessage(String msg) {
        ErrorDialogFragment frm = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("mensaje", msg);
        frm.setArguments(args);
        frm.show(getParentFragmentManager(), null);
    }

    /**
     * Muestra el diálogo de espera.
     *
     * @param title         El título del diálogo.
     * @param message       El mensaje que aparece en el diálogo.
     * @param cancelCommand Lógica a ejecutar para cancelar.
     */
    public final void showProgressDialog(
            String title,
            String message, View.OnClickListener cancelCommand) {
        // Cerrar el diálogo anterior si lo hubiera
        if (dialog != null) {
            // Closed before the field is replaced, otherwise the old dialog would stay open with
            // no reference to it.
            dismissDialog();
        }
        // Crear un nuevo diálogo con el título
        dialog = new WaitDialog(activity, title);
        if (message != null) {
            // Mostrar el mensaje desde el hilo de la interfaz
            activity.runOnUiThread(
                    () -> { if (dialog != null) dialog.messageView.setText(message); });
        }
        if (cancelCommand != null) {
            // The cancel panel is shown only when a cancel command is supplied; otherwise it keeps
            // the layout's visibility.
            dialog.cancelLayout.setVisibility(View.VISIBLE);
            dialog.closeButton.setOnClickListener(cancelCommand);
        }
        dialog.show();
    }

    @Override
    public void onEvent(DeviceEvent event) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses call super.onActivityCreated first because they read activity right after.
        activity = (ActivityMain) requireActivity();

        // Instalarse como listener de los eventos de conexión
        ArrayList listeners = activity.connection.hub.listeners;
        // The contains check keeps a repeated onActivityCreated from registering the step twice
        // and getting each event twice.
        if (!listeners.contains(this)) {
            listeners.add(this);
        }
        // Leer si el dispositivo es compatible como host USB
        usbCompatible = ((SharedPreferences) ActivityMain.prefs.value).getBoolean("hostUsbCompatible", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the step receives no further connection events.
        activity.connection.hub.listeners.remove(this);
    }
}
