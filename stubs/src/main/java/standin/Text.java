// Part of the stand-in server: how it writes things on the console (colour codes removed, numbers,
// coordinates, items, the plain text of Adventure components).
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Text {
    private Text() {
    }

    /** The text without § colour and format codes. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("(?s)§.?", "");
    }

    /** "" for empty text, else the text after one space. */
    public static String spaced(String text) {
        return text.isEmpty() ? "" : " " + text;
    }

    /** A number with at most two decimals and no trailing zeros: 10, 10.5, 0.02. */
    public static String num(double value) {
        String text = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    /** "x y z" of a location, with decimals where it has them. */
    public static String coords(Location location) {
        return num(location.getX()) + " " + num(location.getY()) + " " + num(location.getZ());
    }

    /** "x y z" of the block a location is in. */
    public static String blockCoords(Location location) {
        return location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    }

    /** MATERIAL xN, then "name" and [lore | lines] when the item has them. */
    public static String item(ItemStack item) {
        StringBuilder out = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            out.append(" \"").append(strip(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (String line : meta.getLore()) {
                lines.add(strip(line));
            }
            out.append(" [").append(String.join(" | ", lines)).append(']');
        }
        return out.toString();
    }

    /** The text of a component and all its children, without styling. */
    public static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        appendPlain(component, out);
        return out.toString();
    }

    private static void appendPlain(Component component, StringBuilder out) {
        if (component instanceof TextComponent text) {
            out.append(text.content());
        }
        for (Component child : component.children()) {
            appendPlain(child, out);
        }
    }
}
