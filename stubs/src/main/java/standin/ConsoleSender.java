// Part of the stand-in server: the server console as a command sender. It is op and prints what it is
// sent as "[console] <message>".
package standin;

import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {
    private final StandInServer server;

    public ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print("[console]" + Text.spaced(Text.strip(line)));
        }
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
