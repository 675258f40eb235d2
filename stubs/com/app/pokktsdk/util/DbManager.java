// Stand-in for the Pokkt SDK's offer database (not served): offers kept in memory with their status, "0" while
// their coins are pending, one row per transaction id.
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DbManager {
    /** Each row: {points, transactionId, status}. */
    static final List<String[]> rows = new ArrayList<>();

    public static void add(Context context, PokktStorage storage, String status) throws PokktRuntimeException {
        String[] row = {storage.getPoints(), storage.getTransactionId(), status};
        synchronized (rows) {
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(rows.get(i)[1], row[1])) {
                    rows.set(i, row);
                    return;
                }
            }
            rows.add(row);
        }
    }

    /** Marks each pending row done and returns them. */
    public static List<String[]> takePending() {
        List<String[]> pending = new ArrayList<>();
        synchronized (rows) {
            for (String[] row : rows) {
                if ("0".equals(row[2])) {
                    row[2] = "1";
                    pending.add(row);
                }
            }
        }
        return pending;
    }
}
