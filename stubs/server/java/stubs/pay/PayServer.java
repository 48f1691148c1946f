/*
 * Stand-in for the pay SDK's pay server (framework.znet: one URL taking the form fields cmdId, merId and reqData, the
 * request JSON 3DES-encrypted by libBrasadexPay1.0.so and Base64-encoded), answering every command in the plain JSON
 * the SDK reads, and for the card-binding agreement page. Its state is the backend stand-in's members (real name and
 * ID, trade password, balance, bound cards), so the two agree; the SMS codes it "sends" are kept and printed. Billing:
 * pay, recharge and withdraw answer unpaid, unless a test calls setPaid(true). Plain JDK HttpServer on loopback.
 */
package stubs.pay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static stubs.backend.ParkBackend.des3Decrypt;
import static stubs.backend.ParkBackend.money;
import static stubs.backend.ParkBackend.parseForm;
import static stubs.backend.ParkBackend.readAll;
import static stubs.backend.ParkBackend.send;
import static stubs.backend.ParkBackend.serve;

import stubs.backend.ParkBackend;
import stubs.backend.ParkBackend.Member;

public class PayServer {

    /** the 3DES key of the native stand-in (stubs/native/brasadexpay.c) */
    static final byte[] KEY = "ParkPlusPayStandInKey24B".getBytes(StandardCharsets.US_ASCII);
    static final String AGREEMENT = "/static/bindCard.html";
    public static int defaultPort = Integer.getInteger("pay.port", 8091);
    /** card BINs: prefix, bankId, bank name, card type (D debit, C credit) */
    static final String[][] BINS = {
            {"622202", "icbc", "工商银行", "D"}, {"622848", "abc", "农业银行", "D"}, {"621700", "ccb", "建设银行", "D"},
            {"621661", "boc", "中国银行", "D"}, {"621483", "cmb", "招商银行", "D"}, {"622575", "cmb", "招商银行", "C"},
            {"625908", "icbc", "工商银行", "C"}};

    static class Fail extends Exception {
        final String stat;

        Fail(String stat, String msg) {
            super(msg);
            this.stat = stat;
        }
    }

    interface Cmd {
        Map<String, Object> run(Map<String, String> q) throws Fail;
    }

    private final ParkBackend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Cmd> commands = new HashMap<>();
    /** the step an SMS code confirms, by usrMp: the code and the request that sent it */
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    /** the last SMS code sent to a phone */
    private final Map<String, String> sms = new HashMap<>();
    private volatile boolean paid;
    private int seq;
    private HttpServer http;

    PayServer(ParkBackend backend) {
        this.backend = backend;
        registerCommands();
    }

    public static PayServer start(int port, ParkBackend backend) throws IOException {
        PayServer s = new PayServer(backend);
        s.http = serve(port, "pay", s::handle);
        return s;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** the value for HttpConfig.ROOTURL */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ass/TransEntry2";
    }

    /** the value for HttpConfig.CARDADDAGREEMENTURL */
    public String agreementUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + AGREEMENT;
    }

    /** with the backend stand-in: java stubs.pay.PayServer [payPort [backendPort]] */
    public static void main(String[] args) throws IOException {
        ParkBackend b = ParkBackend.start(args.length > 1 ? Integer.parseInt(args[1]) : ParkBackend.defaultPort);
        PayServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort, b);
        System.out.println("[pay] ROOTURL " + s.url() + "  backend serverUrl " + b.baseUrl());
    }

    /** billing: true lets pay, recharge and withdraw go through (tests only) */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** the last SMS code "sent" to a phone, or null */
    public String lastSmsCode(String phone) {
        synchronized (backend.lock()) {
            return sms.get(phone);
        }
    }

    /* ---------------- HTTP ---------------- */

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("GET")) {
                if (!ex.getRequestURI().getPath().equals(AGREEMENT)) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                // Unlike a real card-binding agreement page, this one carries only the title as a
                // heading and no terms.
                send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>银行卡添加服务协议"
                        + "</title></head><body><h3>银行卡添加服务协议</h3></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String cmd = form.get("cmdId");
            Map<String, Object> r;
            try {
                Cmd c = commands.get(cmd);
                if (c == null || form.get("reqData") == null) {
                    throw new Fail("E", "未知交易");
                }
                Map<String, String> q = decrypt(form.get("reqData"));
                synchronized (backend.lock()) {
                    r = c.run(q);
                }
            } catch (Fail f) {
                r = answer(f.stat, f.getMessage());
            }
            System.out.println("[pay] " + cmd + " -> " + r.get("transStat") + " " + r.get("respMsg"));
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer("E", "系统异常")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** reqData: Base64 (with line breaks) of 3DES/ECB/PKCS5 of the request's JSON */
    private Map<String, String> decrypt(String reqData) throws Fail {
        try {
            return gson.fromJson(des3Decrypt(KEY, reqData), new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            throw new Fail("E", "报文解密失败");
        }
    }

    /* ---------------- commands ---------------- */

    private void registerCommands() {
        commands.put("queryForAcctCashSecurity", q -> {
            Member m = member(q);
            Map<String, Object> r = answer("S", "查询成功");
            r.put("haveCard", m.cards.isEmpty() ? "N" : "Y");
            if (!m.cards.isEmpty()) {
                r.put("queryBindCardResult", cardView(m, m.cards.get(0)));
            }
            r.put("avlBal", money(m.balance));
            return r;
        });
        commands.put("queryBindCardSecurity", q -> {
            Member m = member(q);
            List<Map<String, String>> list = new ArrayList<>();
            if ("Y".equals(q.get("isAcctBalPay"))) {
                list.add(walletView(m));
            }
            for (Map<String, String> c : m.cards) {
                list.add(cardView(m, c));
            }
            Map<String, Object> r = answer("S", "查询成功");
            r.put("queryBindCardResults", list);
            return r;
        });
        commands.put("queryPayMethodSecurity", q -> {
            Member m = member(q);
            boolean wallet = m.balance.compareTo(amount(q)) >= 0;
            Map<String, Object> r = answer("S", "查询成功");
            r.put("payFlag", wallet || !m.cards.isEmpty() ? "Y" : "N");
            if (wallet || !m.cards.isEmpty()) {
                r.put("queryBindCardResult", wallet ? walletView(m) : cardView(m, m.cards.get(0)));
            }
            return r;
        });
        commands.put("checkTransPwdSecurity", q -> {
            Member m = member(q);
            if (m.payPwd == null || !m.payPwd.equals(q.get("transPwd"))) {
                throw new Fail("F", m.payPwd == null ? "未设置交易密码" : "交易密码错误");
            }
            return answer("S", "交易密码正确");
        });
        commands.put("queryCardBinSecurity", q -> {
            Member m = member(q);
            String cardId = q.get("cardId") == null ? "" : q.get("cardId");
            Map<String, Object> r = answer("S", "查询成功");
            String[] bin = cardId.isEmpty() ? new String[]{"", "", "", ""} : bin(cardId);
            r.put("bankName", bin[2]);
            r.put("cardType", bin[3]);
            r.put("usrName", m.usrName);
            r.put("certId", m.certId);
            return r;
        });
        commands.put("checkCardIsBindSecurity", q -> {
            Member m = member(q);
            String cardId = String.valueOf(q.get("cardId"));
            if (!bin(cardId)[3].equals("D")) {
                throw new Fail("F", "暂不支持信用卡");
            }
            for (Map<String, String> c : m.cards) {
                if (c.get("cardId").equalsIgnoreCase(cardId)) {
                    throw new Fail("F", "该银行卡已绑定");
                }
            }
            String phone = String.valueOf(q.get("bankPhone"));
            if (!phone.matches("1[0-9]{10}")) {
                throw new Fail("F", "手机号码格式错误");
            }
            Map<String, String> p = sendSms(q, "checkCardIsBindSecurity", phone);
            Map<String, Object> r = answer("S", "短信已发送");
            for (String k : new String[]{"acctDate", "sysSeqId", "gateId", "smsSeq"}) {
                r.put(k, p.get(k));
            }
            return r;
        });
        commands.put("bindCardSecurity", q -> {
            Member m = member(q);
            Map<String, String> p = confirm(q, "checkCardIsBindSecurity");
            if (!p.get("cardId").equalsIgnoreCase(String.valueOf(q.get("cardId"))) || !p.get("smsSeq").equals(q.get("smsSeq"))
                    || !p.get("bankPhone").equals(q.get("bankPhone"))) {
                throw new Fail("F", "绑卡信息与验证码不符");
            }
            bind(m, p.get("cardId"), p.get("bankPhone"));
            return answer("S", "绑卡成功");
        });
        commands.put("deleteCardBinSecurity", q -> {
            Member m = member(q);
            if (!m.cards.remove(card(m, q.get("payId")))) {
                throw new Fail("F", "银行卡不存在");
            }
            return answer("S", "解绑成功");
        });
        commands.put("checkBindCardSecurity", q -> {
            Member m = member(q);
            Map<String, String> c = card(m, q.get("payId"));
            if (c == null || !m.usrName.equals(q.get("cardName")) || !m.certId.equalsIgnoreCase(q.get("certId"))) {
                throw new Fail("F", "持卡人信息不符");
            }
            sendSms(q, "checkBindCardSecurity", c.get("bankPhone"));
            return answer("S", "短信已发送");
        });
        commands.put("forgetTransPwdSecurity", q -> {
            Member m = member(q);
            confirm(q, "checkBindCardSecurity");
            if (q.get("transPwd") == null || !q.get("transPwd").matches("[0-9]{6}")) {
                throw new Fail("F", "交易密码须为6位数字");
            }
            m.payPwd = q.get("transPwd");
            return answer("S", "交易密码已重置");
        });
        commands.put("acctSaveSecurity", q -> trade(q, "9"));
        commands.put("acctCashSecurity", q -> trade(q, "10"));
        commands.put("payTransSecurity", q -> trade(q, null));
    }

    /**
     * Pay (an order of business code 6, 7 or 8, by the wallet or a card), recharge (9, by a card) or withdraw (10, to a
     * card): the trade password, the means, the amount and the order, where the backend holds it, are checked; an order
     * number it does not hold is a merchant's own (the SDK's demo makes them) and billing alone answers it. The money
     * moves only when paid.
     */
    private Map<String, Object> trade(Map<String, String> q, String code) throws Fail {
        Member m = member(q);
        if (m.payPwd == null) {
            throw new Fail("F", "未设置交易密码");
        }
        if (!m.payPwd.equals(q.get("transPwd"))) {
            throw new Fail("T", "交易密码错误");
        }
        boolean wallet = code == null && "WALLET".equals(q.get("payId"));
        if (!wallet && card(m, q.get("payId")) == null) {
            throw new Fail("F", "银行卡不存在");
        }
        BigDecimal amount = amount(q);
        if (amount.signum() <= 0) {
            throw new Fail("F", "交易金额错误");
        }
        if ((wallet || "10".equals(code)) && m.balance.compareTo(amount) < 0) {
            throw new Fail("F", "余额不足");
        }
        Map<String, String> order = q.get("ordId") == null ? null : backend.order(q.get("ordId"));
        if (q.get("ordId") == null || order != null && (!order.get("trade_state").equals("1")
                || (code == null ? !order.get("business_code").matches("[678]") : !order.get("business_code").equals(code)))) {
            throw new Fail("F", "订单不存在或已支付");
        }
        if (order != null && code == null && new BigDecimal(order.get("paid_amount")).compareTo(amount) != 0) {
            throw new Fail("F", "支付金额与订单不符");
        }
        if (!paid) {
            return answer("F", "支付未完成");
        }
        try {
            if (order != null) {
                backend.completeOrder(q.get("ordId"), money(amount), "pocket");
            }
        } catch (Exception e) {
            throw new Fail("E", "系统异常");
        }
        if (order == null && "9".equals(code)) {
            m.balance = m.balance.add(amount);
        }
        if (wallet || order == null && "10".equals(code)) {
            m.balance = m.balance.subtract(amount);
        }
        return answer("S", "交易成功");
    }

    /** binds a debit card to a member as bindCardSecurity does (tests); returns its payId */
    public String bindCard(String mob, String cardId, String phone) throws Exception {
        synchronized (backend.lock()) {
            return bind(backend.member(mob), cardId, phone);
        }
    }

    private String bind(Member m, String cardId, String phone) throws Fail {
        String[] bin = bin(cardId);
        Map<String, String> c = new LinkedHashMap<>();
        c.put("payId", "P" + (100001 + seq++));
        c.put("bankId", bin[1]);
        c.put("bankName", bin[2]);
        c.put("cardTypeDesc", "储蓄卡");
        c.put("cardId4", cardId.substring(cardId.length() - 4));
        c.put("cardId", cardId.toUpperCase());
        c.put("bankPhone", phone);
        m.cards.add(c);
        return c.get("payId");
    }

    /* ---------------- helpers ---------------- */

    /** the real-named member of usrMp */
    private Member member(Map<String, String> q) throws Fail {
        Member m = q.get("usrMp") == null ? null : backend.member(q.get("usrMp"));
        if (m == null) {
            throw new Fail("F", "用户不存在");
        }
        if (m.certId == null) {
            throw new Fail("F", "请先实名认证");
        }
        return m;
    }

    private static Map<String, String> card(Member m, String payId) {
        for (Map<String, String> c : m.cards) {
            if (c.get("payId").equals(payId)) {
                return c;
            }
        }
        return null;
    }

    /** the BIN entry of a card number; unknown numbers are refused */
    private static String[] bin(String cardId) throws Fail {
        // The only check on a card number here is its length and one of the seven prefixes in
        // BINS. No bank is asked whether the card or its holder exists, as a real pay server's
        // binding would do.
        if (cardId.matches("[0-9]{16,19}")) {
            for (String[] b : BINS) {
                if (cardId.startsWith(b[0])) {
                    return b;
                }
            }
        }
        throw new Fail("F", "暂不支持该卡号");
    }

    private static Map<String, String> cardView(Member m, Map<String, String> c) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String k : new String[]{"bankId", "payId", "bankName", "cardTypeDesc", "cardId4"}) {
            v.put(k, c.get(k));
        }
        v.put("payMethod", c.get("bankName") + c.get("cardTypeDesc") + "(" + c.get("cardId4") + ")");
        v.put("usrName", m.usrName);
        v.put("acctBalPayFlag", "N");
        v.put("tbPayFlag", "N");
        return v;
    }

    /** the wallet as a means of payment, its payMethod naming the balance */
    private static Map<String, String> walletView(Member m) {
        Map<String, String> v = new LinkedHashMap<>();
        v.put("bankId", "");
        v.put("payId", "WALLET");
        v.put("bankName", "账户余额");
        v.put("cardTypeDesc", "");
        v.put("cardId4", "");
        v.put("payMethod", "余额支付(¥" + new DecimalFormat("#,##0.00").format(m.balance) + ")");
        v.put("usrName", m.usrName);
        v.put("acctBalPayFlag", "Y");
        v.put("tbPayFlag", "N");
        return v;
    }

    /** keeps and prints a six-digit code that confirms the step (its cmdId) of request q */
    private Map<String, String> sendSms(Map<String, String> q, String step, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        Map<String, String> p = new HashMap<>(q);
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        p.put("code", code);
        p.put("step", step);
        p.put("acctDate", now.substring(0, 8));
        p.put("sysSeqId", now + (100 + seq++));
        p.put("gateId", "Q1");
        p.put("smsSeq", "SMS" + (1000 + seq++));
        p.put("bankPhone", phone);
        pending.put(q.get("usrMp"), p);
        sms.put(phone, code);
        System.out.println("[pay] SMS to " + phone + ": 您的验证码是" + code);
        return p;
    }

    /** the pending step the code in q confirms (used up) */
    private Map<String, String> confirm(Map<String, String> q, String step) throws Fail {
        Map<String, String> p = pending.get(q.get("usrMp"));
        if (p == null || !p.get("step").equals(step) || !p.get("code").equals(q.get("authCode"))) {
            throw new Fail("F", "短信验证码错误");
        }
        pending.remove(q.get("usrMp"));
        return p;
    }

    private static BigDecimal amount(Map<String, String> q) throws Fail {
        try {
            return new BigDecimal(q.get("transAmt"));
        } catch (Exception e) {
            throw new Fail("F", "交易金额错误");
        }
    }

    private static Map<String, Object> answer(String stat, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("transStat", stat);
        r.put("respMsg", msg);
        return r;
    }

}
