/*
 * Reads the device's hardware address from the wlan0 interface, then eth0, and falls back to a
 * fixed value when neither yields one. getMAC returns the address as colon-separated uppercase
 * hex, and getMACByte returns the raw bytes.
 */
package net.sylaren.zyfsdk;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

class MacUtil {
    private static final String NETWORK_WLAN = "wlan0";
    private static final String NETWORK_ETH = "eth0";
    static String getMAC(){
        String mac;
        mac = getMacAddress(NETWORK_WLAN);
        if(null==mac){
            mac = getMacAddress(NETWORK_ETH);
        }
        if(null==mac){
            // Applies only when both lookups return null. An interface with an empty address
            // yields "" and skips this fallback.
            mac="02:00:00:00:00:00";
        }
        return mac;
    }
    static byte[] getMACByte(){
        byte[] mac;
        mac = getMacAddressByte(NETWORK_WLAN);
        if(null==mac){
            mac = getMacAddressByte(NETWORK_ETH);
        }
        if(null==mac){
            // Six zero bytes serve as the fallback for the byte form.
            mac=new byte[6];
        }
        return mac;
    }

    private static String getMacAddress(String netWork) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interface names match case-insensitively. The first match decides the result,
                // even when its address is empty.
                if (nif.getName().equalsIgnoreCase(netWork)) {
                    byte[] byteMac = nif.getHardwareAddress();
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i = 0; i < byteMac.length; i++) {
                        // Each byte becomes two uppercase hex digits plus a colon, so {0x0A, 0x1B}
                        // gives "0A:1B:" before the trailing colon is removed.
                        strBuilder.append(String.format("%02X:", byteMac[i]));
                    }
                    if (strBuilder.length() > 0) {
                        strBuilder.deleteCharAt(strBuilder.length() - 1);
                    }
                    return strBuilder.toString();
                }
            }
        } catch (Exception ex) {
            // An exception ends the search and null is returned, which lets getMAC try the next
            // interface.
            Log.d("MacUtil", ex.getMessage());
        }
        return null;
    }
    private static byte[] getMacAddressByte(String netWork) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase(netWork)) {
                    byte[] byteMac = nif.getHardwareAddress();
                    // A matching interface with no address is skipped and the loop continues,
                    // unlike in the string version.
                    if(null!=byteMac){
                        return byteMac;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
