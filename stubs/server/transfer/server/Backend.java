// 代替应用的后台服务器（原服务器无法获得）：内存中的数据和全部 .action 接口
package transfer.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * 后台数据与业务：用户、验证码、任务、回复、收藏、举报、消息、反馈、账户、提现、账单、搜索
 * 调用方需在 this 上同步
 */
class Backend {

    static final String BASE = "http://app.example/transfer/";
    private static final long CODE_TTL = 5 * 60 * 1000L;

    /** 请求参数，缺省为 "" */
    static class P {
        final Map<String, String> m;

        P(Map<String, String> m) {
            this.m = m;
        }

        boolean has(String k) {
            return m.containsKey(k);
        }

        String s(String k) {
            String v = m.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static class User {
        int id, sex = 1, ttype, islock;
        String phone = "", pwdHash, nick = "", avatar = "", birthday = "", bindphone = "", regionid = "", tuid = "";
        double money;
        List<Integer> voice = new ArrayList<>();
    }

    static class Task {
        int id, userid, pubtype, reqnum, reqsex, issynsquare, joinnum, islock;
        String content, region;
        double perprice, totalmoney, joinmoney;
        long pubtime, donetime;
    }

    static class Reply {
        int id, taskid, userid;
        String attachment, thumb, secends;
        long jointime, toptime;
    }

    static class Store {
        int id, userid, storeid, type;
        long logtime;
    }

    static class Msg {
        int id, userid;
        String title, content;
        long logtime;
    }

    static class FbThread {
        int fbid, userid;
        String phone;
        long lasttime;
        List<String[]> items = new ArrayList<>(); // {content, answer, 时间}
    }

    static class Account {
        int accountid, userid, type, isdefault;
        String name, account, bankid = "", bname, branch = "", pic;
    }

    static class Withdraw {
        int id, userid, type, statu;
        double money;
        String name, accname, branch, account, pic;
        long logtime;
    }

    static class Log {
        int id, userid, logtype;
        double money;
        String nick, avatar;
        long logtime;
    }

    // 参考数据
    private final List<Map<String, Object>> banks = new ArrayList<>();
    private final List<Map<String, Object>> voices = new ArrayList<>();
    private final List<String> reasons = new ArrayList<>();
    private final String alipayName, alipayPic;

    // 状态
    private int seq = 1;
    private final Random random = new Random();
    private final Map<String, String[]> codes = new HashMap<>(); // phone#type -> {code, 过期时间}
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    private final List<Store> stores = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<Integer, FbThread> feedbacks = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Withdraw> withdraws = new ArrayList<>();
    private final List<Log> logs = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final Map<Integer, LinkedList<String>> history = new HashMap<>();
    private final Map<String, Integer> hot = new HashMap<>();
    /** 上传的文件："image/x.jpg" -> 内容 */
    final Map<String, byte[]> files = new HashMap<>();

    Backend() {
        JsonObject o = new Gson().fromJson(new InputStreamReader(
                Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : o.getAsJsonArray("banks")) {
            JsonObject b = e.getAsJsonObject();
            banks.add(map("bankid", b.get("bankid").getAsString(), "name", b.get("name").getAsString(),
                    "pic", BASE + "bank/" + b.get("code").getAsString() + ".png"));
        }
        for (JsonElement e : o.getAsJsonArray("voices")) {
            JsonObject v = e.getAsJsonObject();
            voices.add(map("Id", v.get("Id").getAsInt(), "name", v.get("name").getAsString()));
        }
        for (JsonElement e : o.getAsJsonArray("reasons")) {
            reasons.add(e.getAsString());
        }
        JsonObject a = o.getAsJsonObject("alipay");
        alipayName = a.get("name").getAsString();
        alipayPic = BASE + "bank/" + a.get("code").getAsString() + ".png";
    }

    /** 按接口名分发，未知接口返回 null */
    Object call(String name, P p) {
        switch (name) {
            case "regmsg": return regmsg(p);
            case "user_regist": return userRegist(p);
            case "user_login": return userLogin(p);
            case "thd_login": return thdLogin(p);
            case "newpwd": return newpwd(p);
            case "checkcode": return checkcode(p);
            case "changepwd": return changepwd(p);
            case "user_info": return userInfo(p);
            case "user_update": return userUpdate(p);
            case "get_voice": return ok("", map("voices", voices));
            case "transfer_list": return transferList(p);
            case "transfer_owner": return transferOwner(p);
            case "transfer_detail": return transferDetail(p);
            case "transfer_join": return transferJoin(p);
            case "transfer_pub": return transferPub(p);
            case "topreply": return topreply(p);
            case "del_join": return delJoin(p);
            case "add_store": return addStore(p);
            case "store_list": return storeList(p);
            case "cancel_store": return cancelStore(p);
            case "reporttitle": return ok("", map("reptitle", reasons));
            case "add_report": return addReport(p);
            case "repmsg_list": return repmsgList(p);
            case "add_feedback": return addFeedback(p);
            case "my_feedback": return myFeedback(p);
            case "feedbackdetail": return feedbackDetail(p);
            case "searchpage": return searchpage(p);
            case "search": return search(p);
            case "share": return share(p);
            case "go_withdraw": return goWithdraw(p);
            case "user_withdraw": return userWithdraw(p);
            case "withdraw_list": return withdrawList(p);
            case "accountlog": return accountlog(p);
            case "get_account": return getAccount(p);
            case "add_account": return addAccount(p);
            case "update_account": return updateAccount(p);
            case "del_account": return delAccount(p);
            case "get_banklist": return page(banks, p, b -> b);
            default: return null;
        }
    }

    // ---------- 账号与验证码 ----------

    private Object regmsg(P p) {
        String phone = p.s("phone").trim(), type = p.s("type").trim();
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (!type.matches("[1-4]")) return fail("验证码类型错误");
        boolean used = userByPhone(phone) != null;
        if ("1".equals(type) && used) return fail("该手机号已注册");
        if ("2".equals(type) && !used) return fail("该手机号未注册");
        if ("3".equals(type) && userByBindphone(phone) == null) return fail("该手机号未绑定");
        if ("4".equals(type) && (used || userByBindphone(phone) != null)) return fail("该手机号已被绑定");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, new String[]{code, String.valueOf(now() + CODE_TTL)});
        System.out.println("SMS " + phone + " type " + type + ": " + code);
        return ok("验证码已发送", map());
    }

    /** 最近一次发给 (phone,type) 且未过期的验证码 */
    String smsCode(String phone, String type) {
        String[] c = codes.get(phone + "#" + type);
        return c == null || Long.parseLong(c[1]) < now() ? null : c[0];
    }

    /** 校验并消耗验证码 */
    private boolean useCode(String phone, String type, String code) {
        String c = smsCode(phone, type);
        if (c == null || !c.equals(code.trim())) return false;
        codes.remove(phone + "#" + type);
        return true;
    }

    private Object userRegist(P p) {
        String phone = p.s("phone").trim(), pwd = p.s("password");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (userByPhone(phone) != null) return fail("该手机号已注册");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度应为6-20位");
        if (!useCode(phone, "1", p.s("code"))) return fail("验证码错误");
        User u = new User();
        u.id = seq++;
        u.phone = phone;
        u.bindphone = phone;
        u.pwdHash = hash(pwd);
        u.sex = p.i("sex") == 2 ? 2 : 1;
        u.regionid = p.s("regionid");
        u.nick = phone.substring(0, 3) + "****" + phone.substring(7);
        users.put(u.id, u);
        return ok("注册成功", user(u, false));
    }

    private Object userLogin(P p) {
        User u = userByPhone(p.s("phone").trim());
        if (u == null || u.pwdHash == null || !u.pwdHash.equals(hash(p.s("password")))) return fail("账号或密码错误");
        return ok("登录成功", user(u, false));
    }

    private Object thdLogin(P p) {
        int ttype = p.i("ttype");
        String tuid = p.s("tuid").trim();
        if (ttype < 1 || ttype > 3 || tuid.isEmpty()) return fail("登录信息不完整");
        User u = null;
        for (User x : users.values()) {
            if (x.ttype == ttype && x.tuid.equals(tuid)) u = x;
        }
        boolean created = u == null;
        if (created) {
            u = new User();
            u.id = seq++;
            u.ttype = ttype;
            u.tuid = tuid;
            u.nick = p.s("nick");
            u.avatar = p.s("avatar");
            u.sex = p.i("sex") == 2 ? 2 : 1;
            users.put(u.id, u);
        }
        Map<String, Object> d = user(u, false);
        d.put("isreg", created ? 0 : 1);
        return ok("登录成功", d);
    }

    private Object newpwd(P p) {
        String phone = p.s("phone").trim(), pwd = p.s("npwd");
        User u = userByPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度应为6-20位");
        if (!useCode(phone, "2", p.s("code"))) return fail("验证码错误");
        u.pwdHash = hash(pwd);
        return ok("修改成功", map());
    }

    private Object checkcode(P p) {
        String phone = p.s("phone").trim();
        for (String type : new String[]{"1", "2", "3", "4"}) {
            if (useCode(phone, type, p.s("code"))) return ok("验证成功", map());
        }
        return fail("验证码错误");
    }

    private Object changepwd(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("用户不存在");
        if (u.pwdHash == null || !u.pwdHash.equals(hash(p.s("oldpwd")))) return fail("原密码错误");
        String pwd = p.s("npwd");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度应为6-20位");
        u.pwdHash = hash(pwd);
        return ok("修改成功", map());
    }

    // ---------- 个人资料 ----------

    private Object userInfo(P p) {
        User u = user(p.s("Id"));
        return u == null ? fail("用户不存在") : ok("", user(u, true));
    }

    private Object userUpdate(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("用户不存在");
        if (p.has("nick")) {
            if (p.s("nick").trim().isEmpty()) return fail("昵称不能为空");
            u.nick = p.s("nick").trim();
        }
        if (p.has("birthday")) u.birthday = p.s("birthday").trim();
        if (p.has("sex")) u.sex = p.i("sex") == 2 ? 2 : 1;
        if (p.has("phone")) {
            String phone = p.s("phone").trim();
            if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
            User a = userByPhone(phone), b = userByBindphone(phone);
            if ((a != null && a != u) || (b != null && b != u)) return fail("该手机号已被绑定");
            u.bindphone = phone;
            if (u.phone.isEmpty()) u.phone = phone;
        }
        if (p.has("voice")) {
            List<Integer> ids = new ArrayList<>();
            for (String s : p.s("voice").split(",")) {
                s = s.trim();
                if (s.isEmpty()) continue;
                Integer id = num(s);
                if (voiceName(id) != null && !ids.contains(id)) ids.add(id);
            }
            if (ids.size() > 3) return fail("最多选择3种口音");
            u.voice = ids;
        }
        if (p.has("avatar")) {
            String v = p.s("avatar").trim();
            if (v.startsWith("http://") || v.startsWith("https://")) {
                u.avatar = v;
            } else {
                int c = v.indexOf("base64,");
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(c >= 0 ? v.substring(c + 7) : v);
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (img.length == 0) return fail("头像格式错误");
                String name = "avatar_" + u.id + "_" + (seq++) + ".jpg";
                files.put("image/" + name, img);
                u.avatar = BASE + "upload/image/" + name;
            }
        }
        return ok("修改成功", user(u, false));
    }

    // ---------- 任务与回复 ----------

    private Object transferList(P p) {
        User v = user(p.s("userid"));
        int pubtype = p.i("pubtype");
        boolean square = "square".equals(p.s("querytype"));
        List<Task> rows = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.islock != 0 || (pubtype != 0 && t.pubtype != pubtype)) continue;
            if (square) {
                if (t.issynsquare != 1) continue;
            } else {
                // 过吧：未完成、未满、非自己发布、性别符合
                if (t.donetime != 0 || t.joinnum >= t.reqnum) continue;
                if (v != null && (t.userid == v.id || (t.reqsex != 0 && t.reqsex != v.sex))) continue;
            }
            rows.add(t);
        }
        Comparator<Task> newest = (a, b) -> b.id - a.id;
        if ("2".equals(p.s("ordertype"))) {
            rows.sort(newest);
        } else {
            rows.sort(Comparator.<Task>comparingInt(t -> -t.joinnum).thenComparing(newest));
        }
        return page(rows, p, this::task);
    }

    private Object transferOwner(P p) {
        int uid = num(p.s("userid"));
        List<Task> rows = new ArrayList<>();
        if ("2".equals(p.s("querytype"))) {
            List<Reply> rs = new ArrayList<>(replies.values());
            Collections.reverse(rs);
            for (Reply r : rs) {
                Task t = tasks.get(r.taskid);
                if (r.userid == uid && !rows.contains(t)) rows.add(t);
            }
        } else {
            for (Task t : tasks.values()) {
                if (t.userid == uid) rows.add(0, t);
            }
        }
        return page(rows, p, this::task);
    }

    private Object transferDetail(P p) {
        Task t = tasks.get(num(p.s("taskid")));
        if (t == null) return fail("任务不存在");
        int viewer = num(p.s("userid"));
        List<Reply> rs = repliesOf(t);
        // 置顶的在前，其余按时间倒序
        rs.sort(Comparator.<Reply>comparingLong(r -> -r.toptime).thenComparingInt(r -> -r.id));
        Map<String, Object> data;
        if ("0".equals(p.s("pagesize").trim())) {
            data = map("pageno", 1, "pagesize", 0, "pagecount", 0, "listcount", rs.size(), "line", 0,
                    "varList", new ArrayList<>());
        } else {
            data = pageData(rs, p, r -> reply(r, viewer));
        }
        Map<String, Object> tr = task(t);
        tr.put("isjoin", joinedBy(t, viewer));
        data.put("transfer", tr);
        return ok("", data);
    }

    private Object transferJoin(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("请先登录");
        if (u.islock == 3) return fail("您已被禁言");
        Task t = tasks.get(num(p.s("taskid")));
        if (t == null || t.islock != 0) return fail("任务不存在");
        if (p.s("attachment").trim().isEmpty()) return fail("请先上传文件");
        if (t.userid == u.id) return fail("不能参与自己的任务");
        if (joinedBy(t, u.id)) return fail("您已参与过该任务");
        if (t.donetime != 0 || t.joinnum >= t.reqnum) return fail("任务已满");
        if (t.reqsex != 0 && t.reqsex != u.sex) return fail("性别不符合任务要求");
        // 文件类型 0 图片 1 语音 2 视频 对应任务类型 2 1 3
        if (!p.s("filetype").isEmpty() && new int[]{2, 1, 3}[Math.min(Math.max(p.i("filetype"), 0), 2)] != t.pubtype) {
            return fail("文件类型与任务不符");
        }
        Reply r = new Reply();
        r.id = seq++;
        r.taskid = t.id;
        r.userid = u.id;
        r.attachment = p.s("attachment").trim();
        r.thumb = p.s("thumb").trim();
        r.secends = p.s("secends").trim();
        r.jointime = now();
        replies.put(r.id, r);
        t.joinnum++;
        t.joinmoney = round2(t.joinmoney + t.perprice);
        if (t.joinnum >= t.reqnum) t.donetime = now();
        u.money = round2(u.money + t.perprice);
        User pub = users.get(t.userid);
        log(u, 1, t.perprice, pub);
        return ok("获得奖金" + fmtMoney(t.perprice) + "元", task(t));
    }

    private Object transferPub(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("请先登录");
        if (u.islock == 3) return fail("您已被禁言");
        int pubtype = p.i("pubtype"), reqnum = p.i("reqnum"), paytype = p.i("paytype");
        String content = p.s("content").trim();
        double perprice = round2(p.d("perprice")), yue = round2(p.d("yue")), pay = round2(p.d("pay"));
        if (pubtype < 1 || pubtype > 3) return fail("任务类型错误");
        if (content.isEmpty()) return fail("请输入任务内容");
        if (reqnum <= 0) return fail("请输入需求数量");
        if (perprice <= 0) return fail("请输入每条金额");
        double total = round2(reqnum * perprice);
        if (p.has("totalmoney") && Math.abs(p.d("totalmoney") - total) > 0.01) return fail("总金额有误");
        if (paytype < 2 || paytype > 4) return fail("支付方式错误");
        if (yue < 0 || pay < 0 || (paytype == 2 && pay > 0) || Math.abs(yue + pay - total) > 0.01) return fail("支付金额有误");
        if (yue > u.money + 0.001) return fail("余额不足");
        Task t = new Task();
        t.id = seq++;
        t.userid = u.id;
        t.pubtype = pubtype;
        t.content = content;
        t.reqnum = reqnum;
        t.perprice = perprice;
        t.totalmoney = total;
        t.reqsex = p.i("reqsex") == 1 || p.i("reqsex") == 2 ? p.i("reqsex") : 0;
        t.issynsquare = p.i("issynsquare") == 1 ? 1 : 0;
        t.region = p.s("regionid").trim().isEmpty() ? u.regionid : p.s("regionid").trim();
        t.pubtime = now();
        tasks.put(t.id, t);
        // 只有余额部分从账户扣除，第三方支付部分视为已付
        if (yue > 0) {
            u.money = round2(u.money - yue);
            log(u, 2, -yue, u);
        }
        return ok("发布成功", task(t));
    }

    private Object topreply(P p) {
        Reply r = replies.get(num(p.s("replyid")));
        if (r == null) return fail("回复不存在");
        r.toptime = seq++;
        return ok("置顶成功", map());
    }

    private Object delJoin(P p) {
        Reply r = replies.get(num(p.s("Id")));
        if (r == null || (!p.s("taskid").isEmpty() && num(p.s("taskid")) != r.taskid)) return fail("回复不存在");
        Task t = tasks.get(r.taskid);
        int uid = num(p.s("userid"));
        if (uid != t.userid && uid != r.userid) return fail("无权删除该回复");
        replies.remove(r.id);
        t.joinnum--;
        t.joinmoney = round2(t.joinmoney - t.perprice);
        return ok("删除成功", map());
    }

    // ---------- 收藏 ----------

    private Object addStore(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("请先登录");
        int type = p.i("type"), sid = num(p.s("storeid"));
        if (type < 1 || type > 4) return fail("收藏类型错误");
        if (type == 4 ? !tasks.containsKey(sid) : !replies.containsKey(sid)) return fail("收藏的内容不存在");
        for (Store s : stores) {
            if (s.userid == u.id && s.storeid == sid && s.type == type) return fail("已收藏");
        }
        Store s = new Store();
        s.id = seq++;
        s.userid = u.id;
        s.storeid = sid;
        s.type = type;
        s.logtime = now();
        stores.add(s);
        return ok("收藏成功", map());
    }

    private Object storeList(P p) {
        int uid = num(p.s("userid"));
        List<Store> rows = new ArrayList<>();
        for (Store s : stores) {
            if (s.userid == uid && target(s) != null) rows.add(0, s);
        }
        return page(rows, p, s -> {
            Map<String, Object> m = map("Id", str(s.id), "userid", str(s.userid), "type", s.type,
                    "logtime", time(s.logtime));
            if (s.type == 4) {
                Task t = tasks.get(s.storeid);
                User a = users.get(t.userid);
                m.putAll(map("nick", a.nick, "avatar", a.avatar, "content", t.content, "pubtime", time(t.pubtime),
                        "pubtype", t.pubtype, "secends", ""));
            } else {
                Reply r = replies.get(s.storeid);
                User a = users.get(r.userid);
                m.putAll(map("nick", a.nick, "avatar", a.avatar, "content", r.attachment, "pubtime", time(r.jointime),
                        "pubtype", tasks.get(r.taskid).pubtype, "secends", r.secends));
            }
            return m;
        });
    }

    private Object cancelStore(P p) {
        int uid = num(p.s("userid")), id = num(p.s("Id"));
        for (Store s : stores) {
            if (s.id == id && s.userid == uid) {
                stores.remove(s);
                return ok("已取消收藏", map());
            }
        }
        return fail("收藏不存在");
    }

    // ---------- 举报与消息 ----------

    private Object addReport(P p) {
        User u = user(p.s("informerid"));
        if (u == null) return fail("请先登录");
        if (u.islock == 3) return fail("您已被禁言");
        String tasktype = p.s("tasktype"), reason = p.s("reason").trim(), content = p.s("content").trim();
        int tid = num(p.s("taskid"));
        Integer owner;
        if ("1".equals(tasktype)) {
            owner = tasks.containsKey(tid) ? tasks.get(tid).userid : null;
        } else if ("2".equals(tasktype)) {
            owner = replies.containsKey(tid) ? replies.get(tid).userid : null;
        } else {
            return fail("举报类型错误");
        }
        if (owner == null) return fail("举报的内容不存在");
        if (reason.isEmpty() && content.isEmpty()) return fail("请选择或填写投诉原因");
        reports.add(new String[]{str(tid), tasktype, str(owner), str(u.id), reason, content, time(now())});
        // 给举报人发受理消息
        Msg m = new Msg();
        m.id = seq++;
        m.userid = u.id;
        m.title = "举报已受理";
        m.content = "您对该" + ("1".equals(tasktype) ? "任务" : "回复") + "的举报已受理："
                + (reason + " " + content).trim();
        m.logtime = now();
        msgs.add(m);
        return ok("举报成功，我们会尽快处理", map());
    }

    private Object repmsgList(P p) {
        int uid = num(p.s("userid"));
        List<Msg> rows = new ArrayList<>();
        for (Msg m : msgs) {
            if (m.userid == uid) rows.add(0, m);
        }
        return page(rows, p, m -> map("id", (long) m.id, "title", m.title, "content", m.content,
                "logtime", time(m.logtime)));
    }

    // ---------- 反馈 ----------

    private Object addFeedback(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("请先登录");
        String content = p.s("content").trim();
        if (content.isEmpty()) return fail("请输入反馈内容");
        FbThread f;
        if (p.s("fbid").trim().isEmpty()) {
            f = new FbThread();
            f.fbid = seq++;
            f.userid = u.id;
            f.phone = p.s("phone").trim();
            feedbacks.put(f.fbid, f);
        } else {
            f = feedbacks.get(num(p.s("fbid")));
            if (f == null || f.userid != u.id) return fail("反馈不存在");
        }
        f.lasttime = now();
        f.items.add(new String[]{content, "", time(f.lasttime)});
        return ok("添加成功", map("fbid", str(f.fbid)));
    }

    private Object myFeedback(P p) {
        int uid = num(p.s("userid"));
        List<FbThread> rows = new ArrayList<>();
        for (FbThread f : feedbacks.values()) {
            if (f.userid == uid) rows.add(f);
        }
        rows.sort((a, b) -> a.lasttime != b.lasttime ? Long.compare(b.lasttime, a.lasttime) : b.fbid - a.fbid);
        return page(rows, p, f -> {
            String answer = "";
            for (String[] it : f.items) {
                if (!it[1].isEmpty()) answer = it[1];
            }
            return map("fbid", str(f.fbid), "userid", str(f.userid), "content", f.items.get(0)[0],
                    "answer", answer, "logtime", f.items.get(0)[2]);
        });
    }

    private Object feedbackDetail(P p) {
        FbThread f = feedbacks.get(num(p.s("fbid")));
        if (f == null) return fail("反馈不存在");
        List<Object> list = new ArrayList<>();
        for (String[] it : f.items) {
            list.add(map("content", it[0], "answer", it[1], "logtime", it[2], "userid", str(f.userid),
                    "fbid", str(f.fbid)));
        }
        return ok("", map("feedback", list));
    }

    // ---------- 搜索与分享 ----------

    private Object searchpage(P p) {
        List<Object> userword = new ArrayList<>(), hotword = new ArrayList<>();
        LinkedList<String> h = history.get(num(p.s("Id")));
        if (h != null) {
            for (String w : h) userword.add(map("word", w));
        }
        List<Map.Entry<String, Integer>> hs = new ArrayList<>(hot.entrySet());
        hs.sort((a, b) -> !a.getValue().equals(b.getValue()) ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        for (int i = 0; i < hs.size() && i < 10; i++) hotword.add(map("word", hs.get(i).getKey()));
        return ok("", map("userword", userword, "hotword", hotword));
    }

    private Object search(P p) {
        String kw = p.s("keyword").trim();
        if (!kw.isEmpty() && Math.max(p.i("pageno"), 1) == 1) {
            // 记录搜索历史与热词
            LinkedList<String> h = history.computeIfAbsent(num(p.s("Id")), k -> new LinkedList<>());
            h.remove(kw);
            h.addFirst(kw);
            if (h.size() > 10) h.removeLast();
            hot.merge(kw, 1, Integer::sum);
        }
        if ("2".equals(p.s("querytype"))) {
            List<User> rows = new ArrayList<>();
            for (User u : users.values()) {
                if (u.nick.contains(kw)) rows.add(0, u);
            }
            if (rows.isEmpty()) return ok("没有找到相关用户", map());
            return ok("", map("uinfo", pageData(rows, p, u -> {
                StringBuilder vs = new StringBuilder();
                for (Integer id : u.voice) vs.append(vs.length() > 0 ? "," : "").append(voiceName(id));
                return map("id", str(u.id), "nick", u.nick, "avatar", u.avatar, "sex", str(u.sex),
                        "birthday", u.birthday, "sign", "", "voices", vs.toString(),
                        "pubsum", pubsum(u), "joinsum", joinsum(u));
            })));
        }
        List<Task> rows = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.islock == 0 && (t.content.contains(kw) || users.get(t.userid).nick.contains(kw))) rows.add(0, t);
        }
        if (rows.isEmpty()) return ok("没有找到相关内容", map());
        return ok("", map("tinfo", pageData(rows, p, t -> {
            Map<String, Object> m = task(t);
            m.put("totalmoney", Math.round(t.totalmoney));
            m.put("joinmoney", Math.round(t.joinmoney));
            return m;
        })));
    }

    private Object share(P p) {
        Task t = tasks.get(num(p.s("taskid")));
        if (t == null) return fail("任务不存在");
        String q = "?taskid=" + t.id + "&uid=" + num(p.s("Id"));
        return ok("", map("url", BASE + "share.html" + q, "qrcode", BASE + "qrcode.png" + q));
    }

    /** 分享页用的任务信息，没有则为 null */
    Map<String, Object> shareTask(String taskid) {
        Task t = tasks.get(num(taskid));
        return t == null ? null : task(t);
    }

    // ---------- 钱包、账单、收款账户 ----------

    private Object goWithdraw(P p) {
        User u = user(p.s("Id"));
        if (u == null) return fail("用户不存在");
        Map<String, Object> d = map("userinfo", user(u, true), "explainUrl", BASE + "explain.html",
                "haswaitcash", pending(u) ? "1" : "0", "Id", str(u.id));
        for (Account a : accountsOf(u.id)) {
            if (a.isdefault == 1) d.put("account", account(a));
        }
        return ok("", d);
    }

    private Object userWithdraw(P p) {
        User u = user(p.s("Id"));
        if (u == null) return fail("用户不存在");
        BigDecimal m;
        try {
            m = new BigDecimal(p.s("money").trim());
        } catch (NumberFormatException e) {
            return fail("提现金额有误");
        }
        if (m.signum() <= 0 || m.stripTrailingZeros().scale() > 2) return fail("提现金额有误");
        double money = m.doubleValue();
        if (money > u.money + 0.001) return fail("余额不足");
        Account a = null;
        for (Account x : accountsOf(u.id)) {
            if (x.accountid == num(p.s("accountid"))) a = x;
        }
        if (a == null) return fail("收款账户不存在");
        if (pending(u)) return fail("您有一笔提现正在处理中");
        Withdraw w = new Withdraw();
        w.id = seq++;
        w.userid = u.id;
        w.money = money;
        w.type = a.type;
        w.name = a.name;
        w.accname = a.bname;
        w.branch = a.branch;
        w.account = a.account;
        w.pic = a.pic;
        w.logtime = now();
        withdraws.add(w);
        u.money = round2(u.money - money);
        log(u, 3, -money, u);
        return ok("提现申请已提交", map());
    }

    private Object withdrawList(P p) {
        int uid = num(p.s("userid"));
        List<Withdraw> rows = new ArrayList<>();
        for (Withdraw w : withdraws) {
            if (w.userid == uid) rows.add(0, w);
        }
        return page(rows, p, w -> map("logtime", time(w.logtime), "accname", w.accname, "name", w.name,
                "money", Math.round(w.money), "userid", str(w.userid), "branch", w.branch, "account", w.account,
                "statu", w.statu, "pic", w.pic, "type", w.type));
    }

    private Object accountlog(P p) {
        int uid = num(p.s("userid"));
        String month = p.s("querymonth").trim();
        List<Log> rows = new ArrayList<>();
        for (Log l : logs) {
            if (l.userid == uid && time(l.logtime).startsWith(month)) rows.add(0, l);
        }
        return page(rows, p, l -> map("id", str(l.id), "money", l.money, "logtype", str(l.logtype),
                "nick", l.nick, "avatar", l.avatar, "logtime", time(l.logtime)));
    }

    private Object getAccount(P p) {
        List<Object> list = new ArrayList<>();
        for (Account a : accountsOf(num(p.s("userid")))) {
            if (a.isdefault == 1) list.add(0, account(a)); else list.add(account(a));
        }
        return ok("", map("accList", list));
    }

    private Object addAccount(P p) {
        User u = user(p.s("userid"));
        if (u == null) return fail("请先登录");
        Account a = new Account();
        a.userid = u.id;
        a.type = p.i("type");
        if (a.type != 1 && a.type != 2) return fail("账户类型错误");
        String err = fillAccount(a, p);
        if (err != null) return fail(err);
        a.accountid = seq++;
        accounts.add(a);
        setDefault(a, p.i("isdefault") == 1);
        return ok("添加成功", account(a));
    }

    private Object updateAccount(P p) {
        Account a = null;
        for (Account x : accountsOf(num(p.s("userid")))) {
            if (x.accountid == num(p.s("accountid"))) a = x;
        }
        if (a == null) return fail("收款账户不存在");
        String err = fillAccount(a, p);
        if (err != null) return fail(err);
        setDefault(a, p.i("isdefault") == 1);
        return ok("修改成功", account(a));
    }

    private Object delAccount(P p) {
        for (Account a : accounts) {
            if (a.accountid == num(p.s("accountid"))) {
                accounts.remove(a);
                return ok("删除成功", map());
            }
        }
        return fail("收款账户不存在");
    }

    /** 校验并写入账户字段，出错返回提示 */
    private String fillAccount(Account a, P p) {
        String name = p.has("name") ? p.s("name").trim() : a.name;
        String account = p.has("account") ? p.s("account").trim() : a.account;
        if (name == null || name.isEmpty()) return "请输入姓名";
        if (account == null || account.isEmpty()) return "请输入账号";
        if (a.type == 2) {
            String bankid = p.has("bankid") ? p.s("bankid").trim() : a.bankid;
            Map<String, Object> bank = null;
            for (Map<String, Object> b : banks) {
                if (b.get("bankid").equals(bankid)) bank = b;
            }
            if (bank == null) return "请选择银行";
            a.bankid = bankid;
            a.bname = (String) bank.get("name");
            a.pic = (String) bank.get("pic");
            if (p.has("branch")) a.branch = p.s("branch").trim();
        } else {
            a.bname = alipayName;
            a.pic = alipayPic;
        }
        a.name = name;
        a.account = account;
        return null;
    }

    private void setDefault(Account a, boolean def) {
        if (def) {
            for (Account x : accountsOf(a.userid)) x.isdefault = 2;
        }
        a.isdefault = def ? 1 : 2;
    }

    // ---------- 测试用 ----------

    void addMoney(String userId, double yuan) {
        User u = user(userId);
        if (u != null) u.money = round2(u.money + yuan);
    }

    String userIdByPhone(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : str(u.id);
    }

    void setIslock(String userId, int islock) {
        User u = user(userId);
        if (u != null) u.islock = islock;
    }

    void answerFeedback(String fbid, String answer) {
        FbThread f = feedbacks.get(num(fbid));
        if (f == null) return;
        f.lasttime = now();
        f.items.add(new String[]{"", answer, time(f.lasttime)});
    }

    // ---------- 输出对象 ----------

    /** 用户；voiceObjects 为 true 时口音是 [{Id,name}]，否则是名称字符串 */
    private Map<String, Object> user(User u, boolean voiceObjects) {
        List<Object> vs = new ArrayList<>();
        for (Integer id : u.voice) vs.add(voiceObjects ? map("Id", id, "name", voiceName(id)) : voiceName(id));
        int storesum = 0;
        for (Store s : stores) {
            if (s.userid == u.id) storesum++;
        }
        return map("Id", str(u.id), "phone", u.phone, "nick", u.nick, "avatar", u.avatar, "sex", u.sex,
                "birthday", u.birthday, "bindphone", u.bindphone, "voice", vs, "money", u.money,
                "storesum", storesum, "islock", u.islock, "ttype", u.ttype, "tuid", u.tuid,
                "joinsum", joinsum(u), "pubsum", pubsum(u), "regionid", u.regionid);
    }

    private Map<String, Object> task(Task t) {
        User a = users.get(t.userid);
        long end = t.donetime != 0 ? t.donetime : now();
        return map("Id", str(t.id), "taskid", str(t.id), "userid", str(t.userid), "nick", a.nick,
                "avatar", a.avatar, "pubtype", t.pubtype, "pubtime", time(t.pubtime), "content", t.content,
                "reqnum", t.reqnum, "joinnum", t.joinnum, "perprice", t.perprice, "totalmoney", t.totalmoney,
                "joinmoney", t.joinmoney, "reqsex", t.reqsex, "issynsquare", t.issynsquare,
                "usetime", String.format(Locale.US, "%.1f", (end - t.pubtime) / 3600000.0),
                "donetime", t.donetime != 0 ? time(t.donetime) : "", "islock", t.islock,
                "region", t.region, "regionid", t.region);
    }

    private Map<String, Object> reply(Reply r, int viewer) {
        Task t = tasks.get(r.taskid);
        User a = users.get(r.userid);
        boolean stored = false;
        for (Store s : stores) {
            if (s.userid == viewer && s.storeid == r.id && s.type != 4) stored = true;
        }
        return map("Id", str(r.id), "taskid", str(r.taskid), "userid", str(r.userid), "nick", a.nick,
                "avatar", a.avatar, "pubtype", t.pubtype, "content", t.content, "reqnum", t.reqnum,
                "reqsex", t.reqsex, "perprice", t.perprice, "jointime", time(r.jointime), "pubtime", time(r.jointime),
                "attachment", r.attachment, "thumb", r.thumb, "secends", r.secends, "isstore", stored ? 1 : 0);
    }

    private Map<String, Object> account(Account a) {
        return map("accountid", str(a.accountid), "userid", str(a.userid), "type", a.type, "name", a.name,
                "account", a.account, "bankid", a.bankid, "bname", a.bname, "branch", a.branch, "pic", a.pic,
                "isdefault", a.isdefault);
    }

    // ---------- 工具 ----------

    static Map<String, Object> ok(String msg, Object data) {
        return map("result", 1, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return map("result", 0, "msg", msg, "data", map());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** 分页结果（整个应答） */
    private <T> Object page(List<T> rows, P p, Function<T, Object> f) {
        return ok("", pageData(rows, p, f));
    }

    /** 分页块：pageno 从 1 开始，pagesize 缺省/0 为 10，超过末页 varList 为 [] */
    private <T> Map<String, Object> pageData(List<T> rows, P p, Function<T, Object> f) {
        int pageno = Math.max(p.i("pageno"), 1), size = p.i("pagesize") > 0 ? p.i("pagesize") : 10;
        int count = rows.size(), line = (pageno - 1) * size;
        List<Object> list = new ArrayList<>();
        for (int i = line; i < count && i < line + size; i++) list.add(f.apply(rows.get(i)));
        return map("pageno", pageno, "pagesize", size, "pagecount", (count + size - 1) / size,
                "listcount", count, "line", line, "varList", list);
    }

    private void log(User u, int logtype, double money, User other) {
        Log l = new Log();
        l.id = seq++;
        l.userid = u.id;
        l.logtype = logtype;
        l.money = round2(money);
        l.nick = other.nick;
        l.avatar = other.avatar;
        l.logtime = now();
        logs.add(l);
    }

    private User user(String id) {
        return users.get(num(id));
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User userByBindphone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && u.bindphone.equals(phone)) return u;
        }
        return null;
    }

    private List<Reply> repliesOf(Task t) {
        List<Reply> rs = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.taskid == t.id) rs.add(r);
        }
        return rs;
    }

    private boolean joinedBy(Task t, int uid) {
        for (Reply r : repliesOf(t)) {
            if (r.userid == uid) return true;
        }
        return false;
    }

    private int pubsum(User u) {
        int n = 0;
        for (Task t : tasks.values()) {
            if (t.userid == u.id) n++;
        }
        return n;
    }

    private int joinsum(User u) {
        List<Integer> ts = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.userid == u.id && !ts.contains(r.taskid)) ts.add(r.taskid);
        }
        return ts.size();
    }

    private boolean pending(User u) {
        for (Withdraw w : withdraws) {
            if (w.userid == u.id && w.statu == 0) return true;
        }
        return false;
    }

    private List<Account> accountsOf(int uid) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts) {
            if (a.userid == uid) list.add(a);
        }
        return list;
    }

    /** 收藏指向的任务/回复，已删除则为 null */
    private Object target(Store s) {
        return s.type == 4 ? tasks.get(s.storeid) : replies.get(s.storeid);
    }

    private String voiceName(Integer id) {
        for (Map<String, Object> v : voices) {
            if (v.get("Id").equals(id)) return (String) v.get("name");
        }
        return null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(int i) {
        return String.valueOf(i);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String fmtMoney(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
