package com.galtanix.lntotext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galtanix.lntotext.export.ExportWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/** The exporters as FileType picks them, each writing the same two messages. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Date date = new Date(124, 0, 1, 9, 5);

    private File export(String type) throws Exception {
        return export(type, null);
    }

    /** Writes to the given file, or to "out" with the type's extension when it is null. */
    private File export(String type, File target) throws Exception {
        FileType fileType = new FileType(context);
        fileType.setValue(type);
        File file = target != null ? target : new File(context.getCacheDir(), "out." + fileType.getExtension());
        ExportWriter writer = fileType.createExporter(file, 2);
        writer.writeMessage(date, 0, "Chat, \"A\"", "Tom <T>", "Tom & Jerry <b>hi</b>\nbye");
        writer.writeMessage(date, 1, "Chat, \"A\"", "Me", "ok");
        writer.close();
        return file;
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void xlsxIsASpreadsheetPackageWithTheCsvCells() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bom", true).commit();
        try (ZipFile zip = new ZipFile(export("xlsx"))) {
            for (String part : new String[] { "[Content_Types].xml", "_rels/.rels", "xl/workbook.xml", "xl/_rels/workbook.xml.rels" }) {
                parse(bytes(zip, part));
            }
            NodeList rows = parse(bytes(zip, "xl/worksheets/sheet1.xml")).getElementsByTagName("row");
            assertEquals(3, rows.getLength());
            assertArrayEquals(new String[] { "Date", "Time", "Type", "Number", "Name", "Message" }, cells(rows.item(0)));
            assertArrayEquals(new String[] { "2024-01-01", "09:05:00", "in", "Chat, \"A\"", "Tom <T>", "Tom & Jerry <b>hi</b>\nbye" }, cells(rows.item(1)));
            assertEquals("out", cells(rows.item(2))[2]);
        }
    }

    private static byte[] bytes(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String[] cells(org.w3c.dom.Node row) {
        NodeList texts = ((org.w3c.dom.Element) row).getElementsByTagName("t");
        String[] result = new String[texts.getLength()];
        for (int i = 0; i < result.length; i++) result[i] = texts.item(i).getTextContent();
        return result;
    }

    @Test
    public void htmlExportsEscapeNamesAndMessagesAndParseAsXml() throws Exception {
        for (String type : new String[] { "html", "htmlc" }) {
            String html = read(export(type));
            assertTrue(type, html.contains("Tom &amp; Jerry &lt;b&gt;hi&lt;/b&gt;"));
            assertFalse(type, html.contains("<b>hi"));
            Document doc = parse(html.substring(html.indexOf("<html")).getBytes(StandardCharsets.UTF_8));
            assertTrue(type, doc.getDocumentElement().getTextContent().contains("Tom & Jerry <b>hi</b>"));
            assertTrue(type, html.contains("&lt;/b&gt;<br/>bye"));
        }
        assertTrue(read(export("html")).contains("Tom &lt;T&gt;"));
    }

    @Test
    public void csvAndTextFollowQuotingNewLineAndBomSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_line", "unix").putString("date_format", "dd/MM/yyyy")
                .putBoolean("bom", true).commit();
        byte[] csv = Files.readAllBytes(export("csv").toPath());
        assertArrayEquals(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, Arrays.copyOf(csv, 3));
        assertEquals("Date,Time,Type,Number,Name,Message\n"
                + "\"01/01/2024\",\"09:05:00\",in,\"Chat, \"\"A\"\"\",\"Tom <T>\",\"Tom & Jerry <b>hi</b>\nbye\"\n"
                + "\"01/01/2024\",\"09:05:00\",out,\"Chat, \"\"A\"\"\",\"Me\",\"ok\"\n", new String(csv, 3, csv.length - 3, StandardCharsets.UTF_8));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_line", "win").putBoolean("bom", false).commit();
        assertEquals("01/01/2024\t09:05:00\tout\tChat, \"A\"\tMe\tok\r\n", read(export("txt")).split("bye\r\n")[1]);
    }

    /** A full storage (Linux's /dev/full refuses every write) must fail the export, not end it as saved. */
    @Test
    public void aWriteThatFailsIsReportedWhenTheExportCloses() throws Exception {
        for (String type : new String[] { "txt", "csv", "xlsx", "htmlc", "html" }) {
            try {
                export(type, new File("/dev/full"));
                fail(type);
            } catch (IOException expected) {
            }
        }
    }
}
