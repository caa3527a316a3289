/*
 * Implements Logger by turning each call into one message and fanning it out to the registered
 * printers that accept its priority and tag. JSON and XML input is pretty-printed first, a
 * throwable's stack trace is appended, and sky events skip the printers and go to SkyLogManager.
 * The printer list is the only state, and flush forwards to every printer in it.
 */
package com.youzan.mobile.zanlog;

import com.youzan.mobile.zanlog.report.SkyLogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class DefaultLogger implements Logger {

    /**
     * Copy-on-write, so log and flush iterate over a snapshot, and a printer added or cleared
     * during a call does not disturb the loop.
     */
    private final List<LogPrinter> printers = new CopyOnWriteArrayList<>();

    @Override
    public void addPrinter(LogPrinter printer) {
        printers.add(printer);
    }

    @Override
    public List<LogPrinter> getPrinters() {
        // Hands out the live list, so changes made through it reach later log calls.
        return printers;
    }

    @Override
    public void clearLogPrinters() {
        printers.clear();
    }

    @Override
    public void v(String tag, String message, Object... args) {
        log(Log.VERBOSE, tag, format(message, args), null);
    }

    @Override
    public void d(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, format(message, args), null);
    }

    @Override
    public void d(String tag, Object object) {
        // Arrays are wrapped so deepToString prints their elements, e.g. int[]{1, 2} logs as "[[1,
        // 2]]"; anything else goes through String.valueOf, which gives "null" for null.
        String text = object != null && object.getClass().isArray()
                ? Arrays.deepToString(new Object[]{object}) : String.valueOf(object);
        log(Log.DEBUG, tag, text, null);
    }

    @Override
    public void i(String tag, String message, Object... args) {
        log(Log.INFO, tag, format(message, args), null);
    }

    @Override
    public void w(String tag, String message, Object... args) {
        log(Log.WARN, tag, format(message, args), null);
    }

    @Override
    public void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, format(message, args), null);
    }

    @Override
    public void e(String tag, Throwable throwable, String message, Object... args) {
        log(Log.ERROR, tag, format(message, args), throwable);
    }

    @Override
    public void wtf(String tag, String message, Object... args) {
        log(Log.ASSERT, tag, format(message, args), null);
    }

    @Override
    public void json(String tag, String json) {
        String text = json;
        try {
            // A null json becomes empty here, so neither branch runs and null is logged.
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                // Indents by two spaces, and malformed input falls through the catch and is logged
                // as given.
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException ignored) {
        }
        log(Log.DEBUG, tag, text, null);
    }

    @Override
    public void xml(String tag, String xml) {
        String text = xml;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            // Re-serialises the XML with indentation; on any failure, null input included, the raw
            // text is logged.
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            text = out.toString();
        } catch (Exception ignored) {
        }
        log(Log.DEBUG, tag, text, null);
    }

    @Override
    public void net(String tag, String message, Object... args) {
        log(Log.NET, tag, format(message, args), null);
    }

    @Override
    public void sky(String eventKey, int eventType, String event, String message) {
        // Goes straight to SkyLogManager, so no printer sees it.
        SkyLogManager.get().log(eventKey, eventType, event, message);
    }

    @Override
    public void flush() {
        for (LogPrinter printer : printers) {
            printer.flush();
        }
    }

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            // The stack trace follows the message on a new line, and a null message leaves only
            // the trace.
            message = (message == null ? "" : message + "\n") + android.util.Log.getStackTraceString(throwable);
        }
        for (LogPrinter printer : printers) {
            // Each printer filters on its own, so one call can reach some printers and not others.
            if (printer.isLoggable(priority, tag)) {
                printer.log(priority, tag, message, Thread.currentThread());
            }
        }
    }

    private static String format(String message, Object... args) {
        // Without args the message is returned as it is, so a lone "%" as in "100% done" is never
        // parsed as a format.
        return message == null || args == null || args.length == 0 ? message : String.format(message, args);
    }
}
