/*
 * Holds a WifiProtocolHandler given to its constructor in a final field.
 */
package app.net;

public final class TcpConnectionHolder  {

    public final WifiProtocolHandler connection;
    public TcpConnectionHolder(WifiProtocolHandler connection) {
        this.connection = connection;
    }

}
