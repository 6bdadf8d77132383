/*
 * Opens an RFCOMM client socket to a Bluetooth device and, once it connects, hands it to the
 * activity's communication channel together with the installer key and phone typed in the
 * connection fragment. The constructor creates the socket on the caller's thread. On Android 12
 * and later it first checks the connect permission, and any failure is thrown as IOException, so a
 * failed setup never produces a thread. run then blocks in connect. If the socket ends up
 * unconnected, or handing it over throws, the socket is closed and the fragment shows its retry
 * dialog.
 */
package app.g100.ui;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import androidx.core.content.ContextCompat;

import app.net.CommChannel;
import core.ConnectionHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

/** BluetoothConnectThread: conexión inicial con un dispositivo bluetooth. */
public final class BluetoothConnectThread extends Thread {
	public final BluetoothSocket socket;
	public final ConnectionHolder holder;
	/**
	 * Held weakly, so the thread waiting in connect does not keep the activity from being
	 * collected.
	 */
	public final WeakReference<Context> contextRef;
	
	public BluetoothConnectThread(BluetoothDevice device, ConnectionHolder target, ActivityMain context) throws IOException {
		BluetoothSocket socket_tmp = null;
		contextRef = new WeakReference<Context>(context); 
		try {
			// Crear socket cliente
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&	ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				final String error_cliente = context.getString(R.string.permisos_blutooth); 
				context.showMessage(error_cliente, true);
				// This throw reaches the catch below, which logs and rethrows it; socket_tmp is
				// still null at this point, so nothing gets closed.
				throw new IOException(error_cliente); 
			}
			// The insecure variant does not require an authenticated link key; the service UUID is
			// fixed.
			socket_tmp = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
			if (ActivityMain.debugEnabled) Log.d("AsistenteApp", "Thread Conexión -> Socket Ciente Obtenido");
		} catch (IOException e) { 
			if (ActivityMain.debugEnabled) Log.e("AsistenteApp", "Thread Conexión -> Obtener Socket Cliente: " + e.getMessage());
			if(socket_tmp != null) socket_tmp.close();
			throw e;
		}
		socket = socket_tmp;
		this.holder = target;
	}
	
	@Override
	public void run() {
		// Conectar socket cliente con el módulo
		if(socket != null) {
 			try {
 				// Conectar socket cliente con el módulo Bluetooth.
 				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&	ContextCompat.checkSelfPermission(contextRef.get(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return;
				// connect blocks until the link is made or fails, which is why it runs here and
				// not in the constructor.
				socket.connect();
				if (ActivityMain.debugEnabled) Log.d("AsistenteApp", "Thread Conexión -> Sockets Cliente/Servidor conectados"); 
 			} catch (IOException e) {
				if (ActivityMain.debugEnabled) Log.e("AsistenteApp", "Thread Conexión -> Conectar Sockets Cliente/Servidor: " + e.getMessage());
				try {
					socket.close();
					if (ActivityMain.debugEnabled) Log.d("AsistenteApp", "Thread Conexión -> BluetoothSocket cerrado");
				} catch (IOException e2) { if (ActivityMain.debugEnabled) Log.e("AsistenteApp", "Thread Conexión -> Cerrar BluetoothSocket: " + e.getMessage()); }
			}
		}
		// Conectar módulo
		final BluetoothConnectionFragment fragment = holder.fragment;
		// After a failed connect the socket was closed above, so isConnected is false and control
		// falls to the retry dialog.
		if(socket != null && socket.isConnected()) {				
			try  {
				// Intento abrir canales de entrada/salida de datos
				String installer_key = fragment.installerKeyEditText.getText().toString();
				String phone = fragment.simPhoneEditText.getText().toString();
				ActivityMain main = fragment.activity;
				Object[] params = {socket, installer_key, phone};
				CommChannel task = main.connection;
				// With no channel on the activity, nothing is handed over, yet the success message
				// is still logged.
				if (task != null) {
					fragment.activity.connection.fireProgrammerEvent(2);
					task.device = main.configHolder;
					task.connect(params);
				}
				if (ActivityMain.debugEnabled) Log.d("AsistenteApp", "Activity Main -> Módulo G100 Conectado");
			} catch (Exception e) {
				e.printStackTrace();
				if (ActivityMain.debugEnabled) Log.e("AsistenteApp", "Thread Conexión -> Obtener Canales de Entrada/Salida: " + e.getMessage());
				// Close errors are ignored so that the retry dialog is always reached.
				try { socket.close(); } catch (IOException e2) { }
				fragment.showRetryDialog(true);
			}				
		} else fragment.showRetryDialog(true);
	}			
}
