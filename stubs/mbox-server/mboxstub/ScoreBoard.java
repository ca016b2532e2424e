/*
 * STAND-IN for Tencent's MBox server (the real server is not available).
 * Part of a small local test server; it is not Tencent code and not part of the game.
 *
 * ScoreBoard: the scores received through invoke/uploadData.m, kept in memory and,
 * when a file is given, appended to it (one "score<TAB>time<TAB>player" line each)
 * and read back at start.
 */
package mboxstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ScoreBoard {
    /** One received score. */
    public static final class Entry {
        public final int score;
        public final long time;
        public final String player;

        Entry(int score, long time, String player) {
            this.score = score;
            this.time = time;
            this.player = player;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private final File file;

    public ScoreBoard(File file) throws IOException {
        this.file = file;
        if (file != null && file.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] parts = line.split("\t", 3);
                    if (parts.length == 3) {
                        entries.add(new Entry(Integer.parseInt(parts[0]), Long.parseLong(parts[1]), parts[2]));
                    }
                }
            } finally {
                in.close();
            }
        }
    }

    public synchronized void add(int score, String player) throws IOException {
        Entry entry = new Entry(score, System.currentTimeMillis(), player.replace('\t', ' ').replace('\n', ' '));
        entries.add(entry);
        if (file != null) {
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            try {
                out.write(entry.score + "\t" + entry.time + "\t" + entry.player + "\n");
            } finally {
                out.close();
            }
        }
    }

    public synchronized int size() {
        return entries.size();
    }

    /** The received scores, highest first (earlier upload first on a tie). */
    public synchronized List<Entry> ranking() {
        List<Entry> sorted = new ArrayList<Entry>(entries);
        Collections.sort(sorted, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                if (a.score != b.score) {
                    return a.score > b.score ? -1 : 1;
                }
                return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
            }
        });
        return sorted;
    }
}
