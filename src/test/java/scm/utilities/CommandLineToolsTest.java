/*
 * Drives the command-line utilities through their main methods or public methods and checks what
 * they print. out swaps System.out for a UTF-8 buffer, and withInput also swaps System.in; both
 * restore the originals in finally, so a failing job does not leave the streams replaced. Input
 * files come from a TemporaryFolder. The Java version checker runs in a child JVM because its main
 * exits the process.
 */
package scm.utilities;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line tools of scm.utilities, each run through its main or its public method. */
public class CommandLineToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets the lambdas throw checked exceptions, which Runnable would not allow.
     */
    interface Job { void run() throws Exception; }

    /** Runs the job and returns what it printed on System.out. */
    private static String out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        // Carriage returns are dropped so the expected text can use "\n" on every platform.
        return bytes.toString("UTF-8").replace("\r", "");
    }

    /**
     * TemporaryFolder.newFile fails when the name already exists, so each name may be used only
     * once per test.
     */
    private String file(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content);
        return f.getPath();
    }

    private String file(String name, String content) throws IOException {
        return file(name, content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void diffPrintsDeltasAndVerifyAppliesThem() throws Exception {
        String f1 = file("f1", "a\nb\nc\n"), f2 = file("f2", "a\nx\nc\nd\n");
        String deltas = out(() -> Diff.main(new String[] {f1, f2}));
        // Each delta line holds a space-padded index counted from 0, D or I, then the line text.
        // For f1 to f2, "b" is deleted at 1, "x" inserted at 1 and "d" inserted at 3.
        assertTrue(deltas, deltas.contains("  1Db\n") && deltas.contains("  1Ix\n") && deltas.contains("  3Id\n"));
        String g1 = file("g1", "\u00e9\nb\n".getBytes(StandardCharsets.ISO_8859_1));
        String g2 = file("g2", "\u00e9\nx\n".getBytes(StandardCharsets.ISO_8859_1));
        // With "-v" and a character set, the output is expected to be the second file's text
        // rebuilt from the first, with the e-acute decoded as ISO-8859-1.
        assertEquals("\u00e9\nx\n", out(() -> Diff.main(new String[] {"-v", "-cs", "ISO-8859-1", g1, g2})));
    }

    @Test
    public void diffEdOfBytesKeepsOnlyTheFirstByteOrderMark() throws Exception {
        Vector deletes = new Vector(), inserts = new Vector();
        // getBytes("UTF-16") puts a byte order mark before each text. The constructor fills the
        // two vectors, and ed's result must decode to the plain lines, so only the leading mark
        // may remain.
        byte[] old = "a\nb\n".getBytes("UTF-16");
        new Diff(old, "a\nx\n".getBytes("UTF-16"), "UTF-16", deletes, inserts);
        String nl = System.lineSeparator();
        assertEquals("a" + nl + "x" + nl, new String(Diff.ed(old, "UTF-16", deletes, inserts), "UTF-16"));
    }

    @Test(timeout = 30000)
    public void reportConverterDecodesTheEntitiesTheGeneratorsWrite() throws Exception {
        // The input uses the entities the generators write: &amp;, &quot;, &lt;, &gt; and &#39;.
        String html = file("r.html", "<html><body>\n<div align=right>2026/01/02 10:00:00</div>\n"
            + "<center><u><b>Bill &amp; &quot;Materials&quot;</b></u></center>\n"
            + "<table border>\n<tr><th><b>File Name</b></th><th><b>Version</b></th></tr>\n"
            + "<tr><td>a&lt;b&gt; &amp; it&#39;s</td><td><pre>p &amp; &quot;q&quot;</pre></td></tr>\n"
            + "</table>\n</body></html>\n");
        String text = out(() -> ScmRptHTMLConverter.main(new String[] {html, "60"}));
        // The text form is expected to decode &quot; to a single quote and pad each cell between
        // "|" borders, for example "|a<b> & it's |p & 'q' |".
        assertTrue(text, text.contains("Bill & 'Materials'") && text.contains("|File Name   |Version |")
            && text.contains("|a<b> & it's |p & 'q' |"));
        String csv = out(() -> ScmRptHTMLConverter.main(new String[] {"-csv", html}));
        assertTrue(csv, csv.contains("\"Bill & 'Materials'\"\n") && csv.contains("\"File Name\",\"Version\"\n")
            && csv.contains("\"a<b> & it's\",\"p & 'q'\"\n"));
    }

    @Test(timeout = 30000)
    public void reportConverterPassesOverATableBody() throws Exception {
        // The tbody tags between table and rows must be passed over and still yield the row.
        String html = "<div align=right>2026/01/02</div><center>Files</center>\n"
            + "<table border>\n<tbody>\n<tr><td>a</td><td>1.2</td></tr>\n</tbody>\n</table>\n";
        assertTrue(ScmRptHTMLConverter.convertHTMLToTextReport(html, 60).contains("|a |1.2 |"));
        assertTrue(ScmRptHTMLConverter.convertHTMLToCSVReport(html).contains("\"a\",\"1.2\""));
    }

    @Test
    public void csvConverterReadsBackWhatItWrites() {
        // The values include commas, backslashes, quotes, an unmatched quote, an empty string and
        // trailing commas, and the round trip must give them back unchanged.
        String[] values = {"a,b", "c\\", "d", "e\\,\\\\f", "\"quoted\"", "\"open", "x", "y,", "", "z,"};
        assertEquals(Arrays.asList(values), ScmCSVConverter.fromCSV(ScmCSVConverter.toCSV(values)));
        // A trailing empty value must survive as its own entry.
        assertEquals(Arrays.asList("a", ""), ScmCSVConverter.fromCSV(ScmCSVConverter.toCSV(new String[] {"a", ""})));
    }

    @Test
    public void dateTimeGivesSundayToSaturdayWeeksWithinTheMonth() {
        // Week 5 of December 2021 starts on Sunday the 26th and is cut off at the month's end, the
        // 31st.
        assertEquals(Arrays.asList("2021/12/26", "2021/12/31"), SCMDateTime.graphDateToScmDate("-week 5 - 12/2021"));
        Locale old = Locale.getDefault();
        // In this locale weeks start on Monday, yet the expected range is still Sunday the 7th to
        // Saturday the 13th, since March 1st to 6th form week 1.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(Arrays.asList("2021/3/7", "2021/3/13"), SCMDateTime.graphDateToScmDate("-week 2 - 3/2021"));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void fileHelperTellsTextBinaryAndCharacterSet() throws Exception {
        // Plain ASCII gives "TEXT", a zero byte makes the file binary with no character set, and a
        // leading FF FE mark gives "UTF-16LE".
        assertEquals("TEXT", FileHelper.determineCharacterSet(file("t.txt", "hello\n")));
        assertNull(FileHelper.determineCharacterSet(file("b.bin", new byte[] {'a', 'b', 0, 'c', 'd'})));
        assertTrue(FileHelper.isBinary(file("c.bin", new byte[] {'a', 'b', 0, 'c', 'd'})));
        assertEquals("UTF-16LE", FileHelper.determineCharacterSet(file("u.txt", new byte[] {(byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0})));
    }

    @Test
    public void fileHelperKeepsALargeMarkedUtf8FileText() throws Exception {
        StringBuilder text = new StringBuilder("\ufeff");
        while (text.length() < 199997) text.append('a');
        // 3 mark bytes and 199996 'a's put the two bytes of the e-acute on either side of the 200000-byte limit
        text.append("\u00e9\n");
        // The e-acute split by the limit must not be read as broken UTF-8 and push the file out of
        // the marked character set.
        assertEquals("UTF-8", FileHelper.determineCharacterSet(file("big.txt", text.toString())));
    }

    @Test
    public void dateTimeParsesExpressionsAndMonthRanges() throws Exception {
        // The expected February 28th fits adding a month to January 31st landing on the last day
        // of February 2020, the 29th, before one day is taken off.
        assertEquals("2020/02/28", new SimpleDateFormat("yyyy/MM/dd").format(SCMDateTime.parseDate("2020/01/31+1M-1D")));
        // graphDateToScmDate starts from today's calendar; the month's range must not depend on today, the 29th-31st too.
        assertEquals(Arrays.asList("2024/2/1", "2024/2/29"), SCMDateTime.graphDateToScmDate("-m2/2024"));
    }

    /** Runs the version checker's main in a child JVM, as it calls System.exit; returns exit code and output. */
    private static String versionCheck(String... props) throws Exception {
        // The child uses the same java binary and class path, runs headless, and gets the given -D
        // options ahead of the class name.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
            + File.separator + "java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(props));
        cmd.add(ScmJavaVersionChecker.class.getName());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Error output is merged into standard output, which is read to the end before waitFor, so
        // the child cannot stall on a full pipe; the result is the exit code, a space and the
        // output.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor() + " " + output;
    }

    @Test
    public void javaVersionCheckerRefusesThisJavaUnlessDisabled() throws Exception {
        String refused = versionCheck();
        // On this JVM the checker is expected to exit with 1 and "not acceptable", and with 0 once
        // the disabling property is set.
        assertTrue(refused, refused.startsWith("1 ") && refused.contains("not acceptable"));
        String passed = versionCheck("-Dscm.disableJavaVersionCheck");
        assertTrue(passed, passed.startsWith("0 ") && passed.contains("checker is disabled"));
    }

    private static String withInput(InputStream in, Job job) throws Exception {
        InputStream old = System.in;
        System.setIn(in);
        try {
            return out(job);
        } finally {
            System.setIn(old);
        }
    }

    @Test
    public void commandLinePwdReadsThePassword() throws Exception {
        // The piped line is expected to come back between braces.
        String printed = withInput(new ByteArrayInputStream("secret\n".getBytes()), () -> CommandLinePwd.main(new String[0]));
        assertTrue(printed, printed.contains("Password read={secret}\n"));
    }

    @Test
    public void commandLinePwdStopsMaskingWhenReadingFails() throws Exception {
        // Every read throws, so reading the password fails at once.
        InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("read failed"); }
        };
        String[] read = new String[1];
        withInput(failing, () -> read[0] = CommandLinePwd.readPasswordPre16());
        // A failed read gives an empty password, and any CommandLinePwd thread still alive must
        // end within two seconds.
        assertEquals("", read[0]);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CommandLinePwd) {
                t.join(2000);
                assertFalse("masking thread still running", t.isAlive());
            }
        }
    }

    @Test
    public void nibbleSwapperPrintsTheSwappedText() throws Exception {
        // The two bytes of each char trade places, so 'A' (0x0041) becomes 0x4100.
        assertEquals("\u4100\u4200\n", out(() -> NibbleSwapper.main(new String[] {"AB"})));
    }
}
