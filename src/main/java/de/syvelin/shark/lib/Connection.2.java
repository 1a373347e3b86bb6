/*
 * Fetches comic metadata over HTTP and parses the XML replies with a DOM parser. Each instance
 * method builds a URL from the service address string resource, an endpoint name and an id, and
 * passes it to getPartString. It then reads the book, page list, page count, publisher name or
 * series text from tag names or fixed child positions in the reply. Caught parse and I/O failures
 * leave null, or -1 for the count. The static token method posts the user's e-mail, password and a
 * scope as a form. It extracts the access token from the URL-encoded reply, or returns "error401"
 * or "error".
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.util.Log;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Requests book, page, publisher and series data from the service and parses
 * the XML replies; also requests an access token.
 */
public class Connection {

/************Metoden um Infos abzufragen******************/

	public Book getBook(Context context, int bookID) {
		String ServiceAdress = context.getString(R.string.ServiceAdress).toString();

		String url1 = "http://" + ServiceAdress + "GetBookInfo/" + bookID;
		String result = getPartString(url1);
		Book b = null;
		// Only a reply equal to "error" skips parsing and yields null; any other text goes to the
		// XML parser.
		if(result.equals("error"))
			b = null;
		else {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			b = new Book();

			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// Child indexes count every node under Book, including whitespace text nodes
				// between elements, since normalize only merges adjacent text nodes; the fixed
				// positions below depend on the exact layout and element order of the reply.
				Node n = doc.getElementsByTagName("Book").item(0);
				NodeList node = n.getChildNodes();

				// Author
				b.setAuthor(node.item(1).getTextContent());

				// Coloring
				b.setColoring(node.item(2).getTextContent());

				// Description
				b.setDescription(node.item(7).getTextContent());

				// Drawings
				b.setDrawings(node.item(9).getTextContent());

				// Genre
				b.setGenre(node.item(11).getTextContent());

				// BookID
				b.setBookId(Integer.parseInt(node.item(12).getTextContent()));

				// Inking
				b.setInking(node.item(15).getTextContent());

				//Maincolor
				String maincolor = node.item(16).getTextContent();
				// Each component is the text after its key up to one character before the next
				// key. For example, "r=12 g=34 b=56" gives substring(2,4)="12",
				// substring(7,9)="34" and the rest "56". A missing key or non-numeric text throws
				// an unchecked exception that the catches below do not handle.
				b.setMaincolorR(Integer.parseInt(maincolor.substring(maincolor.indexOf("r=") + 2,maincolor.indexOf("g=") - 1)));
				b.setMaincolorG(Integer.parseInt(maincolor.substring(maincolor.indexOf("g=") + 2,maincolor.indexOf("b=") - 1)));
				b.setMaincolorB(Integer.parseInt(maincolor.substring(maincolor.indexOf("b=") + 2)));
				// The combined colour is built from the three components just stored, so it must
				// come after the three setters.
				b.setMaincolor(b.getMaincolorR(),b.getMaincolorG(),b.getMaincolorB());

				//Subcolor
				String subcolor = node.item(25).getTextContent();
				b.setSubcolorR(Integer.parseInt(subcolor.substring(subcolor.indexOf("r=") + 2,subcolor.indexOf("g=") - 1)));
				b.setSubcolorG(Integer.parseInt(subcolor.substring(subcolor.indexOf("g=") + 2,subcolor.indexOf("b=") - 1)));
				b.setSubcolorB(Integer.parseInt(subcolor.substring(subcolor.indexOf("b=") + 2)));
				b.setSubcolor(b.getSubcolorR(),b.getSubcolorG(),b.getSubcolorB());

				// Textadaption
				b.setTextadaption(node.item(26).getTextContent());

				// Title
				b.setTitle(node.item(27).getTextContent());

			} catch (SAXException e) {
				// A parse or I/O failure discards the partly filled Book and returns null.
				e.printStackTrace();
				b = null;
			} catch (IOException e) {
				e.printStackTrace();
				b = null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				b = null;
			}
		}
		return b;
	}

	public List<Page> getPages(Context context, int idComic) {
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPages/" + idComic;
		String result = getPartString(url1);
		List<Page> data = null;
		// Only null is excluded here; any other reply is parsed, and non-XML text ends in
		// SAXException and a null list.
		if (result != null) {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			data = new ArrayList<Page>();

			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				Node n = doc.getElementsByTagName("ArrayOfPage").item(0);
				NodeList node = n.getChildNodes();
				Node p = doc.getElementsByTagName("ArrayOfPage").item(0);

				// Non-element children, such as whitespace text, are skipped, so each Page element
				// yields exactly one Page object.
				int g = p.getChildNodes().getLength();
				for (int i = 0; i < g; i++) {
					Node x = node.item(i);
					if (x.getNodeType() != Node.ELEMENT_NODE)
						continue;
					// Inside each page the same whitespace-counting positions apply: item 1 is the
					// colour string, 3 the book id, 7 the page id and 13 the title.
					NodeList page = x.getChildNodes();
					Page p2 = new Page(context);

					//durchschnitssfarbe umwandeln
					String color = page.item(1).getTextContent();
					p2.setColorR(Integer.parseInt(color.substring(color.indexOf("r=") + 2,color.indexOf("g=") - 1)));
					p2.setColorG(Integer.parseInt(color.substring(color.indexOf("g=") + 2,color.indexOf("b=") - 1)));
					p2.setColorB(Integer.parseInt(color.substring(color.indexOf("b=") + 2)));
					p2.setBookId(Integer.parseInt(page.item(3)
							.getTextContent()));
					p2.setPageId(Integer.parseInt(page.item(7)
							.getTextContent()));
					p2.setTitle(page.item(13).getTextContent());

					data.add(p2);
				}

			} catch (SAXException e) {
				e.printStackTrace();
				// A failure discards any pages already collected rather than returning a partial
				// list.
				data = null;
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}

	public String getPublisher(Context context, int bookID) {
		String data = null;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPublisher/" + bookID;
		String result = getPartString(url1);
		Log.i("Praeda",result);
		if (result != null) {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// The name is the text of the first Name element anywhere in the reply; if there
				// is none, item(0) is null and the call throws an uncaught NullPointerException.
				data = doc.getElementsByTagName("Name").item(0).getTextContent();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return data;


	}

	public String getSeries(Context context,int bookID) {
		String data = null;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPublisher/" + bookID;
		String result = getPartString(url1);
		Log.i("Praeda",result);
		if(result != null) {


			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// The series text is taken as child node 4 of the first Publisher element, again
				// counting whitespace text nodes.
				Node n = doc.getElementsByTagName("Publisher").item(0);
				NodeList node = n.getChildNodes();
				data = node.item(4).getTextContent();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public int countPages(Context context, int idComic) {
		// The value stays -1 when the reply is null or parsing fails; a parsed but empty
		// ArrayOfPage gives 0.
		int data = -1;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPages/" + idComic;
		String result = getPartString(url1);
		Log.i("Praeda",result);
		if(result != null) {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				Node p = doc.getElementsByTagName("ArrayOfPage").item(0);
				NodeList children = p.getChildNodes();
				data = 0;
				// Only element children are counted, so whitespace text between Page elements does
				// not inflate the total.
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
						data++;
				}

			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return data;

	}

	public static String getACSTokenPost(ShopUser user, Context c) {
		// The tracking call runs before any network work, with event code 206 and the user's
		// e-mail.
		ComicFinder.tracker(c,user.EMail,206);
		HttpClient connection = null;
		try {
			// Get Token from ACS
			new URI("https://velastoreacs.accesscontrol.windows.net/WRAPv0.9/");
			connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(
					"https://velastoreacs.accesscontrol.windows.net/WRAPv0.9/");
			// The name, password and scope fields are sent URL-encoded in the POST body.
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("wrap_name", user.EMail));
			nvp.add(new BasicNameValuePair("wrap_password", user.Password));
			nvp.add(new BasicNameValuePair("wrap_scope",
					"http://localhost/VelaStoreService"));
			post.setEntity(new UrlEncodedFormEntity(nvp));
			// Send request
			HttpResponse response = connection.execute(post);
			// A 401 status returns the distinct string "error401". Other statuses fall through,
			// and a body without a token ends in the final "error".
			if(response.getStatusLine().getStatusCode() == 401)
				return "error401";
			// Get Response
			String stringToken = EntityUtils.toString(response.getEntity());
			if (stringToken.contains("wrap_access_token=")) {

				// The token is the text between "wrap_access_token=" and the next "&", then
				// URL-decoded. For example, "wrap_access_token=abc%3D&x=1" gives "abc%3D" and then
				// "abc=".
				stringToken = stringToken.split("wrap_access_token=")[1]
						.split("&")[0];
				stringToken = URLDecoder.decode(stringToken);

				return stringToken;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down in every exit path, including the 401 return, a
			// successful token return and any caught exception.
			if (connection != null)
				connection.getConnectionManager().shutdown();
		}

		// Reached when the reply has no token or one of the listed exceptions was caught.
		return "error";
	}
}
