// Stand-in for three outside servers that can't be had here: the INGV FDSN event web service, the
// version service and the ads server. One HTTP server on 127.0.0.1; the app keeps the URLs it names
// and reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort). It answers by
// path, from the files of one data folder (stubs/dati by default):
//   /fdsnws/event/1/query                  terremoti.csv: UTC time,latitude,longitude,magnitude,place
//   /GooglePlayVers.asmx/GetVersion        versioni.txt: package=version
//   /banner, /feedback, /banner.png        banner.json, the feedback posts recorded, banner.png
package sostituti;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerSostituto {
	static final DateTimeFormatter ORA_QUAKEML = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

	private final HttpServer server;
	private final File dati;
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

	public ServerSostituto(File dati, int porta) throws IOException {
		this.dati = dati;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", this::rispondi);
		server.start();
	}

	// Points the JVM's HTTP proxy at this server
	public void usaComeProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void ferma() {
		server.stop(0);
	}

	private void rispondi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> par = parametri(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			par.putAll(parametri(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			if (path.equals("/fdsnws/event/1/query"))
				invia(ex, quakeml(par), "application/xml");
			else if (path.equals("/GooglePlayVers.asmx/GetVersion"))
				invia(ex, versione(par.get("pkgName")), "application/json");
			else if (path.equals("/banner"))
				invia(ex, Files.readString(new File(dati, "banner.json").toPath()), "application/json");
			else if (path.equals("/feedback")) {
				feedback.add(par.toString());
				invia(ex, "", "text/plain");
			} else if (path.equals("/banner.png")) {
				byte[] png = Files.readAllBytes(new File(dati, "banner.png").toPath());
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			} else
				ex.sendResponseHeaders(404, -1);
		} catch (RuntimeException e) {
			// a parameter it cannot read
			ex.sendResponseHeaders(400, -1);
		}
		ex.close();
	}

	private static void invia(HttpExchange ex, String corpo, String tipo) throws IOException {
		if (corpo == null) {
			ex.sendResponseHeaders(404, -1);
		} else if (corpo.isEmpty()) {
			// Nothing found: 204 with an empty body, as the event service does
			ex.sendResponseHeaders(204, -1);
		} else {
			byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		}
	}

	private String versione(String pacchetto) throws IOException {
		for (String riga : Files.readAllLines(new File(dati, "versioni.txt").toPath())) {
			String[] c = riga.split("=", 2);
			if (c.length == 2 && c[0].trim().equals(pacchetto))
				return "{\"vers\":\"" + c[1].trim() + "\"}";
		}
		return null;
	}

	private static class Evento {
		LocalDateTime ora;
		double lat, lon, mag;
		String luogo;
	}

	private String quakeml(Map<String, String> par) throws IOException {
		// Start and end must be full date-times here, and a date alone fails to parse and gets a
		// 400, while the FDSN event service also accepts a bare date.
		LocalDateTime inizio = LocalDateTime.parse(par.getOrDefault("starttime", "1900-01-01T00:00:00"));
		LocalDateTime fine = LocalDateTime.parse(par.getOrDefault("endtime", "2999-12-31T23:59:59"));
		List<Evento> eventi = new ArrayList<Evento>();
		for (String riga : Files.readAllLines(new File(dati, "terremoti.csv").toPath())) {
			String[] c = riga.split(",", 5);
			if (c.length < 5)
				continue;
			Evento e = new Evento();
			e.ora = LocalDateTime.parse(c[0].trim());
			e.lat = Double.parseDouble(c[1]);
			e.lon = Double.parseDouble(c[2]);
			e.mag = Double.parseDouble(c[3]);
			e.luogo = c[4].trim();
			// Only these bounds filter here, and maxmag and the circle parameters (latitude,
			// longitude, maxradius) are ignored, unlike in the FDSN service.
			if (e.ora.isBefore(inizio) || e.ora.isAfter(fine)
					|| e.lat < limite(par, "minlat", -90) || e.lat > limite(par, "maxlat", 90)
					|| e.lon < limite(par, "minlon", -180) || e.lon > limite(par, "maxlon", 180)
					|| e.mag < limite(par, "minmag", -10))
				continue;
			eventi.add(e);
		}
		// Any orderby other than time, or none, keeps file order here, while the FDSN service
		// sorts by time, newest first, by default and also knows time-asc and the magnitude
		// orders.
		if ("time".equals(par.get("orderby")))
			eventi.sort(Comparator.comparing((Evento e) -> e.ora).reversed());
		if (par.containsKey("limit") && eventi.size() > Integer.parseInt(par.get("limit")))
			eventi = eventi.subList(0, Integer.parseInt(par.get("limit")));
		if (eventi.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<q:quakeml xmlns=\"http://quakeml.org/xmlns/bed/1.2\" xmlns:q=\"http://quakeml.org/xmlns/quakeml/1.2\">"
				+ "<eventParameters publicID=\"smi:local/query\">");
		int n = 0;
		for (Evento e : eventi) {
			// Every magnitude is typed ML here, whatever the catalogue row.
			sb.append("<event publicID=\"smi:local/event/").append(++n).append("\"><type>earthquake</type>")
					.append("<description><type>region name</type><text>").append(xml(e.luogo)).append("</text></description>")
					.append("<origin><time><value>").append(ORA_QUAKEML.format(e.ora)).append("</value></time>")
					.append("<latitude><value>").append(e.lat).append("</value></latitude>")
					.append("<longitude><value>").append(e.lon).append("</value></longitude></origin>")
					.append("<magnitude><mag><value>").append(e.mag).append("</value></mag><type>ML</type></magnitude></event>");
		}
		return sb.append("</eventParameters></q:quakeml>").toString();
	}

	private static double limite(Map<String, String> par, String nome, double predefinito) {
		return par.containsKey(nome) ? Double.parseDouble(par.get(nome)) : predefinito;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> parametri(String testo) {
		Map<String, String> par = new HashMap<String, String>();
		if (testo == null)
			return par;
		for (String coppia : testo.split("&")) {
			String[] kv = coppia.split("=", 2);
			if (kv.length == 2)
				par.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return par;
	}
}
