/*
 * Receives the outcome of a confirm dialog; DialogButtonListener calls one of these methods on
 * each button press.
 */
package app.ui;

public interface ConfirmCallback {

    void onAccept();

    void onReject();

}
