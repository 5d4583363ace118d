/*
 * Builds little-endian license records by hand and feeds them to the shared LicenseSoftInfo
 * instance. It checks that getStr reads every field, turns the second-based start and end times
 * into day strings and sets isNeverValid, and that toArray writes back a record of the same
 * 208-byte size.
 */
package com.selnelix.cert.provider.sinocipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseSoftInfoTest {

    /**
     * The fields written take 132 bytes: version, a 32-byte zero-padded server type, user count,
     * the value 8, start and end as seconds, a 64-byte description and two 32s. The other 76 bytes
     * of the 208 stay zero.
     */
    private static byte[] record(long start, long end, String desc) {
        ByteBuffer b = ByteBuffer.allocate(208).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(2).put(java.util.Arrays.copyOf("KMS".getBytes(), 32)).putInt(100).putInt(8);
        b.putLong(start).putLong(end).put(java.util.Arrays.copyOf(desc.getBytes(), 64));
        b.putInt(32).putInt(32);
        return b.array();
    }

    /** A record's fields and dates read back; the shared instance forgets an earlier never-valid record. */
    @Test
    void readsRecordDatesAndFields() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        LicenseSoftInfo info = LicenseSoftInfo.getInstance();
        // Start equal to end makes the record never valid; because the instance is shared, the
        // next getStr must clear that flag.
        info.getStr(ByteBuffer.wrap(record(1654531200L, 1654531200L, "x")));
        assertTrue(info.isNeverValid);

        info.getStr(ByteBuffer.wrap(record(1654531200L, 1717200000L, "user A")));
        // The record holds seconds, so the expected day is formatted from the same value times
        // 1000.
        assertEquals(day.format(new Date(1654531200000L)), info.tStartStr);
        assertEquals(day.format(new Date(1717200000000L)), info.tEndStr);
        assertFalse(info.isNeverValid);
        assertEquals(2, info.versionInt);
        assertEquals("KMS", info.serverTypeStr);
        assertEquals(100, info.userCountInt);
        assertEquals("user A", info.userDescStr);
        assertEquals(208, info.toArray().length);
    }
}
