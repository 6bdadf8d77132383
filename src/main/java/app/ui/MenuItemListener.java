/*
 * Acts on the drawer item the user chose, but only after the drawer has finished closing: the
 * choice waits in activity.pendingMenuItem, is read in onDrawerClosed and is then cleared. Fixed
 * items open dialogs, disconnect, start another activity or jump to named steps, and any other
 * item is matched against configHolder.steps by menu id. Step changes need a complete current
 * step, and each accepted change first resets configHolder.stepIndex to 0.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import ar.com.torrirel.g100wizard.ActivityAcercaDe;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import app.g100.ui.WizardStep;
import app.g100.ui.WriteDeviceStep;
import app.g100.ui.DataSourceStep;
import app.g100.ui.SelectDeviceStep;
import app.config.ConfigHolder;

/**
 * Procesa la seleccion de items del menu lateral (NavigationView).
 */
public final class MenuItemListener implements DrawerLayout.DrawerListener {
    public final ActivityMain activity;

    public MenuItemListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float v) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Nothing happens when the drawer closes without a pending choice, so plain open and close
     * gestures are ignored.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        // Procesar navegacion pendiente si se selecciono un item del menu
        if (activity.pendingMenuItem != null) {
            // Reiniciar timeout despues de navegación
            activity.resetTimeout();

            int itemId = activity.pendingMenuItem.getItemId();
            // Actualizar el item seleccionado en el navigation drawer
            activity.navigationView.setCheckedItem(activity.currentStep.getMenuItemId());

            if (itemId == R.id.itemCerrarApp) {
                activity.showCloseConfirmation();
            } else if (itemId == R.id.itemDesconectar) {
                activity.closeConnection(true);
            } else if (itemId == R.id.itemLeerG100) {
                // Reading is offered only when hub.deviceState equals 8. Any other state shows the
                // no-device alert instead of the read confirmation.
                boolean conectado = activity.connection.hub.deviceState == 8;
                if (!conectado)
                    activity.showAlert("Leer Equipo", activity.getString(R.string.msg_sin_equipo_conectado));
                else
                    new ReadDialogFragment().show(activity.getSupportFragmentManager(), null);
            } else if (itemId == R.id.itemAyuda) {
                // This is the same help fragment as the per-step help, filled with the general
                // help text and the general section label.
                HelpDialogFragment newFragment = new HelpDialogFragment();

                // pasar info a la ventana
                Bundle args = new Bundle();
                args.putString("textoAyuda", activity.getString(R.string.texto_ayuda_general));
                args.putString("seccion", activity.getString(R.string.general));
                newFragment.setArguments(args);

                newFragment.show(activity.getSupportFragmentManager(), null);
            } else if (itemId == R.id.itemAcercaDe) {
                Intent i = new Intent(activity, ActivityAcercaDe.class);
                activity.startActivity(i);
            } else {
                WizardStep candidato = activity.currentStep;
                // Step changes are allowed only when a current step exists and is complete.
                // Otherwise the choice is dropped without any message.
                boolean puedeNavegar = candidato != null && candidato.isComplete();
                ConfigHolder configHolder = activity.configHolder;

                if (puedeNavegar) {
                    // Reset to 0 on every step change. Only the default branch moves it to the
                    // matching step, e.g. a match at steps[3] leaves stepIndex at 3.
                    configHolder.stepIndex = 0;
                    // Mostrar el paso correspondiente al item elegido
                    switch (itemId) {
                        case R.id.itemConectar -> {
                            activity.showStep(activity.connection.createConnectionStep(), false, -1);
                        }
                        case R.id.itemDataSource -> {
                            activity.showStep(new DataSourceStep(), false, -1);
                        }
                        case R.id.itemEquipoAProgramar -> {
                            // The device to program can't be chosen while the programmer is
                            // connected, and the user gets the active-connection warning instead.
                            boolean conectado = activity.connection.isProgrammerConnected();

                            if (!conectado)
                                activity.showStep(new SelectDeviceStep(), false, -1);
                            else
                                activity.showActiveConnectionWarning();
                        }
                        case R.id.itemEscribirEquipo -> {
                            activity.showStep(new WriteDeviceStep(), false, -1);
                        }
                        default -> {
                            WizardStep elegido = null;
                            // A linear search by menu id in which the first step whose
                            // getMenuItemId matches wins. With no match, elegido stays null and
                            // stepIndex stays 0.
                            for (int i = 0; i < configHolder.steps.length; i++) {
                                if (configHolder.steps[i].getMenuItemId() == itemId) {
                                    elegido = configHolder.steps[i];
                                    configHolder.stepIndex = i;
                                    break;
                                }
                            }
                            activity.showStep(elegido, false, -1);
                        }
                    }
                }
            }
            // The choice is cleared on every path, refused step changes included, so a later close
            // never handles it again.
            activity.pendingMenuItem = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
