/*
 * Drives the Bluetooth connection step of a wizard. It collects an installer key and the SIM
 * phone, plus the G100 phone in SMS mode, then connects either by push-button or after first
 * sending an SMS. startConnection checks the licence agreement flag in preferences, field
 * validation and runtime permissions, then saves the SIM phone and branches by mode. The
 * permission and activity-result callbacks resume the flow according to the request code.
 * startBluetoothSearch either turns the adapter on or schedules a delayed discovery. Connection
 * events arriving in onEvent drive the progress dialog and the connect button, and
 * scheduleDiscovery and cancelPendingTasks share the scheduler and timer fields.
 */
package app.g100.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;

import app.net.ConnectionType;
import app.net.DeviceEvent;
import app.core.StoredSettings;
import app.ui.ActivityResultListener;
import app.ui.PermissionResultListener;
import app.ui.PermissionsDialogFragment;
import app.ui.SmsDialogFragment;
import app.ui.dialogs.ConnectionEventListener;
import app.ui.dialogs.DeviceSearchDialogFragment;
import app.ui.dialogs.ValidationTextWatcher;
import app.util.StateMapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BluetoothConnectionFragment extends WizardStep implements PermissionResultListener, ConnectionEventListener, ActivityResultListener {
    /**
     * Permissions checked before any connection attempt. The static block at the end fills it once
     * per process and adds the two Bluetooth runtime permissions on API 31 and later.
     */
    public static String[] requiredPermissions;
    public CustomEditText simPhoneEditText;
    public EditText g100PhoneEditText;
    public TextView g100PhoneLabel;
    public CustomEditText installerKeyEditText;
    /**
     * True selects push-button mode and false selects SMS mode. onCreate sets it to true, and
     * restoreSelection checks the radio button that matches it.
     */
    public boolean pushButtonMode;
    public BluetoothDevice bluetoothDevice;
    public ImageView contactsIcon;
    /**
     * Each scheduleDiscovery call replaces both of these, so cancelPendingTasks only reaches the
     * most recent executor and future.
     */
    public ScheduledExecutorService scheduler;
    public ScheduledFuture timerFuture;
    public RadioGroup modeRadioGroup;
    /**
     * Set by startConnection once its checks pass. While it is set, startBluetoothSearch waits 10
     * s in push-button mode or 30 s in SMS mode before discovery, instead of 5 s.
     */
    public boolean smsPending;
    public boolean enablingBluetooth;
    public boolean retryPending;
    /**
     * The index passed to each shared listener class tells its instances apart. Indexes 0 and 1
     * are wired to the recover icons and the connect button in onCreateView.
     */
    public final ViewClickListener recoverClickListener = new ViewClickListener(this, 0);
    public final ViewClickListener connectClickListener = new ViewClickListener(this, 1);
    public Button connectButton;
    /**
     * The bond and adapter-state receivers are registered in onCreate and dropped in onDestroy.
     * The discovery receiver is registered only when a discovery timer fires, and it is dropped in
     * onDestroyView.
     */
    public final BluetoothReceiver bondReceiver = new BluetoothReceiver(this, 0);
    public final BluetoothReceiver discoveryReceiver = new BluetoothReceiver(this, 1);
    public final BluetoothReceiver adapterStateReceiver = new BluetoothReceiver(this, 2);
    public ImageView recoverKeyIcon;
    public ImageView recoverSimPhoneIcon;

    public BluetoothConnectionFragment() {
        super("conectarEquipo");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the contact pick. Only the first result is checked.
        if (3 == requestCode) {
            // An empty grantResults fails this test, so a cancelled request ends in the
            // missing-permissions message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Lets the user pick a phone-number row from the contacts. The pick returns to
                // onActivityResult under request code 3, which copies the number into the G100
                // phone field.
                Intent pickContactIntent = new Intent("android.intent.action.PICK");
                pickContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivityForResult(pickContactIntent, 3);
            } else {
                activity.showMessage(getString(R.string.faltan_permisos), true);
            }
        } else if (2 == requestCode) {
            // Every permission must be granted. An empty grantResults skips the loop and carries
            // on as if all had been granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    activity.showMessage(getString(R.string.faltan_permisos), true);
                    return;
                }
            }
            // Push-button mode re-enters startConnection, which repeats the licence, field and
            // permission checks. SMS mode sends the request directly once the G100 phone passes
            // the digit test.
            if (this.pushButtonMode) {
                startConnection();
            } else if (this.g100PhoneEditText.getText().toString().matches("\\d{10,}")) {
                sendSmsRequest();
            } else {
                activity.showMessage(getString(R.string.error_formato_telefono), true);
            }
        }
    }

    @Override
    public final void restoreSelection() {
        // The installer key comes from the stored settings. The SIM phone comes from shared
        // preferences, under the same key that saveSettings writes.
        StoredSettings stored = this.activity.configHolder.getSettings();
        this.installerKeyEditText.setDefaultText(stored.installerCode);
        this.simPhoneEditText.setDefaultText(((SharedPreferences) ActivityMain.prefs.value).getString("com.example.wizard.nroTelefonico", ""));
        // The radio check follows pushButtonMode, so the group shows the mode that is already in
        // force.
        if (!this.pushButtonMode) {
            this.activity.configHolder.getSettings();
            this.modeRadioGroup.check(R.id.radioButtonSms);
            return;
        }
        this.modeRadioGroup.check(R.id.radioButtonPulsador);
    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_conectar_bluetooth);
    }

    @Override
    public final int getMenuItemId() {
        return R.id.itemConectar;
    }

    @Override
    public final int getTitleResId() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return String.format(getString(R.string.programacion_por), "Bluetooth");
    }

    @Override
    public final void saveSettings() {
        // Only the SIM phone is persisted; the installer key and the G100 phone are not written
        // here.
        String simPhone = this.simPhoneEditText.getText().toString();
        SharedPreferences.Editor editor = ((SharedPreferences) ActivityMain.prefs.value).edit();
        editor.putString("com.example.wizard.nroTelefonico", simPhone);
        editor.apply();
    }

    @Override
    public final boolean isComplete() {
        // A non-null tag on the installer key field blocks the connection and shows the
        // missing-key message. With no tag, the step counts as complete.
        if (this.installerKeyEditText.getTag() == null) {
            return true;
        }
        showMessage("No se puede iniciar el proceso de conexión.\n\nFalta la clave de instalador.");
        return false;
    }

    public final void startConnection() {
        // Without the licence flag in preferences, only the agreement dialog is shown and no
        // further check runs. Its positive button goes to DialogClickListener kind 0.
        if (!((SharedPreferences) ActivityMain.prefs.value).getBoolean("com.example.devuser.eula", false)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());
            dialogBuilder.setMessage(getString(R.string.aceptar_eula));
            dialogBuilder.setIcon(R.mipmap.ic_launcher);
            dialogBuilder.setTitle(getString(R.string.acuerdo_de_licencia));
            // El botón positivo abre el acuerdo de licencia
            String viewAgreementText = getString(R.string.ver_acuerdo);
            DialogClickListener viewAgreementListener = new DialogClickListener(this, 0);
            dialogBuilder.setPositiveButton(viewAgreementText, viewAgreementListener);
            dialogBuilder.setNegativeButton(R.string.cancelar, null);
            Dialog dialog = dialogBuilder.create();
            // The dialog is not cancellable, so it closes only through one of its two buttons.
            dialog.setCancelable(false);
            dialog.show();
        } else if (isComplete()) {
            // The loop stops at the first permission that is not granted.
            boolean hasPermissions = true;
            int length = requiredPermissions.length;
            for (int i = 0; i < length; i++) {
                if (ContextCompat.checkSelfPermission(requireActivity(), requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                    break;
                }
            }
            // Missing permissions open PermissionsDialogFragment, targeted at this fragment, and
            // nothing else happens on this call.
            if (!hasPermissions) {
                PermissionsDialogFragment dialogFragment = new PermissionsDialogFragment();
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getParentFragmentManager(), null);
            }
            if (hasPermissions) {
                // The SIM phone must be non-empty and carry no validation tag, even though its
                // field pattern accepts empty text.
                if (this.simPhoneEditText.getText().toString().isEmpty() || this.simPhoneEditText.getTag() != null) {
                    showMessage("No se puede iniciar el proceso de conexión.\n\nFalta el número telefónico.");
                    return;
                }
                // From here on the attempt is committed: the SIM phone is saved, and smsPending
                // lengthens the later discovery wait.
                saveSettings();
                this.smsPending = true;
                ActivityMain activity = this.activity;
                // The flag is true when the adapter is off at this moment, and false when
                // Bluetooth was already on before the attempt.
                activity.disableBluetoothOnDisconnect = !activity.bluetoothAdapter.isEnabled();
                this.retryPending = false;
                if (!this.pushButtonMode) {
                    if (this.g100PhoneEditText.getText().toString().matches("\\d{10,}")) {
                        sendSmsRequest();
                        return;
                    }
                    this.activity.showMessage(getString(R.string.error_formato_telefono), true);
                    return;
                }
                // Push-button mode first shows a notice that cannot be cancelled. Its accept
                // button goes to DialogClickListener kind 1.
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(this.activity);
                dialogBuilder2.setIcon(R.mipmap.ic_launcher);
                dialogBuilder2.setTitle("IMPORTANTE");
                dialogBuilder2.setMessage(getString(R.string.nota_programar_bluetooth));
                dialogBuilder2.setCancelable(false);
                dialogBuilder2.setPositiveButton(R.string.aceptar, new DialogClickListener(this, 1));
                dialogBuilder2.create().show();
            }
        }
    }

    /**
     * Cases 1 and 7 disable the connect button and case 4 enables it. All three then fall through
     * to dismissDialog, while every other case returns before reaching it.
     */
    @Override
    public final void onEvent(DeviceEvent event) {
        // Los estados llegan como ordinal
        switch (StateMapper.ordinal(event.code)) {
            case 0:
                // Only this progress dialog gets a click listener, which is ViewClickListener kind
                // 3.
                showProgressDialog("Iniciando conexión Bluetooth", "Conectando programador...", new ViewClickListener(this, 3));
                return;
            case 1:
            case 7:
                setConnectEnabled(false);
                break;
            case 4:
                setConnectEnabled(true);
                break;
            case 6:
                // The update is posted to the UI thread so the view is touched there. If no dialog
                // is open, nothing changes.
                this.activity.runOnUiThread(() -> { if (dialog != null) dialog.messageView.setText("Identificando..."); });
                return;
            case 5:
                showProgressDialog("Equipo encontrado", "Iniciando comunicación...", null);
                return;
            default:
                return;
        }
        dismissDialog();
    }

    public final void cancelPendingTasks() {
        // The future is cancelled with interruption first, and then the executor is stopped. Each
        // step is skipped when its field is null or already stopped, so a second call adds
        // nothing.
        ScheduledFuture scheduledFuture = this.timerFuture;
        if (!(scheduledFuture == null || scheduledFuture.isCancelled())) {
            this.timerFuture.cancel(true);
        }
        ExecutorService executorService = this.scheduler;
        if (executorService != null && !executorService.isShutdown()) {
            this.scheduler.shutdownNow();
        }
    }

    public final void sendSmsRequest() {
        Intent sendIntent = new Intent("android.intent.action.SENDTO");
        // The body is the installer key followed by the fixed suffix; for example, key "1234"
        // gives "1234PG53".
        sendIntent.putExtra("sms_body", this.installerKeyEditText.getText().toString() + "PG53");
        sendIntent.setData(Uri.parse("smsto:" + this.g100PhoneEditText.getText().toString()));
        // Request code 1 routes the SMS app's return to onActivityResult, which shows
        // SmsDialogFragment whatever the result code is.
        startActivityForResult(sendIntent, 1);
    }

    public final void startBluetoothSearch() {
        // Programmer event 1 is fired before any check, including when the adapter still has to be
        // turned on.
        this.activity.connection.fireProgrammerEvent(1);
        BluetoothAdapter bluetoothAdapter = this.activity.bluetoothAdapter;
        // When the adapter is off, this call only asks for it to be turned on and returns without
        // searching, leaving enablingBluetooth set. On API 31+ this needs BLUETOOTH_CONNECT. On
        // API 33+ enable() is never called: the user is asked instead (request code 4). A refused
        // enable() or request clears the flag and fires event 5.
        if (!bluetoothAdapter.isEnabled()) {
            this.enablingBluetooth = true;
            if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < 33 && !bluetoothAdapter.enable()) {
                    this.enablingBluetooth = false;
                    this.activity.connection.fireProgrammerEvent(5);
                    this.activity.showMessage("No se pudo habilitar el Bluetooth del dispositivo.", true);
                    return;
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4);
                }
                return;
            }
            this.activity.showMessage(getString(R.string.permisos_blutooth), true);
            return;
        }
        // Any device found by an earlier search is forgotten before a new search starts.
        this.bluetoothDevice = null;
        // The delay before discovery is 10 s (push-button) or 30 s (SMS) after startConnection,
        // and 5 s otherwise.
        if (this.smsPending) {
            scheduleDiscovery(this.pushButtonMode ? 10 : 30);
        } else {
            scheduleDiscovery(5);
        }
    }

    public final void scheduleDiscovery(long seconds) {
        // A new executor is created on every call and stored in the shared field.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // The task runs on the executor's thread after the delay. The bonded-device loop below
        // runs at once on the caller's thread, so any unpairing is requested before discovery
        // begins.
        this.timerFuture = this.scheduler.schedule(() -> {
            // When the wait is over: listen for found devices and the end of discovery, then
            // search (API 31+ needs BLUETOOTH_SCAN).
            IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The receiver is registered on every timer run and unregistered only in
            // onDestroyView.
            requireContext().registerReceiver(this.discoveryReceiver, discoveryFilter);
            if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                this.activity.bluetoothAdapter.startDiscovery();
            } else {
                this.activity.showMessage(getString(R.string.permisos_blutooth), true);
            }
        }, seconds, TimeUnit.SECONDS);
        BluetoothAdapter bluetoothAdapter = this.activity.bluetoothAdapter;
        if (ActivityMain.debugEnabled) {
            Log.d("AsistenteWizard", "Timer Pre-Discovery iniciado");
        }
        if (ActivityMain.debugEnabled) {
            Log.d("AsistenteWizard", "Buscando Dispositivos Apareados...");
        }
        // Each bonded device whose name is exactly "G100-BT" gets a removeBond call; all other
        // bonded devices are left alone.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (ActivityMain.debugEnabled) {
                Log.d("AsistenteWizard", "Dispositivo Encontrado " + device.getName());
            }
            if ("G100-BT".equals(device.getName())) {
                try {
                    // Desaparear el equipo por reflexión
                    device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
                    if (ActivityMain.debugEnabled) {
                        Log.d("AsistenteWizard", device.getName() + " Desapareado.");
                    }
                } catch (Exception e) {
                    if (ActivityMain.debugEnabled) {
                        Log.e("AsistenteWizard", "Iniciar Timer de Discovery -> " + e.getMessage());
                    }
                }
            }
        }
    }

    public final void showRetryDialog(boolean internal) {
        // Event 5 is fired before the dialog is shown.
        this.activity.connection.fireProgrammerEvent(5);
        DeviceSearchDialogFragment dialogFragment = new DeviceSearchDialogFragment();
        Bundle arguments = new Bundle();
        // Only an internal failure in SMS mode limits the dialog to a close option.
        arguments.putBoolean("soloOpcionCerrar", !this.pushButtonMode && internal);
        // The message depends on mode and cause. Push-button mode uses
        // msg_repetir_busqueda_pulsador, or its _error_ variant when internal. SMS mode uses the
        // matching _sms pair in the same way.
        if (!this.pushButtonMode) {
            if (internal) {
                arguments.putString("mensaje", getString(R.string.msg_repetir_busqueda_error_sms));
            } else {
                arguments.putString("mensaje", getString(R.string.msg_repetir_busqueda_sms));
            }
        } else if (internal) {
            arguments.putString("mensaje", getString(R.string.msg_repetir_busqueda_error_pulsador));
        } else {
            arguments.putString("mensaje", getString(R.string.msg_repetir_busqueda_pulsador));
        }
        dialogFragment.setArguments(arguments);
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getParentFragmentManager(), null);
    }

    public final void setConnectEnabled(boolean isEnabled) {
        // When the stored configuration does not support Bluetooth, the button stays disabled
        // whatever isEnabled says.
        if (this.activity.configHolder.supports(ConnectionType.BLUETOOTH)) {
            this.connectButton.setEnabled(isEnabled);
        } else {
            this.connectButton.setEnabled(false);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The connect button starts enabled only while no programmer is connected.
        setConnectEnabled(!this.activity.connection.isProgrammerConnected());
        CustomEditText customEditText = this.installerKeyEditText;
        // The installer key must be exactly four digits, and "0000" is passed to its watcher. The
        // SIM phone pattern "|\d{10,}" accepts an empty field or ten or more digits.
        customEditText.addTextChangedListener(new ValidationTextWatcher(customEditText, this.recoverKeyIcon, getString(R.string.msg_error_valor_decimal), "0000", "[0-9]{4}"));
        CustomEditText customEditText2 = this.simPhoneEditText;
        customEditText2.addTextChangedListener(new ValidationTextWatcher(customEditText2, this.recoverSimPhoneIcon, getString(R.string.msg_error_valor_decimal), "", "|\\d{10,}"));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For phone_v2 rows, column "data1" holds the number.
        if (3 == requestCode && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                Cursor cursor = requireActivity().getContentResolver().query(contactUri, new String[]{"data1"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    this.g100PhoneEditText.setText(cursor.getString(cursor.getColumnIndex("data1")));
                }
                // The cursor is closed whether or not a row was read.
                if (cursor != null) cursor.close();
            }
            // The scroll is posted to the view's message queue so that it runs after the current
            // UI work, including the new text.
            ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
            if (scrollView != null) {
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        } else if (1 == requestCode) {
            // This dialog is shown after any return from the SMS app, and it targets this fragment
            // with request code 1.
            SmsDialogFragment dialogFragment = new SmsDialogFragment();
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.show(getParentFragmentManager(), null);
        } else if (4 == requestCode && resultCode != Activity.RESULT_OK) {
            // Bluetooth left off by the user: the same end as a refused enable().
            this.enablingBluetooth = false;
            this.activity.connection.fireProgrammerEvent(5);
            this.activity.showMessage("No se pudo habilitar el Bluetooth del dispositivo.", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new fragment starts in push-button mode.
        this.pushButtonMode = true;
        IntentFilter bondIntentFilter = new IntentFilter();
        bondIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        bondIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // These two receivers stay registered until onDestroy.
        requireContext().registerReceiver(this.bondReceiver, bondIntentFilter);
        IntentFilter adapterIntentFilter = new IntentFilter();
        adapterIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        requireContext().registerReceiver(this.adapterStateReceiver, adapterIntentFilter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conexion_bluetooth, container, false);
        this.recoverKeyIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarClaveInstalador);
        // Both recover icons share a single listener instance.
        this.recoverKeyIcon.setOnClickListener(this.recoverClickListener);
        this.recoverSimPhoneIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarTelefonoSim);
        this.recoverSimPhoneIcon.setOnClickListener(this.recoverClickListener);
        this.connectButton = (Button) view.findViewById(R.id.btnConectarBluetooth);
        this.connectButton.setOnClickListener(this.connectClickListener);
        this.simPhoneEditText = (CustomEditText) view.findViewById(R.id.cpoTelefonoSim);
        this.simPhoneEditText.setSelectAllOnFocus(true);
        // The key and SIM fields both use actionListener, which comes from the parent step, for
        // touch events.
        this.simPhoneEditText.setOnTouchListener(this.actionListener);
        this.g100PhoneEditText = (EditText) view.findViewById(R.id.cpoTelefonoG100);
        this.g100PhoneEditText.setSelectAllOnFocus(true);
        this.g100PhoneLabel = (TextView) view.findViewById(R.id.lblTelefonoG100);
        this.installerKeyEditText = (CustomEditText) view.findViewById(R.id.cpoClaveInstalador);
        this.installerKeyEditText.setSelectAllOnFocus(true);
        this.installerKeyEditText.setOnTouchListener(this.actionListener);
        this.contactsIcon = (ImageView) view.findViewById(R.id.icContactos);
        // The contacts icon uses listener kind 2, and the radio group's change listener is
        // RadioCheckListener kind 0.
        this.contactsIcon.setOnClickListener(new ViewClickListener(this, 2));
        this.modeRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupModoConexion);
        this.modeRadioGroup.setOnCheckedChangeListener(new RadioCheckListener(0, this));
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            // The discovery receiver is registered only after a timer has fired, so unregistering
            // can throw IllegalArgumentException; that exception is swallowed here.
            requireContext().unregisterReceiver(this.discoveryReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Context context = requireContext();
        // Unregisters the two receivers added in onCreate. Unlike in onDestroyView, no exception
        // is caught here.
        context.unregisterReceiver(this.bondReceiver);
        context.unregisterReceiver(this.adapterStateReceiver);
    }

    static {
        // API 31 and later adds BLUETOOTH_SCAN and BLUETOOTH_CONNECT to the two location
        // permissions that every level requires.
        if (Build.VERSION.SDK_INT >= 31) {
            requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        } else {
            requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }
    }
}
