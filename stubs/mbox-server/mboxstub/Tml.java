/*
 * STAND-IN for Tencent's MBox server (the real server is not available).
 * Part of a small local test server; it is not Tencent code and not part of the game.
 *
 * Tml: builds a page in the markup the client's MarkupParser reads: self-closing tags,
 * double-quoted attribute values (no entities, so '"' is replaced), text outside tags ignored.
 */
package mboxstub;

public final class Tml {
    /** colour (decimal RGB) of the requesting player's own ranking rows */
    public static final String OWN_COLOR = String.valueOf(0xFFE62A);

    private final StringBuilder out = new StringBuilder("<tml>");

    private Tml tag(String name, String... attributes) {
        out.append('<').append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                out.append(' ').append(attributes[i]).append("=\"")
                        .append(attributes[i + 1].replace('"', '\'')).append('"');
            }
        }
        out.append("/>");
        return this;
    }

    public Tml title(String text) {
        return tag("a", "value", text, "style", "1", "size", "2");
    }

    /** Plain text; color is a decimal RGB value or null for the default. */
    public Tml text(String text, String color) {
        return tag("a", "value", text, "color", color);
    }

    public Tml link(String text, String href) {
        return tag("a", "value", text, "href", href);
    }

    public Tml br() {
        return tag("br");
    }

    public Tml rule() {
        return tag("partline", "height", "1", "space", "5");
    }

    public Tml cache(String name, String value) {
        return tag("cache", "name", name, "value", value);
    }

    public Tml result(int id, int code, String msg) {
        return tag("return", "id", String.valueOf(id), "code", String.valueOf(code), "msg", msg);
    }

    public String toString() {
        return out.toString() + "</tml>";
    }
}
