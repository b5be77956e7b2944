// 代替应用的后台服务器（原服务器无法获得）：HTTP 入口、文件上传下载与静态页面
package transfer.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 传递后台的替身：监听 127.0.0.1，按路径 /transfer/... 分发
 * （请求经 HTTP 代理到达，请求行是绝对地址 http://app.example/transfer/x.action）
 */
public class TransferServer {

    private static final String BASE = Backend.BASE;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend = new Backend();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int uploads; // 已上传的文件数
    private final Map<String, String> answersOnce = new ConcurrentHashMap<>(); // 测试用：接口名 -> 下一次的原样应答

    /** multipart 的一段 */
    private static class Part {
        String name, filename;
        byte[] data;
    }

    public TransferServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "TransferServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TransferServer start(int port) {
        return new TransferServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** 最近发给 (phone,type) 的未过期验证码，没有则为 null */
    public String smsCode(String phone, String type) {
        synchronized (backend) {
            return backend.smsCode(phone, type);
        }
    }

    /** 测试用：给用户加余额（元） */
    public void addMoney(String userId, double yuan) {
        synchronized (backend) {
            backend.addMoney(userId, yuan);
        }
    }

    public String userIdByPhone(String phone) {
        synchronized (backend) {
            return backend.userIdByPhone(phone);
        }
    }

    /** 测试用：设置用户的 islock（3 为禁言） */
    public void setIslock(String userId, int islock) {
        synchronized (backend) {
            backend.setIslock(userId, islock);
        }
    }

    /** 测试用：客服在反馈 fbid 里回复 */
    public void answerFeedback(String fbid, String answer) {
        synchronized (backend) {
            backend.answerFeedback(fbid, answer);
        }
    }

    /** 测试用：name.action 的下一次请求原样回答 body（例如坏的 JSON、缺字段的应答） */
    public void answerOnce(String name, String body) {
        answersOnce.put(name, body);
    }

    // ---------- 请求分发 ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("/help/help.html".equals(path)) { // 任务帮助页（TaskHelpActivity 的固定地址）
                send(ex, 200, "text/html; charset=utf-8", HELP.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path == null || !path.startsWith("/transfer/")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rest = path.substring("/transfer/".length());
            if (rest.endsWith(".action")) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                ct = ct == null ? "" : ct;
                List<Part> parts = new ArrayList<>();
                if (ct.toLowerCase(Locale.US).startsWith("multipart/")) {
                    parts = multipart(body, ct);
                    for (Part p : parts) {
                        if (p.filename == null) params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                    }
                } else if (ct.toLowerCase(Locale.US).contains("urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                String name = rest.substring(0, rest.length() - ".action".length());
                String once = answersOnce.remove(name);
                if (once != null) {
                    send(ex, 200, "application/json; charset=utf-8", once.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object answer;
                synchronized (backend) {
                    answer = "upload".equals(name) ? upload(params, parts) : backend.call(name, new Backend.P(params));
                }
                int code = 200;
                if (answer == null) {
                    code = 404;
                    answer = Backend.fail("接口不存在");
                }
                send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (rest.startsWith("upload/")) {
                byte[] data;
                synchronized (backend) {
                    data = backend.files.get(rest.substring("upload/".length()));
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(rest), data);
                }
            } else if (rest.equals("share.html")) {
                send(ex, 200, "text/html; charset=utf-8", sharePage(params.get("taskid")).getBytes(StandardCharsets.UTF_8));
            } else if (rest.equals("explain.html")) {
                send(ex, 200, "text/html; charset=utf-8", EXPLAIN.getBytes(StandardCharsets.UTF_8));
            } else if (rest.equals("logo.png") || (rest.startsWith("bank/") && rest.endsWith(".png"))) {
                send(ex, 200, "image/png", png(rest, false));
            } else if (rest.equals("qrcode.png")) {
                send(ex, 200, "image/png", png(BASE + "share.html?" + ex.getRequestURI().getRawQuery(), true));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * upload.action：multipart 的 name/type/file
     * type 0 图片 1 语音 2 视频
     */
    private Object upload(Map<String, String> params, List<Part> parts) {
        byte[] data = null;
        String filename = null;
        for (Part p : parts) {
            if (p.filename != null && (data == null || "file".equals(p.name))) {
                data = p.data;
                filename = p.filename;
            }
        }
        if (data == null || data.length == 0) return Backend.fail("上传失败，没有文件");
        String t = params.get("type");
        String dir = "0".equals(t) ? "image" : "1".equals(t) ? "voice" : "2".equals(t) ? "video" : null;
        if (dir == null) return Backend.fail("文件类型错误");
        String name = params.get("name");
        if ((name == null || name.trim().isEmpty()) && filename != null) name = filename;
        name = name == null ? "" : name.trim();
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        name = (++uploads) + "_" + name; // 每次上传存在自己的地址下，同名文件不互相覆盖
        backend.files.put(dir + "/" + name, data);
        return Backend.ok("上传成功", Backend.map("url", BASE + "upload/" + dir + "/" + name));
    }

    // ---------- 解析 ----------

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            out.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // 编码不合法时原样保留
        }
    }

    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // 跳过 \r\n
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher n = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            p.name = n.find() ? n.group(1) : "";
            Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            p.filename = f.find() ? f.group(1) : null;
            p.data = Arrays.copyOfRange(body, headEnd + 4, next);
            parts.add(p);
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------- 应答 ----------

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "amr": return "audio/amr";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/mp4";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            default: return "application/octet-stream";
        }
    }

    // ---------- 页面与图片 ----------

    private static final String EXPLAIN = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>提现说明</title></head><body>"
            + "<h3>提现说明</h3><ol><li>可提现金额为账户余额，金额最多保留两位小数。</li>"
            + "<li>提现前需验证绑定的手机号。</li><li>同一时间只能有一笔提现在处理中。</li>"
            + "<li>提现申请提交后将在1-3个工作日内到账（支付宝或银行卡）。</li></ol></body></html>";

    private static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>任务帮助</title></head><body>"
            + "<h3>什么是任务</h3><p>任务是用户发布的一段文字，征集语音、图片或视频，每条回复付给参与者一笔奖金。</p>"
            + "<h3>参与赚奖金</h3><p>在“去传递”“广场”里打开任务，录音、拍照或录像提交回复，提交成功后奖金计入余额，可申请提现。</p>"
            + "<h3>发布与支付</h3><p>填写内容、类型、需要的条数和每条的价格，用余额、支付宝或微信支付总金额后任务即发布。</p>"
            + "</body></html>";

    /** 任务分享页 */
    private String sharePage(String taskid) {
        Map<String, Object> t;
        synchronized (backend) {
            t = taskid == null ? null : backend.shareTask(taskid);
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>传递</title></head><body>"
                + "<p><img src=\"logo.png\" width=\"48\" height=\"48\"> 传递</p>");
        if (t != null) {
            String[] kinds = {"", "语音", "图片", "视频"};
            int pubtype = (Integer) t.get("pubtype");
            sb.append("<h3>").append(esc(String.valueOf(t.get("nick")))).append(" 发布了一个").append(kinds[pubtype])
                    .append("任务</h3><p>").append(esc(String.valueOf(t.get("content")))).append("</p><p>每条 ￥")
                    .append(t.get("perprice")).append("，需要 ").append(t.get("reqnum")).append(" 条，已参与 ")
                    .append(t.get("joinnum")).append(" 条</p>");
        }
        return sb.append("<p>下载传递 App，参与任务赚取奖金。</p></body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** 生成小 PNG：qr 为 true 时是文本的二维码（zxing 编码），否则是由文本决定颜色的图标 */
    static byte[] png(String text, boolean qr) throws WriterException {
        BufferedImage img;
        if (qr) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
        } else {
            Random r = new Random(text.hashCode());
            int size = 96, color = java.awt.Color.HSBtoRGB(r.nextFloat(), 0.6f, 0.8f) & 0xffffff;
            img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int dx = x - size / 2, dy = y - size / 2;
                    img.setRGB(x, y, dx * dx + dy * dy < 24 * 24 ? 0xffffff : color);
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
