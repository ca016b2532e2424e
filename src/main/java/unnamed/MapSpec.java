/*
 * Parses a map description. The word bigmap gives a fixed spec, and anything else is a
 * comma-separated list of four door numbers, a one-letter type, an order and a name.
 */
package unnamed;

public final class MapSpec {
    public int type;
    public String name;
    public int[] doors = new int[4];
    public int order;

    public MapSpec(String spec) {
        if (spec.equals("bigmap")) {
            this.name = "bigmap";
            this.type = 500;
            this.order = -1;
            return;
        }

        String[] tokens = GameUtils.split(spec, ",");

        // The first two tokens are swapped: token 1 fills doors[0] and token 0 fills doors[1].
        this.doors[0] = parseDigits(tokens[1]);
        this.doors[1] = parseDigits(tokens[0]);
        this.doors[2] = parseDigits(tokens[2]);
        this.doors[3] = parseDigits(tokens[3]);

        // The letters b, m, r, e and h give types 0 to 4; any other letter leaves type at 0.
        if (tokens[4].equals("b")) {
            this.type = 0;
        } else if (tokens[4].equals("m")) {
            this.type = 1;
        } else if (tokens[4].equals("r")) {
            this.type = 2;
        } else if (tokens[4].equals("e")) {
            this.type = 3;
        } else if (tokens[4].equals("h")) {
            this.type = 4;
        }

        this.order = parseDigits(tokens[5]);
        this.name = tokens[6];
    }

    /**
     * Keeps only the digits, so "d12" gives 12; a token with no digit throws
     * NumberFormatException.
     */
    private static int parseDigits(String str) {
        char[] ch = str.toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '0' && ch[i] <= '9') {
                result.append(ch[i]);
            }
        }
        return Integer.valueOf(result.toString());
    }
}
