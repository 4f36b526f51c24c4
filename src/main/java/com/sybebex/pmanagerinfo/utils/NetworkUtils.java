package com.sybebex.pmanagerinfo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Reads the connection state and the addresses of the network interfaces.
 */
public class NetworkUtils {

    /**
     * The active network's type and whether it is connected, or "None" when there is no active
     * network.
     */
    public static String getConnectionStatus(Context context) {
        // getSystemService is not checked for null, so a context without this service fails here.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives "None" instead of a type, so this never throws for a device that
        // is offline.
        if (networkInfo == null) {
            return "Connection : None";
        }
        return "Connection : " + networkInfo.getTypeName()
                + (networkInfo.isConnected() ? " (Connected)" : " (Not connected)");
    }

    /**
     * The hardware address of the named interface as aa:bb:cc:dd:ee:ff; empty when the interface
     * or its address is missing.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) {
                return "";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte part : mac) {
                // The colon goes only between bytes, so a six-byte address gives 17 characters and
                // has no trailing colon.
                if (text.length() > 0) {
                    text.append(':');
                }
                // %02x pads to two lowercase digits. Java formats a negative byte as unsigned, so
                // -1 gives "ff", not "ffffffff".
                text.append(String.format("%02x", part));
            }
            return text.toString();
        } catch (SocketException error) {
            return "";
        }
    }

    /**
     * The first non-loopback IPv4 (ipv4 true) or IPv6 (ipv4 false) address of any interface;
     * empty when there is none.
     */
    public static String getIpAddress(boolean ipv4) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first address matching the family wins, in whatever order the interfaces
                    // are enumerated. The same test excludes loopback for both families.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException error) {
        }
        return "";
    }
}
