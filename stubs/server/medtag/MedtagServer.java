/*
 * Stand-in for the app's servers (the medtag, profile-service and rssadmin hosts), which can't be
 * had here. One small HTTP server on 127.0.0.1 that keeps users, profiles and photos in memory
 * while it runs and serves the news feed from feed.tsv beside this file. Written from the app's
 * callers: the form names and JSON keys are the ones Model, ProfileActivity and NewsFeedFragment
 * use. Start it with `java stubs/server/medtag/MedtagServer.java [port]` and point the app at it
 * with the system property nfcmedic.server=http://127.0.0.1:PORT.
 */
package medtag;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedtagServer {

	/** Form name sent by ProfileActivity -> key of the profile JSON that Model reads. */
	private static final String[][] FIELDS = {
			{"firstname", "firstName"}, {"lastname", "lastName"}, {"gender", "gender"},
			{"bloodgroup", "bloodGroup"}, {"date", "datOfBirth"}, {"occupation", "occupation"},
			{"address", "address"}, {"company", "company"}, {"email", "email"},
			{"contactnumber", "contactNumber"}, {"nationality", "nationality"}, {"tagnumber", "tagnumber"},
			{"photo", "photo"}, {"insurance", "insurance"}, {"inscompany", "insuranceCompany"},
			{"inscardnumber", "insuranceCardNumber"}, {"doctorname", "doctorsName"},
			{"doctoremail", "doctorsEmail"}, {"doctorcontactnumber", "doctorsContactNumber"},
			{"doctorhospital", "doctorsHospital"}, {"namecontact1", "nameContactOne"},
			{"emailcontact1", "emailContactOne"}, {"cellnumbercontact1", "cellNumberContactOne"},
			{"homenumbercontact1", "homeNumberContactOne"}, {"relationcontact1", "relationContactOne"},
			{"namecontact2", "nameContactTwo"}, {"emailcontact2", "emailContactTwo"},
			{"cellnumbercontact2", "cellNumberContactTwo"}, {"homenumbercontact2", "homeNumberContactTwo"},
			{"relationcontact2", "relationContactTwo"}, {"heartdiseases", "heartDiseases"},
			{"hypertension", "hypertension"}, {"jointdiseases", "jointDiseases"},
			{"blooddiseases", "bloodDiseases"}, {"endocrinediseases", "endocrineDiseases"},
			{"liverdiseases", "liverDiseases"}, {"diabetes", "diabetes"}, {"asthma", "asthma"},
			{"tumors", "tumors"}, {"epilepsy", "epilepsy"}, {"aspirin", "aspirin"},
			{"anesthesia", "anesthesia"}, {"sulfa", "sulfa"}, {"food", "food"},
			{"foodallergies", "foodAllergies"}, {"medicine", "medicine"}, {"mallergies", "medicineAllergies"},
			{"oallergies", "otherAllergies"}, {"pregnant", "pregnant"}, {"treatment", "treatment"},
			{"treatmentd", "treatmentDetails"}, {"addinfo", "additionalInfo"}, {"country", "country"}};

	private final HttpServer server;
	private final List<String[]> users = new ArrayList<>(); // username, password, name, email, phone
	private final Map<String, Map<String, String>> profiles = new LinkedHashMap<>(); // p_id -> fields
	private final Map<String, byte[]> images = new LinkedHashMap<>();
	private final List<String[]> languages = new ArrayList<>(); // English name, native name
	private final List<String[]> articles = new ArrayList<>(); // lang, title, date, desc, link, image
	private int nextProfileId = 1;

	public MedtagServer(int port, Path feed) throws IOException {
		for (String line : Files.readAllLines(feed, StandardCharsets.UTF_8)) {
			String[] cols = line.split("\t", -1);
			if (cols[0].equals("L")) languages.add(new String[]{cols[1], cols[2]});
			else if (cols[0].equals("A")) articles.add(java.util.Arrays.copyOfRange(cols, 1, 7));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/android/images/") && images.containsKey(path)) {
			reply = images.get(path);
			type = "image/jpeg";
		} else if (path.equals("/android/uploadimage.php")) {
			reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
		} else {
			Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
			String json;
			switch (path) {
				case "/android/login.php": json = login(form, false); break;
				case "/android/adduser.php": json = login(form, true); break;
				case "/android/getprofiles.php": json = profilesOf(form.get("user_id")); break;
				case "/android/setprofile.php": json = setProfile(form); break;
				case "/android/deleteprofiles.php": json = deleteProfile(form); break;
				case "/android/getprofilebytagnumber.php": json = byTagNumber(form.get("tagNumber")); break;
				case "/rss/Api/rssnew.php": json = feed(form); break;
				default: json = null;
			}
			if (json == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			reply = json.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private String login(Map<String, String> form, boolean register) {
		String username = form.getOrDefault("username", "");
		String password = form.getOrDefault("password", "");
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i)[0].equals(username)) {
				if (register) return "{\"error\":\"username is taken\"}";
				if (users.get(i)[1].equals(password)) return "{\"user_id\":\"" + (i + 1) + "\"}";
				break;
			}
		}
		if (!register || username.isEmpty() || password.isEmpty()) {
			return "{\"error\":\"wrong username or password\"}";
		}
		users.add(new String[]{username, password, form.get("name"), form.get("email"), form.get("phone")});
		return "{\"user_id\":\"" + users.size() + "\"}";
	}

	private String profilesOf(String userId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> profile : profiles.values()) {
			if (profile.get("user_id").equals(userId)) list.add(profile);
		}
		return profilesJson(list);
	}

	private String setProfile(Map<String, String> form) {
		String id = form.get("p_id");
		Map<String, String> profile = id == null ? null : profiles.get(id);
		if (profile == null) {
			id = String.valueOf(nextProfileId++);
			profile = new LinkedHashMap<>();
			profile.put("p_id", id);
			profile.put("user_id", form.getOrDefault("user_id", ""));
			for (String[] field : FIELDS) profile.put(field[1], field[1].equals("pregnant") ? "NO" : "");
			profiles.put(id, profile);
		}
		for (String[] field : FIELDS) {
			if (form.containsKey(field[0])) profile.put(field[1], form.get(field[0]));
		}
		return "{\"p_id\":\"" + id + "\"}";
	}

	private String deleteProfile(Map<String, String> form) {
		Map<String, String> profile = profiles.get(form.get("p_id"));
		if (profile != null && profile.get("user_id").equals(form.get("user_id"))) {
			profiles.remove(form.get("p_id"));
			return "{\"success\":1}";
		}
		return "{\"success\":0}";
	}

	private String byTagNumber(String tagNumber) {
		for (Map<String, String> profile : profiles.values()) {
			if (!profile.get("tagnumber").isEmpty() && profile.get("tagnumber").equals(tagNumber)) {
				return profilesJson(List.of(profile));
			}
		}
		return "{\"error\":\"no profiles found\"}";
	}

	/** Stores the "image" part for the profile "p_id" and lists it as the profile's photo. */
	private String upload(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String profileId = null;
		byte[] image = null;
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2); // less the closing \r\n
			if (head.contains("name=\"p_id\"")) profileId = content;
			else if (head.contains("name=\"image\"")) image = content.getBytes(StandardCharsets.ISO_8859_1);
		}
		Map<String, String> profile = profiles.get(profileId);
		if (profile == null || image == null) return "{\"error\":\"no profile or image\"}";
		String path = "/android/images/" + profileId + ".jpg";
		images.put(path, image);
		profile.put("photo", url() + path);
		return "{\"photo\":\"" + url() + path + "\"}";
	}

	/**
	 * One page of the feed in the language asked for. The fields the app reads back through
	 * returnConvertedString go out as their UTF-8 bytes read as Latin-1; titles go out as text.
	 */
	private String feed(Map<String, String> form) {
		String language = form.getOrDefault("language", "English");
		int from = Integer.parseInt(form.getOrDefault("from", "0"));
		int count = Integer.parseInt(form.getOrDefault("count", "20"));
		StringBuilder json = new StringBuilder("[{\"lang\":[");
		for (int i = 0; i < languages.size(); i++) {
			json.append(i > 0 ? "," : "").append(quote(languages.get(i)[0]));
		}
		json.append("],\"nativelang\":[");
		for (int i = 0; i < languages.size(); i++) {
			json.append(i > 0 ? "," : "").append(quote(latin1(languages.get(i)[1])));
		}
		json.append("]},{\"articale\":[");
		int index = 0, shown = 0;
		for (String[] article : articles) {
			if (!article[0].equals(language)) continue;
			if (index++ < from || shown >= count) continue;
			json.append(shown++ > 0 ? "," : "").append("{\"lk_lang\":").append(quote(latin1(article[0])))
					.append(",\"lk_title\":").append(quote(article[1]))
					.append(",\"lk_date\":").append(quote(article[2]))
					.append(",\"lk_desc\":").append(quote(latin1(article[3])))
					.append(",\"lk_link\":").append(quote(latin1(article[4])))
					.append(",\"lk_image\":").append(quote(article[5])).append('}');
		}
		return json.append("]}]").toString();
	}

	private static String latin1(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/** Profile values go out URL-encoded once; Model decodes each. */
	private static String profilesJson(List<Map<String, String>> list) {
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> profile : list) {
			json.append(json.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> entry : profile.entrySet()) {
				json.append(first ? "" : ",").append(quote(entry.getKey())).append(':')
						.append(quote(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)));
				first = false;
			}
			json.append('}');
		}
		return json.append(']').toString();
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') out.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
			else out.append(c);
		}
		return out.append('"').toString();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	public static Path defaultFeed() {
		return Paths.get(System.getProperty("medtag.feed", "stubs/server/medtag/feed.tsv"));
	}

	public static void main(String[] args) throws IOException {
		MedtagServer server = new MedtagServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, defaultFeed());
		System.out.println("Stand-in server on " + server.url());
	}
}
