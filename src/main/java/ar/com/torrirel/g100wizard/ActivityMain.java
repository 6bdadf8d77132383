/*
 * Drives the wizard: navigate maps the current step's titleKey and a direction to the next
 * WizardStep, and showStep swaps that step into the container while the pressed button stays
 * disabled until a fragment resumes. setConnection registers this activity on the channel's hub
 * and event sink, so onEvent receives device and programmer state codes and onCommunicationEvent
 * receives read/write progress. Device connect (code 7) schedules idleTimeoutTask on a
 * single-thread scheduler, resetTimeout reschedules it, and disconnect (code 9) cancels it.
 * onCreate must run first, because it assigns the static prefs, the scheduler, the views and the
 * initial device and channel that the other methods dereference.
 */
package ar.com.torrirel.g100wizard;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.ActionClickListener;
import app.ui.ActivityDialogListener;
import app.ui.CloseAppDialogFragment;
import app.ui.ToastRunnable;
import app.ui.MainActivityTask;
import app.ui.CloseAppHost;
import app.ui.MenuItemListener;
import app.ui.ReadDialogHost;
import app.ui.RestartDialogFragment;
import app.ui.ToggleCallback;
import app.ui.ToolbarClickListener;
import app.ui.WaitStep;

import app.ui.dialogs.WaitDialog;

import com.google.android.material.navigation.NavigationView;

import app.config.ConfigHolder;
import model.DeviceModel;

import support.AppHolder;
import support.UsbReceiver;

import app.g100.ui.DataSourceStep;
import app.g100.ui.SelectDeviceStep;
import app.g100.ui.WizardStep;
import app.g100.ui.WriteDeviceStep;

import app.config.DeviceSettings;

import app.net.CommChannel;
import app.net.CommState;
import app.net.ConnectionListener;
import app.net.ConnectionType;
import app.net.DeviceEvent;
import app.net.DeviceListener;
import app.net.StateEvent;

import tasks.MessageRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.util.StateMapper;

import app.util.AppUtils;

/**
 * Hosts the wizard. It swaps WizardStep fragments into the container and tracks the programmer
 * channel (connection) and the selected device (configHolder). It reacts to device and connection
 * events and runs a 900-second idle timeout while a programmer is connected.
 */
public class ActivityMain extends AppCompatActivity implements DeviceListener, ConnectionListener, CloseAppHost, ReadDialogHost {

    /**
     * Static, so other screens can read preferences through it; it is reassigned by every
     * onCreate, and value is cast to SharedPreferences wherever it is used.
     */
    public static AppHolder prefs;
    /**
     * Stays true until onCreate loads the debug preference; after that it only gates the
     * disconnect log line in onEvent.
     */
    public static boolean debugEnabled = true;
    /**
     * setConnection(null) does not clear this field; it only clears programmerSelected, so later
     * calls such as isProgrammerConnected still reach the previous channel.
     */
    public CommChannel connection;
    public boolean programmerSelected;
    /**
     * Holds the selected device; its steps array fills the drawer and the data pages, and
     * stepIndex records which data step is shown.
     */
    public ConfigHolder configHolder;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * A non-null session is what lets reportReadWriteError and the log appends in
     * onCommunicationEvent act.
     */
    public WaitStep readWriteSession;
    /**
     * Read once by disconnect code 9, which clears it and finishes the activity.
     */
    public boolean finishOnDisconnect;
    /**
     * Set by onCreate when a saved state existed, and consumed once by onResume.
     */
    public boolean showRestartDialog;
    public boolean disableBluetoothOnDisconnect;
    /**
     * True while the EULA preference is unset; onResume clears it and shows the prompt once.
     */
    public boolean eulaPending;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public TextView previousButton;
    public TextView nextButton;
    public TextView programmerStatusLabel;
    public TextView deviceStatusLabel;
    public WizardStep currentStep;
    public WizardStep lastStep;
    public MenuItem pendingMenuItem;
    /**
     * Runs only the idle timeout task, and it is shut down in onDestroy.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Holds the pending idle timeout; it is null until the first schedule, and cancelTimeout
     * accepts that.
     */
    public ScheduledFuture timeoutTask;
    public WaitDialog connectionHelper;
    public final ToolbarClickListener nextClickListener;
    public final MainActivityTask idleTimeoutTask;
    public final UsbReceiver usbReceiver;

    {
        // Built at construction so the same instances are reused; usbReceiver must be the one
        // registered in onCreate for unregisterReceiver in onDestroy to match it.
        this.nextClickListener = new ToolbarClickListener(this, 1);
        this.idleTimeoutTask = new MainActivityTask(this, 0);
        this.usbReceiver = new UsbReceiver(1, this);
    }

    public final void updateDeviceMenu(DeviceSettings settings) {
        // A null device leaves both the holder and the menu unchanged.
        if (settings == null) {
            return;
        }

        // Re-selecting an equal device does not rebuild the menu. The assignment below needs
        // DeviceSettings to be a ConfigHolder.
        if (this.configHolder == null || !this.configHolder.equals(settings)) {
            this.configHolder = settings;
            this.deviceStatusLabel.setText(settings.getName());
            Menu menu = this.navigationView.getMenu();
            // The old device's items are dropped first, so switching devices does not stack two
            // sets of items.
            menu.removeGroup(R.id.itemsDevice);
            WizardStep[] steps = this.configHolder.steps;
            // Por cada paso: id del item, título e ícono
            int[][] items = new int[steps.length][3];
            for (int i = 0; i < steps.length; i++) {
                items[i][0] = steps[i].getMenuItemId();
                items[i][1] = steps[i].getTitleResId();
                items[i][2] = steps[i].getIconResource();
            }

            // Every item uses order 3. Items with equal order keep insertion order, so the menu
            // follows the order of configHolder.steps.
            for (int[] entry : items) {
                MenuItem item = menu.add(R.id.itemsDevice, entry[0], 3, entry[1]);
                item.setIcon(entry[2]);
                // Checkable items let showStep highlight the current data step with
                // setCheckedItem.
                item.setCheckable(true);
            }
        }
    }

    public final void showStep(WizardStep step, boolean animated, int direction) {
        // direction == 1 -> siguiente, direction == 0 -> anterior
        if (step == null) {
            // A null step is ignored before any button is disabled, so navigation stays usable.
            return;
        }
        // Any other direction, such as -1 from onResume or from moves between data steps, disables
        // neither button.
        if (direction == 1) {
            nextButton.setEnabled(false);
        } else if (direction == 0) {
            previousButton.setEnabled(false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The callback re-enables both buttons once a fragment is resumed, then unregisters itself.
        ToggleCallback callback = new ToggleCallback(this);
        // The false argument limits the callback to fragments of this manager, not nested ones.
        fragmentManager.registerFragmentLifecycleCallbacks(callback, false);
        // currentStep must be updated before the transaction, because its titleKey goes into the
        // transaction. navigate and onBackPressed also dispatch on that key.
        currentStep = step;
        navigationView.setCheckedItem(step.getMenuItemId());
        FragmentTransaction transaction;
        // Both branches replace the container under the same tag; the animated one only adds fade
        // enter/exit animations and none for back-stack pops.
        if (animated) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
            transaction.replace(R.id.contenedorFragments, step, currentStep.titleKey);
            transaction.commit();
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contenedorFragments, step, currentStep.titleKey);
            transaction.commit();
        }
    }

    public final void setConnection(CommChannel channel) {
        // The connect/disconnect group is shown only while some channel is selected.
        this.navigationView.getMenu().setGroupVisible(R.id.conectarDesconectar, channel != null);
        if (channel == null) {
            this.programmerSelected = false;
            this.updateProgrammerLabel();
            return;
        }

        // Re-selecting the current channel only restores the flag, because this activity is
        // already registered as its listener.
        if (this.connection != null && this.connection.equals(channel)) {
            this.programmerSelected = true;
            this.updateProgrammerLabel();
            return;
        }

        if (this.connection != null) {
            // Unregistering from both lists of the old channel stops its events from reaching this
            // activity after the switch.
            this.connection.hub.listeners.remove(this);
            ((List) this.connection.eventSink.listeners).remove(this);
        }

        this.programmerSelected = true;
        this.connection = channel;
        ArrayList listeners = channel.hub.listeners;
        // The hub list is checked first, so this activity is not added to it twice.
        if (!listeners.contains(this)) {
            listeners.add(this);
        }

        ((List) this.connection.eventSink.listeners).add(this);
        this.updateProgrammerLabel();
        ConnectionType type = this.connection.type;
        MenuItem item = this.navigationView.getMenu().findItem(R.id.itemConectar);
        int icon;
        switch (type) {
            case BLUETOOTH:
                icon = R.drawable.ic_bluetooth;
                break;
            case WIFI:
                icon = R.drawable.ic_wifi;
                break;
            case USB:
                icon = R.drawable.ic_usb;
                break;
            // An unknown type leaves the connect item's previous icon in place.
            default:
                icon = -1;
        }

        if (item != null && icon != -1) {
            item.setIcon(icon);
        }
    }

    public final void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        // The alert cannot be dismissed by back or an outside tap; only the Aceptar button,
        // handled by ActivityDialogListener kind 3, closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aceptar, new ActivityDialogListener(this, 3));
        builder.create().show();
    }

    /**
     * connection is read only when programmerSelected is true. setConnection sets the flag before
     * it calls this method.
     */
    public final void updateProgrammerLabel() {
        if (programmerSelected) {
            programmerStatusLabel.setText(connection.getDisplayName());
        } else {
            programmerStatusLabel.setText("(sin programador)");
        }
    }

    public final void updateDeviceStatus(boolean connected) {
        // Without a device there is no status to show, so neither the animation nor the color
        // change runs.
        if (configHolder == null) {
            return;
        }
        // A fresh animator is inflated and started on each call, and the background color is set
        // right away rather than when the animation ends.
        AnimatorSet a = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.estado_conexion);
        a.setTarget(deviceStatusLabel);
        a.start();
        if (!connected) {
            deviceStatusLabel.setBackgroundColor(Color.rgb(117, 117, 117));
        } else {
            deviceStatusLabel.setBackgroundColor(Color.rgb(76, 175, 80));
        }
    }

    public final void updateProgrammerStatus(boolean connected) {
        if (connection == null) {
            return;
        }
        AnimatorSet a = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.estado_conexion);
        a.setTarget(programmerStatusLabel);
        a.start();
        if (!connected) {
            programmerStatusLabel.setBackgroundColor(Color.rgb(117, 117, 117));
        } else {
            programmerStatusLabel.setBackgroundColor(Color.rgb(76, 175, 80));
        }
    }

    @Override
    public final void onEvent(DeviceEvent event) {
        String message = event.message;
        // StateMapper.ordinal turns the raw code into the case numbers below; numbers not listed
        // are ignored.
        switch (StateMapper.ordinal(event.code)) {
            case 1:
                updateProgrammerStatus(true);
                break;
            case 3:
                showAlert(getString(R.string.error_id_title), message);
                break;
            case 4:
                // Closes the "Desconectar Equipo" wait dialog that case 8 opened on the step.
                runOnUiThread(() -> currentStep.dismissDialog());
                updateProgrammerStatus(false);
                break;
            case 7:
                // Device connected: the 900 s (15 min) idle countdown starts here; resetTimeout
                // replaces it later and code 9 cancels it.
                timeoutTask = scheduler.schedule(idleTimeoutTask, 900L, TimeUnit.SECONDS);
                // With autoRead set in the device settings, a read starts as soon as the device
                // connects.
                if (configHolder.getSettings().autoRead) {
                    startDeviceRead(true);
                }
                updateDeviceStatus(true);
                break;
            case 8:
                runOnUiThread(new MessageRunnable(this, "Desconectar Equipo", "Solicitando desconexión...", null, 2));
                break;
            case 9:
                cancelTimeout();
                // Bluetooth is turned off on disconnect only below API 33 and only when
                // disableBluetoothOnDisconnect is set, and it needs BLUETOOTH_CONNECT.
                // That permission exists from API 31; the rest of the cleanup runs either way.
                if (Build.VERSION.SDK_INT < 33 && disableBluetoothOnDisconnect) {
                    if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        bluetoothAdapter.disable();
                    }
                }
                if (debugEnabled) {
                    Log.d("AsistenteWizard", configHolder.getName() + " desconectado");
                }
                // A null message closes any open read/write session without an alert.
                reportReadWriteError(null);
                // The flag is consumed before finish, so the status label is not updated on that
                // path.
                if (finishOnDisconnect) {
                    finishOnDisconnect = false;
                    finish();
                    return;
                }
                updateDeviceStatus(false);
                break;
            case 10: {
                // This case offers to change the selected device. The positive button is handled
                // by ActivityDialogListener kind 2, and the cancel button has no listener.
                String text = StateMapper.concat(message, "\n\n¿Desea cambiar el equipo seleccionado actualmente?");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(this.getString(R.string.error_id_title));
                builder.setMessage(text);
                builder.setCancelable(false);
                ActivityDialogListener listener = new ActivityDialogListener(this, 2);
                builder.setPositiveButton("Cambiar", listener);
                // A null listener makes Cancelar simply dismiss the dialog.
                builder.setNegativeButton(R.string.cancelar, null);
                builder.create().show();
                break;
            }
            case 11:
                showAlert("Error de conexión", message);
                break;
            case 12:
                // The event message is inserted as the length of the idle period.
                showAlert("Timeout", "No se ha detectado transferencia de datos por mas de " + message + ".\n\nLa conexión ha sido cerrada.");
                break;
            default:
                break;
        }
    }

    /**
     * Read/write progress from the channel, delivered on the UI thread. Messages go to the session
     * log; the end of a read or write closes the session, and an error closes it with an alert.
     */
    @Override
    public final void onCommunicationEvent(StateEvent event) {
        String message = event.message;
        switch (event.state) {
            case MESSAGE:
                // Both null checks are needed because no session may be open, or it may have no
                // log view.
                if (readWriteSession != null && readWriteSession.logView != null) {
                    readWriteSession.logView.append(message + "\n");
                }
                break;
            case FIN_LECTURA:
            case FIN_ESCRITURA:
                if (readWriteSession != null && readWriteSession.logView != null) {
                    readWriteSession.logView.append(message + "\n");
                }
                // Passing null ends the session without an alert; the result is shown as a toast.
                reportReadWriteError(null);
                // false selects the non-error form of the toast.
                showMessage(message, false);
                // "Desconectar al finalizar" of the write step.
                if (event.state == CommState.FIN_ESCRITURA && configHolder.getSettings().autoDisconnect) {
                    // false cancels right away without the confirmation dialog.
                    closeConnection(false);
                }
                break;
            case ERROR_LECTURA:
            case ERROR_ESCRITURA:
                reportReadWriteError(message);
                break;
            default:
                // LEYENDO and ESCRIBIENDO only mark the operation in progress.
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // While the drawer is open, back only closes it and leaves the timer and step alone.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Back on the first step asks whether to close the app instead of navigating.
            if ("seleccionarEquipo".equals(currentStep.titleKey)) {
                showCloseConfirmation();
                return;
            }
            resetTimeout();
            // After the idle timer is reset, only steps shown in the drawer menu go back, as
            // "Siguiente" does. During a read/write session back does nothing more.
            if (currentStep != null && currentStep.isComplete()) {
                // Direction 0 asks navigate for the previous step.
                navigate(0);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: the steps are rebuilt from here (WaitStep and the
        // setup steps cannot be re-created by the FragmentManager).
        super.onCreate(null);
        setContentView(R.layout.activity_navegacion);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The help icon is handled by ActionClickListener kind 0.
        findViewById(R.id.ic_ayuda_toolbar).setOnClickListener(new ActionClickListener(0, this));
        (drawerLayout = findViewById(R.id.drawerLayout)).addDrawerListener(new MenuItemListener(this));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.abrir_menu, R.string.cerrar_menu);
        int rgb = Color.rgb(245, 245, 245);
        DrawerArrowDrawable arrow = drawerToggle.getDrawerArrowDrawable();
        arrow.setColor(rgb);
        drawerLayout.addDrawerListener(drawerToggle);
        (navigationView = findViewById(R.id.navigationView)).setNavigationItemSelectedListener(new ToggleCallback(this, 0));
        (previousButton = findViewById(R.id.buttonAnterior)).setOnClickListener(new ToolbarClickListener(this, 0));
        (nextButton = findViewById(R.id.buttonSiguiente)).setOnClickListener(nextClickListener);
        programmerStatusLabel = findViewById(R.id.lblEstadoProgramador);
        deviceStatusLabel = findViewById(R.id.lblEstadoEquipo);
        // A single thread is enough because only one idle timeout is scheduled at a time.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        prefs = new AppHolder((Context) this);
        pendingMenuItem = null;
        // "bluetooth" is the Context.BLUETOOTH_SERVICE name; the adapter is used when code 9 turns
        // Bluetooth off.
        bluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService("bluetooth")).getAdapter();
        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // onResume shows this step, so a fresh activity always starts at device selection.
        currentStep = new SelectDeviceStep();
        // A saved state means the activity was re-created; since super got null, nothing is
        // restored and a restart dialog is shown instead.
        if (savedInstanceState == null) {
            showRestartDialog = false;
        } else {
            showRestartDialog = true;
        }
        // A missing EULA key reads as false, which leaves the EULA pending.
        eulaPending = !((SharedPreferences) prefs.value).getBoolean("com.example.devuser.eula", false);
        debugEnabled = ((SharedPreferences) prefs.value).getBoolean("com.example.devuser.debug", false);
        // Only USB-host devices register for detach broadcasts. The capability is stored in
        // preferences in both branches.
        if (getPackageManager().hasSystemFeature("android.hardware.usb.host")) {
            SharedPreferences.Editor editor = ((SharedPreferences) prefs.value).edit();
            editor.putBoolean("hostUsbCompatible", true);
            editor.apply();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            registerReceiver(usbReceiver, filter);
        } else {
            SharedPreferences.Editor editor = ((SharedPreferences) prefs.value).edit();
            editor.putBoolean("hostUsbCompatible", false);
            editor.apply();
        }

        // With no saved device the default G100_2G_GPRS is used; valueOf throws
        // IllegalArgumentException if the stored text is not an enum constant name.
        DeviceModel model = DeviceModel.valueOf(((SharedPreferences) prefs.value).getString("ultimoEquipo", "G100_2G_GPRS"));
        this.updateDeviceMenu(AppUtils.createDevice(model));
        ConnectionType type = ConnectionType.valueOf(((SharedPreferences) prefs.value).getString("ultimoProgramador", "BLUETOOTH"));
        // This restores the last programmer type (BLUETOOTH when none is saved) and registers this
        // activity as the channel's listener.
        this.setConnection(AppUtils.createChannel(this, type));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as happens without USB host support; the catch absorbs that.
            unregisterReceiver(this.usbReceiver);
        } catch (Exception ignored) {
        }
        // The idle timeout's thread ends with the activity.
        scheduler.shutdownNow();

        // On destroy, a live programmer connection is cancelled with requestCancel(true);
        // closeConnection passes false instead.
        if (this.connection.isProgrammerConnected()) {
            this.connection.requestCancel(true);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the home button, so it opens and closes the
        // drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This syncs the hamburger/arrow indicator with the drawer state after restoration.
        this.drawerToggle.syncState();

    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("AsistenteWizard", "Debug outputs enabled --> " + debugEnabled);
        // Each resume re-shows currentStep without animation and without disabling a button.
        this.showStep(this.currentStep, false, -1);
        // The EULA prompt takes precedence; if a restart dialog is also pending, its flag stays
        // set and it appears on a later resume.
        if (this.eulaPending) {
            this.eulaPending = false;
            new AppHolder(7).show(this, new ToggleCallback(this, 0));
        } else if (this.showRestartDialog) {
            this.showRestartDialog = false;
            DialogFragment dialogFragment = new RestartDialogFragment();
            dialogFragment.setCancelable(false);
            dialogFragment.show(this.getSupportFragmentManager(), null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.getSupportActionBar() != null) {
            // The subtitle is recomputed on each start, so a change to the debug preference shows
            // when the activity returns.
            String suffix = ((SharedPreferences) prefs.value).getBoolean("com.example.devuser.debug", false) ? " - (Debug)" : "";
            this.getSupportActionBar().setSubtitle(this.getString(R.string.app_name) + " - v2.9.4" + suffix);
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.currentStep != null) {
            // Each stop lets the visible step save its settings, so edits survive backgrounding.
            this.currentStep.saveSettings();
        }

    }

    /**
     * This is the navigation table keyed on currentStep.titleKey. Direction 1 moves forward and 0
     * moves back. Unknown keys do nothing.
     */
    public final void navigate(int direction) {
        // direction == 1 -> siguiente, direction == 0 -> anterior
        switch (currentStep.titleKey) {
            // Both directions lead to DataSourceStep; back from this step is handled earlier in
            // onBackPressed.
            case "seleccionarEquipo":
                showStep(new DataSourceStep(), false, direction);
                break;
            case "tipoProgramacion":
                if (direction == 1) {
                    if (programmerSelected) {
                        showStep(connection.createConnectionStep(), false, direction);
                    } else {
                        // Without a programmer the connection step is skipped and the first data
                        // step is shown, with stepIndex reset to match.
                        configHolder.stepIndex = 0;
                        showStep(configHolder.steps[0], false, direction);
                    }
                } else {
                    showStep(new DataSourceStep(), false, direction);
                }
                break;
            case "tagDataSource":
                if (direction == 1) {
                    // A programmer without a connect step (SMS) goes on to the data steps.
                    if (programmerSelected && connection.createConnectionStep() != null) {
                        showStep(connection.createConnectionStep(), false, direction);
                    } else {
                        configHolder.stepIndex = 0;
                        showStep(configHolder.steps[0], false, direction);
                    }
                } else if (connection.isProgrammerConnected()) {
                    showActiveConnectionWarning();
                } else {
                    showStep(new SelectDeviceStep(), false, direction);
                }
                break;
            case "programarEquipo":
                // From the write step, either direction lands on the last data step; with 4 data
                // steps, stepIndex becomes 3.
                configHolder.stepIndex = (configHolder.steps.length - 1);
                showStep(configHolder.steps[configHolder.stepIndex], false, direction);
                break;
            case "conectarEquipo":
                if (direction == 1) {
                    configHolder.stepIndex = 0;
                    showStep(configHolder.steps[0], false, direction);
                } else {
                    showStep(new DataSourceStep(), false, direction);
                }
                break;
            // Example with 3 data steps: forward from index 2 leaves s null and opens
            // WriteDeviceStep. Back from index 0 opens the connection step if one exists,
            // otherwise DataSourceStep. Other moves step the index by one.
            case "datosEquipo": {
                ConfigHolder holder = configHolder;
                WizardStep s;
                if (direction == 1) {
                    int index = holder.stepIndex;
                    WizardStep[] steps = holder.steps;
                    if (index != steps.length - 1) {
                        s = steps[holder.stepIndex = index + 1];
                    } else {
                        s = null;
                    }
                } else {
                    int index = holder.stepIndex;
                    if (index != 0) {
                        s = holder.steps[holder.stepIndex = index - 1];
                    } else {
                        s = null;
                    }
                }
                if (s != null) {
                    // Moves inside the data steps pass -1, so neither button is disabled.
                    showStep(s, false, -1);
                } else {
                    if (direction == 1) {
                        showStep(new WriteDeviceStep(), false, direction);
                    } else {
                        if (programmerSelected && connection.createConnectionStep() != null) {
                            showStep(connection.createConnectionStep(), false, direction);
                        } else {
                            showStep(new DataSourceStep(), false, direction);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public final void showCloseConfirmation() {
        String mensaje;
        // The text depends on whether a programmer is still connected, and it reaches the dialog
        // as the "mensaje" argument.
        if (connection.isProgrammerConnected()) {
            mensaje = getString(R.string.nota_cerrar_app_con_conexion);
        } else {
            mensaje = "¿Desea cerrar el asistente?";
        }
        CloseAppDialogFragment dialogFragment = new CloseAppDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mensaje", mensaje);
        dialogFragment.setArguments(arguments);
        dialogFragment.show(this.getSupportFragmentManager(), null);
    }

    /** Informa al usuario de un error de lectura/escritura
     * @param errorMessage mensaje de error, o null para no mostrar ninguno
     */
    public final void reportReadWriteError(String errorMessage) {
        // With no open session nothing happens, not even the alert.
        if (readWriteSession != null) {
            if (errorMessage != null) {
                showAlert("Lectura/Escritura", errorMessage);
            }
            // The session is closed through MainActivityTask kind 1 whether or not there was an
            // error.
            runOnUiThread(new MainActivityTask(this, 1));
        }
    }

    /**
     * Without a live connection, this only shows an alert. confirm=true asks first, and its
     * positive button is handled by ActivityDialogListener kind 1. confirm=false cancels
     * immediately.
     */
    public final void closeConnection(boolean confirm) {
        if (!connection.isProgrammerConnected()) {
            showAlert("Cerrar conexión", getString(R.string.msg_sin_equipo_conectado));
        } else if (confirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.cerrar_conexion));
            builder.setMessage(R.string.msg_cerrar_conexion);
            builder.setPositiveButton(R.string.cerrar, new ActivityDialogListener(this, 1));
            builder.setNegativeButton(R.string.cancelar, null);
            builder.create().show();
        } else {
            // false is the immediate, unconfirmed cancellation that FIN_ESCRITURA uses with
            // autoDisconnect.
            connection.requestCancel(false);
        }
    }

    public final void cancelTimeout() {
        if (timeoutTask == null || timeoutTask.isCancelled()) {
            return;
        }
        // false lets an already running timeout task finish instead of interrupting it.
        timeoutTask.cancel(false);
    }

    public final void startDeviceRead(boolean start) {
        if (start) {
            String message = this.getString(R.string.solicitando_datos);
            // The wait dialog is posted to the UI thread before the read is requested from the
            // channel.
            runOnUiThread(new MessageRunnable(this, "Leyendo Equipo Asociado", message, 3));
            // Marks the read in progress; the channel's retry and timeout logic check for it.
            connection.fireCommunicationEvent(CommState.LEYENDO, message);
            connection.reloadBlocks();
        } else {
            // A cancelled read is reported as an error-style toast.
            showMessage("Lectura cancelada!", true);
        }
    }

    public final void showActiveConnectionWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("No permitido");
        builder.setMessage("No se puede acceder a la selección de equipo con una conexión activa.\n\n¿Cerrar la conexión activa y acceder a la selección de equipo?");
        builder.setCancelable(false);
        // Only the positive button acts, through ActivityDialogListener kind 0; Cancelar just
        // dismisses.
        ActivityDialogListener listener = new ActivityDialogListener(this, 0);
        builder.setPositiveButton("Cerrar conexión", listener);
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }

    public final void showMessage(String message, boolean error) {
        // A null message shows no toast; otherwise the toast is posted to the UI thread, so any
        // thread may call this.
        if (message == null) {
            return;
        }
        runOnUiThread(new ToastRunnable(this, message, error));
    }

    /** Reinicia el temporizador de inactividad si hay un programador conectado
     */
    public final void resetTimeout() {
        // Without a live connection no timer is started. Otherwise the pending timeout is
        // replaced: back pressed 10 min after connecting starts a new 900 s from that moment.
        if (!connection.isProgrammerConnected()) {
            return;
        }
        cancelTimeout();
        timeoutTask = scheduler.schedule(idleTimeoutTask, 900L, TimeUnit.SECONDS);
    }

}
