/*
 * Builds server requests and turns the server's reply nodes into screen content, settings, cached
 * player data and listener callbacks. Each send method fills a LinkItem with a URL chosen by a
 * numeric request type, adds the stored session parameters, and passes it to the RequestSender
 * created in the constructor. Replies come back as arrays of attribute tables. handleBatch marks
 * the reply as arrived and empties infoList. dispatchResponses then walks the nodes: type-11 nodes
 * fill infoList, and a later type-7 node's id makes updateCache copy from infoList before the
 * listener is notified. tick and reset drive a progress value through the shared state, progress
 * and done fields.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerRequestManager {
    /**
     * Application context used for the canvas, the main screen, the display and the shared
     * settings table.
     */
    private MBoxContext app;
    
    /**
     * Created in the constructor with this manager as its second argument; every outgoing request
     * goes through it.
     */
    private RequestSender connection;
    
    /**
     * Notified at the end of each type-7 node; if it is still null at that point, dispatching
     * throws NullPointerException.
     */
    InfoListener listener;


    /**
     * Holds UserInfo, PlayerInfo and OppUserInfo entries taken from type-11 nodes; only
     * handleBatch clears it, so entries pile up across dispatch calls until then.
     */
    private Vector infoList; // 批量请求所返回的数据
    
    public int state; // 请求流程状态, 0=空闲, 1=正在处理请求
    public int progress; // 进度百分比0~100
    /**
     * Counts waiting ticks so that progress rises only on every eighth one.
     */
    private int retryCounter;
    public boolean done; // 是否已从服务器返回数据
    /**
     * Counts ticks spent waiting since reset; once it passes 300 the request is cancelled as timed
     * out.
     */
    private int waitTicks;
    
    private UserInfo myInfo; // 用户信息
    private OppUserInfo oppInfo; // 对手信息
    private Vector players; // 正在玩本游戏的人的信息
    /**
     * Message of the most recent response whose id was 6.
     */
    private String lastMessage;
    
    public ServerRequestManager(MBoxContext app) {
        this.app = app;
        infoList = new Vector();
        players = new Vector();
        
        // The sender keeps this manager, so the sender must not be used before construction has
        // finished.
        connection = new RequestSender(app, this);
    }
    
    public final void connect() {
        connection.start();
    }
    
    public final void stop() {
        connection.stop();
    }
    
    public final void cancel() {
        connection.cancel();
    }
    
    /**
     * Maps each node's "type" attribute to its index in Widget.tagNames and acts on that index: it
     * adds screen elements, stores settings, decodes backend results or collects user records.
     */
    public final void dispatchResponses(Hashtable[] response) {
        
        // Clears the page and the shared image list before new content arrives, because loadImage
        // adds to that list again as image nodes are processed.
        if(MBoxContext.canvasOpen) {
            if(app.getCanvas().hasMenuBack)
                app.getMainScreen().resetPage();
            
            MessageCanvas.images.removeAllElements();
        }
        
        for (int index = 0; index < response.length; index++) {
            final Hashtable nodeData = response[index];
            // 内容行
            int tag = -1; // 不期望具有这样的tag
            int i;
            
            // A type not found in Widget.tagNames leaves tag at -1, and index 6 has no case
            // either, so such nodes are skipped silently.
            final String tagName = getString(nodeData, "type");
            for (i = 0; i < Widget.tagNames.length; i++) {
                if (Widget.tagNames[i].equals(tagName)) {
                    tag = i;
                    break;
                }
            }
            
            switch (tag) {
            case 0: {
                final Hashtable atts = nodeData;
                app.getMainScreen().addStyledText(atts);
            }
                break;
            
            case 1: { // 用户输入框
                final Hashtable atts = nodeData;
                app.getMainScreen().addInput(atts);
            }
                break;
            
            case 2: {
                final Hashtable atts = nodeData;
                app.getMainScreen().addText(atts);
            }
                break;
            
            case 3: {
                final Hashtable atts = nodeData;
                // Any setting whose name ends in "_server" also redirects HttpRequest.serverUrl;
                // every setting is stored in app.settings either way.
                if (getString(atts, "name").endsWith("_server")) {
                    HttpRequest.serverUrl = getString(atts, "value");
                }
                app.settings.put(atts.get("name"), atts.get("value"));
            }
                break;
            
            case 4: {
                app.getMainScreen().newLine();
            }
                
                break;
            
            case 5: { // 图片
                final Hashtable atts = nodeData;
                
                final String url = getString(atts, "value");
                // An empty URL skips loading, but the image element is still added to the page.
                if (url.length() > 0) {
                    loadImage(url);
                }
                
                app.getMainScreen().addImage(atts);
            }
                break;
            
            case 7: {
                final Hashtable atts = nodeData;
                // 后端请求
                ResponseInfo info;
                // The id picks the follow-up action below and which cache updateCache refreshes.
                final int id = getInt(atts, "id", -1);
                try {
                    final String code = getString(atts, "code");
                    final String subCode = getString(atts, "subCode");
                    final String msg = getString(atts, "msg");
                    
                    Hashtable metainfo;
                    // If any of code, subCode or msg is present as a plain attribute, those values
                    // are used and the binary value is ignored.
                    if (code.length() != 0 || subCode.length() != 0
                            || msg.length() != 0) {
                        metainfo = new Hashtable(3);
                        metainfo.put("code", code);
                        metainfo.put("subCode", subCode);
                        metainfo.put("msg", msg);
                    } else {
                        // 结构化数据
                        final String value = getString(atts, "value");
                        // The value's UTF-8 bytes are a 2-byte record count, then for each record
                        // a 1-byte key length, the key, a 2-byte value length and the value.
                        // Lengths count bytes, not characters. Example: count 1, key length 4 for
                        // "code", value length 1 for "0" gives {code: "0"}, with offset ending at
                        // 2+1+4+2+1 = 10.
                        byte[] valueBytes;
                        // 使用UTF-8编码
                        valueBytes = value.getBytes("UTF-8");
                        
                        int offset = 0;
                        short recordCount = RequestSender.readShort(valueBytes, offset);
                        
                        offset += 2;
                        
                        byte keyLen;
                        
                        if (recordCount != 0) {
                            metainfo = new Hashtable(recordCount);
                            for (int record = 0; record < recordCount; record++) {
                                keyLen = valueBytes[offset++];
                                final String key = new String(valueBytes,
                                        offset, keyLen, "UTF-8");
                                offset += keyLen;
                                
                                final short vlen = RequestSender.readShort(valueBytes, offset);
                                offset += 2;
                                
                                final String val = new String(valueBytes, offset, vlen,
                                        "UTF-8");
                                offset += vlen;
                                metainfo.put(key, val);
                            }
                        } else {
                            // With a zero count, metainfo stays null, so the getInt call below
                            // throws on the null table and the catch produces a (-1, -1, "")
                            // result.
                            metainfo = null;
                        }
                        
                    }
                    int resultCode = getInt(metainfo, "code", -1);
                    int resultSubCode = getInt(metainfo, "subCode", -1);
                    String resultMsg = getString(metainfo, "msg");
                    info = new ResponseInfo(resultCode, resultSubCode, resultMsg);
                    
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    info = new ResponseInfo(-1, -1, "");
                }
                
                switch (id) {
                // Code 1 switches the canvas to mode 1 if it is not already there and shows the
                // message. Code 2 opens the login screen first. Other codes do nothing here.
                case 1: {
                    switch (info.getCode()) {
                    case 1: {
                        if (app.getCanvas().mode != 1)
                            app.getCanvas().onAction(1);
                        app.getCanvas().onCommand(1, info.getMessage());
                    }
                        break;
                    case 2: { // 未登陆
                        app.openLoginScreen();
                        app.getCanvas().onCommand(2, info.getMessage());
                    }
                        break;
                    }
                    break;
                }
                case 2: {
                    switch (info.getCode()) {
                    case 0: { // 验证成功
                        // Both settings must hold numeric strings; a parse failure here is outside
                        // the try and propagates. The counter cycles back to 0 after reaching the
                        // interval. Example: with _vCInterval "3" it goes 0, 1, 2, 3, 0.
                        String vertifyValue = (String) (app.settings.get("_vertifyValue"));
                        int value = Integer.parseInt(vertifyValue);
                        int m = Integer.parseInt((String) (app.settings.get("_vCInterval")));
                        if (value == m) {
                            value = 0;
                        } else
                            value++;
                        app.settings.put("_vertifyValue", String
                                .valueOf(value));
                    }
                        // Sits inside case 0 before its break, so the canvas steps back only after
                        // a successful verification.
                        app.getCanvas().onReturn(); // 回退
                        break;
                    case 1: { // 验证失败
                        app.getCanvas().onCommand(5, info.getMessage());
                        app.getCanvas().onAction(5);
                    }
                        break;
                        
                    }
                    break;
                }
                
                // Any other id returns from the canvas and shows the home screen if one exists.
                // Without an open canvas, the connection is stopped instead.
                default: {
                    // 没处理的请求
                    
                    if(MBoxContext.canvasOpen) {
                        app.getCanvas().onReturn();
                        if(app.homeScreen != null)
                            app.display.setCurrent(app.homeScreen);
                    }
                    else {
                        connection.stop();
                    }
                }
                }
                // The cache is refreshed before the listener runs, so the listener can already
                // read getMyInfo, getOppInfo, getPlayers and getLastMessage.
                updateCache(id, info);
                listener.notify(id, info);
                
            }
                break;
            
            case 8:
                app.getMainScreen().addRule(nodeData);
                break;
            
            case 9: {
                // 累加像素数, 超出上限时刷新
                final HomeCanvas home = app.getMainScreen();
                // Adds a horizontal gap of "pixel" width, or 0 if missing, and wraps to a new line
                // once the cursor passes the content's right edge.
                home.cursorX += getInt(nodeData, "pixel", 0);
                if (home.cursorX > home.contentRight)
                    home.newLine();
            }
                break;
            
            case 10: {
                final Hashtable atts = nodeData;
                final HomeCanvas home = app.getMainScreen();
                final LinkItem linkItem = new LinkItem();
                // Builds a link request that is sent at once, together with the page inputs named
                // by "addField".
                linkItem.async = true; // 异步事务，来自link超链接
                linkItem.url = getString(atts, "href");
                final InputField[] inputs = home
                        .findInputsByName(getString(atts, "addField"));
                linkItem.setCache(getString(atts, "cache"));
                
                home.currentLink = linkItem;
                home.session.send(linkItem, inputs);
                app.getMainScreen().showMessage("正在连接中...请稍后!");
            }
                // Returns rather than breaks, so later nodes in this array and the final page
                // check are skipped.
                return;
            
            case 11: {
                final Hashtable atts = nodeData;
                
                // Id 7 records a user, 9 a player and 8 or 10 an opponent; other ids add nothing.
                // Missing numbers default to 0 and missing strings to "".
                switch(getInt(atts, "id", -1)) {
                case 7:
                {
                    final UserInfo info = new UserInfo();
                    
                    info.uid = getString(atts, "uid");
                    info.age = getInt(atts, "age", 0);
                    info.dataKey = getString(atts, "dataKey");
                    info.dataValue = getString(atts, "dataValue");
                    info.honor = getInt(atts, "honor", 0);
                    info.level = getInt(atts, "level", 0);
                    info.lost = getInt(atts, "lost", 0);
                    info.nickName = getString(atts, "nickName");
                    info.score = getInt(atts, "score", 0);
                    info.sex = getInt(atts, "sex", 0);
                    info.status = getInt(atts, "status", 0);
                    info.win = getInt(atts, "win", 0);
                    
                    infoList.addElement(info);
                }
                break;
                
                case 9:
                {
                    final PlayerInfo info = new PlayerInfo();
                    
                    info.uid = getString(atts, "uid");
                    info.age = getInt(atts, "age", 0);
                    info.dataKey = getString(atts, "dataKey");
                    info.dataValue = getString(atts, "dataValue");
                    info.nickName = getString(atts, "nickName");
                    info.score = getInt(atts, "score", 0);
                    info.sex = getInt(atts, "sex", 0);
                    info.time = getInt(atts, "time", 0);
                    // The player's type is read from the "iType" attribute, not "type", because
                    // "type" already holds the node's tag name.
                    info.type = getInt(atts, "iType", 0);
                    
                    infoList.addElement(info);
                }
                break;
                
                case 8:
                case 10:
                {
                    final OppUserInfo info = new OppUserInfo();
                    
                    info.uid = getString(atts, "uid");
                    info.age = getInt(atts, "age", 0);
                    info.dataKey = getString(atts, "dataKey");
                    info.dataValue = getString(atts, "dataValue");
                    info.level = getInt(atts, "level", 0);
                    info.nickName = getString(atts, "nickName");
                    info.score = getInt(atts, "score", 0);
                    info.sex = getInt(atts, "sex", 0);
                    
                    infoList.addElement(info);
                }
                break;
                }
            }
                
                break;
            }
        }
        
        // A page that ends with no elements gets the network-busy message, so the user never sees
        // a blank screen.
        if(MBoxContext.canvasOpen) {
            if(app.getCanvas().hasMenuBack)
                app.getMainScreen().advanceLine();
            
            if(app.getMainScreen().elements.size() == 0)
                app.getMainScreen().showMessage("网络连接繁忙, 请稍后再试!");
        }
    }
    
    /**
     * Sets done so tick can finish the progress bar, and resets infoList for the new reply. It
     * dispatches nothing itself; when the canvas has a back menu, the raw nodes are saved in the
     * page history.
     */
    public final void handleBatch(Hashtable[] response) {
        
        done = true;
        infoList.removeAllElements();
        
        if(MBoxContext.canvasOpen && app.getCanvas().hasMenuBack) {
            HomeCanvas home = app.getMainScreen();
            home.pushHistory(response);
        }
    }
    
    /**
     * Turns a missing field into "", so callers can use length or endsWith without null checks. A
     * stored value that is not a String throws ClassCastException.
     */
    public static String getString (Hashtable node, String fieldName) {
        String value = (String)node.get(fieldName);
        return value == null ? "" : value;
    }
    
    /**
     * A missing or empty field yields defaultValue; a non-numeric string throws
     * NumberFormatException to the caller.
     */
    public static int getInt (Hashtable node, String fieldName, int defaultValue) {
        final String value = (String)node.get(fieldName);
        return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
    }
    
    /**
     * If loading or decoding fails, the stack trace is printed and no image is added, so the image
     * list can end up shorter than the number of image nodes.
     */
    private static void loadImage(String url) {
        Image image;
        byte[] imageData;
        try {
            imageData = ResourceLoader.loadBytes(url);
            image = Image.createImage(imageData, 0, imageData.length);
            MessageCanvas.images.addElement(image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs once per frame while state is 1. While waiting, progress climbs by one on every eighth
     * tick. Example: retryCounter values 0 to 300 include 38 multiples of 8, so progress reaches
     * 38 when the timeout fires on the 301st tick. Once done is set, it rises by 15 per tick: from
     * 38 it goes 53, 68, 83, 98, then is clamped to 100, which ends the cycle.
     */
    public final void tick() {
        if (state == 1) { // 分步进度, 当done==true时才跳着走到100
            if (done) {
                progress += 15;
                if (progress > 100)
                    progress = 100;
                
                if (progress == 100) {
                    state = 0;
                }
            } else {
                if (progress < 40) {
                    // 让进度条走的慢点
                    if (retryCounter++ % 8 == 0)
                        ++progress;
                }
                
                ++waitTicks;
                if (waitTicks > 300) {
                    // Cancels the pending request. showMessage then sets done, and state is forced
                    // to 0 so no further ticks advance progress.
                    connection.cancel();
                    
                    showMessage("连接超时, 请重试!");
                    state = 0;
                }
            }
        }
    }
    
    /**
     * Must be called before a request so tick counts progress from 0; it sets state to 1 and
     * clears every counter and done.
     */
    public final void reset() {
        state = 1;
        progress = 0;
        retryCounter = 0;
        done = false;
        waitTicks = 0;
    }
    
    /**
     * Shows the message in the canvas's current mode, or stops the connection when no canvas is
     * open. Either way done is set, so tick treats the request as finished.
     */
    public final void showMessage(String msg) {
        if (MBoxContext.canvasOpen) {
            app.getCanvas().onCommand(app.getCanvas().mode, msg);
        }
        else {
            connection.stop();
        }
        done = true;
    }
    
    // 设置数据请求url
    private static void setRequestUrl(LinkItem request, int requestType) {
        switch (requestType) {
        case 18: // 验证码
            request.url = "verify.m";
            return;
        case 1:
            request.url = "invoke/pay.m?_type=1";
            return;
        case 2:
            request.url = "invoke/pay.m?_type=2";
            return;
        case 101: // 登录
            request.url = "login.m";
            return;
        case 102: // 注销
            request.url = "logout.m";
            break;
        case 100:
            request.url = "help.m";
            return;
        case 10: // 主画面
            request.url = "index.m";
            return;
        case 16: // 获取玩家信息
            request.url = "profile.m";
            return;
        case 17:
            request.url = "loginInput.m";
            return;
        case 20:
            request.url = "onlineList.m";
            return;
        case 2100: // 提交数据
            request.url = "invoke/uploadData.m";
            return;
        case 2002: // 排行榜
            request.url = "invoke/getRankData.m?_type=2";
            return;
        case 2003: // 排行榜
            request.url = "invoke/getRankData.m?_type=1";
            return;
        case 2005: // 排行榜
            request.url = "invoke/getRankData.m?_type=3";
            return;
        case 12: // 分数排行榜
            request.url = "scoreTop.m";
            return;
        case 1001: // getUserInfo
            request.url = "invoke/getUserInfo.m";
            return;
        case 1002: // getOppUserInfo
            request.url = "invoke/getOppUserInfo.m";
            return;
        case 1003: // getServTime
            request.url = "invoke/getServTime.m";
            return;
        case 1504: // feedInfo
            request.url = "invoke/getFeedInfo.m?_type=0";
            return;
        case 1505: // feedInfo
            request.url = "invoke/getFeedInfo.m?_type=1";
            return;
        case 1506: // feedInfo
            request.url = "invoke/getFeedInfo.m?_type=2";
            return;
        case 1507: // feedInfo
            request.url = "invoke/getFeedInfo.m?_type=3";
            return;
        case 1508: // feedInfo
            request.url = "invoke/getFeedInfo.m?_type=4";
            return;
        case 1509: // joinChallenge
            request.url = "invoke/joinChallenge.m";
            return;
        case 1510: // giveUpChallenge
            request.url = "invoke/giveUpChallenge.m";
            return;
        }
    }
    
    /**
     * Builds a request from a type code and sends it with the common session parameters and no
     * inputs.
     */
    public final void sendRequest(int requestType) {
        // 处理请求流程
        final LinkItem request = new LinkItem();
        setRequestUrl(request, requestType);
        request.params = new Hashtable();
        
        String uid = (String) app.settings.get("_uid");
        String tag = null;
        // For the verify request only: when a uid is stored and settings also hold a value under
        // that uid as its key, the value is sent as a parameter named by the uid.
        if (requestType == 18 && (uid != null)
                && (tag = (String) app.settings.get(uid)) != null) {
            request.params.put(uid, tag);
        }
        addCommonParams(request);
        connection.send(request, null);
    }
    
    /**
     * A request with an empty URL is dropped without contacting the server; url must not be null.
     */
    public final void send(LinkItem request, InputField[] inputs) {
        if(request.url.length() == 0)
            return;
        connection.send(request, inputs);
    }
    

    /**
     * request.params must exist before this is called. Missing settings are sent as "" because
     * Hashtable rejects null values.
     */
    private void addCommonParams(LinkItem request) {
        // 通用参数
        String uid = (String) app.settings.get("_uid");
        String sid = (String) app.settings.get("_sid");
        String a8 = (String) app.settings.get("_a8");
        if (uid == null)
            request.params.put("_uid", "");
        else
            request.params.put("_uid", uid);
        if (sid == null)
            request.params.put("_sid", "");
        else
            request.params.put("_sid", sid);
        if (a8 == null)
            request.params.put("_a8", "");
        else
            request.params.put("_a8", a8);
    }
    
    // 提交数据
    protected final void submitScore(int score, String oppUin,
            int oppScore, int winner, String dataKey, String dataValue,
            String extInfo
    ) {
        // Every string argument goes straight into a Hashtable, so callers must pass non-null
        // strings or put throws NullPointerException.
        final LinkItem request = new LinkItem();
        setRequestUrl(request, 2100);
        request.params = new Hashtable();
        addCommonParams(request);
        
        request.params.put("_score", String.valueOf(score));
        request.params.put("_oppUin", oppUin);
        request.params.put("_oppScore",
                String.valueOf(oppScore));
        request.params.put("_winner", String.valueOf(winner));
        request.params.put("_dataKey", dataKey);
        request.params.put("_dataValue", dataValue);
        request.params.put("_extInfo", extInfo);
        
        connection.send(request, null);
    }
    
    protected final void sendPayment(int requestType, int amount,
            String goodsId, String goodsName, String extInfo
    ) {
        // Only the two payment types 1 and 2 have URLs; any other type returns without sending
        // anything.
        if (requestType != 1 && requestType != 2)
            return;

        final LinkItem request = new LinkItem();
        setRequestUrl(request, requestType);
        request.params = new Hashtable();
        addCommonParams(request);
        
        // The stored password is sent with payment requests only, as "" when none is stored.
        String pwd = (String) app.settings.get("_pwd");
        if (pwd == null)
            request.params.put("_pwd", "");
        else
            request.params.put("_pwd", pwd);
        
        request.params.put("_amount", String.valueOf(amount));
        request.params.put("_goodsId", goodsId);
        request.params.put("_goodsName", goodsName);
        request.params.put("_extInfo", extInfo);
        connection.send(request, null);
    }
    
    protected final void sendFeedQuery(int type, int pageSize,
            int withDataValue
    ) {
        final LinkItem request = new LinkItem();
        // Feed types 0 to 4 map to request types 1504 to 1508; any other value hits no URL case.
        setRequestUrl(request, 1504 + type);
        request.params = new Hashtable();
        addCommonParams(request);
        
        request.params.put("_size", String.valueOf(pageSize));
        request.params.put("_withDataValue", String
                .valueOf(withDataValue));
        connection.send(request, null);
    }
    
    /**
     * Like the other send methods, the string arguments must be non-null for Hashtable.put.
     */
    protected final void sendJoinChallenge(String oppUin, String dataKey, int oppScore) {
        final LinkItem request = new LinkItem();
        setRequestUrl(request, 1509);
        request.params = new Hashtable();
        addCommonParams(request);
        
        request.params.put("_oppUin", oppUin);
        request.params.put("_oppScore", String.valueOf(oppScore));
        request.params.put("_dataKey", dataKey);
        
        connection.send(request, null);
    }
    
    protected final void sendGiveUpChallenge(String oppUin) {
        final LinkItem request = new LinkItem();
        setRequestUrl(request, 1510);
        request.params = new Hashtable();
        addCommonParams(request);
        
        request.params.put("_oppUin", oppUin);
        
        connection.send(request, null);
    }
    
    /**
     * Ids 7, 8 and 10 take the last infoList entry only if it has the expected class; otherwise
     * the cached value becomes null. Id 9 rebuilds players from every PlayerInfo entry, keeping
     * the first entry per uid and capping the list at 50 by dropping the oldest. Example: 52
     * distinct players leaves entries 3 to 52.
     */
    private void updateCache(int id, ResponseInfo info) {
        switch (id) {
            case 6: {
                lastMessage = info.getMessage();
            }
            break;
            case 7: {
                myInfo = null;
                if (infoList.size() > 0) {
                    Object last = infoList.elementAt(infoList.size() - 1);
                    
                    if(last instanceof UserInfo) {
                        myInfo = (UserInfo) last;
                    }
                }
            }
            break;
            case 8:
            case 10: {
                oppInfo = null;
                if (infoList.size() > 0) {
                    Object last = infoList.elementAt(infoList.size() - 1);
                    
                    if(last instanceof OppUserInfo) {
                        oppInfo = (OppUserInfo) last;
                    }
                }
            }
            break;
            case 9: {
                players.removeAllElements();
                
                for(int i = 0; infoList != null && i < infoList.size(); ++i) {
                    if(!(infoList.elementAt(i) instanceof PlayerInfo)) continue;
                    PlayerInfo player = (PlayerInfo)infoList.elementAt(i);
                    int j;
                    for(j = 0; j < players.size(); ++j) {
                        PlayerInfo info2 = (PlayerInfo)players.elementAt(j);
                        if(player.uid.equals(info2.uid)) break;
                    }
                    
                    if(j == players.size()) {
                        if(players.size() == 50)
                            players.removeElementAt(0);
                        
                        players.addElement(player);
                    }
                }
            }
            break;
        }        
    }

    public final UserInfo getMyInfo() {
        return myInfo;
    }
    
    public final OppUserInfo getOppInfo() {
        return oppInfo;
    }
    
    /**
     * Returns a new array, so callers cannot change the cached vector; with no players it returns
     * an empty array, not null.
     */
    public final PlayerInfo[] getPlayers() {
        final PlayerInfo[] result = new PlayerInfo[players.size()];
        if(players.size() > 0) {
            players.copyInto(result);
        }
        
        return result;
    }
    
    public final String getLastMessage() {
        return lastMessage;
    }
    
    /**
     * Clears the user, opponent and player caches, but leaves lastMessage and infoList as they
     * are.
     */
    public final void clearState() {
        myInfo = null;
        oppInfo = null;
        players.removeAllElements();
    }
   
}
