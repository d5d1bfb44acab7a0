// Stand-in for the app's PHP backend: answers the *.php endpoints the app calls, in the forms the app parses.
// All state (users, wallets, bank details, payouts, contests, results, images) lives in memory; contests and
// practice questions come from quiz-data.txt (system property "quizserver.data").
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public class QuizServer {
    static final String KEY = "YOUR_MERCHANT_KEY", SALT = "YOUR_MERCHANT_SALT", START_WALLET = "100";
    static final String GAME_TIME = "dd/M/yyyy hh:mm:ss aa", DATE = "yyyy-MM-dd HH:mm:ss";
    private static QuizServer running;
    public static final List<String> requestLog = Collections.synchronizedList(new ArrayList<>()); // request lines, as an access log keeps them

    static class User {
        String username, fullname, email, password, phone, image, reg, wallet, bank, account, ifsc;
        boolean verified;
        List<String[]> payouts = new ArrayList<>(); // amount, request_date, approved_date, processed_date, stts
    }

    static class Game {
        String slno, name, prize, total, fee, winners, stts = "0";
        long start;
        int current;
        Set<String> joined = new LinkedHashSet<>();
        Map<String, String[]> results = new LinkedHashMap<>(); // email -> correct, time_taken, date_attempted
    }

    final HttpServer http;
    final int port;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Game> games = new ArrayList<>();
    final List<String[]> questions = new ArrayList<>();
    final List<byte[]> images = new ArrayList<>();
    int nextReg = 1001;

    private QuizServer(HttpServer http, int port) throws IOException {
        this.http = http;
        this.port = port;
        long now = new Date().getTime();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("quizserver.data",
                "stubs/server/quizserver/quiz-data.txt")), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (f[0].equals("contest") && f.length >= 8) {
                Game g = new Game();
                g.slno = String.valueOf(games.size() + 1);
                g.name = f[1].trim();
                g.start = now + (long) (Double.parseDouble(f[2].trim()) * 60000);
                g.prize = f[3].trim();
                g.total = f[4].trim();
                g.fee = f[5].trim();
                g.winners = f[6].trim();
                g.current = Integer.parseInt(f[7].trim());
                games.add(g);
            } else if (f[0].equals("question") && f.length >= 7) {
                questions.add(Arrays.copyOfRange(f, 1, 7));
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized QuizServer start(int port) {
        if (running != null) return running;
        try {
            running = new QuizServer(HttpServer.create(new InetSocketAddress(port), 0), port);
            return running;
        } catch (BindException e) {
            return null; // already running, e.g. started from another class loader
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        if (start(port) == null) {
            System.out.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("QuizServer on http://localhost:" + port + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // The app encodes query values with Uri.encode (a space as %20), so a query '+' stays a '+'
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), false);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true));
            }
            if (path.startsWith("/images/") && path.endsWith(".jpg")) {
                byte[] img = null;
                synchronized (this) {
                    try {
                        img = images.get(Integer.parseInt(path.substring(8, path.length() - 4)) - 1);
                    } catch (RuntimeException e) {
                        img = null;
                    }
                }
                send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/jpeg",
                        img == null ? "Not Found".getBytes(StandardCharsets.UTF_8) : img);
                return;
            }
            String r;
            synchronized (this) {
                r = route(path, p, ex);
            }
            if (r == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                boolean json = r.startsWith("[") || r.startsWith("{");
                send(ex, 200, (json ? "application/json" : "text/html") + "; charset=UTF-8", r.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    String route(String path, Map<String, String> p, HttpExchange ex) {
        User u = users.get(key(p.get(p.containsKey("emailid") ? "emailid" : "email")));
        Game g = game(p.get("game_id"));
        switch (path) {
            case "/register.php": {
                String email = unquote(p.get("email"));
                if (email.isEmpty() || u != null) return "failure";
                User n = newUser(email, p.get("username"), p.get("fullname"), p.get("mobilenumber"), null);
                n.password = val(p.get("password"));
                return "success";
            }
            case "/login.php":
                return u != null && u.password != null && u.password.equals(val(p.get("password"))) ? record(u) : "failure";
            case "/checkFBRegister.php":
                return u == null ? "failure" : record(u);
            case "/fbregister.php": {
                String email = unquote(p.get("email"));
                if (email.isEmpty()) return "failure";
                if (u == null) u = newUser(email, p.get("username"), p.get("fullname"), p.get("mobilenumber"), p.get("profile_pic"));
                return "success^" + u.reg + "^" + u.wallet;
            }
            case "/checkBankDetails.php":
                if (u == null) return "failure";
                if (!u.verified) return nz(u.bank, "none") + "^" + nz(u.account, "none") + "^" + nz(u.ifsc, "none") + "^failure";
                return u.bank + "^" + u.account + "^" + u.ifsc + "^Savings^Verified^" + nz(u.fullname, u.username) + "^Main Branch";
            case "/bankDetails.php": {
                String bank = val(p.get("bank_name")), acc = val(p.get("account_number")), ifsc = val(p.get("ifsc")).toUpperCase(Locale.ROOT);
                if (u == null || bank.isEmpty() || !acc.matches("[0-9]{9,18}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return "failure";
                u.bank = bank;
                u.account = acc;
                u.ifsc = ifsc;
                u.verified = true;
                return "success";
            }
            case "/userPayoutRequested.php":
                if (u != null) for (String[] r : u.payouts) if (!r[4].equals("C")) return r[4] + "^" + r[0] + "^" + r[1];
                return "failure";
            case "/userPayoutRequest.php": {
                double amount = dbl(p.get("amount"), -1), wallet = dbl(u == null ? null : u.wallet, 0);
                if (u == null || amount <= 0 || amount > wallet) return "failure";
                u.wallet = money(wallet - amount);
                u.payouts.add(new String[]{money(amount), now(DATE), "", "", "R"});
                return "success^" + u.wallet;
            }
            case "/userPayoutHistory.php": {
                if (u == null || u.payouts.isEmpty()) return "[{\"result\":\"failure\"}]";
                List<String> rows = new ArrayList<>();
                for (String[] r : u.payouts)
                    rows.add(obj("payout_amount", r[0], "request_date", r[1], "approved_date", r[2], "processed_date", r[3], "stts", r[4]));
                return arr(rows);
            }
            case "/gameChart.php": {
                List<String> rows = new ArrayList<>();
                for (Game x : games) rows.add(gameJson(x, "slno"));
                return rows.isEmpty() ? "[{\"result\":\"failure\"}]" : arr(rows);
            }
            case "/joinContest.php":
                if (u == null || g == null || g.joined.contains(key(u.email)) || g.current >= (int) dbl(g.total, 0)) return "failure";
                g.joined.add(key(u.email));
                g.current++;
                u.wallet = p.containsKey("wallet_balance") ? val(p.get("wallet_balance")) : money(dbl(u.wallet, 0) - dbl(g.fee, 0));
                return "success";
            case "/joinedContest.php": {
                List<String> rows = new ArrayList<>();
                if (u != null) for (Game x : games) if (x.joined.contains(key(u.email))) rows.add(gameJson(x, "game_id"));
                return rows.isEmpty() ? "[{\"result\":\"failure\"}]" : arr(rows);
            }
            case "/updateGameStatusStarted.php":
                if (g == null) return "failure";
                g.stts = "1";
                return "success";
            case "/practiceQuiz.php": {
                List<String> rows = new ArrayList<>();
                for (String[] q : questions)
                    rows.add(obj("question", q[0], "opt1", q[1], "opt2", q[2], "opt3", q[3], "opt4", q[4], "correct", q[5].trim()));
                return arr(rows);
            }
            case "/game_result.php":
                if (u == null || g == null) return "failure";
                g.results.remove(key(u.email));
                g.results.put(key(u.email), new String[]{nz(val(p.get("correct_answers")), "0"), nz(val(p.get("time_taken")), "0"), now(DATE)});
                return "success";
            case "/contestResult.php": {
                List<String> rows = new ArrayList<>();
                if (u != null) for (Game x : games) {
                    String[] r = x.results.get(key(u.email));
                    if (r != null) rows.add(obj("game_id", x.slno, "game_name", x.name, "date_attempted", r[2]));
                }
                return rows.isEmpty() ? "[{\"result\":\"failure\"}]" : arr(rows);
            }
            case "/winnerDetails.php": {
                if (g == null || g.results.isEmpty()) return "[{\"result\":\"failure\"}]";
                List<Map.Entry<String, String[]>> list = new ArrayList<>(g.results.entrySet());
                list.sort((a, b) -> {
                    int c = Double.compare(dbl(b.getValue()[0], 0), dbl(a.getValue()[0], 0));
                    return c != 0 ? c : Double.compare(dbl(a.getValue()[1], 1e9), dbl(b.getValue()[1], 1e9));
                });
                List<String> rows = new ArrayList<>();
                int max = (int) dbl(g.winners, list.size());
                for (int i = 0; i < list.size() && i < max; i++) {
                    User w = users.get(list.get(i).getKey());
                    rows.add(obj("rank", String.valueOf(i + 1), "username", w == null ? list.get(i).getKey() : w.username,
                            "correct_answers", list.get(i).getValue()[0], "time_taken", list.get(i).getValue()[1]));
                }
                return arr(rows);
            }
            case "/transactionSuccess.php":
                if (u == null || val(p.get("new_wallet_balance")).isEmpty()) return "failure";
                u.wallet = val(p.get("new_wallet_balance"));
                return "success";
            case "/updateMobile.php":
                if (u == null || !val(p.get("mobile")).matches("\\+?(91)?[6-9][0-9]{9}")) return "failure";
                u.phone = phone(p.get("mobile"));
                return "success";
            case "/uploadImage.php": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(val(p.get("image")));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (u == null || img.length == 0) return "failure";
                images.add(img);
                String host = ex.getRequestHeaders().getFirst("Host");
                u.image = "http://" + (host == null ? "localhost:" + port : host) + "/images/" + images.size() + ".jpg";
                return u.image;
            }
            case "/generateHash.php": {
                StringBuilder s = new StringBuilder(KEY);
                for (String k : new String[]{"txnid", "amount", "product_name", "name", "email"}) s.append('|').append(val(p.get(k)));
                for (int i = 1; i <= 10; i++) s.append('|').append(val(p.get("udf" + i)));
                return obj("status", "0", "result", sha512(s.append('|').append(SALT).toString()));
            }
            default:
                return null;
        }
    }

    User newUser(String email, String username, String fullname, String mobile, String image) {
        User n = new User();
        n.email = email;
        n.username = nz(val(username), "default");
        n.fullname = nz(val(fullname), n.username);
        n.phone = nz(phone(mobile), "default");
        n.image = val(image).isEmpty() || val(image).equals("null") ? "default" : val(image);
        n.reg = "REG" + nextReg++;
        n.wallet = START_WALLET;
        users.put(key(email), n);
        return n;
    }

    String record(User u) {
        return "1^" + u.username + "^" + u.fullname + "^" + u.email + "^" + u.phone + "^" + u.image + "^" + u.reg + "^" + u.wallet;
    }

    String gameJson(Game g, String idKey) {
        return obj(idKey, g.slno, "game_name", g.name, "starting_time", new SimpleDateFormat(GAME_TIME, Locale.ENGLISH).format(new Date(g.start)),
                "prize_money", g.prize, "total_users", g.total, "entry_money", g.fee, "total_winners", g.winners,
                "current_users", String.valueOf(g.current), "game_stts", g.stts);
    }

    Game game(String id) {
        for (Game g : games) if (g.slno.equals(val(id))) return g;
        return null;
    }

    static Map<String, String> parse(String s, boolean plusIsSpace) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
        return m;
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String val(String s) {
        return s == null ? "" : s.trim();
    }

    static String nz(String s, String def) {
        return s == null || s.trim().isEmpty() ? def : s;
    }

    static String unquote(String s) {
        return val(s).replaceAll("^['\"]+|['\"]+$", "").trim();
    }

    static String key(String email) {
        return unquote(email).toLowerCase(Locale.ROOT);
    }

    static String phone(String s) {
        String d = val(s).replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static double dbl(String s, double def) {
        try {
            return Double.parseDouble(val(s));
        } catch (Exception e) {
            return def;
        }
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    static String sha512(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append('"').append(esc(kv[i])).append("\":\"").append(esc(kv[i + 1])).append('"');
        return b.append('}').toString();
    }

    static String arr(List<String> rows) {
        return "[" + String.join(",", rows) + "]";
    }
}
