package com.tencent.gsdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Neighbours on the local network, read from the kernel's ARP table.
 */
public class NeighborInfoHelper {
    static String arpTable = "/proc/net/arp";

    /**
     * {number of reachable neighbours (ARP flag 0x2), number of ARP entries}. Throws when the
     * table cannot be read; the caller then keeps its previous value.
     */
    public static int[] getNeighborInfo(Context context) throws Exception {
        int complete = 0;
        int total = 0;
        BufferedReader reader = new BufferedReader(new FileReader(arpTable));
        try {
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length < 4)
                    continue;
                total++;
                if ("0x2".equals(cols[2]) && !"00:00:00:00:00:00".equals(cols[3]))
                    complete++;
            }
        } finally {
            reader.close();
        }
        return new int[]{complete, total};
    }
}
