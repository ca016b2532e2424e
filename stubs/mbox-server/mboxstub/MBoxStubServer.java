/*
 * STAND-IN for Tencent's MBox server (the real server is not available).
 * A small local test server; it is not Tencent code and not part of the game.
 *
 * MBoxStubServer: answers the game's MBox client on http://127.0.0.1:<port>/mbox/ using only
 * the JDK's HTTP server. Every request body is decrypted (TEA, key "CHANGE_ME_KEY_16") and
 * parsed (MBoxRequest); a body that cannot be decrypted or parsed gets HTTP 400, which the
 * client shows as a network error. Pages are built from the scores received:
 *   index.m                zone home: number of uploads, best score, links
 *   scoreTop.m             ranking of the received scores, highest first
 *   profile.m              the requesting player's own uploads
 *   help.m                 what this server is, with links
 *   login.m, logout.m      answer that QQ login is not available here
 *   invoke/uploadData.m    stores _score, answers <return id="2100" code="0" msg=".."/>
 * Any other path gets HTTP 404. A player is known by the _uuid setting, which this server hands
 * out in a <cache> record to clients that have none.
 *
 * Needs the game classes (com.tencent.mbox.TeaCipher, used for a start-up self-check) on the class path.
 * Usage: java -cp <game classes>:<this> mboxstub.MBoxStubServer [port, default 8088] [score file]
 */
package mboxstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mbox.TeaCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class MBoxStubServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8088;
    /** Path prefix; the client's HttpRequest.serverUrl is http://127.0.0.1:8088/mbox/ */
    public static final String PREFIX = "/mbox/";
    /** Request id of uploadData in the client (ServerRequestManager); used as the <return> id. */
    public static final int UPLOAD_ID = 2100;
    private static final int RANKING_SIZE = 20;

    private final HttpServer server;
    private final ScoreBoard scores;
    private final SecureRandom random = new SecureRandom();

    private MBoxStubServer(HttpServer server, ScoreBoard scores) {
        this.server = server;
        this.scores = scores;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port); scoreFile may be null. */
    public static MBoxStubServer start(int port, File scoreFile) throws IOException {
        // the game's own TeaCipher must round-trip through TeaDecipher with the same key
        byte[] probe = "MBox stand-in self-check".getBytes(StandardCharsets.UTF_8);
        if (!Arrays.equals(TeaDecipher.decrypt(new TeaCipher().encrypt(probe, MBoxRequest.KEY), MBoxRequest.KEY), probe)) {
            throw new IllegalStateException("TeaDecipher does not invert com.tencent.mbox.TeaCipher");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MBoxStubServer stub = new MBoxStubServer(http, new ScoreBoard(scoreFile));
        http.createContext(PREFIX, stub);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public ScoreBoard scores() {
        return scores;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = args.length > 1 ? new File(args[1]) : null;
        MBoxStubServer stub = start(port, file);
        System.out.println("MBox stand-in server on http://127.0.0.1:" + stub.port() + PREFIX
                + (file != null ? " (scores in " + file + ")" : ""));
    }

    public void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(PREFIX.length());
        int status;
        String body;
        try {
            MBoxRequest request = null;
            String error = null;
            try {
                request = MBoxRequest.decode(readAll(exchange.getRequestBody()));
            } catch (IOException e) {
                error = e.getMessage();
            }
            if (request == null) {
                status = 400;
                body = "bad request: " + error;
            } else {
                body = answer(page, request);
                status = body == null ? 404 : 200;
                if (body == null) {
                    body = "no such page: " + page;
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "error: " + e;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The TML answer for a page, or null for an unknown page. */
    private String answer(String page, MBoxRequest request) throws IOException {
        Tml tml = new Tml();
        String uuid = request.uuid;
        if (uuid.length() == 0) {
            uuid = newUuid();
            tml.cache("_uuid", uuid);
        }
        String player = playerName(request.param("_uid"), uuid);
        if (page.equals("index.m")) {
            indexPage(tml, player);
        } else if (page.equals("scoreTop.m")) {
            rankingPage(tml, player);
        } else if (page.equals("profile.m")) {
            profilePage(tml, player);
        } else if (page.equals("help.m")) {
            helpPage(tml);
        } else if (page.equals("login.m") || page.equals("logout.m")) {
            tml.text("本地MBox替身不提供QQ登录, 游戏成绩按本机编号 " + player + " 记录.", null).br();
            tml.link("专区首页", "index.m").br();
        } else if (page.equals("invoke/uploadData.m")) {
            upload(tml, request, player);
        } else {
            return null;
        }
        return tml.toString();
    }

    private void indexPage(Tml tml, String player) {
        tml.title("游戏专区").br();
        tml.text("你好, " + player, null).br();
        List<ScoreBoard.Entry> ranking = scores.ranking();
        tml.text("已收到 " + ranking.size() + " 次积分上传", null).br();
        if (!ranking.isEmpty()) {
            ScoreBoard.Entry best = ranking.get(0);
            tml.text("最高积分: " + best.score + " (" + best.player + ")", null).br();
        }
        tml.rule().br();
        tml.link("积分排行榜", "scoreTop.m").br();
        tml.link("我的成绩", "profile.m").br();
        tml.link("帮助", "help.m").br();
    }

    private void rankingPage(Tml tml, String player) {
        tml.title("积分排行榜").br();
        List<ScoreBoard.Entry> ranking = scores.ranking();
        if (ranking.isEmpty()) {
            tml.text("还没有收到积分, 请在游戏的成就界面上传积分.", null).br();
        }
        for (int i = 0; i < ranking.size() && i < RANKING_SIZE; i++) {
            ScoreBoard.Entry entry = ranking.get(i);
            tml.text((i + 1) + ". " + entry.player + "  " + entry.score,
                    entry.player.equals(player) ? Tml.OWN_COLOR : null).br();
        }
        if (ranking.size() > RANKING_SIZE) {
            tml.text("共 " + ranking.size() + " 条, 显示前 " + RANKING_SIZE + " 名", null).br();
        }
        tml.rule().br();
        tml.link("刷新", "scoreTop.m").br();
        tml.link("专区首页", "index.m").br();
    }

    private void profilePage(Tml tml, String player) {
        tml.title("我的成绩").br();
        tml.text("玩家: " + player, null).br();
        List<ScoreBoard.Entry> ranking = scores.ranking();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int own = 0;
        for (int i = 0; i < ranking.size(); i++) {
            ScoreBoard.Entry entry = ranking.get(i);
            if (entry.player.equals(player)) {
                own++;
                tml.text("第" + (i + 1) + "名  " + entry.score + "  " + format.format(new Date(entry.time)), null).br();
            }
        }
        if (own == 0) {
            tml.text("还没有上传过积分.", null).br();
        }
        tml.rule().br();
        tml.link("积分排行榜", "scoreTop.m").br();
        tml.link("专区首页", "index.m").br();
    }

    private void helpPage(Tml tml) {
        tml.title("帮助").br();
        tml.text("这是Tencent MBox服务器的本地替身, 只记录本机游戏上传的积分.", null).br();
        tml.text("在游戏成就界面选择\"上传积分\"即可上传, 排行榜按积分从高到低排列.", null).br();
        tml.text("当前共有 " + scores.size() + " 条积分记录.", null).br();
        tml.rule().br();
        tml.link("积分排行榜", "scoreTop.m").br();
        tml.link("专区首页", "index.m").br();
    }

    private void upload(Tml tml, MBoxRequest request, String player) throws IOException {
        int score;
        try {
            score = Integer.parseInt(request.param("_score").trim());
        } catch (NumberFormatException e) {
            tml.result(UPLOAD_ID, 1, "积分无效");
            return;
        }
        scores.add(score, player);
        tml.result(UPLOAD_ID, 0, "上传成功");
    }

    /** The name shown for a player: the QQ uid when logged in, else a name from the _uuid. */
    private static String playerName(String uid, String uuid) {
        return uid.length() > 0 ? uid : "玩家" + uuid;
    }

    private String newUuid() {
        return Integer.toHexString(0x100000 + random.nextInt(0xF00000)).toUpperCase();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
