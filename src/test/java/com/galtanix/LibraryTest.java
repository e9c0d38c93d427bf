package com.galtanix;

import static org.junit.Assert.*;

import android.content.Context;

import com.galtanix.commons.crypto.Md5Utils;
import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.DateUtils;
import com.galtanix.commons.util.NumberFormatUtils;
import com.galtanix.commons.util.StringUtils;
import com.galtanix.mail.MimeTypeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Library calls with no screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static String fmt(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    @Test
    public void md5HexKeepsLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5Hex(""));
    }

    @Test
    public void repeatHandlesNullEmptyAndCount() {
        assertNull(StringUtils.repeat(null, 3));
        assertEquals("", StringUtils.repeat("", 3));
        assertEquals("", StringUtils.repeat("ab", 0));
        assertEquals("ababab", StringUtils.repeat("ab", 3));
    }

    @Test
    public void formatNumberGroupsDigits() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("1,234,567", NumberFormatUtils.formatNumber("#,##0", 1234567));
            assertEquals("007", NumberFormatUtils.formatNumber("000", 7));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void dateUtilsTruncateMaximumAndRollover() {
        Date friday = DateUtils.createDateTime(2024, Calendar.MARCH, 15, 14, 30, 5, 7);
        assertEquals("2024-03-15 14:30:05.007", fmt(friday));
        assertEquals("2024-03-01 00:00:00.000", fmt(DateUtils.truncateToField(friday, Calendar.MONTH)));
        assertEquals("2024-01-01 00:00:00.000", fmt(DateUtils.truncateToField(friday, Calendar.YEAR)));
        assertEquals("2024-03-10 00:00:00.000", fmt(DateUtils.truncateToField(friday, Calendar.DAY_OF_WEEK)));
        assertEquals("2024-03-10 00:00:00.000",
                fmt(DateUtils.truncateToField(DateUtils.createDateTime(2024, Calendar.MARCH, 10, 9, 0, 0, 0), Calendar.DAY_OF_WEEK)));
        try {
            DateUtils.truncateToField(friday, Calendar.ERA);
            fail("ERA is not a truncation field");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("2024-02-29 00:00:00.000", fmt(DateUtils.setFieldToMaximum(DateUtils.createDate(2024, Calendar.FEBRUARY, 10), Calendar.DAY_OF_MONTH)));
        assertEquals("2024-01-01 00:00:00.000", fmt(DateUtils.createDate(2023, 12, 1)));
    }

    @Test
    public void mimeTypesByLowerCasedExtension() {
        assertEquals("text/csv", MimeTypeHelper.getMimeType(new File("REPORT.CSV")));
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", MimeTypeHelper.getMimeType(new File("a.xlsx")));
        assertEquals("text/html", MimeTypeHelper.getMimeType(new File("a.html")));
        assertEquals("text/plain", MimeTypeHelper.getMimeType(new File("a.txt")));
    }

    @Test
    public void dateFilterPresets() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DATE, -6);
        assertEquals(fmt(day.getTime()), fmt(DateFilter.presetStartDate(context, 3)));
        assertEquals(fmt(today.getTime()), fmt(DateFilter.presetEndDate(context, 3)));

        day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, -1);
        assertEquals(fmt(day.getTime()), fmt(DateFilter.presetStartDate(context, 6)));
        day.add(Calendar.MONTH, 1);
        day.add(Calendar.DATE, -1);
        assertEquals(fmt(day.getTime()), fmt(DateFilter.presetEndDate(context, 6)));

        assertNull(DateFilter.presetStartDate(context, 0));
        assertNull(DateFilter.presetEndDate(context, 0));
    }
}
