/*
 * Checks, for every device model, which connection types the settings from createDevice support
 * and how many steps they build. The supported types are turned into a string of '1' and '0' in
 * ConnectionType declaration order and compared with the row, so the expected strings depend on
 * that order.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ConnectionType;
import app.util.AppUtils;
import model.DeviceModel;

/** The programmers each model allows and the steps it brings (the device choice rests on them). */
@RunWith(RobolectricTestRunner.class)
public class ProgrammerChoiceTest {

    @Test
    public void eachModelAllowsItsProgrammersAndBringsItsSteps() {
        // Per model: Bluetooth, Wi-Fi, USB, SMS allowed ("1") or not, then the number of data steps.
        String[][] table = {
                {"G100_2G_GPRS", "1011", "7"},
                {"G100_2G_WIFI", "1111", "6"},
                {"COMUNICADOR_WIFI", "0110", "4"},
                {"G100_4G", "0011", "6"},
                {"G100_4G_WIFI", "0111", "6"},
                {"G100_4G_DATOS", "0011", "6"},
                {"PANEL_CELULAR", "0011", "6"},
        };
        for (String[] row : table) {
            DeviceSettings d = AppUtils.createDevice(DeviceModel.valueOf(row[0]));
            StringBuilder allowed = new StringBuilder();
            // The values() order is the table's Bluetooth, Wi-Fi, USB, SMS, so "1011" means every
            // type except Wi-Fi.
            for (ConnectionType t : ConnectionType.values()) {
                allowed.append(d.supports(t) ? '1' : '0');
            }
            // The model name is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], allowed.toString());
            assertEquals(row[0], Integer.parseInt(row[2]), d.steps.length);
        }
    }
}
