package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * STAND-IN for the app's own backend server (tests and the start command only): an HTTP server on
 * 127.0.0.1 at a free port that computes its answers from a data store, an SQLite database made at
 * start from stubs/backend.sql. The app reaches it through its server settings. The last path
 * segment picks the job, as Resource.buildUrl and the registration screen build the URLs:
 * "register" (serial lookup and registration: the licence server, which this stand-in is not, so
 * it always refuses), "sync" (the user-data upload, stored in the uploads table), "file" (resource
 * files from stubs/files/: a file named by the resource id, or a folder of that name sent as a zip)
 * and any other the sync API of SyncWorker (type = sync_db, patch, a table, a table's "-status",
 * bb_verses, dictionary, commentary; zip=true answers with a zip encrypted with the app's password).
 */
public final class BackendServer {
  /** The password SyncWorker reads and writes its zips with. */
  static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
  static final int PAGE_SIZE = 100;
  static final String EPOCH = "1800-01-01 00:00:00";
  /** Tables served by their own request types, and the server's own: not in the sync_db list. */
  static final List<String> UNLISTED = Arrays.asList("bible_verses", "dictionary", "commentary", "patches", "uploads");

  private final File dir;
  private final Connection db;
  private final HttpServer http;

  private BackendServer(File dir, int port) throws Exception {
    this.dir = dir;
    db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
    try (Statement statement = db.createStatement()) {
      StringBuilder sql = new StringBuilder();
      for (String line : Files.readAllLines(new File(dir, "backend.sql").toPath(), StandardCharsets.UTF_8)) {
        if (line.startsWith("--")) continue;
        sql.append(line).append('\n');
        if (line.trim().endsWith(";")) {
          statement.executeUpdate(sql.toString());
          sql.setLength(0);
        }
      }
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts a server on a free port; its data store is stubs/ (system property stubs.dir). */
  public static BackendServer start() {
    try {
      return new BackendServer(new File(System.getProperty("stubs.dir", "stubs")), 0);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The server's address, ending with "/", as the app's server settings take it. */
  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void stop() {
    http.stop(0);
    try {
      db.close();
    } catch (SQLException ignored) {
    }
  }

  /** The JSON texts of the user-data uploads stored so far, oldest first. */
  public synchronized List<String> uploads() throws SQLException {
    return strings("SELECT Data FROM uploads ORDER BY UploadID");
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    String contentType = "application/json";
    byte[] body;
    try {
      Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
      String path = exchange.getRequestURI().getPath();
      String action = path.substring(path.lastIndexOf('/') + 1);
      if (action.equals("file")) {
        body = file(query.getOrDefault("id", ""));
        contentType = "application/octet-stream";
        if (body == null) {
          code = 404;
          body = new byte[0];
        }
      } else {
        JSONObject answer;
        if (action.equals("register")) {
          answer = error("registration_refused", "Serial " + query.getOrDefault("serial", "") + " cannot be registered on this server.");
        } else if (action.equals("sync")) {
          answer = upload(query, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else {
          answer = data(query);
        }
        body = answer.toString().getBytes(StandardCharsets.UTF_8);
        if ("true".equals(query.get("zip"))) {
          body = zip(body);
          contentType = "application/zip";
        }
      }
    } catch (Exception e) {
      body = String.valueOf(error("server_error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length > 0) exchange.getResponseBody().write(body);
    exchange.close();
  }

  /** The sync API: one page of the data of a type, with the totals of the request. */
  private JSONObject data(Map<String, String> query) throws Exception {
    String type = query.getOrDefault("type", "");
    String from = query.getOrDefault("date_from", "");
    if (from.isEmpty()) from = EPOCH;
    switch (type) {
      case "sync_db":
        return tables(from);
      case "patch":
        return page(new JSONArray(strings("SELECT Statement FROM patches WHERE DateAdded > ? ORDER BY PatchID", from)), now());
      case "bb_verses":
        return page(rows("SELECT VerseID, BibleVersionID, Heading, NewParagraph, VerseText FROM bible_verses WHERE BibleVersionID = ?", query.get("bb_version")), now());
      case "dictionary":
        return page(rows("SELECT * FROM dictionary WHERE DictionaryVersionID = ?", query.get("dictionaryVersionID")), now());
      case "commentary":
        return page(rows("SELECT * FROM commentary WHERE CommentaryVersionID = ?", query.get("commentaryVersionID")), now());
    }
    boolean status = type.endsWith("-status");
    String table = status ? type.substring(0, type.length() - "-status".length()) : type;
    List<String> columns = strings("SELECT name FROM pragma_table_info(?)", table);
    if (columns.isEmpty() || UNLISTED.contains(table)) {
      return error("unknown_type", "No data of type " + type);
    }
    // Rows changed after date_from; user rows only for the user asking
    String where = " WHERE 1";
    List<Object> args = new ArrayList<>();
    if (columns.contains("DateUpdated")) {
      where += " AND DateUpdated > ?";
      args.add(from);
    }
    if (columns.contains("UserID")) {
      where += " AND UserID = ?";
      args.add(query.getOrDefault("userid", ""));
    }
    long total = Long.parseLong(strings("SELECT COUNT(*) FROM " + table + where, args.toArray()).get(0));
    int page = Integer.parseInt(query.getOrDefault("page", "1"));
    JSONArray rows = new JSONArray();
    if (!"true".equals(query.get("summary"))) {
      // A status page holds the key and the Live flag of each row
      String select = status ? columns.get(0) + ", Live" : "*";
      rows = rows("SELECT " + select + " FROM " + table + where + " LIMIT " + PAGE_SIZE + " OFFSET " + (page - 1) * PAGE_SIZE, args.toArray());
    }
    return envelope(total, page, now(), rows);
  }

  /** The sync_db list: each table with its rows changed after date_from and its newest change. */
  private JSONObject tables(String from) throws Exception {
    JSONArray list = new JSONArray();
    String newest = EPOCH;
    for (String table : strings("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
      if (UNLISTED.contains(table)) continue;
      boolean dated = strings("SELECT name FROM pragma_table_info(?)", table).contains("DateUpdated");
      String count = "SELECT COUNT(*) FROM " + table + (dated ? " WHERE DateUpdated > ?" : " WHERE ? IS NOT NULL");
      String updated = dated ? strings("SELECT IFNULL(MAX(DateUpdated), '') FROM " + table).get(0) : "";
      if (updated.compareTo(newest) > 0) newest = updated;
      list.put(new JSONObject().put("TableName", table).put("TotalRecords", Long.parseLong(strings(count, from).get(0))).put("DateUpdated", updated));
    }
    return envelope(list.length(), 1, newest, list);
  }

  /** Stores the uploaded user data: the JSON file in the password-protected zip the app sends. */
  private JSONObject upload(Map<String, String> query, Map<String, String> form) throws Exception {
    byte[] zip = Base64.getMimeDecoder().decode(form.getOrDefault("data", ""));
    String json;
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), ZIP_PASSWORD.toCharArray())) {
      in.getNextEntry();
      json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    JSONObject tables = new JSONObject(json);
    try (PreparedStatement insert = prepare("INSERT INTO uploads (UserID, Serial, FileName, Data, DateAdded) VALUES (?, ?, ?, ?, ?)",
        query.get("userid"), query.get("serial"), form.get("zip_file_name"), json, now())) {
      insert.executeUpdate();
    }
    return new JSONObject().put("result", "success").put("type", "data_synced").put("message", tables.length() + " tables stored");
  }

  /** A resource's file: stubs/files/ID.* as it is, or the files of the folder stubs/files/ID zipped. */
  private byte[] file(String id) throws IOException {
    File[] found = new File(dir, "files").listFiles((folder, name) -> name.equals(id) || name.startsWith(id + "."));
    if (id.isEmpty() || found == null || found.length == 0) return null;
    if (found[0].isFile()) return Files.readAllBytes(found[0].toPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      for (File part : found[0].listFiles()) {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(part.getName());
        zip.putNextEntry(parameters);
        zip.write(Files.readAllBytes(part.toPath()));
        zip.closeEntry();
      }
    }
    return out.toByteArray();
  }

  private static byte[] zip(byte[] json) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ZipParameters parameters = new ZipParameters();
    parameters.setFileNameInZip("data.json");
    parameters.setEncryptFiles(true);
    parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
    try (ZipOutputStream zip = new ZipOutputStream(out, ZIP_PASSWORD.toCharArray())) {
      zip.putNextEntry(parameters);
      zip.write(json);
      zip.closeEntry();
    }
    return out.toByteArray();
  }

  private static JSONObject page(JSONArray data, String timeStamp) throws Exception {
    return envelope(data.length(), 1, timeStamp, data);
  }

  private static JSONObject envelope(long total, int page, String timeStamp, JSONArray data) throws Exception {
    return new JSONObject().put("TotalResults", total).put("PageCount", (total + PAGE_SIZE - 1) / PAGE_SIZE).put("Page", page)
        .put("TimeStamp", timeStamp).put("DataFormat", "json").put("Data", data);
  }

  private static JSONObject error(String type, String message) {
    try {
      return new JSONObject().put("result", "error").put("type", type).put("message", message);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The server's time, UTC, as the app writes dates. */
  private static String now() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  private PreparedStatement prepare(String sql, Object... args) throws SQLException {
    PreparedStatement statement = db.prepareStatement(sql);
    for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
    return statement;
  }

  private List<String> strings(String sql, Object... args) throws SQLException {
    List<String> values = new ArrayList<>();
    try (PreparedStatement statement = prepare(sql, args); ResultSet rs = statement.executeQuery()) {
      while (rs.next()) values.add(rs.getString(1));
    }
    return values;
  }

  /** Rows as JSON objects keyed by column name; BLOBs as Base64, as the app decodes them. */
  private JSONArray rows(String sql, Object... args) throws Exception {
    JSONArray rows = new JSONArray();
    try (PreparedStatement statement = prepare(sql, args); ResultSet rs = statement.executeQuery()) {
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        JSONObject row = new JSONObject();
        for (int c = 1; c <= meta.getColumnCount(); c++) {
          Object value = rs.getObject(c);
          if (value instanceof byte[]) value = Base64.getEncoder().encodeToString((byte[]) value);
          row.put(meta.getColumnName(c), value == null ? JSONObject.NULL : value);
        }
        rows.put(row);
      }
    }
    return rows;
  }

  private static Map<String, String> form(String raw) {
    Map<String, String> values = new HashMap<>();
    if (raw == null) return values;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      values.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return values;
  }
}
