/*
 * Plain JUnit tests, without Robolectric, for DateUtil's parsing, formatting, minute differences,
 * same-day check, hour addition and truncation to midnight. Expected values are built with
 * SimpleDateFormat in the default time zone.
 */
package com.mirinix.rfsgeo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/** As conversões e diferenças de datas que as regras de intervalo usam. */
public class DateUtilTest {

    /**
     * Builds a Date to the minute in the default time zone. Both sides of each assertion go
     * through this zone.
     */
    private static Date data(String texto) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(texto);
    }

    @Test
    public void converteEFormata() throws Exception {
        assertEquals(data("10/06/2026 09:05"), DateUtil.stringToDate("10/06/2026 09:05", "dd/MM/yyyy HH:mm"));
        // An empty string gives null instead of throwing.
        assertNull(DateUtil.stringToDate("", "dd/MM/yyyy HH:mm"));
        assertEquals("10/06/2026", DateUtil.dateTimeToString(data("10/06/2026 09:05"), "dd/MM/yyyy"));
        assertEquals("09:05", DateUtil.dateTimeToString(data("10/06/2026 09:05"), "HH:mm"));
        // A "yyyy-MM-dd" text is reformatted to the requested pattern.
        assertEquals("05/03/2020", DateUtil.dateTimeToString("2020-03-05", "dd/MM/yyyy"));
        // Null gives an empty string.
        assertEquals("", DateUtil.dateTimeToString(null, "dd/MM/yyyy"));
        // Um Timestamp (como o que vem de um banco) mantém a hora.
        Timestamp momento = new Timestamp(data("10/06/2026 09:05").getTime());
        assertEquals("10/06/2026 09:05", DateUtil.dateTimeToString(momento, "dd/MM/yyyy HH:mm"));
        assertEquals("10/06/26 09:05", DateUtil.dateTime2ToString(momento, "dd/MM/yy HH:mm"));
    }

    @Test
    public void diferencasEMesmoDia() throws Exception {
        // 08:00 to 09:30 is 90 minutes. Swapping the arguments gives -90, and the absolute variant
        // gives 90 either way. The 1e-9 tolerance is there because the results are doubles.
        assertEquals(90.0, DateUtil.diferencaEntreDatasEmMinutos(data("10/06/2026 08:00"), data("10/06/2026 09:30")), 1e-9);
        assertEquals(-90.0, DateUtil.diferencaEntreDatasEmMinutos(data("10/06/2026 09:30"), data("10/06/2026 08:00")), 1e-9);
        assertEquals(90.0, DateUtil.diferencaAbsolutaEntreDatasEmMinutos(data("10/06/2026 09:30"), data("10/06/2026 08:00")), 1e-9);
        // The boundaries are 00:00 and 23:59 of the same day, and 23:59 against the next day's
        // 00:00.
        assertTrue(DateUtil.isSameDay(data("10/06/2026 00:00"), data("10/06/2026 23:59")));
        assertFalse(DateUtil.isSameDay(data("09/06/2026 23:59"), data("10/06/2026 00:00")));
        // Adding 2 hours to 23:00 crosses midnight into 11/06.
        assertEquals(data("11/06/2026 01:00"), DateUtil.addHora(data("10/06/2026 23:00"), 2));
        // Truncates to 00:00 of the same day.
        assertEquals(data("10/06/2026 00:00"), DateUtil.zerarHora(data("10/06/2026 17:45")));
    }
}
