// Part of the stand-in server: prints log records as "[INFO] ...", "[WARNING] ..." or "[SEVERE] ...",
// with a plugin's name after the level for plugin loggers, and stack traces line by line.
package standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class LogHandler extends Handler {
    private final StandInServer server;
    private final String prefix;
    private final SimpleFormatter formatter = new SimpleFormatter();

    /** prefix is "" for the server log, or "[PluginName] " for a plugin's. */
    public LogHandler(StandInServer server, String prefix) {
        this.server = server;
        this.prefix = prefix;
    }

    @Override
    public void publish(LogRecord record) {
        String level = "[" + record.getLevel().getName() + "] ";
        for (String line : String.valueOf(formatter.formatMessage(record)).split("\n", -1)) {
            server.print(level + prefix + line);
        }
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            for (String line : trace.toString().split("\\R")) {
                if (!line.isEmpty()) {
                    server.print(level + prefix + line);
                }
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
