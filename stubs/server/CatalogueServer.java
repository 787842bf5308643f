// Stand-in for the online catalogue's server, which can't be had here: an HTTP server on 127.0.0.1 answering from a small catalogue file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the catalogue calls in the JSON shapes the models parse. Lists are paged by
 * offset/length (or start/rows); search matches song, album and artist names. Members-only songs
 * give no stream to a caller that isn't a member (no caller is one here).
 */
public class CatalogueServer {
    /** Member id the app sends while nobody is signed in. */
    public static final String NO_MEMBER = "AD2E586A7DCE1B92";

    private final HttpServer http;
    private final Map<Long, JSONObject> artists = new LinkedHashMap<>();
    private final Map<Long, JSONObject> albums = new LinkedHashMap<>();
    private final Map<Long, JSONObject> songs = new LinkedHashMap<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final JSONObject data;
    /** Favourites by member and kind (music, album, artist, station): id to the time it was added. */
    private final Map<String, Map<String, Long>> favourites = new java.util.concurrent.ConcurrentHashMap<>();
    /** Ad impressions and clicks reported to this server, as "ad_impression:creative" / "ad_click:creative", in arrival order. */
    public final List<String> adReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Behaviours reported by the app (addBehavior: member, type, objtype, object_id, time received), in arrival order. */
    private final List<JSONObject> behaviors = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Play reports (reportSongs): the XML that the app gzipped and base64-encoded, in arrival order. */
    public final List<String> songReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public CatalogueServer(String catalogueFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8));
        index(data.getJSONArray("artists"), artists);
        index(data.getJSONArray("albums"), albums);
        index(data.getJSONArray("songs"), songs);
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            categories.add(cats.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalogue-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on a free port of 127.0.0.1 and returns it. */
    public static CatalogueServer start(String catalogueFile) throws IOException, JSONException {
        CatalogueServer server = new CatalogueServer(catalogueFile, 0);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static void index(JSONArray array, Map<Long, JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            into.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            if (path.startsWith("/audio/")) {
                send(ex, 200, "audio/wav", wav(songs.get(idOf(path))));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/lrc/")) {
                JSONObject s = songs.get(idOf(path));
                send(ex, s == null ? 404 : 200, "text/plain", s == null ? new byte[0]
                        : ("[00:00.00]" + s.getString("name") + "\n[00:01.00]" + artistOf(s).getString("name") + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = "/".equals(path) ? account("POST".equals(ex.getRequestMethod()), p)
                        : answer(path.substring(path.lastIndexOf('/') + 1), p);
                if (answer == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String call, Map<String, String> p) throws JSONException {
        switch (call) {
            case "getAccessTokenSig":
            case "refreshAccessTokenSig":
                return new JSONObject().put("responseHeader", new JSONObject().put("status", "00"))
                        .put("response", new JSONObject().put("docs", new JSONObject()
                                .put("access_token", "token-" + Integer.toHexString(String.valueOf(p.get("oauth_consumer_key")).hashCode()))
                                .put("refresh_token", "refresh-" + System.nanoTime()).put("token_secret", "secret")
                                .put("expires_in", 7200)));
            case "getCategoryKVItem":
                return docs(new JSONObject().put("name", "Banners").put("kvs", banners()), -1);
            case "getCategoryMenu": {
                JSONArray groups = data.getJSONObject("groups").optJSONArray(p.get("categorycode"));
                JSONArray out = new JSONArray();
                if (p.get("categoryid") != null) {
                    // A group's menu: the tags of the collections under the group's code.
                    List<String> tags = new ArrayList<>();
                    for (JSONObject c : categories) {
                        if (groupCode(p.get("categoryid")).equals(c.optString("parent")) && !c.optString("tag").isEmpty() && !tags.contains(c.optString("tag"))) {
                            tags.add(c.optString("tag"));
                            out.put(new JSONObject().put("categoryID", tags.size()).put("name", c.optString("tag")).put("categoryCode", c.optString("tag")));
                        }
                    }
                }
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    out.put(new JSONObject().put("categoryID", g.getInt("id")).put("name", g.getString("name")).put("categoryCode", g.getString("code")));
                }
                return docs(out, out.length());
            }
            case "getCategoryStationItem": {
                JSONObject parent = category(p);
                JSONArray stations = new JSONArray();
                for (JSONObject c : children(p)) {
                    stations.put(station(c, 0, Integer.parseInt(def(p.get("size"), "0"))));
                }
                JSONObject d = parent == null ? new JSONObject() : station(parent, 0, 0);
                return docs(d.put("stations", stations), -1);
            }
            case "getCategoryStation": {
                List<JSONObject> kids = new ArrayList<>();
                for (JSONObject c : children(p)) {
                    if (p.get("tag") == null || p.get("tag").equals(c.optString("tag"))) {
                        kids.add(c);
                    }
                }
                JSONArray page = new JSONArray();
                for (JSONObject c : page(kids, p)) {
                    page.put(station(c, 0, 0));
                }
                JSONObject parent = category(p);
                JSONObject d = parent == null ? new JSONObject() : station(parent, 0, 0);
                return docs(d.put("stations", page).put("total", kids.size()).put("havemore", more(kids.size(), p) ? 1 : 0), -1);
            }
            case "getCategoryItem": {
                JSONObject c = category(p);
                if (c == null) {
                    return notFound();
                }
                return docs(station(c, offset(p), length(p)), c.getJSONArray("songs").length());
            }
            case "getCategoryStationGenre": {
                JSONArray out = new JSONArray();
                for (String id : def(p.get("stationids"), "").split(",")) {
                    JSONObject c = byId(id);
                    if (c != null) {
                        out.put(new JSONObject().put("stationid", c.getInt("id")).put("tags", new JSONArray()
                                .put(new JSONObject().put("categoryID", c.getInt("id")).put("categoryName", c.optString("tag")))));
                    }
                }
                return docs(out, out.length());
            }
            case "getCategoryAlbum": {
                List<JSONObject> all = new ArrayList<>(albums.values());
                all.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
                return docs(albumPage(all, p), -1);
            }
            case "searchAlbumByArtist": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : albums.values()) {
                    if (matches(p.get("albumname"), a.getString("name")) && matches(p.get("artistname"), artists.get(a.getLong("artist")).getString("name"))) {
                        list.add(a);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject a : page(list, p)) {
                    JSONObject ar = artists.get(a.getLong("artist"));
                    JSONObject attribute = new JSONObject().put("Description", a.optString("desc"));
                    for (String size : new String[]{"240X240", "600X600", "1000X1000"}) {
                        attribute.put("JPG-" + size + "-ALBUM", url() + "/img/album/" + a.getLong("id") + "-" + size + ".png");
                    }
                    out.put(new JSONObject().put("AlbumID", String.valueOf(a.getLong("id"))).put("Name", a.getString("name"))
                            .put("ReleaseDate", a.optString("date")).put("ArtistID", String.valueOf(ar.getLong("id"))).put("ArtistName", ar.getString("name"))
                            .put("totaltrack", songsOfAlbum(a.getLong("id"))).put("Attribute", attribute));
                }
                return docs(out, list.size());
            }
            case "getArtistAlbum": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : albums.values()) {
                    if (String.valueOf(a.getLong("artist")).equals(p.get("artistid"))) {
                        list.add(a);
                    }
                }
                return docs(albumPage(list, p), -1);
            }
            case "getItemInfo": {
                JSONArray out = new JSONArray();
                for (String id : def(p.get("itemid"), "").split(",")) {
                    JSONObject s = songs.get(parseLong(id));
                    if (s != null) {
                        out.put(music(s));
                    }
                }
                return out.length() == 0 ? notFound() : docs(out, out.length());
            }
            case "getAlbumItemBySubItemTypePaged":
            case "getArtistItemBySubItemTypePaged": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : songs.values()) {
                    if (call.startsWith("getAlbum") ? String.valueOf(s.getLong("album")).equals(p.get("albumid"))
                            : String.valueOf(artistOf(s).getLong("id")).equals(p.get("artistid"))) {
                        list.add(s);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject s : page(list, p)) {
                    out.put(music(s));
                }
                return docs(out, list.size());
            }
            case "getItemInfoByName": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : songs.values()) {
                    if (s.getString("name").equalsIgnoreCase(def(p.get("itemname"), "").trim())
                            && artistOf(s).getString("name").equalsIgnoreCase(def(p.get("artistname"), "").trim())) {
                        list.add(s);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject s : page(list, p)) {
                    out.put(music(s));
                }
                return docs(out, list.size());
            }
            case "getAlbumInfo": {
                JSONObject a = albums.get(parseLong(p.get("albumid")));
                return a == null ? notFound() : docs(new JSONArray().put(album(a)), 1);
            }
            case "getArtistInfo": {
                JSONObject a = artists.get(parseLong(p.get("artistid")));
                return a == null ? notFound() : docs(new JSONArray().put(artist(a)), 1);
            }
            case "getArtistInfoFiltered": {
                List<JSONObject> list = new ArrayList<>();
                List<String> regions = java.util.Arrays.asList(def(p.get("region"), "").split(","));
                for (JSONObject a : artists.values()) {
                    if (def(p.get("gender"), "").matches("|" + a.getString("gender"))
                            && (def(p.get("region"), "").isEmpty() || regions.contains(a.getString("region")))
                            && a.getString("pinyin").startsWith(def(p.get("prefix"), "").toLowerCase(Locale.ROOT))) {
                        list.add(a);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject a : page(list, p)) {
                    out.put(artist(a));
                }
                return docs(new JSONObject().put("artists", out).put("paginator", new JSONObject().put("total_result", list.size())), -1);
            }
            case "aggregateSearch":
                return search(def(p.get("searchvalue"), ""), def(p.get("searchtarget"), "All"), p);
            case "searchPlaylist": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : categories) {
                    if ("Genre_SongList".equals(c.optString("parent")) && matches(p.get("searchvalue"), c.getString("name"), c.optString("tag"))) {
                        list.add(c);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject c : page(list, p)) {
                    out.put(new JSONObject().put("StationID", String.valueOf(c.getInt("id"))).put("Name", c.getString("name"))
                            .put("Description", c.optString("desc")).put("ModifyDate", c.optString("date")).put("Author", c.optString("author"))
                            .put("Attribute", new JSONObject()).put("ServiceFlag", new JSONArray().put("AT")));
                }
                return docs(out, list.size());
            }
            case "getLyricURL": {
                JSONObject s = songs.get(parseLong(p.get("itemid")));
                return s == null ? notFound() : docs(new JSONObject().put("url", url() + "/lrc/" + s.getLong("id") + ".lrc"), -1);
            }
            case "confirmDownload":
            case "requestDownload": {
                JSONObject s = songs.get(parseLong(p.get("itemid")));
                if (s == null) {
                    return notFound();
                }
                if (s.optBoolean("paid") && (p.get("memberid") == null || NO_MEMBER.equals(p.get("memberid")) || !isMember(p.get("memberid")))) {
                    return new JSONObject().put("error_code", 22466).put("error_msg", "members only");
                }
                return docs(new JSONObject().put("url", url() + "/audio/" + s.getLong("id") + ".wav")
                        .put("fileSize", wav(s).length).put("fileExtension", "wav"), -1);
            }
            case "shareSong": {
                JSONObject s = songs.get(parseLong(p.get("itemid")));
                return s == null ? notFound() : docs(new JSONObject().put("itemID", String.valueOf(s.getLong("id"))).put("name", s.getString("name"))
                        .put("description", artistOf(s).getString("name")).put("itemURL", url() + "/audio/" + s.getLong("id") + ".wav")
                        .put("playerURL", url() + "/audio/" + s.getLong("id") + ".wav"), -1);
            }
            case "fetch_creative":
                return p.get("cb") + "(" + creative(new JSONObject(def(p.get("bidrequest"), "{}")).optJSONObject("ext")) + ")";
            case "ad_impression":
            case "ad_click":
                adReports.add(call + ":" + p.get("creative"));
                return new JSONObject().put("code", 0);
            case "index.php":
                return "ultimobi/music/getShareUrl".equals(p.get("r")) && p.get("mItemId") != null
                        ? new JSONObject().put("uuid", p.get("sign")).put("code", 0)
                        .put("data", url() + "/share/" + p.get("mItemId")).put("errInfo", "ok") : null;
            case "userLogingByPartnerUID": {
                // Every account holds the free plan (id 1) with its monthly download quota; none is a member.
                JSONObject a = accountBy("uid", strip(p.get("PUID"), "open-"));
                if (a == null) {
                    return notFound();
                }
                return docs(new JSONObject().put("member", new JSONObject().put("memberID", "m-" + a.getString("uid"))
                        .put("nickname", a.getString("nick")).put("libraryID", "lib-" + a.getString("uid")))
                        .put("subscriptionPlans", new JSONArray().put(new JSONObject().put("subscriptionplanID", 1).put("expiryDate", "")
                                .put("condition", new JSONObject().put("PlanProfile", new JSONObject().put("Downloading",
                                        new JSONObject().put("MonthlyDLLimitCount", String.valueOf(a.getInt("quota")))))))), -1);
            }
            case "addFavourite":
            case "deleteFavourite": {
                Map<String, Long> fav = favourites(p);
                for (String id : def(p.get("objids"), "").split(",")) {
                    if (call.startsWith("add")) {
                        fav.put(id.trim(), System.currentTimeMillis());
                    } else {
                        fav.remove(id.trim());
                    }
                }
                return docs(new JSONObject(), -1);
            }
            case "isFavourite":
                return docs(new JSONObject().put("object_list", new JSONArray().put(new JSONObject()
                        .put("collected", favourites(p).containsKey(p.get("objids")) ? "1" : "0"))), -1);
            case "getFavourite": {
                List<String> ids = new ArrayList<>(favourites(p).keySet());
                java.util.Collections.reverse(ids);
                JSONArray out = new JSONArray();
                for (String id : page(ids, p)) {
                    JSONObject o = favourite(p.get("objtype"), parseLong(id));
                    if (o != null) {
                        out.put(o.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                                .format(new java.util.Date(favourites(p).getOrDefault(id, 0L)))));
                    }
                }
                // An empty page is "not found" (101), which the clients read as an empty list.
                return out.length() == 0 ? notFound()
                        : docs(new JSONObject().put("favourite_list", out).put("paginator", new JSONObject().put("total_result", ids.size())), -1);
            }
            case "addBehavior":
                behaviors.add(new JSONObject().put("memberid", def(p.get("memberid"), "")).put("type", def(p.get("type"), ""))
                        .put("objtype", def(p.get("objtype"), "")).put("object_id", def(p.get("objid"), "")).put("time", System.currentTimeMillis()));
                return docs(new JSONObject(), -1);
            case "getBehavior": {
                // The member's behaviours of that type and kind; time "5" keeps those between starttime and endtime (ms).
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject b : behaviors) {
                    if (b.getString("memberid").equals(p.get("memberid")) && b.getString("type").equals(p.get("type"))
                            && b.getString("objtype").equals(p.get("objtype")) && (!"5".equals(p.get("time"))
                            || b.getLong("time") >= parseLong(p.get("starttime")) && b.getLong("time") <= parseLong(p.get("endtime")))) {
                        list.add(new JSONObject().put("object_id", b.getString("object_id")));
                    }
                }
                return docs(new JSONObject().put("behavior_list", new JSONArray(page(list, p)))
                        .put("paginator", new JSONObject().put("total_result", list.size())), -1);
            }
            case "reportSongs":
                try (InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                        java.util.Base64.getDecoder().decode(def(p.get("reportData"), ""))))) {
                    songReports.add(new String(readAll(in), StandardCharsets.UTF_8));
                    return new JSONObject().put("code", 0);
                } catch (IOException | IllegalArgumentException e) {
                    return new JSONObject().put("code", 1).put("errInfo", "unreadable report");
                }
            default:
                return null;
        }
    }

    /** The account service at "/": password sign-in and token (POST); account info with the plans on sale, and orders (GET). */
    private Object account(boolean post, Map<String, String> p) throws JSONException {
        if ("password".equals(p.get("grant_type"))) {
            JSONObject a = accountBy("cellphone", p.get("username"));
            a = a != null ? a : accountBy("email", p.get("username"));
            if (a == null || !a.getString("password").equals(p.get("password"))) {
                return new JSONObject().put("code", 1105).put("errInfo", "wrong name or password");
            }
            return new JSONObject().put("code", 0).put("access_token", "at-" + a.getString("uid")).put("expires_in", 7200)
                    .put("token_type", "bearer").put("openid", "open-" + a.getString("uid"));
        }
        JSONObject a = accountBy("uid", strip(p.get("access_token"), "at-"));
        if (a == null) {
            return null;
        }
        if (post) {
            return new JSONObject().put("token", "st-" + a.getString("uid")).put("ttl", 7200);
        }
        JSONArray plans = data.getJSONArray("plans");
        if (p.get("sku") != null) {
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                if (String.valueOf(plan.getInt("sku")).equals(p.get("sku"))) {
                    return new JSONObject().put("code", 0).put("data", new JSONObject().put("partner", "music-shop").put("seller_id", "music-shop")
                            .put("out_trade_no", a.getString("uid") + "-" + plan.getInt("sku") + "-" + System.currentTimeMillis())
                            .put("subject", plan.getString("name")).put("body", plan.getString("name")).put("total_fee", plan.getString("price"))
                            .put("notify_url", url() + "/notify").put("service", "mobile.securitypay.pay").put("payment_type", "1")
                            .put("_input_charset", "utf-8").put("it_b_pay", "30m").put("sign", Integer.toHexString(plan.toString().hashCode()))
                            .put("sign_type", "RSA"));
                }
            }
            return new JSONObject().put("code", 404);
        }
        JSONArray onSale = new JSONArray();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            onSale.put(new JSONObject().put("sku", plan.getInt("sku")).put("name", plan.getString("name")).put("mark", plan.getString("mark")));
        }
        return new JSONObject().put("openid", "open-" + a.getString("uid")).put("uid", a.getString("uid")).put("nick_name", a.getString("nick"))
                .put("cellphone", a.getString("cellphone")).put("email", a.getString("email"))
                .put("avatar_url", url() + "/img/avatar/" + a.getString("uid") + ".png").put("code", 0).put("data", onSale);
    }

    private JSONObject accountBy(String key, String value) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; value != null && i < accounts.length(); i++) {
            if (value.equals(accounts.getJSONObject(i).getString(key))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static String strip(String value, String prefix) {
        return value != null && value.startsWith(prefix) ? value.substring(prefix.length()) : null;
    }

    private Map<String, Long> favourites(Map<String, String> p) {
        return favourites.computeIfAbsent(p.get("memberid") + "/" + p.get("objtype"), k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A favourite in the shape of its kind's lists; null for an id the catalogue lacks. */
    private JSONObject favourite(String kind, long id) throws JSONException {
        switch (def(kind, "")) {
            case "music":
                return songs.containsKey(id) ? music(songs.get(id)) : null;
            case "album":
                return albums.containsKey(id) ? album(albums.get(id)) : null;
            case "artist":
                return artists.containsKey(id) ? artist(artists.get(id)) : null;
            default:
                JSONObject c = byId(String.valueOf(id));
                return c == null ? null : new JSONObject().put("playlistID", c.getInt("id")).put("name", c.getString("name"));
        }
    }

    /** Nobody holds a membership in this catalogue. */
    private boolean isMember(String memberId) {
        JSONArray members = data.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optString(i).equals(memberId)) {
                return true;
            }
        }
        return false;
    }

    private Object search(String key, String target, Map<String, String> p) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> foundAlbums = new ArrayList<>();
        List<JSONObject> foundArtists = new ArrayList<>();
        for (JSONObject s : songs.values()) {
            if (matches(key, s.getString("name"), albumOf(s).getString("name"), artistOf(s).getString("name"))) {
                items.add(s);
            }
        }
        for (JSONObject a : albums.values()) {
            if (matches(key, a.getString("name"), artists.get(a.getLong("artist")).getString("name"))) {
                foundAlbums.add(a);
            }
        }
        for (JSONObject a : artists.values()) {
            if (matches(key, a.getString("name"))) {
                foundArtists.add(a);
            }
        }
        boolean all = "All".equalsIgnoreCase(target);
        JSONObject d = new JSONObject();
        if (all || "Item".equals(target)) {
            JSONArray out = new JSONArray();
            for (JSONObject s : page(items, p)) {
                JSONObject al = albumOf(s);
                JSONObject ar = artistOf(s);
                out.put(new JSONObject().put("ItemID", String.valueOf(s.getLong("id"))).put("Name", s.getString("name"))
                        .put("Exclusivity", exclusivity(s)).put("ArtistID", String.valueOf(ar.getLong("id"))).put("ArtistName", ar.getString("name"))
                        .put("AlbumID", String.valueOf(al.getLong("id"))).put("AlbumName", al.getString("name")).put("Bitrate", bitrates())
                        .put("Attribute", new JSONObject().put("Duration", duration(s))));
            }
            d.put("Items", out).put("itemNumFound", items.size());
        }
        if (all || "Album".equals(target)) {
            JSONArray out = new JSONArray();
            for (JSONObject a : page(foundAlbums, p)) {
                JSONObject ar = artists.get(a.getLong("artist"));
                out.put(new JSONObject().put("AlbumID", String.valueOf(a.getLong("id"))).put("Name", a.getString("name"))
                        .put("ReleaseDate", a.optString("date")).put("ArtistID", String.valueOf(ar.getLong("id"))).put("ArtistName", ar.getString("name"))
                        .put("totaltrack", songsOfAlbum(a.getLong("id"))).put("Attribute", new JSONObject().put("Description", a.optString("desc"))));
            }
            d.put("Albums", out).put("albumNumFound", foundAlbums.size());
        }
        if (all || "Artist".equals(target)) {
            JSONArray out = new JSONArray();
            for (JSONObject a : page(foundArtists, p)) {
                out.put(new JSONObject().put("ArtistID", String.valueOf(a.getLong("id"))).put("Name", a.getString("name"))
                        .put("Gender", a.getString("gender")).put("RegionCode", a.getString("region"))
                        .put("Attribute", new JSONObject().put("Description", a.optString("desc")).put("Birthday", a.optString("birthday"))
                                .put("AlbumCount", String.valueOf(albumsOfArtist(a.getLong("id")))).put("ItemCount", String.valueOf(songsOfArtist(a.getLong("id"))))));
            }
            d.put("Artists", out).put("artistNumFound", foundArtists.size());
        }
        return docs(d, -1);
    }

    private static boolean matches(String key, String... names) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        String k = key.trim().toLowerCase(Locale.ROOT);
        for (String n : names) {
            if (n != null && n.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray banners() throws JSONException {
        JSONArray kvs = new JSONArray();
        JSONArray banners = data.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            kvs.put(new JSONObject().put("contentType", b.getString("type")).put("contentID", b.getInt("id")).put("name", b.getString("name"))
                    .put("imagePathMap", images("/img/banner/" + b.getInt("id"), "JPG-NXN-KV")));
        }
        return kvs;
    }

    private Object docs(Object docs, int numFound) throws JSONException {
        JSONObject response = new JSONObject().put("docs", docs);
        if (numFound >= 0) {
            response.put("numFound", numFound);
        }
        return new JSONObject().put("responseHeader", new JSONObject().put("status", "0")).put("response", response);
    }

    private static JSONObject notFound() throws JSONException {
        return new JSONObject().put("responseHeader", new JSONObject().put("status", "101").put("errorinfo", "not found"));
    }

    /** The ad server's answer to a bid request: the data file's creative for the request's ad slot, or return_code 1. */
    private JSONObject creative(JSONObject ext) throws JSONException {
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; ext != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ad.getInt("slot") == ext.optInt("adslot_id")) {
                String q = "?creative=" + ad.getInt("id") + "&slot=" + ad.getInt("slot");
                return new JSONObject().put("return_code", 0).put("direct_creatives_info", new JSONArray().put(new JSONObject()
                        .put("creative_id", ad.getInt("id")).put("click_url", url() + ad.getString("page"))
                        .put("imp_url", url() + "/ad_impression" + q).put("thirdparty_ck_monitor_urls", new JSONArray().put(url() + "/ad_click" + q))
                        .put("user_define_content", new JSONObject().put("imageUrl", url() + "/img/ad/" + ad.getInt("id") + ".png").toString())));
            }
        }
        return new JSONObject().put("return_code", 1);
    }

    /** A category as a station: its fields and the songs from offset, at most length (0 = none). */
    private JSONObject station(JSONObject c, int offset, int length) throws JSONException {
        JSONArray ids = c.getJSONArray("songs");
        JSONArray items = new JSONArray();
        for (int i = offset; i < ids.length() && i < offset + length; i++) {
            items.put(music(songs.get(ids.getLong(i))));
        }
        String img = "/img/station/" + c.getInt("id");
        return new JSONObject().put("categoryID", c.getInt("id")).put("categoryCode", c.getString("code")).put("name", c.getString("name"))
                .put("description", c.optString("desc")).put("tag", c.optString("tag")).put("author", c.optString("author"))
                .put("modifydate", c.optString("date")).put("total", ids.length()).put("listenCount", 10 * ids.length())
                .put("imagePathMap", images(img, "JPG-320X320-STATION", "JPG-600X600-STATION", "JPG-600X600-GENRE"))
                .put("stationItems", items);
    }

    private JSONObject music(JSONObject s) throws JSONException {
        JSONObject al = albumOf(s);
        JSONObject ar = artistOf(s);
        return new JSONObject().put("itemID", s.getLong("id"))
                .put("dataInfo", new JSONObject().put("name", s.getString("name")).put("duration", duration(s))
                        .put("exclusivity", exclusivity(s)).put("tracknumber", s.optInt("track")).put("bitrates", bitrates()))
                .put("artists", new JSONArray().put(new JSONObject().put("name", ar.getString("name")).put("artistID", String.valueOf(ar.getLong("id")))))
                .put("album", new JSONObject().put("albumID", String.valueOf(al.getLong("id"))).put("name", al.getString("name"))
                        .put("releasedate", al.optString("date")).put("imagePathMap", albumImages(al)));
    }

    private JSONObject album(JSONObject a) throws JSONException {
        JSONObject ar = artists.get(a.getLong("artist"));
        return new JSONObject().put("albumID", String.valueOf(a.getLong("id"))).put("name", a.getString("name"))
                .put("releasedate", a.optString("date")).put("description", a.optString("desc")).put("totaltrack", songsOfAlbum(a.getLong("id")))
                .put("artists", new JSONArray().put(new JSONObject().put("artistID", String.valueOf(ar.getLong("id"))).put("artistname", ar.getString("name"))))
                .put("imagePathMap", albumImages(a));
    }

    private JSONObject artist(JSONObject a) throws JSONException {
        return new JSONObject().put("artistID", String.valueOf(a.getLong("id"))).put("name", a.getString("name")).put("region", a.getString("region"))
                .put("gender", a.getString("gender")).put("description", a.optString("desc")).put("birthday", a.optString("birthday"))
                .put("pinyinname", a.optString("pinyin")).put("itemcount", String.valueOf(songsOfArtist(a.getLong("id"))))
                .put("albumcount", String.valueOf(albumsOfArtist(a.getLong("id"))))
                .put("imagePathMap", images("/img/artist/" + a.getLong("id"), "JPG-240X240-ARTIST", "JPG-320X320-ARTIST", "JPG-600X600-ARTIST"));
    }

    private JSONObject albumPage(List<JSONObject> list, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : page(list, p)) {
            out.put(album(a));
        }
        return new JSONObject().put("albums", out).put("total", list.size()).put("havemore", more(list.size(), p) ? 1 : 0);
    }

    private JSONArray albumImages(JSONObject a) throws JSONException {
        return images("/img/album/" + a.getLong("id"), "JPG-240X240-ALBUM", "JPG-320X320-ALBUM", "JPG-600X600-ALBUM");
    }

    private JSONArray images(String path, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (String k : keys) {
            out.put(new JSONObject().put("key", k).put("value", url() + path + ".png"));
        }
        return out;
    }

    private static JSONArray bitrates() {
        return new JSONArray().put("MP3-128K-FTD").put("MP3-320K-FTD");
    }

    /** 100: members only; 10: free. */
    private static int exclusivity(JSONObject s) {
        return s.optBoolean("paid") ? 100 : 10;
    }

    private static String duration(JSONObject s) {
        int sec = s.optInt("seconds");
        return String.format(Locale.ROOT, "%02d:%02d", sec / 60, sec % 60);
    }

    private JSONObject albumOf(JSONObject s) throws JSONException {
        return albums.get(s.getLong("album"));
    }

    private JSONObject artistOf(JSONObject s) throws JSONException {
        return artists.get(albumOf(s).getLong("artist"));
    }

    private int songsOfAlbum(long albumId) throws JSONException {
        int n = 0;
        for (JSONObject s : songs.values()) {
            n += s.getLong("album") == albumId ? 1 : 0;
        }
        return n;
    }

    private int songsOfArtist(long artistId) throws JSONException {
        int n = 0;
        for (JSONObject s : songs.values()) {
            n += artistOf(s).getLong("id") == artistId ? 1 : 0;
        }
        return n;
    }

    private int albumsOfArtist(long artistId) throws JSONException {
        int n = 0;
        for (JSONObject a : albums.values()) {
            n += a.getLong("artist") == artistId ? 1 : 0;
        }
        return n;
    }

    /** The category named by categoryid or categorycode. */
    private JSONObject category(Map<String, String> p) {
        return p.get("categoryid") != null ? byId(p.get("categoryid")) : byCode(p.get("categorycode"));
    }

    private JSONObject byId(String id) {
        for (JSONObject c : categories) {
            if (String.valueOf(c.optInt("id")).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject byCode(String code) {
        for (JSONObject c : categories) {
            if (c.optString("code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** Categories under the one asked for: their parent is its id or the code asked for. */
    private List<JSONObject> children(Map<String, String> p) {
        List<JSONObject> out = new ArrayList<>();
        String key = def(p.get("categoryid"), p.get("categorycode"));
        for (JSONObject c : categories) {
            if (key != null && key.equals(c.optString("parent"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The code of the group with this id in any menu of the data file, or "". */
    private String groupCode(String id) throws JSONException {
        JSONObject groups = data.getJSONObject("groups");
        for (java.util.Iterator<String> it = groups.keys(); it.hasNext(); ) {
            JSONArray list = groups.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                if (String.valueOf(list.getJSONObject(i).getInt("id")).equals(id)) {
                    return list.getJSONObject(i).getString("code");
                }
            }
        }
        return "";
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int from = Math.min(offset(p), list.size());
        return list.subList(from, Math.min(list.size(), from + length(p)));
    }

    private static boolean more(int total, Map<String, String> p) {
        return offset(p) + length(p) < total;
    }

    static int offset(Map<String, String> p) {
        return Math.max(0, Integer.parseInt(def(p.get("offset"), def(p.get("start"), "0"))));
    }

    static int length(Map<String, String> p) {
        return Math.max(0, Integer.parseInt(def(p.get("length"), def(p.get("rows"), "20"))));
    }

    private static String def(String v, String d) {
        return v == null ? d : v;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long idOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return parseLong(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
    }

    /** A short tone for the song: 8 kHz mono 8-bit, its pitch taken from the id. */
    static byte[] wav(JSONObject s) {
        int rate = 8000;
        int n = rate * (s == null ? 1 : Math.max(1, s.optInt("seconds")));
        double freq = 220 + 20 * ((s == null ? 0 : s.optLong("id")) % 20);
        byte[] out = new byte[44 + n];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out;
    }

    /** A 16x16 picture of one colour, taken from the seed. */
    static byte[] png(int seed) throws IOException {
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % 49;
            raw[i] = x == 0 ? 0 : (byte) (0x40 + ((seed >> (8 * ((x - 1) % 3))) & 0x7f));
        }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[4096];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
