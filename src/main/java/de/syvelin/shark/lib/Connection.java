package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Connection {
	/*
	 * class to connect with the webservice
	 */

	// base address of the service (R.string.ServiceAdress), kept from the first context for the calls without one
	static String serviceAdress;

	public static String serviceAdress(Context context) {
		if (serviceAdress == null)
			serviceAdress = context.getString(R.string.ServiceAdress);
		return serviceAdress;
	}

	private static int RETRY = 15;
	private static int ATTEMPTS = 15;
	private static int REGRTY = 15;
	
	public static boolean putPageImageToSD(Context context, int PageId, int BookId)throws IOException
	{
		String URL = GetPageImageByURL(BookId, PageId,context);
		
		try{
			
			DownloadBMP(context, URL, PageId, BookId);
			return true;
		}
		catch(IOException e)
		{
			if(ATTEMPTS <= 0)
			{
				ATTEMPTS =15;
				throw( e );
			}
			ATTEMPTS--;
			try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
			putPageImageToSD(context, PageId, BookId);
		}
		return true;
	}
	public static boolean putThumbImageToSD(Context context, int PageId, int BookId)throws IOException
	{
		String URL = GetThumbImageByURL(BookId, PageId, context);
		try{
			DownloadTHUMB(context,URL,PageId, BookId);
			return true;
		}catch(IOException e)
		{
			if(ATTEMPTS <= 0)
			{
				ATTEMPTS =15;
				throw( e );
			}
			ATTEMPTS--;
			try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
			putThumbImageToSD(context,PageId, BookId);
		}
		return true;
	}
	
	private static String GetPageImageByURL(int BookID,int PageId, Context context) {
		String url1;
		String val = null;

		String ServiceAdress = context.getString(R.string.ServiceAdress).toString();
		
		
		url1 = "https://" + ServiceAdress + "getpagebloburl/"
				+ BookID + "_" + PageId;
		String result = getPartString(url1);
		if (result != null) {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				val = doc.getDocumentElement().getTextContent();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	
	private static String GetThumbImageByURL(int BookID,int PageId, Context context) {
		String url1;
		String val = null;

		String ServiceAdress = context.getString(R.string.ServiceAdress).toString();
		
		url1 = "https://" + ServiceAdress + "getminipagebloburl/"
				+ BookID + "_" + PageId;
		String result = getPartString(url1);
		if (result != null) {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				val = doc.getDocumentElement().getTextContent();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	
	public int GetDownloadSize(Book book, Context context) {
    	int downloadsize = 0;
    	URL location;
    	for (Page p : book.getPageList()) {
    		try {
                location = new URL(GetPageImageByURL(book.getBookId(), p.getPageId(), context));
				downloadsize += location.openConnection().getContentLength();
				Toast.makeText(context, ""+downloadsize, 2000).show();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    		
    	}
    	return downloadsize;
    }
	
	public static void DownloadBMP(Context context, String URL1, int PageId, int BookId)throws IOException
	{
        URL location = new URL(URL1);
        
        HttpsURLConnection conexion = (HttpsURLConnection) location.openConnection();
        int length = conexion.getContentLength ();
        SessionSingleton ss = SessionSingleton.getApplication(context);
        ss.getDls().setDownloadMaxSize(length);
        InputStream input_s = conexion.getInputStream ();
        File dir = context.getExternalFilesDir("images/"+BookId);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		if (dir.canWrite()) {
			File file = new File(dir, "image_"+ PageId);
			boolean z = !file.exists(); 
			boolean exists = file.exists();
			if(z | (file.length() != length) & exists){
				FileOutputStream bos = null;
				try
		        {
		            bos = new FileOutputStream(file);
		            byte[] buffer = new byte[8192];
		            int bytesRead;
		            //read from is to buffer
		            
		            while(true) {
		            	bytesRead = input_s.read(buffer);
		            	
		                if (bytesRead <= 0)
		                    break;
		                
		                bos.write(buffer, 0, bytesRead);
		            }
		            //close streams
		            
		            bos.close();
		        } catch (Exception e)
		        {
		            e.printStackTrace();
		        } finally
		        {
		            if (bos != null)
		                bos.close();
		        }
			}
			
			if(ss.getUpdateViewHandler() != null){
				Message msg = new Message();
				msg.arg1 = PageId;
				ss.getUpdateViewHandler().sendMessage(msg);
			}
		}
		input_s.close();
	}

	public static void DownloadTHUMB(Context context, String URL1, int PageId, int BookId)throws IOException
	{
	    	URL location = new URL(URL1);
	        HttpsURLConnection conexion = (HttpsURLConnection) location.openConnection();
	        int length = conexion.getContentLength ();
	        SessionSingleton ss = SessionSingleton.getApplication(context);
	        ss.getDls().setDownloadMaxSize(length);
	        InputStream input_s = conexion.getInputStream ();
	        File dir = context.getExternalFilesDir("thumbs/"+BookId);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			if (dir.canWrite()) {
				File file = new File(dir, "thumb_"+PageId);
				boolean z = !file.exists();
				boolean exists = file.exists();
				if(z | (file.length() != length) & exists){
			        FileOutputStream bos = new FileOutputStream(file);
			        byte[] buffer = new byte[8192];
			        int bytesRead;
			        //read from is to buffer
			        
			        while(true) {
			        	bytesRead = input_s.read(buffer);
			        	
			            if (bytesRead <= 0)
			                break;
			            
			            bos.write(buffer, 0, bytesRead);
			            
			        }
			        //close streams
			        
			        bos.close();
				 }
			}
			input_s.close();
	}

	public static String getStringOfPicturePartJson(Context context, String bookID,String pageId, String partNumber, String maxparts) {
		String url = "http://" + context.getResources().getString(R.string.ServiceAdress)
				+ context.getResources().getString(R.string.servicenamepicturejson)
				+ bookID+"_"+pageId+"_"+partNumber+"_"+maxparts;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String s = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				convertStreamToString(context,instream);
				instream.close();
				JSONObject jo = new JSONObject(app_preferences.getString("text", ""));
				s = jo.getString("part");
			} else
				s = null;
		}catch( OutOfMemoryError e)
		{
			// fail gracefully
		} catch (ClientProtocolException e) {
			s = null;
			e.printStackTrace();
		} catch (IOException e) {
			s = null;
			e.printStackTrace();
		} catch (JSONException e) {
			s = null;
			e.printStackTrace();
		}
		return s;
	}

	public String getPictureFromParts(Context context, String bookID,
			String pageId) {
		int max = 3;		
		File dir = context.getExternalFilesDir("images");
		File file = new File(dir,
					"tmp");
		
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		for (int i = 0; i <= max; i++) {
			String partstring = getStringOfPicturePartJson(context, bookID,
					pageId, i + "", max + "");
			if (partstring == null) {
				file.delete();
				return null;
			}
			byte[] theByteArray = partstring.getBytes();
			
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			if (dir.canWrite()) {
				
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file, true));
					bos.write(theByteArray);
					bos.flush();
					bos.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		InputStream inputStream;
		try {
			
			FileInputStream fileIs = new FileInputStream(file);
			
			inputStream = new BufferedInputStream(fileIs);
			convertStreamToString(context,inputStream);

			inputStream.close();
			fileIs.close();
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return app_preferences.getString("text", "");

	}

	/*
	 * Reads the stream line by line and stores each line under the "text"
	 * preference; every line replaces the previous one.
	 */
	private static void convertStreamToString(Context con,InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor tmpPic = pref.edit();
		tmpPic.remove("");
		tmpPic.commit();
		String line = "";

		try {
			while ((line = reader.readLine()) != null) {
				tmpPic.putString("text", line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tmpPic.commit();
	}

	public byte[] getPageImageSplitted(Context context, int pageId) {
		
		SessionSingleton application = SessionSingleton.getApplication(context);
		String result = getPictureFromParts(context, application.getBookId()+"",pageId+"");
		if (result == "") {
			return null;
		}
		else
		{
			return result.getBytes();
		}
	}

	public byte[] getPageImage(Context context, int pageId) {
		String url1;
		String val = null;
		byte[] bitmap = null;

		SessionSingleton application = SessionSingleton.getApplication(context);
		String ServiceAdress = context.getResources().getString(R.string.ServiceAdress);
		
		url1 = "https://" + ServiceAdress + "GetPageImageByPageNr/"
				+ application.getBookId() + "_" + pageId;
		String result = getPartString(url1);
		if (result == "") {
			bitmap = null;
		} else {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				val = doc.getElementsByTagName("ArrayOfstring").item(0)
						.getChildNodes().item(1).getTextContent();
				bitmap = Base64.decode(val, 0);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public byte[] getThumbImage(Context context, int pageId) {
		String url1;
		String val = null;
		byte[] bitmap = null;

		SessionSingleton application = SessionSingleton.getApplication(context);
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		
		url1 = "https://" + ServiceAdress + "GetImageMiniByPageNr/"
				+ application.getBookId() + "_" + pageId;
		String result = getPartString(url1);
		if (result == null) {
			bitmap = null;
		} else {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				val = doc.getElementsByTagName("ArrayOfstring").item(0)
						.getChildNodes().item(1).getTextContent();
				bitmap = Base64.decode(val, 0);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {	
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static String getPartString(String url) {
		String result = "";
		try {
			URI uri = new URI(url);

			HttpsURLConnection connection = (HttpsURLConnection) uri.toURL().openConnection();
			connection.connect();

			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 8192);

			ByteArrayBuffer baf = new ByteArrayBuffer(8192);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
				connection.disconnect();
			}
			result = new String(baf.toByteArray());
			if(result.length() > 0){
				
				RETRY = 3;
			}
			return result;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (RETRY > 0)
			{
				RETRY--;
				result = getPartString(url);
			} else {
				result = "error";
				RETRY = 3;
			}
		}
		return result;
	}

	public List<PanelRect> getPanels(Context context, int pageId) {
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url = "https://" + ServiceAdress + "GetHPanel/" + pageId;
		String result = getPartString(url);
		if (result == null) {
			return null;
		} else {

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc;
			List<PanelRect> returnValue = new ArrayList<PanelRect>();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				NodeList nodePanels = doc.getElementsByTagName("ArrayOfHPanel")
						.item(0)
						.getChildNodes();
				int size = doc.getElementsByTagName("ArrayOfHPanel")
						.item(0)
						.getChildNodes()
						.getLength();
				for (int i = 0; i < size; i++) {
					NodeList panelData = nodePanels.item(i).getChildNodes();
					PanelRect panel = new PanelRect();
					panel.setPanelId(Integer.parseInt(panelData.item(1)
							.getTextContent()));
					panel.setPanel(Integer.parseInt(panelData.item(2)
							.getTextContent()), 
							Integer.parseInt(panelData.item(3).getTextContent()), 
							Integer.parseInt(panelData.item(4).getTextContent()), 
							Integer.parseInt(panelData.item(5).getTextContent()));
					panel.setPageId(Integer.parseInt(panelData.item(7)
							.getTextContent()));
					returnValue.add(panel);
				}

			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
			return returnValue;

		}
	}
	

/*
 * Requests book, page, publisher and series data from the service and parses
 * the XML replies; also requests an access token.
 */

/************Metoden um Infos abzufragen******************/

	public Book getBook(Context context, int bookID) {
		String ServiceAdress = context.getString(R.string.ServiceAdress).toString();

		String url1 = "https://" + ServiceAdress + "GetBookInfo/" + bookID;
		String result = getPartString(url1);
		Book b = null;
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
				b.setMaincolorR(Integer.parseInt(maincolor.substring(maincolor.indexOf("r=") + 2,maincolor.indexOf("g=") - 1)));
				b.setMaincolorG(Integer.parseInt(maincolor.substring(maincolor.indexOf("g=") + 2,maincolor.indexOf("b=") - 1)));
				b.setMaincolorB(Integer.parseInt(maincolor.substring(maincolor.indexOf("b=") + 2)));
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
		String url1 = "https://" + ServiceAdress + "GetPages/" + idComic;
		String result = getPartString(url1);
		List<Page> data = null;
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

				int g = p.getChildNodes().getLength();
				for (int i = 0; i < g; i++) {
					Node x = node.item(i);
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
		String url1 = "https://" + ServiceAdress + "GetPublisher/" + bookID;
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
		String url1 = "https://" + ServiceAdress + "GetPublisher/" + bookID;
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
		int data = -1;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "https://" + ServiceAdress + "GetPages/" + idComic;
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
				data = p.getChildNodes().getLength();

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
		ComicFinder.tracker(c,user.EMail,206);
		HttpClient connection = null;
		try {
			// Get Token from ACS
			new URI("https://" + serviceAdress(c) + "WRAPv0.9/");
			connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(
					"https://" + serviceAdress(c) + "WRAPv0.9/");
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("wrap_name", user.EMail));
			nvp.add(new BasicNameValuePair("wrap_password", user.Password));
			nvp.add(new BasicNameValuePair("wrap_scope",
					"http://localhost/VelaStoreService"));
			post.setEntity(new UrlEncodedFormEntity(nvp));
			// Send request
			HttpResponse response = connection.execute(post);
			if(response.getStatusLine().getStatusCode() == 401)
				return "error401";
			// Get Response
			String stringToken = EntityUtils.toString(response.getEntity());
			if (stringToken.contains("wrap_access_token=")) {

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
			if (connection != null)
				connection.getConnectionManager().shutdown();
		}

		return "error";
	}


/**
 * Fetches the store catalog and returns it as a CatalogItem, or null when anything fails. The HTTP
 * call blocks until the whole response is read. A non-zero ErrorCode from the server is not a
 * failure here: it yields a catalog carrying that code and message and no products.
 */
public static CatalogItem queryProductsGet(Context context) {

		// Build request URL
		String publisherID = context.getString(R.string.PublisherID);
		String url = "https://" + serviceAdress(context) + "StoreService/QueryProducts";
		
		// A publisher ID of "0" queries the unfiltered endpoint. Any other value is appended as a
		// path segment, so "42" gives ".../QueryProducts/42".
		if (!publisherID.equals("0")) {
			url = url + ("/")+"" + publisherID;
		}
		
		// The URI is built only to check the syntax of the assembled URL. A URISyntaxException
		// here returns null before any request is sent.
		try {
			// Validates the URL
			new URI(url);

			// Create a new HttpClient and Get request
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Content-type", "text/json");
			HttpResponse response;

			// Execute HTTP Get Request
			response = httpclient.execute(httpget);

			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONObject products = null;
			JSONArray list = null;
			
			CatalogItem catalog = new CatalogItem();
			// Get error code
			if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode")==0) {
				if (!jsonproductobject.isNull("Products")) products = jsonproductobject.getJSONObject("Products");
				if (products == null) products = new JSONObject();
				if (!products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					// LastUpdate is read as seconds since the epoch and scaled to the milliseconds
					// Date expects, so "1400000000" becomes 1400000000000 ms. A non-numeric string
					// throws NumberFormatException, and the method returns null.
					Date d = new Date(Long.parseLong(date)*1000L);
					catalog.setDate(d);
				}
				// Get product list
				if (!products.isNull("List")) list = products.getJSONArray("List");
				// Without a List, the catalog is returned with an empty product list, plus the
				// date if one was given.
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						// Get product
						ComicItem ci = new ComicItem();

						// Every product field is optional. An absent key or a JSON null leaves the
						// ComicItem default in place; a present value of the wrong type throws and
						// makes the method return null.
						if (!list.getJSONObject(i).isNull("Age"))
							ci.Age = list.getJSONObject(i).getString("Age");
						if (!list.getJSONObject(i).isNull("AssociatedComics")) {
							// Entries keep the order of the JSON array. Each one starts as a fresh
							// object, so keys missing in one entry keep that object's defaults
							// rather than values from the previous entry.
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedComics").length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();

								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("ID"))
									associatedComics.ID = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getInt("ID");
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Subtitle"))
									associatedComics.Subtitle = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Subtitle");
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Title"))
									associatedComics.Title = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Title");

								ci.associatedComics.add(associatedComics);
							}
						}
						if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedProducts").length(); h++) {
								// Integer IDs are appended in array order; duplicates in the
								// response stay duplicated.
								ci.AssociatedProducts.add(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(h));
							}
						}
						if (!list.getJSONObject(i).isNull("Author"))
							ci.Author = list.getJSONObject(i).getString("Author");
						if (!list.getJSONObject(i).isNull("Coloring"))
							ci.Coloring = list.getJSONObject(i).getString("Coloring");
						if (!list.getJSONObject(i).isNull("CoverArtist"))
							ci.CoverArtist = list.getJSONObject(i).getString("CoverArtist");
						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							ci.CoverThumbURL = new IndexURL();
							// A cover URL that java.net.URL rejects throws MalformedURLException.
							// That aborts the entire fetch and returns null; it does not skip just
							// this item.
							ci.CoverThumbURL.url = new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
						}
						if (!list.getJSONObject(i).isNull("Description"))
							ci.Description = list.getJSONObject(i).getString("Description");
						if (!list.getJSONObject(i).isNull("Direction")) {
							// Boolean.parseBoolean gives true only for the text "true", ignoring
							// case. Any other text gives false, and a JSON boolean read through
							// getString arrives as "true" or "false".
							ci.Direction = Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
						}
						if (!list.getJSONObject(i).isNull("Download"))
							ci.Download = list.getJSONObject(i).getInt("Download");
						if (!list.getJSONObject(i).isNull("Drawings"))
							ci.Drawings = list.getJSONObject(i).getString("Drawings");

						if (!list.getJSONObject(i).isNull("FlatAllowed"))
							ci.FlatAllowed = list.getJSONObject(i).getBoolean("FlatAllowed");

						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("Genres").length(); h++) {
								ci.Genres.add(list.getJSONObject(i).getJSONArray("Genres").getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull("HasFear"))
							ci.HasFear = Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
						if (!list.getJSONObject(i).isNull("HasSex"))
							ci.HasSex = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
						if (!list.getJSONObject(i).isNull("HasSounds"))
							ci.HasSounds = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
						if (!list.getJSONObject(i).isNull("HasViolence"))
							ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
						if (!list.getJSONObject(i).isNull("ID"))
							ci.ID = list.getJSONObject(i).getInt("ID");
						if (!list.getJSONObject(i).isNull("Inking"))
							ci.Inking = list.getJSONObject(i).getString("Inking");
						if (!list.getJSONObject(i).isNull("IsColored"))
							ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
						if (!list.getJSONObject(i).isNull("IsLocked"))
							ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
						if (!list.getJSONObject(i).isNull("IsPhysical"))
							ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
						if (!list.getJSONObject(i).isNull("IsTrail"))
							ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
						
						if (!list.getJSONObject(i).isNull("Language"))
							ci.Language = list.getJSONObject(i).getString("Language");

						if (!list.getJSONObject(i).isNull("LastReadPage"))
							ci.LastReadPage = list.getJSONObject(i).getInt("LastReadPage");
						if (!list.getJSONObject(i).isNull("LastReadPanel"))
							ci.LastReadPanel = list.getJSONObject(i).getInt("LastReadPanel");
						if (!list.getJSONObject(i).isNull("LastTimeRead"))
							ci.LastTimeRead = list.getJSONObject(i).getInt("LastTimeRead");
						if (!list.getJSONObject(i).isNull("LastUpdate"))
							ci.LastUpdate = list.getJSONObject(i).getInt("LastUpdate");
						if (!list.getJSONObject(i).isNull("Likes"))
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						if (!list.getJSONObject(i).isNull("MarketID"))
							ci.MarketID = list.getJSONObject(i).getString("MarketID");
						if (!list.getJSONObject(i).isNull("NeedsAgeVerification"))
							ci.NeedsAgeVerification = list.getJSONObject(i).getBoolean("NeedsAgeVerification");
						
						if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod"))
							ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt("NrSoldDuringPeriod");
						if (!list.getJSONObject(i).isNull("OriginalTitle"))
							ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
						if (!list.getJSONObject(i).isNull("Pages"))
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						
						if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); h++) {
								ci.PartsOfMultipartComic.add(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); h++) {
								JSONArray PhysicalExtensionSet = list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
								PhysicalExtensionSet phs = new PhysicalExtensionSet();
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("ID")) phs.ID = PhysicalExtensionSet.getJSONObject(h).getInt("ID");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("IsbnGtinPN")) phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(h).getString("IsbnGtinPN");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OnStock")) phs.OnStock = PhysicalExtensionSet.getJSONObject(h).getInt("OnStock");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OptionSet")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet").length(); g++) {
										JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet");
										OptionSet os = new OptionSet();
										
										if (!OptionSet.getJSONObject(g).isNull("OptionName")) os.OptionName = OptionSet.getJSONObject(g).getString("OptionName");
										if (!OptionSet.getJSONObject(g).isNull("OptionType")) os.OptionType = OptionSet.getJSONObject(g).getString("OptionType");
										phs.OptionSet.add(os);
									}									
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("PeriodOfSupply")) phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(h).getInt("PeriodOfSupply");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices").length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices");
										RegionalPrices rp = new RegionalPrices();
										
										if (!RegionalPrices.getJSONObject(g).isNull("Currency")) rp.Currency = RegionalPrices.getJSONObject(g).getString("Currency");
										if (!RegionalPrices.getJSONObject(g).isNull("Price")) rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Price"));
										if (!RegionalPrices.getJSONObject(g).isNull("Territory")) rp.Territory = RegionalPrices.getJSONObject(g).getString("Territory");
										if (!RegionalPrices.getJSONObject(g).isNull("Tax")) rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Tax"));
										phs.RegionalPrices.add(rp);
									}									
								}																
								ci.PhysicalExtensionSet.add(phs);
							}									
						}													
							
						if (!list.getJSONObject(i).isNull("PriceList")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i).getJSONArray("PriceList");
								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull("Currency")) sp.Currency = PriceList.getJSONObject(h).getString("Currency");
								// The JSON number is read as a double and narrowed to float, so
								// prices with many digits lose precision.
								if (!PriceList.getJSONObject(h).isNull("Value")) sp.Value = (float)PriceList.getJSONObject(h).getDouble("Value");
								ci.PriceList.add(sp);
							}
						}

						if (!list.getJSONObject(i).isNull("Publisher"))
							ci.Publisher = list.getJSONObject(i).getString("Publisher");
						if (!list.getJSONObject(i).isNull("PublisherId"))
							ci.PublisherId = list.getJSONObject(i).getInt("PublisherId");
						if (!list.getJSONObject(i).isNull("RateCount"))
							ci.RateCount = list.getJSONObject(i).getInt("RateCount");
						if (!list.getJSONObject(i).isNull("Rated"))
							ci.Rated = Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString("ReleaseDate");
							// ReleaseDate is seconds since the epoch, like LastUpdate: it is
							// scaled by 1000 for the Date, while ReleaseDateInt keeps the raw
							// seconds value.
							Date d = new Date(Long.parseLong(date)*1000L);
							ci.ReleaseDate = d;
							ci.ReleaseDateInt = list.getJSONObject(i).getInt("ReleaseDate");
						}							
						if (!list.getJSONObject(i).isNull("Serie"))
							ci.Serie = list.getJSONObject(i).getString("Serie");
						if (!list.getJSONObject(i).isNull("SerieId"))
							ci.SerieId = list.getJSONObject(i).getInt("SerieId");
						if (!list.getJSONObject(i).isNull("SeriesCurrentParts"))
							ci.SeriesCurrentParts = list.getJSONObject(i).getInt("SeriesCurrentParts");
						if (!list.getJSONObject(i).isNull("SeriesTotalParts"))
							ci.SeriesTotalParts = list.getJSONObject(i).getInt("SeriesTotalParts");
						if (!list.getJSONObject(i).isNull("Subtitle"))
							ci.Subtitle = list.getJSONObject(i).getString("Subtitle");
						if (!list.getJSONObject(i).isNull("Teaser"))
							ci.Teaser = list.getJSONObject(i).getString("Teaser");
						if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); h++) {
								// Each exception entry is added even when all three keys are
								// absent, leaving its fields at their defaults.
								JSONArray TerritoryList = list.getJSONObject(i).getJSONArray("TerritoryExceptions");
								TerritoryException territoryException = new TerritoryException();
								
								if (!TerritoryList.getJSONObject(h).isNull("AltPriceTier")) 
									territoryException.AltPriceTier = TerritoryList.getJSONObject(h).getInt("AltPriceTier");
								if (!TerritoryList.getJSONObject(h).isNull("Locked")) 
									territoryException.Locked = TerritoryList.getJSONObject(h).getBoolean("Locked");
								if (!TerritoryList.getJSONObject(h).isNull("TerritoryID")) 
									territoryException.TerritoryID = TerritoryList.getJSONObject(h).getInt("TerritoryID");
								ci.TerritoryExceptions.add(territoryException);
							}
						}

						if (!list.getJSONObject(i).isNull("Textadaption"))
							ci.Textadaption = list.getJSONObject(i).getString("Textadaption");
						if (!list.getJSONObject(i).isNull("Title"))
							ci.Title = list.getJSONObject(i).getString("Title");
						if (!list.getJSONObject(i).isNull("Translator"))
							ci.Translator = list.getJSONObject(i).getString("Translator");
						if (!list.getJSONObject(i).isNull("Version"))
							ci.Version = list.getJSONObject(i).getInt("Version");

						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i).getJSONArray("VideoUrls");
								IndexVideo iv = new IndexVideo();
								// The "Typ" key fills the index field. An entry without "URL" is
								// still added, with url left at its default.
								if (!VideoList.getJSONObject(h).isNull("Typ")) 
									iv.index = VideoList.getJSONObject(h).getInt("Typ");
								if (!VideoList.getJSONObject(h).isNull("URL")) 
									iv.url = VideoList.getJSONObject(h).getString("URL");
								ci.VideoList.add(iv);
							}
						}



						// Which items reach the product list depends on the build's MarketIDSuffix
						// string. In every branch, items that need age verification are left out.
						// An item is parsed in full before this filter decides whether to keep it.
						if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
							if (ci.Serie.equals("The Walking Dead")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}
						} else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
							// These checks are independent ifs rather than else-ifs. A series name
							// equals at most one of the literals, so an item is still added at
							// most once.
							if (ci.Serie.equals("Star Wars")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Essentials")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Sonderband")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Masters Series")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Jedi")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Episode 1")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars: The Clone Wars")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}	
							
						} else if (context.getString(R.string.innerapp).equals("Amazon") & context.getString(R.string.MarketIDSuffix).equals("de.syvelin")) {
							// For the Amazon build with this suffix, only the product IDs listed
							// below are kept. Each ID matches at most one of the checks, so no
							// item is added twice.
							if (ci.ID == 102) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 103) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 104) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 105) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 106) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 107) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 108) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 873) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 874) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 881) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}								

							if (ci.ID == 137) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 138) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 139) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 140) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 724) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 725) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 163) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 164) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 165) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	

							
							if (ci.ID == 905) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 907) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 908) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	

							
							if (ci.ID == 894) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 920) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}


							
							if (ci.ID == 1020) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1021) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1022) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1023) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1024) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1025) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}						
							
							
						}  else {
							// All other builds keep every item that does not need age
							// verification, whatever its series or ID.
							if (!ci.NeedsAgeVerification) {
								catalog.getProductList().add(ci);
							}
						}
						

					}
				}
			} else {
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				// Message is optional; without it, the catalog carries only the error code.
				if (!jsonproductobject.isNull("Message")) catalog.setMessage(jsonproductobject.getString("Message"));
			}

			return catalog;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every caught exception ends here, so null covers network errors, malformed JSON, wrong
		// value types, unparsable numbers and bad cover URLs alike. A caller can only tell a
		// server-side error apart by a non-null catalog with an error code set.
		return null;
	
	}

/**
 * Turns the catalog JSON into a CatalogItem. The class only has a static parser and holds no
 * state.
 */

    /**
     * Expects an object with an optional ErrorCode and Message, and a Products object holding
     * LastUpdate and List. A nonzero ErrorCode returns a catalog that carries only the code and
     * message. Otherwise it returns a catalog with the filtered product list. Any exception
     * returns null. The context is read only for the resource strings that pick the filter at the
     * end.
     */
    public static CatalogItem queryProductsParse(final String Json, Context context) {
        try {
            JSONObject jsonproductobject = new JSONObject(Json);
            JSONObject products = null;
            JSONArray list = null;
            // The catalog is built before the error check so the error path can return it. Nothing
            // is added to its product list on that path.
            CatalogItem catalog = new CatalogItem();

            // ERROR IN CATALOG SCHEME
            if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode") == 0) {
            } else {
                // Any nonzero ErrorCode ends parsing here, and Products is never read. An absent,
                // null or zero ErrorCode carries on. A non-numeric ErrorCode makes getInt throw,
                // and the method then returns null.
                catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
                if (!jsonproductobject.isNull("Message")) {
                    catalog.setMessage(jsonproductobject.getString("Message"));
                }
                return catalog;
            }

            // PARSE CATALOG
            if (!jsonproductobject.isNull("Products")) {
                // A missing or null Products leaves products null. The next isNull call then
                // throws a NullPointerException, which the last catch turns into a null return.
                products = jsonproductobject.getJSONObject("Products");
            }

            // GET CATALOG VALUES
            if (!products.isNull("LastUpdate")) {
                String date = (products.getString("LastUpdate"));
                // LastUpdate is in seconds and Date takes milliseconds. For example, "1400000000"
                // becomes 1400000000000 ms. getString gives the text of a numeric value, so a
                // number or a string both parse. A fractional or non-numeric value throws
                // NumberFormatException, and the method returns null.
                Date d = new Date(Long.parseLong(date) * 1000L);
                catalog.setDate(d);
            }

            if (!products.isNull("List")) {
                list = products.getJSONArray("List");
            }

            // PARSE PRODUCTLIST
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {

                    // Every entry is parsed in full before the filter at the end decides whether
                    // to keep it. A bad field in an entry that would be filtered out still makes
                    // the whole method return null.
                    ComicItem ci = new ComicItem();
                    
                    if (!list.getJSONObject(i).isNull("Age")) {
                        ci.Age = list.getJSONObject(i).getString("Age");
                    }

                    // h is reused as the index of each array loop below, and every loop resets it
                    // to 0.
                    int h;

                    // Each element must be an object, or getJSONObject throws. Keys missing from
                    // an element leave that field unset. One AssociatedComics is added per
                    // element, in array order.
                    if (!list.getJSONObject(i).isNull("AssociatedComics")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("AssociatedComics").length(); h++) {

                            AssociatedComics associatedComics = new AssociatedComics();

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h)
                                    .isNull("ID")) {
                                associatedComics.ID = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getInt("ID");
                            }

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h).isNull
                                    ("Subtitle")) {
                                associatedComics.Subtitle = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getString("Subtitle");
                            }

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h).isNull
                                    ("Title")) {
                                associatedComics.Title = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getString("Title");
                            }

                            ci.associatedComics.add(associatedComics);
                        }
                    }
                    
                    if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("AssociatedProducts").length(); h++) {
                            // Each element is read with getInt, so a non-numeric element fails the
                            // whole parse.
                            ci.AssociatedProducts.add(list.getJSONObject(i)
                                    .getJSONArray("AssociatedProducts").getInt(h));
                        }
                    }

                    if (!list.getJSONObject(i).isNull("Author")) {
                        ci.Author = list.getJSONObject(i).getString("Author");
                    }

                    if (!list.getJSONObject(i).isNull("Coloring")) {
                        ci.Coloring = list.getJSONObject(i).getString("Coloring");
                    }

                    if (!list.getJSONObject(i).isNull("CoverArtist")) {
                        ci.CoverArtist = list.getJSONObject(i).getString("CoverArtist");
                    }
                    
                    if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
                    	ci.CoverThumbURL = new IndexURL();
                        // The URL constructor throws MalformedURLException on text it cannot
                        // parse, and that fails the whole catalog. An IndexURL is created only
                        // when the key is present and non-null.
                        ci.CoverThumbURL.url = new URL(list.getJSONObject(i)
                                .getString("CoverThumbURL"));
                    }

                    if (!list.getJSONObject(i).isNull("CoverURL")) {
                    	ci.CoverURL = new IndexURL();
                    	ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
                    }

                    if (!list.getJSONObject(i).isNull("Description")) {
                        ci.Description = list.getJSONObject(i).getString("Description");
                    }

                    if (!list.getJSONObject(i).isNull("Direction")) {
                        // Boolean.parseBoolean gives true only for "true", ignoring case. Any
                        // other text, such as "1" or "yes", becomes false. A JSON boolean reaches
                        // it as "true" or "false" through getString. The same rule holds for every
                        // flag read this way below.
                        ci.Direction = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("Direction"));
                    }

                    if (!list.getJSONObject(i).isNull("Download")) {
                        ci.Download = (list.getJSONObject(i).getInt("Download"));
                    }

                    if (!list.getJSONObject(i).isNull("Drawings")) {
                        ci.Drawings = list.getJSONObject(i).getString("Drawings");
                    }

                    if (!list.getJSONObject(i).isNull("FlatAllowed")) {
                        // getBoolean is stricter than parseBoolean. It accepts only a boolean or
                        // the text "true" or "false", and throws on anything else, which fails the
                        // whole parse.
                        ci.FlatAllowed = (list.getJSONObject(i)
                                .getBoolean("FlatAllowed"));
                    }

                    if (!list.getJSONObject(i).isNull("Genres")) {
                      for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("Genres").length(); h++) {
                            ci.Genres.add(list.getJSONObject(i)
                                    .getJSONArray("Genres").getInt(h));
                        }
                    }
                    
                    if (!list.getJSONObject(i).isNull("HasFear")) {
                        ci.HasFear = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasFear")));
                    }

                    if (!list.getJSONObject(i).isNull("HasSex")) {
                        ci.HasSex = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasSex")));
                    }

                    if (!list.getJSONObject(i).isNull("HasSounds")) {
                        ci.HasSounds = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasSounds")));
                    }

                    if (!list.getJSONObject(i).isNull("HasViolence")) {
                        ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasViolence"));
                    }

                    if (!list.getJSONObject(i).isNull("ID")) {
                        ci.ID = list.getJSONObject(i).getInt("ID");
                    }

                    if (!list.getJSONObject(i).isNull("Inking")) {
                        ci.Inking = list.getJSONObject(i).getString("Inking");
                    }

                    if (!list.getJSONObject(i).isNull("IsColored")) {
                        ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsColored"));
                    }

                    if (!list.getJSONObject(i).isNull("IsLocked")) {
                        ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsLocked"));
                    }

                    if (!list.getJSONObject(i).isNull("IsPhysical")) {
                        ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsPhysical"));
                    }

                    if (!list.getJSONObject(i).isNull("IsTrail")) {
                        ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsTrail"));
                    }

                    if (!list.getJSONObject(i).isNull("Language")) {
                        ci.Language = list.getJSONObject(i).getString("Language");
                    }

                    if (!list.getJSONObject(i).isNull("LastReadPage")) {
                        ci.LastReadPage = list.getJSONObject(i).getInt("LastReadPage");
                    }

                    if (!list.getJSONObject(i).isNull("LastReadPanel")) {
                        ci.LastReadPanel = list.getJSONObject(i).getInt("LastReadPanel");
                    }

                    if (!list.getJSONObject(i).isNull("LastTimeRead")) {
                        ci.LastTimeRead = list.getJSONObject(i).getInt("LastTimeRead");
                    }

                    if (!list.getJSONObject(i).isNull("LastUpdate")) {
                        ci.LastUpdate = list.getJSONObject(i).getInt("LastUpdate");
                    }

                    if (!list.getJSONObject(i).isNull("Likes")) {
                        ci.Likes = list.getJSONObject(i).getInt("Likes");
                    }

                    if (!list.getJSONObject(i).isNull("MarketID")) {
                        ci.MarketID = list.getJSONObject(i).getString("MarketID");
                    }

                    if (!list.getJSONObject(i).isNull("NeedsAgeVerification")) {
                        // This flag gates every branch of the filter at the end. An entry with it
                        // set to true is never added to the product list.
                        ci.NeedsAgeVerification = list.getJSONObject(i)
                                .getBoolean("NeedsAgeVerification");
                    }

                    if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                        ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt
                                ("NrSoldDuringPeriod");
                    }

                    if (!list.getJSONObject(i).isNull("OriginalTitle")) {
                        ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
                    }

                    if (!list.getJSONObject(i).isNull("Pages")) {
                        ci.Pages = list.getJSONObject(i).getInt("Pages");
                    }

                    if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PartsOfMultipartComic").length(); h++) {
                            ci.PartsOfMultipartComic.add(list.getJSONObject(i)
                                    .getJSONArray("PartsOfMultipartComic").getInt(h));
                        }
                    }

                    if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PhysicalExtensionSet").length(); h++) {

                            JSONArray PhysicalExtensionSet1 = list.getJSONObject(i)
                                    .getJSONArray("PhysicalExtensionSet");
                            PhysicalExtensionSet phs = new PhysicalExtensionSet();

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("ID")) {
                            } else {
                                phs.ID = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("ID");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("IsbnGtinPN")) {
                            } else {
                                phs.IsbnGtinPN = PhysicalExtensionSet1.getJSONObject(h)
                                        .getString("IsbnGtinPN");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("OnStock")) {
                            } else {
                                phs.OnStock = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("OnStock");
                            }

                            int g;

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("OptionSet")) {
                            } else {
                                for (g = 0; g < PhysicalExtensionSet1.getJSONObject(h)
                                        .getJSONArray("OptionSet").length(); g++) {

                                    JSONArray OptionSet1 = PhysicalExtensionSet1.getJSONObject
                                            (h).getJSONArray("OptionSet");
                                    OptionSet os = new OptionSet();

                                    if (OptionSet1.getJSONObject(g)
                                            .isNull("OptionName")) {
                                    } else {
                                        os.OptionName = OptionSet1.getJSONObject(g)
                                                .getString("OptionName");
                                    }

                                    if (OptionSet1.getJSONObject(g)
                                            .isNull("OptionType")) {
                                    } else {
                                        os.OptionType = OptionSet1.getJSONObject(g)
                                                .getString("OptionType");
                                    }
                                    phs.OptionSet.add(os);
                                }

                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("PeriodOfSupply")) {
                            } else {
                                phs.PeriodOfSupply = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("PeriodOfSupply");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("RegionalPrices")) {
                            } else {
                                for (g = 0; g < PhysicalExtensionSet1.getJSONObject(h)
                                        .getJSONArray("RegionalPrices").length(); g++) {

                                    JSONArray RegionalPrices1 = PhysicalExtensionSet1
                                            .getJSONObject(h).getJSONArray("RegionalPrices");
                                    RegionalPrices rp = new RegionalPrices();

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Currency")) {
                                    } else {
                                        rp.Currency = RegionalPrices1.getJSONObject(g)
                                                .getString("Currency");
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Price")) {
                                    } else {
                                        // Price and Tax are read as text and then parsed, so
                                        // numeric and string values both work. Non-numeric text
                                        // throws NumberFormatException, and the method returns
                                        // null.
                                        rp.Price = Float.parseFloat(RegionalPrices1
                                                .getJSONObject(g).getString("Price"));
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Territory")) {
                                    } else {
                                        rp.Territory = RegionalPrices1.getJSONObject(g)
                                                .getString("Territory");
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Tax")) {
                                    } else {
                                        rp.Tax = Float.parseFloat(RegionalPrices1
                                                .getJSONObject(g).getString("Tax"));
                                    }
                                    phs.RegionalPrices.add(rp);
                                }
                            }
                            ci.PhysicalExtensionSet.add(phs);
                        }
                    }

                    if (!list.getJSONObject(i).isNull("PriceList")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PriceList").length(); h++) {

                            JSONArray PriceList = list.getJSONObject(i)
                                    .getJSONArray("PriceList");
                            ShopPrice sp = new ShopPrice();

                            if (PriceList.getJSONObject(h)
                                    .isNull("Currency")) {
                            } else {
                                sp.Currency = PriceList.getJSONObject(h)
                                        .getString("Currency");
                            }

                            if (PriceList.getJSONObject(h)
                                    .isNull("Value")) {
                            } else {
                                // The double is narrowed to float. A value such as 2.99 keeps only
                                // float precision.
                                sp.Value = (float) PriceList.getJSONObject(h)
                                        .getDouble("Value");
                            }

                            ci.PriceList.add(sp);
                        }
                    }

                    if (!list.getJSONObject(i).isNull("Publisher")) {
                        ci.Publisher = (list.getJSONObject(i)
                                .getString("Publisher"));
                    }

                    if (!list.getJSONObject(i).isNull("PublisherId")) {
                        ci.PublisherId = (list.getJSONObject(i).getInt("PublisherId"));
                    }

                    if (!list.getJSONObject(i).isNull("RateCount")) {
                        ci.RateCount = (list.getJSONObject(i).getInt("RateCount"));
                    }

                    if (!list.getJSONObject(i).isNull("Rated")) {
                        ci.Rated = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("Rated")));
                    }

                    if (!list.getJSONObject(i).isNull("ReleaseDate")) {
                        // The value is in seconds, so it is converted to milliseconds for the
                        // Date. For example, "1400000000" becomes 1400000000000 ms.
                        String date = (list.getJSONObject(i).getString("ReleaseDate"));
                        Date d = new Date(Long.parseLong(date) * 1000L);
                        ci.ReleaseDate = d;
                        // The same key is read again with getInt, so ReleaseDateInt keeps the raw
                        // seconds next to the Date.
                        ci.ReleaseDateInt = (list.getJSONObject(i).getInt("ReleaseDate"));
                    }

                    if (!list.getJSONObject(i).isNull("Serie")) {
                        ci.Serie = (list.getJSONObject(i).getString("Serie"));
                    }

                    if (!list.getJSONObject(i).isNull("SerieId")) {
                        ci.SerieId = (list.getJSONObject(i).getInt("SerieId"));
                    }

                    if (!list.getJSONObject(i).isNull("SeriesCurrentParts")) {
                        ci.SeriesCurrentParts = (list.getJSONObject(i)
                                .getInt("SeriesCurrentParts"));
                    }

                    if (!list.getJSONObject(i).isNull("SeriesTotalParts")) {
                        ci.SeriesTotalParts = (list.getJSONObject(i)
                                .getInt("SeriesTotalParts"));
                    }

                    if (!list.getJSONObject(i).isNull("Subtitle")) {
                        ci.Subtitle = (list.getJSONObject(i).getString("Subtitle"));
                    }

                    if (!list.getJSONObject(i).isNull("Teaser")) {
                        ci.Teaser = (list.getJSONObject(i).getString("Teaser"));
                    }

                    if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("TerritoryExceptions").length(); h++) {

                            JSONArray TerritoryList = list.getJSONObject(i).getJSONArray
                                    ("TerritoryExceptions");
                            TerritoryException territoryException = new TerritoryException();

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("AltPriceTier")) {
                            } else {
                                territoryException.AltPriceTier = TerritoryList
                                        .getJSONObject(h).getInt("AltPriceTier");
                            }

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("Locked")) {
                            } else {
                                territoryException.Locked = (TerritoryList
                                        .getJSONObject(h).getBoolean("Locked"));
                            }

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("TerritoryID")) {
                            } else {
                                territoryException.TerritoryID = TerritoryList
                                        .getJSONObject(h).getInt("TerritoryID");
                            }

                            ci.TerritoryExceptions.add(territoryException);
                        }
                    }

                    if (!list.getJSONObject(i).isNull("Textadaption")) {
                        ci.Textadaption = (list.getJSONObject(i).getString("Textadaption"));
                    }

                    if (!list.getJSONObject(i).isNull("Title")) {
                        ci.Title = (list.getJSONObject(i).getString("Title"));
                    }

                    if (!list.getJSONObject(i).isNull("Translator")) {
                        ci.Translator = (list.getJSONObject(i).getString("Translator"));
                    }

                    if (!list.getJSONObject(i).isNull("Version")) {
                        ci.Version = (list.getJSONObject(i).getInt("Version"));
                    }

                    if (!list.getJSONObject(i).isNull("VideoUrls")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("VideoUrls").length(); h++) {

                            JSONArray VideoList = list.getJSONObject(i)
                                    .getJSONArray("VideoUrls");
                            IndexVideo iv = new IndexVideo();

                            if (VideoList.getJSONObject(h)
                                    .isNull("Typ")) {
                            } else {
                                iv.index = (VideoList.getJSONObject(h).getInt("Typ"));
                            }

                            if (VideoList.getJSONObject(h)
                                    .isNull("URL")) {
                            } else {
                                iv.url = VideoList.getJSONObject(h).getString("URL");
                            }

                            ci.VideoList.add(iv);
                        }
                    }

                    // ADD TO PRODUCT LIST
                    if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
                        // Only an exact, case-sensitive match on the listed series name is kept.
                        if (ci.Serie.equals("The Walking Dead") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                    } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                        // The series names in this branch are all different, so an entry matches
                        // at most one test and is added at most once.
                        if (ci.Serie.equals("Star Wars") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Essentials") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Sonderband") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Masters Series") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Jedi") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Episode 1") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars: The Clone Wars") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                    } else if (!context.getString(R.string.PublisherID).equals("0")) {
                        // The resource is parsed again for every entry, and only entries with an
                        // equal PublisherId are kept.
                        if (ci.PublisherId == Integer.parseInt(context.getString(R.string.PublisherID))
                                && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }
                    } else {
                        // The non-short-circuit & reads both resource strings either way. The
                        // result is the same as with &&.
                        if (context.getString(R.string.innerapp).equals("Amazon")
                                & context.getString(R.string.MarketIDSuffix).equals("de.samplevendor")) {
                            // A fixed list of IDs is kept here. Each ID appears once, so an entry
                            // is added at most once. The product list follows the input order, not
                            // the order of these tests.
                            if (ci.ID == 102 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 103 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 104 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 105 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 106 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 107 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 108 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 873 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 874 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 881 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 137 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 138 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 139 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 140 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 724 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 725 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 163 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 164 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 165 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 905 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 907 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 908 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 894 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 920 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1020 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1021 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1022 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1023 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1024 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1025 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                        } else {
                            // With no other filter configured, every entry without age
                            // verification is kept.
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                    }
                }
            }
            // The catalog is returned even if no entry passed the filter.
            return catalog;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


/**
 * Fetches product details from the store service over HTTP and maps the JSON reply onto catalog
 * objects.
 */

	/**
	 * Returns a catalog whose products are ordered by language: the device language first, then
	 * English, then the rest. On a nonzero ErrorCode it returns a catalog carrying the code and
	 * optional message. It returns null when the request, URL parsing or JSON parsing fails. The
	 * network call is blocking, and context is not used.
	 */
	public static CatalogItem queryProductDetailsGet(Context context,
			int prodid) {

		String urlString = "https://" + serviceAdress(context) + "StoreService/QueryProductDetails/" + prodid; // URL to call

		HttpClient client;

		try {
			client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlString);
			get.setHeader("Content-type", "text/json");
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			// The whole response body is read into memory as one string before JSON parsing.
			String lrc = EntityUtils.toString(resEntityGet);
			client.getConnectionManager().shutdown();
			JSONObject jsonproductobject = new JSONObject(lrc);
			JSONObject products = null;
			JSONArray list = null;
			CatalogItem catalog = new CatalogItem();
			Date d = null;

			// An absent or zero ErrorCode means success. Any other value skips parsing, so the
			// product list stays empty and only the error fields are set.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0) {

				if (!jsonproductobject.isNull("Products")) {
					products = jsonproductobject.getJSONObject("Products");
				}
				
				if (products == null) {
					products = new JSONObject();
				}
				if (!products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					// LastUpdate is given in seconds since the epoch, while Date expects
					// milliseconds. For example, "1400000000" becomes 1400000000000 ms. A value
					// that is not numeric throws NumberFormatException, which none of the catch
					// blocks below handle.
					d = new Date(Long.parseLong(date) * 1000L);
					catalog.setDate(d);
				}

				if (!products.isNull("List")) {
					list = products.getJSONArray("List");
				}

				// Without a List array the catalog keeps an empty product list, and the grouping
				// below then yields an empty list.
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						ComicItem ci = new ComicItem();

						if (!list.getJSONObject(i).isNull("Age")) {
							ci.Age = list.getJSONObject(i).getString("Age");
						}

						if (!list.getJSONObject(i).isNull(
								"AssociatedComics")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("AssociatedComics")
									.length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("ID")) {
									associatedComics.ID = list
											.getJSONObject(i)
											.getJSONArray("AssociatedComics")
											.getJSONObject(h).getInt("ID");
								}

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("Subtitle")) {
									associatedComics.Subtitle = list
											.getJSONObject(i)
											.getJSONArray(
													"AssociatedComics")
											.getJSONObject(h).getString(
													"Subtitle");
								}

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("Title")) {
									associatedComics.Title = list
											.getJSONObject(i)
											.getJSONArray("AssociatedComics")
											.getJSONObject(h).getString(
													"Title");
								}

								// An entry is added even when none of its fields are present, so
								// list sizes match the JSON array lengths.
								ci.associatedComics
										.add(associatedComics);

							}
						}

						// Each element must be numeric. getInt throws JSONException otherwise,
						// which aborts the entire parse.
						if (!list.getJSONObject(i).isNull(
								"AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("AssociatedProducts")
									.length(); h++) {

								ci.AssociatedProducts.add(list
										.getJSONObject(i)
										.getJSONArray(
												"AssociatedProducts")
										.getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull("Author")) {
							ci.Author = list.getJSONObject(i).getString(
									"Author");
						}

						if (!list.getJSONObject(i).isNull("Coloring")) {
							ci.Coloring = list.getJSONObject(i).getString(
									"Coloring");
						}

						if (!list.getJSONObject(i).isNull("CoverArtist")) {
							ci.CoverArtist = list.getJSONObject(i)
									.getString("CoverArtist");
						}

						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							ci.CoverThumbURL = new IndexURL();
							// A malformed cover URL throws MalformedURLException, which is caught
							// below and makes the whole method return null, not just skip this
							// item.
							ci.CoverThumbURL.url = new URL(list
									.getJSONObject(i).getString(
											"CoverThumbURL"));
						}

						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list
									.getJSONObject(i)
									.getString("CoverURL"));
						}

						if (!list.getJSONObject(i).isNull("Description")) {
							ci.Description = list.getJSONObject(i)
									.getString("Description");
						}

						if (!list.getJSONObject(i).isNull("Direction")) {
							// Boolean.parseBoolean maps any text other than "true" (in any case)
							// to false, so an unexpected value quietly becomes false. Fields read
							// with getBoolean instead throw JSONException on such values, and that
							// makes the method return null.
							ci.Direction = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"Direction"));
						}

						if (!list.getJSONObject(i).isNull("Download")) {
							ci.Download = list.getJSONObject(i).getInt(
									"Download");
						}

						if (!list.getJSONObject(i).isNull("Drawings")) {
							ci.Drawings = list.getJSONObject(i)
									.getString("Drawings");
						}

						if (!list.getJSONObject(i).isNull("FlatAllowed")) {
							// Unlike the string-parsed flags, getBoolean throws for a value it
							// cannot read as a boolean, and that discards the whole response.
							ci.FlatAllowed = list.getJSONObject(i)
									.getBoolean("FlatAllowed");
						}

						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("Genres").length(); h++) {

								ci.Genres.add(list.getJSONObject(i)
										.getJSONArray("Genres").getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull("HasFear")) {
							ci.HasFear = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasFear"));
						}

						if (!list.getJSONObject(i).isNull("HasSex")) {
							ci.HasSex = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasSex"));
						}

						if (!list.getJSONObject(i).isNull("HasSounds")) {
							ci.HasSounds = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasSounds"));
						}

						if (!list.getJSONObject(i).isNull("HasViolence")) {
							ci.HasViolence = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"HasViolence"));
						}

						if (!list.getJSONObject(i).isNull("ID")) {
							ci.ID = list.getJSONObject(i).getInt("ID");
						}

						if (!list.getJSONObject(i).isNull("Inking")) {
							ci.Inking = list.getJSONObject(i).getString(
									"Inking");
						}

						if (!list.getJSONObject(i).isNull("IsColored")) {
							ci.IsColored = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"IsColored"));
						}

						if (!list.getJSONObject(i).isNull("IsLocked")) {
							ci.IsLocked = Boolean.parseBoolean(list
									.getJSONObject(i).getString("IsLocked"));
						}

						if (!list.getJSONObject(i).isNull("IsPhysical")) {
							ci.IsPhysical = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"IsPhysical"));
						}

						if (!list.getJSONObject(i).isNull("IsTrail")) {
							ci.IsTrail = Boolean.parseBoolean(list
									.getJSONObject(i).getString("IsTrail"));
						}

						if (!list.getJSONObject(i).isNull("Language")) {
							ci.Language = list.getJSONObject(i).getString(
									"Language");
						}

						if (!list.getJSONObject(i).isNull("LastReadPage")) {
							ci.LastReadPage = list.getJSONObject(i)
									.getInt("LastReadPage");
						}

						if (!list.getJSONObject(i)
								.isNull("LastReadPanel")) {
							ci.LastReadPanel = list.getJSONObject(i)
									.getInt("LastReadPanel");
						}

						if (!list.getJSONObject(i)
								.isNull("LastTimeRead")) {
							ci.LastTimeRead = list.getJSONObject(i)
									.getInt("LastTimeRead");
						}

						if (!list.getJSONObject(i).isNull("LastUpdate")) {
							ci.LastUpdate = list.getJSONObject(i).getInt(
									"LastUpdate");
						}

						if (!list.getJSONObject(i).isNull("Likes")) {
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						}

						if (!list.getJSONObject(i).isNull("MarketID")) {
							ci.MarketID = list.getJSONObject(i).getString(
									"MarketID");
						}

						if (!list.getJSONObject(i).isNull(
								"NeedsAgeVerification")) {
							ci.NeedsAgeVerification = list.getJSONObject(
									i).getBoolean("NeedsAgeVerification");
						}

						if (!list.getJSONObject(i).isNull(
								"NrSoldDuringPeriod")) {
							ci.NrSoldDuringPeriod = list.getJSONObject(i)
									.getInt("NrSoldDuringPeriod");
						}

						if (!list.getJSONObject(i).isNull("OriginalTitle")) {
							ci.OriginalTitle = list.getJSONObject(i)
									.getString("OriginalTitle");
						}

						if (!list.getJSONObject(i).isNull("Pages")) {
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						}

						if (!list.getJSONObject(i).isNull(
								"PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray(
											"PartsOfMultipartComic")
									.length(); h++) {

								ci.PartsOfMultipartComic.add(list
										.getJSONObject(i)
										.getJSONArray(
												"PartsOfMultipartComic")
										.getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull(
								"PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray(
											"PhysicalExtensionSet")
									.length(); h++) {

								JSONArray PhysicalExtensionSet = list
										.getJSONObject(i)
										.getJSONArray(
												"PhysicalExtensionSet");

								PhysicalExtensionSet phs = new PhysicalExtensionSet();

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("ID")) {
									phs.ID = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"ID");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("IsbnGtinPN")) {
									phs.IsbnGtinPN = PhysicalExtensionSet
											.getJSONObject(h).getString(
													"IsbnGtinPN");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("OnStock")) {
									phs.OnStock = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"OnStock");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("OptionSet")) {
									for (int g = 0; g < PhysicalExtensionSet
											.getJSONObject(h)
											.getJSONArray("OptionSet")
											.length(); g++) {

										JSONArray OptionSet = PhysicalExtensionSet
												.getJSONObject(h)
												.getJSONArray(
														"OptionSet");

										OptionSet os = new OptionSet();

										if (!OptionSet
												.getJSONObject(g)
												.isNull("OptionName")) {
											os.OptionName = OptionSet
													.getJSONObject(g)
													.getString(
															"OptionName");
										}

										if (!OptionSet
												.getJSONObject(g)
												.isNull("OptionType")) {
											os.OptionType = OptionSet
													.getJSONObject(g)
													.getString(
															"OptionType");
										}

										phs.OptionSet.add(os);
									}
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("PeriodOfSupply")) {
									phs.PeriodOfSupply = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"PeriodOfSupply");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet
											.getJSONObject(h)
											.getJSONArray("RegionalPrices")
											.length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet
												.getJSONObject(h)
												.getJSONArray(
														"RegionalPrices");
										RegionalPrices rp = new RegionalPrices();

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Currency")) {
											rp.Currency = RegionalPrices
													.getJSONObject(g)
													.getString(
															"Currency");
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Price")) {
											// Price and Tax are read as strings and parsed to
											// float. Non-numeric text throws
											// NumberFormatException, which is not among the caught
											// exceptions.
											rp.Price = Float.parseFloat(RegionalPrices
													.getJSONObject(g)
													.getString("Price"));
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Territory")) {
											rp.Territory = RegionalPrices
													.getJSONObject(g)
													.getString(
															"Territory");
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Tax")) {
											rp.Tax = Float.parseFloat(RegionalPrices
													.getJSONObject(g)
													.getString("Tax"));
										}
										phs.RegionalPrices.add(rp);
									}
								}
								ci.PhysicalExtensionSet.add(phs);
							}
						}

						if (!list.getJSONObject(i).isNull("PriceList")) {

							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i)
										.getJSONArray("PriceList");

								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull(
										"Currency")) {
									sp.Currency = PriceList.getJSONObject(h)
											.getString("Currency");
								}

								if (!PriceList.getJSONObject(h).isNull(
										"Value")) {
									// Value is read as a double and narrowed to float, so
									// precision beyond float is lost.
									sp.Value = (float) PriceList.getJSONObject(
											h).getDouble("Value");
								}

								ci.PriceList.add(sp);
							}
						}

						if (!list.getJSONObject(i).isNull("Publisher")) {
							ci.Publisher = list.getJSONObject(i).getString(
									"Publisher");
						}

						if (!list.getJSONObject(i).isNull("PublisherId")) {
							ci.PublisherId = list.getJSONObject(i).getInt(
									"PublisherId");
						}

						if (!list.getJSONObject(i).isNull("RateCount")) {
							ci.RateCount = list.getJSONObject(i).getInt(
									"RateCount");
						}

						if (!list.getJSONObject(i).isNull("Rated")) {
							ci.Rated = Boolean.parseBoolean(list
									.getJSONObject(i).getString("Rated"));
						}

						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString(
									"ReleaseDate");
							// ReleaseDate uses the same seconds-to-milliseconds conversion.
							// ReleaseDateInt keeps the raw seconds value read through getInt.
							d = new Date(Long.parseLong(date) * 1000L);

							ci.ReleaseDate = d;
							// getInt also accepts a numeric string, so a quoted value is read the
							// same way as a number.
							ci.ReleaseDateInt = list.getJSONObject(i)
									.getInt("ReleaseDate");
						}

						if (!list.getJSONObject(i).isNull("Serie")) {
							ci.Serie = list.getJSONObject(i).getString(
									"Serie");
						}

						if (!list.getJSONObject(i).isNull("SerieId")) {
							ci.SerieId = list.getJSONObject(i).getInt(
									"SerieId");
						}

						if (!list.getJSONObject(i).isNull(
								"SeriesCurrentParts")) {
							ci.SeriesCurrentParts = list.getJSONObject(i)
									.getInt("SeriesCurrentParts");
						}

						if (!list.getJSONObject(i).isNull(
								"SeriesTotalParts")) {
							ci.SeriesTotalParts = list.getJSONObject(i)
									.getInt("SeriesTotalParts");
						}

						if (!list.getJSONObject(i).isNull("Subtitle")) {
							ci.Subtitle = list.getJSONObject(i).getString(
									"Subtitle");
						}

						if (!list.getJSONObject(i).isNull("Teaser")) {
							ci.Teaser = list.getJSONObject(i).getString(
									"Teaser");
						}

						if (!list.getJSONObject(i).isNull(
								"TerritoryExceptions")) {

							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("TerritoryExceptions")
									.length(); h++) {
								JSONArray TerritoryList = list.getJSONObject(
										i).getJSONArray("TerritoryExceptions");

								TerritoryException territoryException = new TerritoryException();
								if (!TerritoryList.getJSONObject(h).isNull(
										"AltPriceTier")) {
									territoryException.AltPriceTier = TerritoryList
											.getJSONObject(h).getInt(
													"AltPriceTier");
								}

								if (!TerritoryList.getJSONObject(h).isNull(
										"Locked")) {
									territoryException.Locked = TerritoryList
											.getJSONObject(h).getBoolean(
													"Locked");
								}

								if (!TerritoryList.getJSONObject(h).isNull(
										"TerritoryID")) {
									territoryException.TerritoryID = TerritoryList
											.getJSONObject(h).getInt(
													"TerritoryID");
								}

								ci.TerritoryExceptions
										.add(territoryException);
							}
						}

						if (!list.getJSONObject(i).isNull("Textadaption")) {
							ci.Textadaption = list.getJSONObject(i)
									.getString("Textadaption");
						}

						if (!list.getJSONObject(i).isNull("Title")) {
							ci.Title = list.getJSONObject(i)
									.getString("Title");
						}

						if (!list.getJSONObject(i).isNull("Translator")) {
							ci.Translator = list.getJSONObject(i)
									.getString("Translator");
						}

						if (!list.getJSONObject(i).isNull("Version")) {
							ci.Version = list.getJSONObject(i)
									.getInt("Version");
						}

						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i)
										.getJSONArray("VideoUrls");

								IndexVideo iv = new IndexVideo();
								if (!VideoList.getJSONObject(h).isNull(
										"Typ")) {
									iv.index = VideoList.getJSONObject(h)
											.getInt("Typ");
								}
								if (!VideoList.getJSONObject(h).isNull(
										"URL")) {
									iv.url = VideoList.getJSONObject(h)
											.getString("URL");
								}

								ci.VideoList.add(iv);

							}
						}

						// Items are appended in server order. The language grouping below reorders
						// them.
						catalog.getProductList().add(ci);

					}
				}
			} else {
				// Message is optional, so only the code is guaranteed on the error path.
				catalog.setErrorCode(jsonproductobject
						.getInt("ErrorCode"));
				if (!jsonproductobject.isNull("Message")) {
					catalog.setMessage(jsonproductobject
							.getString("Message"));}
			}
			
			// Group products by language, then order them: device language first, English next, the rest after
			ArrayList<ComicItem> lc = catalog.getProductList();
			HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
			for (ComicItem comi : lc) {
				if (kmlci.get(comi.Language) != null ) {
					ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}else{
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}	
			
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>(); 
				
	
			// Locale.getLanguage() gives a lower-case code such as "de", so it is upper-cased to
			// "DE" before the lookup. Language values from the server only match when they use
			// that same upper-case form. The device group is taken out of the map, so it is not
			// appended again by the loop below.
			if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
				// lc1 now points to the list stored in the map, not a copy. The English items are
				// appended to that list, and the result is set on the catalog.
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}  
			
			// If the device language is English, the "EN" group was already removed above, so this
			// branch is skipped and English items appear only once.
			if (kmlci.get("EN") != null) {
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			} 
			// The remaining groups come out in HashMap iteration order, which is not defined, so
			// their relative order can differ between runs. Within each group, items keep the
			// server's order. Items whose Language is absent share the null key and end up here.
			Iterator<String> it = kmlci.keySet().iterator();
			
			
			 while (it.hasNext()){
			        String key = (String) it.next();
			        lc1.addAll(kmlci.get(key));
			}
				
			catalog.setProductList(lc1);
			return catalog;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This is reached only after one of the caught exceptions, so callers must handle null
		// separately from an error catalog.
		return null;
	}


/**
 * Provides static helpers that query the product service over HTTP and map its JSON replies onto
 * model objects.
 */

	/*
	 * Queries the store service for a product's details, parses the JSON reply into
	 * a ComicItem, and returns that item only if it suits the market the app is built for.
	 */
	public static ComicItem queryProductItemDetailsGet(Context context, int id) {

		// The method returns null on a service error code, on a missing Product, on a caught I/O,
		// URL or JSON exception, and for any product that the build's filter rejects. It returns a
		// ComicItem only when that filter accepts it.
		String response = null;
		String queryString = "https://" + serviceAdress(context) + "ProductService/QueryProductDetails/" + id;

		try {

			HttpClient connection = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(queryString);
			httpGet.setHeader("Content-type", "text/json");
			// execute blocks until the reply arrives. On Android this must run off the main
			// thread.
			HttpResponse httpResponse = connection.execute(httpGet);
			response = EntityUtils.toString(httpResponse.getEntity());
			connection.getConnectionManager().shutdown();

			// A reply that is not a JSON object throws JSONException, and the method then returns
			// null.
			JSONObject jsonproductobject = new JSONObject(response);
			JSONObject productobject = null;
			CatalogItem catalogobject 	 = new CatalogItem();
			
			// A nonzero ErrorCode is stored only on the local catalogobject, so the caller of this
			// method sees just null. A missing or JSON-null ErrorCode counts as success.
			if(	(!jsonproductobject.isNull("ErrorCode")) &&
				(jsonproductobject.getInt("ErrorCode") != 0) ) {
				
				catalogobject.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				
				if(!jsonproductobject.isNull("Message")) {
					catalogobject.setMessage(jsonproductobject.getString("Message"));
				}
				
			} else {
				
				// When Product is absent or JSON null, no ComicItem is built and the method falls
				// through to return null.
				if(!jsonproductobject.isNull("Product")) {
					productobject = jsonproductobject.getJSONObject("Product");
				}
				
				if(productobject != null) {

					// isNull is true both for an absent key and for an explicit JSON null. Either
					// way the matching ComicItem field keeps its default value.
					ComicItem	product 		 = new ComicItem();

					if(!productobject.isNull("Age")) {
						product.Age = productobject.getString("Age");
					}

					if(!productobject.isNull("AssociatedComics")) {
						for (int i=0; i<productobject.getJSONArray("AssociatedComics").length(); i++) {
							AssociatedComics comics = new AssociatedComics();
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("ID")) {
								comics.ID = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getInt("ID");
							}
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("Subtitle")) {
								comics.Subtitle = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getString("Subtitle");
							}
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("Title")) {
								comics.Title = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getString("Title");
							}
							// An entry is added even when its ID, Subtitle and Title are all
							// missing, so the list length always matches the JSON array.
							product.associatedComics.add(comics);
						}
					}

					if(!productobject.isNull("AssociatedProducts")) {
						for (int i=0; i<productobject.getJSONArray("AssociatedProducts").length(); i++) {							
							product.AssociatedProducts.add(productobject.getJSONArray("AssociatedProducts").getInt(i));
						}
					}

					if(!productobject.isNull("Author")) {
						product.Author = productobject.getString("Author");
					}

					if(!productobject.isNull("Coloring")) {
						product.Coloring = productobject.getString("Coloring");
					}

					if(!productobject.isNull("CoverArtist")) {
						product.CoverArtist = productobject.getString("CoverArtist");
					}

					if(!productobject.isNull("CoverThumbURL")) {
						product.CoverThumbURL = new IndexURL();
						// A malformed cover URL throws MalformedURLException. This discards the
						// whole product, and the method returns null.
						product.CoverThumbURL.url = new URL(productobject.getString("CoverThumbURL"));
					}

					if(!productobject.isNull("CoverURL")) {
						product.CoverURL = new IndexURL();
						product.CoverURL.url = new URL(productobject.getString("CoverURL"));
					}

					if(!productobject.isNull("Description")) {
						product.Description = productobject.getString("Description");
					}

					if(!productobject.isNull("Direction")) {
						// The value is read as a string and passed to Boolean.parseBoolean, so
						// only "true" in any letter case gives true. A JSON true arrives as
						// "true", and anything else, such as 1 or "yes", quietly becomes false.
						// The other Has* and Is* flags follow the same rule.
						product.Direction = Boolean.parseBoolean(productobject.getString("Direction"));
					}

					if(!productobject.isNull("Download")) {
						product.Download = productobject.getInt("Download");
					}

					if(!productobject.isNull("Drawings")) {
						product.Drawings = productobject.getString("Drawings");
					}

					if(!productobject.isNull("FlatAllowed")) {
						// getBoolean does not fall back to false on an unexpected value. It throws
						// JSONException for values that are neither a boolean nor "true"/"false",
						// and this method then returns null for the whole product.
						product.FlatAllowed = productobject.getBoolean("FlatAllowed");
					}

					if(!productobject.isNull("Genres")) {
						for(int i=0;i<productobject.getJSONArray("Genres").length();i++) {
							product.Genres.add(productobject.getJSONArray("Genres").getInt(i));
						}
					}

					if(!productobject.isNull("HasFear")) {
						product.HasFear = Boolean.parseBoolean(productobject.getString("HasFear"));
					}

					if(!productobject.isNull("HasSex")) {
						product.HasSex = Boolean.parseBoolean(productobject.getString("HasSex"));
					}

					if(!productobject.isNull("HasSounds")) {
						product.HasSounds = Boolean.parseBoolean(productobject.getString("HasSounds"));
					}

					if(!productobject.isNull("HasViolence")) {
						product.HasViolence = Boolean.parseBoolean(productobject.getString("HasViolence"));
					}

					if(!productobject.isNull("ID")) {
						product.ID = productobject.getInt("ID");
					}

					if(!productobject.isNull("Inking")) {
						product.Inking = productobject.getString("Inking");
					}

					if(!productobject.isNull("IsColored")) {
						product.IsColored = Boolean.parseBoolean(productobject.getString("IsColored"));
					}

					if(!productobject.isNull("IsLocked")) {
						product.IsLocked = Boolean.parseBoolean(productobject.getString("IsLocked"));
					}

					if(!productobject.isNull("IsPhysical")) {
						product.IsPhysical = Boolean.parseBoolean(productobject.getString("IsPhysical"));
					}

					if(!productobject.isNull("IsTrail")) {
						product.IsTrail = Boolean.parseBoolean(productobject.getString("IsTrail"));
					}
					
					if(!productobject.isNull("Language")) {
						product.Language = productobject.getString("Language");
					}		

					if(!productobject.isNull("LastReadPage")) {
						product.LastReadPage = productobject.getInt("LastReadPage");
					}

					if(!productobject.isNull("LastReadPanel")) {
						product.LastReadPanel = productobject.getInt("LastReadPanel");
					}

					if(!productobject.isNull("LastTimeRead")) {
						product.LastTimeRead = productobject.getInt("LastTimeRead");
					}

					if(!productobject.isNull("LastUpdate")) {
						product.LastUpdate = productobject.getInt("LastUpdate");
					}

					if(!productobject.isNull("Likes")) {
						product.Likes = productobject.getInt("Likes");
					}

					if(!productobject.isNull("MarketID")) {
						product.MarketID = productobject.getString("MarketID");
					}

					if(!productobject.isNull("NeedsAgeVerification")) {
						product.NeedsAgeVerification = productobject.getBoolean("NeedsAgeVerification");
					}

					if(!productobject.isNull("NrSoldDuringPeriod")) {
						product.NrSoldDuringPeriod = productobject.getInt("NrSoldDuringPeriod");
					}

					if(!productobject.isNull("OriginalTitle")) {
						product.OriginalTitle = productobject.getString("OriginalTitle");
					}

					if(!productobject.isNull("Pages")) {
						product.Pages = productobject.getInt("Pages");
					}

					if(!productobject.isNull("PartsOfMultipartComic")) {
						for(int i=0; i<productobject.getJSONArray("PartsOfMultipartComic").length(); i++) {
							product.PartsOfMultipartComic.add(productobject.getJSONArray("PartsOfMultipartComic").getInt(i));
						}
					}

					if(!productobject.isNull("PhysicalExtensionSet")) {
						for (int i=0; i<productobject.getJSONArray("PhysicalExtensionSet").length(); i++) {
							JSONArray PhysicalExtensionSet = productobject.getJSONArray("PhysicalExtensionSet");
							PhysicalExtensionSet physicalextensionset = new PhysicalExtensionSet();
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("ID")) {								
								physicalextensionset.ID = PhysicalExtensionSet.getJSONObject(i).getInt("ID");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("IsbnGtinPN")) {								
								physicalextensionset.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(i).getString("IsbnGtinPN");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("OnStock")) {								
								physicalextensionset.OnStock = PhysicalExtensionSet.getJSONObject(i).getInt("OnStock");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("OptionSet")) {
								for (int j=0; j<PhysicalExtensionSet.getJSONObject(i).getJSONArray("OptionSet").length(); j++) {
									JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(i).getJSONArray("OptionSet");
									OptionSet option = new OptionSet();
									if(!OptionSet.getJSONObject(j).isNull("OptionName")) {
										option.OptionName = OptionSet.getJSONObject(j).getString("OptionName");
									}
									if(!OptionSet.getJSONObject(j).isNull("OptionType")) {
										option.OptionType = OptionSet.getJSONObject(j).getString("OptionType");
									}									
									physicalextensionset.OptionSet.add(option);
								}
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("PeriodOfSupply")) {								
								physicalextensionset.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(i).getInt("PeriodOfSupply");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("RegionalPrices")) {
								for (int j=0; j<PhysicalExtensionSet.getJSONObject(i).getJSONArray("RegionalPrices").length(); j++) {
									JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(i).getJSONArray("RegionalPrices");
									RegionalPrices prices = new RegionalPrices();
									if(!RegionalPrices.getJSONObject(j).isNull("Currency")) {
										prices.Currency = RegionalPrices.getJSONObject(j).getString("Currency");
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Price")) {
										prices.Price = Float.parseFloat(RegionalPrices.getJSONObject(j).getString("Price"));
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Territory")) {
										prices.Territory = RegionalPrices.getJSONObject(j).getString("Territory");
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Tax")) {
										prices.Tax = Float.parseFloat(RegionalPrices.getJSONObject(j).getString("Tax"));
									}									
									physicalextensionset.RegionalPrices.add(prices);
								}
							}
							product.PhysicalExtensionSet.add(physicalextensionset);
						}
					}

					if(!productobject.isNull("PriceList")) {						
						for(int i=0; i<productobject.getJSONArray("PriceList").length(); i++) {
							JSONArray PriceList = productobject.getJSONArray("PriceList");
							ShopPrice pricelist = new ShopPrice();
							if(!PriceList.getJSONObject(i).isNull("Currency")) {								
								pricelist.Currency = PriceList.getJSONObject(i).getString("Currency");
						}
							if(!PriceList.getJSONObject(i).isNull("Value")) {								
								// The price is read as a double and narrowed to float, so values
								// carrying more than about seven significant digits lose
								// precision.
								pricelist.Value = (float) PriceList.getJSONObject(i).getDouble("Value");
							}
							product.PriceList.add(pricelist);							
						}
					}

					if(!productobject.isNull("Publisher")) {
						product.Publisher = productobject.getString("Publisher");
					}

					if(!productobject.isNull("PublisherId")) {
						product.PublisherId = productobject.getInt("PublisherId");
					}

					if(!productobject.isNull("RateCount")) {
						product.RateCount = productobject.getInt("RateCount");
					}

					if(!productobject.isNull("Rated")) {
						product.Rated = Boolean.parseBoolean(productobject.getString("Rated"));
					}

					if(!productobject.isNull("ReleaseDate")) {	
						String time_date = productobject.getString("ReleaseDate");
						// ReleaseDate is taken as seconds since the epoch and scaled to
						// milliseconds in long arithmetic. For example, 1400000000 s × 1000 =
						// 1.4e12 ms, which is far beyond the int range. A value that is not a
						// plain integer string makes Long.parseLong throw NumberFormatException,
						// which is not caught here.
						Date d = new Date(Long.parseLong(time_date)*1000L);
						product.ReleaseDate = d;
						// This stores the same ReleaseDate value again, this time as an int number
						// of seconds.
						product.ReleaseDateInt = productobject.getInt("ReleaseDate");
					}

					if(!productobject.isNull("Serie")) {
						product.Serie = productobject.getString("Serie");
					}

					if(!productobject.isNull("SerieId")) {
						product.SerieId = productobject.getInt("SerieId");
					}

					if(!productobject.isNull("SeriesCurrentParts")) {
						product.SeriesCurrentParts = productobject.getInt("SeriesCurrentParts");
					}

					if(!productobject.isNull("SeriesTotalParts")) {
						product.SeriesTotalParts = productobject.getInt("SeriesTotalParts");
					}

					if(!productobject.isNull("Subtitle")) {
						product.Subtitle = productobject.getString("Subtitle");
					}

					if(!productobject.isNull("Teaser")) {
						product.Teaser = productobject.getString("Teaser");
					}

					if(!productobject.isNull("TerritoryExceptions")) {
						for (int i=0; i<productobject.getJSONArray("TerritoryExceptions").length(); i++) {
							JSONArray TerritoryList = productobject.getJSONArray("TerritoryExceptions");
							TerritoryException territoryexception = new TerritoryException();
							if(!TerritoryList.getJSONObject(i).isNull("AltPriceTier")) {								
								territoryexception.AltPriceTier = TerritoryList.getJSONObject(i).getInt("AltPriceTier");
							}
							if(!TerritoryList.getJSONObject(i).isNull("Locked")) {								
								territoryexception.Locked = TerritoryList.getJSONObject(i).getBoolean("Locked");
							}
							if(!TerritoryList.getJSONObject(i).isNull("TerritoryID")) {								
								territoryexception.TerritoryID = TerritoryList.getJSONObject(i).getInt("TerritoryID");
							}	
							product.TerritoryExceptions.add(territoryexception);								
						}
					}

					if(!productobject.isNull("Textadaption")) {
						product.Textadaption = productobject.getString("Textadaption");
					}

					if(!productobject.isNull("Title")) {
						product.Title = productobject.getString("Title");
					}

					if(!productobject.isNull("Translator")) {
						product.Translator = productobject.getString("Translator");
					}

					if(!productobject.isNull("Version")) {
						product.Version = productobject.getInt("Version");
					}

					if(!productobject.isNull("VideoUrls")) {
						for(int i=0; i<productobject.getJSONArray("VideoUrls").length(); i++) {
							JSONArray VideoList = productobject.getJSONArray("VideoUrls");
							IndexVideo videolist = new IndexVideo();
							if(!VideoList.getJSONObject(i).isNull("Typ")) {								
								// The "Typ" value from the reply is stored as the video's index.
								videolist.index = VideoList.getJSONObject(i).getInt("Typ");
							}
							if(!VideoList.getJSONObject(i).isNull("URL")) {								
								videolist.url = VideoList.getJSONObject(i).getString("URL");
							}
							product.VideoList.add(videolist);
						}
					} 
			            
			        // product.Serie is read before NeedsAgeVerification on every branch of this
			        // check. A reply without "Serie" therefore throws NullPointerException, and
			        // none of the catch blocks below handle it. The & operator evaluates both
			        // sides, and since neither side has side effects, this only affects cost.
			        if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
	                //TWD app
                    if ((product.Serie.equals("The Walking Dead")) &  (product.NeedsAgeVerification == false)) {
                       
                      return product;
                    }
                    
                  } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                      //SW app
                      if ((product.Serie.equals("Star Wars") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars Essentials") & (product.NeedsAgeVerification == false))) {
                        
                        return product;
                        
                      } else if ((product.Serie.equals("Star Wars Sonderband") &  (product.NeedsAgeVerification == false))) {
                        
                        catalogobject.getProductList().add(product);
                        
                      }
                            
                      // This is a separate if rather than an else-if. It is reached for every
                      // product that the Star Wars checks above did not already return.
                      if ((product.Serie.equals("Star Wars Masters Series") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Jedi") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars Episode 1") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars: The Clone Wars") &  (product.NeedsAgeVerification == false))) {
                        
                        return product;
                      }
	                  
			        } else {
			        	// A PublisherID resource of "0" switches off the publisher filter and
			        	// sends control to the fallback rules. Any other value must be a decimal
			        	// integer, because Integer.parseInt throws NumberFormatException
			        	// otherwise, and that exception is not caught.
			        	if (!context.getString(R.string.PublisherID).equals("0")) {
			        		if ((product.PublisherId == Integer.parseInt(context.getString(R.string.PublisherID))) &  (product.NeedsAgeVerification == false)) {
						           	return product;
						       }
						} else {
							if ((context.getString(R.string.innerapp).equals("Amazon")) & (context.getString(R.string.MarketIDSuffix).equals("de.syvelin"))) {
					        	// In this build only the IDs listed below are returned, and each
					        	// of them also needs NeedsAgeVerification to be false. The |
					        	// operator evaluates every term. Adding an ID means adding another
					        	// term in the same form.
					        	if(((product.ID == 102) & (product.NeedsAgeVerification == false)) |
                        ((product.ID == 103) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 104) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 105) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 106) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 107) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 108) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 873) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 874) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 881) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 137) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 138) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 139) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 140) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 724) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 725) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 163) & (product.NeedsAgeVerification == false)) | 
					        	   ((product.ID == 164) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 165) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 905) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 907) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 908) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 894) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 920) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 1020) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1021) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1022) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1023) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1024) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1025) & (product.NeedsAgeVerification == false)) 
                     ) {
					               	return product;
					        	}
				            } else {
				            	// The country comes from the app's default shared preferences
				            	// under the key "AppCountry".
				            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
				            		String country = app_preferences.getString("AppCountry", "");
				            	
					        	// Products from publisher 7 are returned for the three listed
					        	// countries whatever their NeedsAgeVerification flag is. Outside
					        	// those countries they are never returned. If AppCountry was never
					        	// stored, the lookup gives its default, which matches none of the
					        	// three names, so these products are dropped.
					        	if ((product.PublisherId == 7) &
					        		(country.equals("Deutschland") | country.equals("Schweiz") | country.equals("Österreich"))) {
							       	return product;
							    } else if ((product.PublisherId != 7) & (product.NeedsAgeVerification == false)) {
						            return product;
						        }
				            }
	               		}
    				}
				} 
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}	


/**
 * This is a stateless helper that holds only static methods.
 */

    /**
     * Lädt die Featured-Produkte vom Server, filtert sie für die aktuelle App
     * und sortiert sie nach Sprache.
     *
     * GET
     *
     * @param context
     * @return der Katalog oder null bei einem Fehler
     */
    public static CatalogItem queryFeatureProductsGet(Context context) {
        HttpClient connection;
        HttpGet request;
        String response;
        String query = "https://" + serviceAdress(context) + "StoreService/QueryFeatureProducts";
        String PublisherID = context.getString(R.string.PublisherID);
        // A PublisherID of "0" requests all publishers. Any other value is appended as a path
        // segment, for example "12" gives ".../QueryFeatureProducts/12".
        if (!PublisherID.equals("0")) {
            query = query.concat(new StringBuilder("/").append(PublisherID)
                    .toString());
        }

        try {
            // prüft nur, ob die Adresse gültig ist
            new URI(query);
            // The request runs synchronously on the calling thread, so on Android this method must
            // be called off the main thread.
            connection = new DefaultHttpClient();
            request = new HttpGet(query);
            request.setHeader("Content-type", "text/json");
            response = EntityUtils.toString(connection.execute(request)
                    .getEntity());
            connection.getConnectionManager().shutdown();

            // The response body must be a JSON object. An array or plain text here throws
            // JSONException, and the method then returns null.
            JSONObject jsonproductobject = new JSONObject(response);
            JSONArray ja = null;
            JSONArray Images = null;

            CatalogItem catalog = new CatalogItem();

            // prüfen ob Fehlermeldung oder nicht. 0 ist kein Fehler.
            if (!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode") != 0) {
                // A non-zero ErrorCode means Products is ignored. The catalog is still returned,
                // with the error code, the optional message and an empty product list, so callers
                // must check the error code and not only null.
                catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
                if (!jsonproductobject.isNull("Message")) {
                    catalog.setMessage(jsonproductobject
                            .getString("Message"));
                }
            } else if (!jsonproductobject.isNull("Products")) {
                ja = jsonproductobject.getJSONArray("Products");
            }

            // ja stays null on an error response or a missing Products key. In either case the
            // product loop is skipped and an empty, sorted list follows.
            if (ja != null) {
                // Ergebnisse in einen Comicarray laden
                for (int i = 0; i < ja.length(); i++) {
                    ComicItem ci = new ComicItem();

                    // isNull is true both for a missing key and for an explicit JSON null. In
                    // those cases the field keeps the default set by ComicItem.
                    if (!ja.getJSONObject(i).isNull("Age")) {
                        ci.Age = ja.getJSONObject(i).getString("Age");
                    }

                    if (!ja.getJSONObject(i).isNull("AssociatedComics")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("AssociatedComics").length(); itmp++) {
                            AssociatedComics associatedComics = new AssociatedComics();
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("ID")) {
                                associatedComics.ID = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getInt("ID");
                            }
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("Subtitle")) {
                                associatedComics.Subtitle = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getString("Subtitle");
                            }
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("Title")) {
                                associatedComics.Title = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getString("Title");
                            }
                            // Each associated comic is added even when all three of its fields are
                            // missing, so the list length always equals the JSON array length.
                            ci.associatedComics.add(associatedComics);
                        }
                    }


                    if (!ja.getJSONObject(i).isNull("AssociatedProducts")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("AssociatedProducts").length(); itmp++) {
                            ci.AssociatedProducts.add(ja.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(itmp));
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Author")) {
                        ci.Author = ja.getJSONObject(i).getString("Author");
                    }

                    if (!ja.getJSONObject(i).isNull("Coloring")) {
                        ci.Coloring = ja.getJSONObject(i).getString("Coloring");
                    }

                    if (!ja.getJSONObject(i).isNull("CoverArtist")) {
                        ci.CoverArtist = ja.getJSONObject(i)
                                .getString("CoverArtist");
                    }

                    if (!ja.getJSONObject(i).isNull("CoverThumbURL")) {
                        ci.CoverThumbURL = new IndexURL();
                        // new URL throws MalformedURLException on an invalid address, which aborts
                        // parsing of the entire catalog, not just this field.
                        ci.CoverThumbURL.url = new URL(ja.getJSONObject(i)
                                .getString("CoverThumbURL"));
                    }

                    if (!ja.getJSONObject(i).isNull("CoverURL")) {
                        ci.CoverURL = new IndexURL();
                        ci.CoverURL.url = new URL(ja.getJSONObject(i).getString(
                                "CoverURL"));
                    }

                    if (!ja.getJSONObject(i).isNull("Description")) {
                        ci.Description = ja.getJSONObject(i).getString(
                                "Description");
                    }

                    if (!ja.getJSONObject(i).isNull("Direction")) {
                        // Boolean.parseBoolean yields true only for the text "true", in any case.
                        // Every other value, such as "1" or "yes", yields false and never throws.
                        // A JSON true arrives as the string "true".
                        ci.Direction = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("Direction"));
                    }
                    if (!ja.getJSONObject(i).isNull("Download")) {
                        ci.Download = ja.getJSONObject(i).getInt("Download");
                    }
                    if (!ja.getJSONObject(i).isNull("Drawings")) {
                        ci.Drawings = ja.getJSONObject(i).getString("Drawings");
                    }

                    if (!ja.getJSONObject(i).isNull("FlatAllowed")) {
                        // Unlike the parseBoolean fields, getBoolean accepts only true/false or
                        // their string forms. Any other value throws JSONException and makes the
                        // whole method return null.
                        ci.FlatAllowed = ja.getJSONObject(i).getBoolean("FlatAllowed");
                    }

                    if (!ja.getJSONObject(i).isNull("Genres")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("Genres").length(); itmp++) {
                            ci.Genres
                                    .add(ja.getJSONObject(i).getJSONArray("Genres").getInt(itmp));
                        }
                    }
                    if (!ja.getJSONObject(i).isNull("HasFear")) {
                        ci.HasFear = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasFear"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasSex")) {
                        ci.HasSex = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasSex"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasSounds")) {
                        ci.HasSounds = Boolean.parseBoolean(ja
                                .getJSONObject(i).getString("HasSounds"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasViolence")) {
                        ci.HasViolence = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasViolence"));
                    }

                    if (!ja.getJSONObject(i).isNull("ID")) {
                        ci.ID = ja.getJSONObject(i).getInt("ID");
                    }

                    if (!ja.getJSONObject(i).isNull("Inking")) {
                        ci.Inking = ja.getJSONObject(i).getString("Inking");
                    }

                    if (!ja.getJSONObject(i).isNull("IsColored")) {
                        ci.IsColored = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsColored"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsLocked")) {
                        ci.IsLocked = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsLocked"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsPhysical")) {
                        ci.IsPhysical = Boolean.parseBoolean(ja
                                .getJSONObject(i).getString("IsPhysical"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsTrail")) {
                        ci.IsTrail = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsTrail"));
                    }

                    if (!ja.getJSONObject(i).isNull("Language")) {
                        ci.Language = ja.getJSONObject(i).getString("Language");
                    }

                    if (!ja.getJSONObject(i).isNull("LastReadPage")) {
                        ci.LastReadPage = ja.getJSONObject(i).getInt(
                                "LastReadPage");
                    }

                    if (!ja.getJSONObject(i).isNull("LastReadPanel")) {
                        ci.LastReadPanel = ja.getJSONObject(i).getInt(
                                "LastReadPanel");
                    }

                    if (!ja.getJSONObject(i).isNull("LastTimeRead")) {
                        ci.LastTimeRead = ja.getJSONObject(i)
                                .getInt("LastTimeRead");
                    }

                    if (!ja.getJSONObject(i).isNull("LastUpdate")) {
                        ci.LastUpdate = ja.getJSONObject(i).getInt("LastUpdate");
                    }

                    if (!ja.getJSONObject(i).isNull("Likes")) {
                        ci.Likes = ja.getJSONObject(i).getInt("Likes");
                    }

                    if (!ja.getJSONObject(i).isNull("MarketID")) {
                        ci.MarketID = ja.getJSONObject(i).getString("MarketID");
                    }

                    if (!ja.getJSONObject(i).isNull("NeedsAgeVerification")) {
                        ci.NeedsAgeVerification = ja.getJSONObject(i).getBoolean("NeedsAgeVerification");
                    }

                    if (!ja.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                        ci.NrSoldDuringPeriod = ja.getJSONObject(i).getInt(
                                "NrSoldDuringPeriod");
                    }

                    if (!ja.getJSONObject(i).isNull("OriginalTitle")) {
                        ci.OriginalTitle = ja.getJSONObject(i).getString(
                                "OriginalTitle");
                    }

                    if (!ja.getJSONObject(i).isNull("Pages")) {
                        ci.Pages = ja.getJSONObject(i).getInt("Pages");
                    }

                    if (!ja.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); itmp++) {
                            ci.PartsOfMultipartComic.add(ja.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(itmp));
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                        // Nun für alle Elemente PhysicalExtensionSet durchgehen
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); itmp++) {
                            JSONArray PhysicalExtensionSet = ja.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
                            PhysicalExtensionSet phs = new PhysicalExtensionSet();

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("ID")) {
                                phs.ID = PhysicalExtensionSet.getJSONObject(itmp).getInt("ID");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("IsbnGtinPN")) {
                                phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(itmp).getString("IsbnGtinPN");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("OnStock")) {
                                phs.OnStock = PhysicalExtensionSet.getJSONObject(itmp).getInt("OnStock");
                            }


                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("OptionSet")) {
                                for (int igtmp = 0; igtmp < PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("OptionSet").length(); igtmp++) {
                                    JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("OptionSet");
                                    OptionSet os = new OptionSet();

                                    if (!OptionSet.getJSONObject(igtmp).isNull("OptionName")) {
                                        os.OptionName = OptionSet.getJSONObject(igtmp).getString("OptionName");
                                    }

                                    if (!OptionSet.getJSONObject(igtmp).isNull("OptionType")) {
                                        os.OptionType = OptionSet.getJSONObject(igtmp).getString("OptionType");
                                    }
                                    phs.OptionSet.add(os);
                                }
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("PeriodOfSupply")) {
                                phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(itmp).getInt("PeriodOfSupply");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("RegionalPrices")) {
                                for (int igtmp = 0; igtmp < PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("RegionalPrices").length(); igtmp++) {
                                    JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("RegionalPrices");
                                    RegionalPrices rp = new RegionalPrices();

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Currency")) {
                                        rp.Currency = RegionalPrices.getJSONObject(igtmp).getString("Currency");
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Price")) {
                                        // Price and Tax are read as strings and parsed, so a
                                        // numeric JSON value also works. An empty or non-numeric
                                        // string throws NumberFormatException, which is not caught
                                        // here.
                                        rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(igtmp).getString("Price"));
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Territory")) {
                                        rp.Territory = RegionalPrices.getJSONObject(igtmp).getString("Territory");
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Tax")) {
                                        rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(igtmp).getString("Tax"));
                                    }
                                    phs.RegionalPrices.add(rp);
                                }
                            }
                            ci.PhysicalExtensionSet.add(phs);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("PriceList")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PriceList").length(); itmp++) {
                            JSONArray PriceList = ja.getJSONObject(i).getJSONArray("PriceList");
                            ShopPrice sp = new ShopPrice();
                            if (!PriceList.getJSONObject(itmp).isNull("Currency")) {
                                sp.Currency = PriceList.getJSONObject(itmp).getString("Currency");
                            }
                            if (!PriceList.getJSONObject(itmp).isNull("Value")) {
                                // Value is read as a double and narrowed to float, so it keeps
                                // about seven significant digits.
                                sp.Value = (float) PriceList.getJSONObject(itmp).getDouble("Value");
                            }
                            ci.PriceList.add(sp);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Publisher")) {
                        ci.Publisher = ja.getJSONObject(i).getString("Publisher");
                    }

                    if (!ja.getJSONObject(i).isNull("PublisherId")) {
                        ci.PublisherId = ja.getJSONObject(i)
                                .getInt("PublisherId");
                    }

                    if (!ja.getJSONObject(i).isNull("RateCount")) {
                        ci.RateCount = ja.getJSONObject(i).getInt("RateCount");
                    }

                    if (!ja.getJSONObject(i).isNull("Rated")) {
                        ci.Rated = Boolean.parseBoolean(ja.getJSONObject(i).getString("Rated"));
                    }

                    if (!ja.getJSONObject(i).isNull("ReleaseDate")) {
                        String date = ja.getJSONObject(i).getString("ReleaseDate");
                        // ReleaseDate arrives in seconds and is multiplied by 1000 because Date
                        // expects milliseconds since the epoch. For example, "1400000000" becomes
                        // 1400000000000 ms. The same value is also stored unconverted as an int in
                        // ReleaseDateInt. A non-numeric string makes Long.parseLong throw
                        // NumberFormatException, which none of the catch blocks below handle, so
                        // it reaches the caller.
                        Date d = new Date(Long.parseLong(date) * 1000);
                        ci.ReleaseDate = d;
                        ci.ReleaseDateInt = ja.getJSONObject(i).getInt(
                                "ReleaseDate");
                    }
                    if (!ja.getJSONObject(i).isNull("Serie")) {
                        ci.Serie = ja.getJSONObject(i).getString("Serie");
                    }
                    if (!ja.getJSONObject(i).isNull("SerieId")) {
                        ci.SerieId = ja.getJSONObject(i).getInt("SerieId");
                    }
                    if (!ja.getJSONObject(i).isNull("SeriesCurrentParts")) {
                        ci.SeriesCurrentParts = ja.getJSONObject(i).getInt(
                                "SeriesCurrentParts");
                    }
                    if (!ja.getJSONObject(i).isNull("SeriesTotalParts")) {
                        ci.SeriesTotalParts = ja.getJSONObject(i).getInt(
                                "SeriesTotalParts");
                    }

                    if (!ja.getJSONObject(i).isNull("Subtitle")) {
                        ci.Subtitle = ja.getJSONObject(i).getString("Subtitle");
                    }

                    if (!ja.getJSONObject(i).isNull("Teaser")) {
                        ci.Teaser = ja.getJSONObject(i).getString("Teaser");
                    }

                    if (!ja.getJSONObject(i).isNull("TerritoryExceptions")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); itmp++) {
                            JSONArray TerritoryList = ja.getJSONObject(i).getJSONArray("TerritoryExceptions");
                            TerritoryException territoryException = new TerritoryException();
                            if (!TerritoryList.getJSONObject(itmp).isNull("AltPriceTier")) {
                                territoryException.AltPriceTier = TerritoryList.getJSONObject(itmp).getInt("AltPriceTier");
                            }
                            if (!TerritoryList.getJSONObject(itmp).isNull("Locked")) {
                                territoryException.Locked = TerritoryList.getJSONObject(itmp).getBoolean("Locked");
                            }
                            if (!TerritoryList.getJSONObject(itmp).isNull("TerritoryID")) {
                                territoryException.TerritoryID = TerritoryList.getJSONObject(itmp).getInt("TerritoryID");
                            }

                            // Territory exceptions are added one per JSON entry, in server order,
                            // and missing fields keep their defaults.
                            ci.TerritoryExceptions.add(territoryException);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Textadaption")) {
                        ci.Textadaption = ja.getJSONObject(i).getString("Textadaption");
                    }

                    if (!ja.getJSONObject(i).isNull("Title")) {
                        ci.Title = ja.getJSONObject(i).getString("Title");
                    }

                    if (!ja.getJSONObject(i).isNull("Translator")) {
                        ci.Translator = ja.getJSONObject(i)
                                .getString("Translator");
                    }

                    if (!ja.getJSONObject(i).isNull("Version")) {
                        ci.Version = ja.getJSONObject(i).getInt("Version");
                    }

                    if (!ja.getJSONObject(i).isNull("VideoUrls")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("VideoUrls").length(); itmp++) {
                            JSONArray VideoList = ja.getJSONObject(i).getJSONArray("VideoUrls");
                            IndexVideo iv = new IndexVideo();
                            if (!VideoList.getJSONObject(itmp).isNull("Typ")) {
                                iv.index = VideoList.getJSONObject(itmp).getInt("Typ");
                            }
                            if (!VideoList.getJSONObject(itmp).isNull("URL")) {
                                iv.url = VideoList.getJSONObject(itmp).getString("URL");
                            }
                            // Typ is stored as the index of the video entry, and entries without a
                            // URL are still added.
                            ci.VideoList.add(iv);
                        }
                    }

                    // Images is reset for each product so that the array of the previous product
                    // is never reused when this one has none.
                    if (!ja.getJSONObject(i).isNull("Images")) {
                        Images = ja.getJSONObject(i).getJSONArray("Images");
                    } else {
                        Images = null;
                    }

                    if (Images != null) {
                        // Nun für alle Elemente Images durchgehen
                        for (int itmp = 0; itmp < Images.length(); itmp++) {
                            // Only the three known Type values are mapped, and other types are
                            // ignored. An entry with a matching Type must also carry a URL,
                            // otherwise getString throws JSONException. If a type occurs twice,
                            // the later entry wins.
                            if (!Images.getJSONObject(itmp).isNull("Type")) {

                                if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE720x270")) {
                                    ci.FeatureURL = new IndexURL();
                                    ci.FeatureURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));

                                } else if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE594x368")) {
                                    ci.FeatureTabletBigURL = new IndexURL();
                                    ci.FeatureTabletBigURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));
                                } else if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE219x125")) {
                                    ci.FeatureTabletSmallURL = new IndexURL();
                                    ci.FeatureTabletSmallURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));
                                }
                            }
                        }
                    }


                    // Produkte je nach App filtern; Produkte mit Altersprüfung werden nicht aufgenommen.
                    if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
                        // Each app build keeps only its own products, chosen by the MarketIDSuffix
                        // resource. Products that need age verification are always dropped,
                        // whatever the branch.
                        if (ci.Serie.equals("The Walking Dead")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                    } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                        // The series names are distinct, so at most one of these checks can match
                        // and a product is added only once. A product whose series is not in this
                        // list is dropped.
                        if (ci.Serie.equals("Star Wars")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Star Wars Essentials")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Star Wars Sonderband")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Star Wars Masters Series")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Jedi")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Star Wars Episode 1")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.Serie.equals("Star Wars: The Clone Wars")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }


                    } else if ((context.getString(R.string.innerapp).equals("Amazon")) & (context.getString(R.string.MarketIDSuffix).equals("de.syvelin"))) {
                        // This whitelist by product ID applies only when both resources match. The
                        // single & evaluates both getString calls, with the same result as &&. The
                        // IDs are distinct, so each product is added at most once.
                        if (ci.ID == 102) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 103) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 104) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 105) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 106) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 107) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 108) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 873) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 874) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 881) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 137) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 138) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 139) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 140) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 724) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 725) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 163) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 164) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 165) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 905) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 907) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 908) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 894) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 920) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }

                        if (ci.ID == 1020) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 1021) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 1022) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 1023) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 1024) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                        if (ci.ID == 1025) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                    } else {
                        // Every other build keeps all products that do not need age verification,
                        // with no filter by series or ID.
                        if (!ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }
                    }
                }
            }

            // Comic List neu sortieren: zuerst die Gerätesprache, dann EN,
            // anderssprachige Einträge werden nachgestellt.
            ArrayList<ComicItem> lc = catalog.getProductList();

            // Comics nach Sprache gruppieren
            HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
            // Products are grouped by their Language value, and each group keeps the order the
            // server sent. HashMap accepts a null key, so items without a Language share one
            // group, and that group always ends up among the "other languages".
            for (ComicItem comi : lc) {
                if (kmlci.get(comi.Language) != null) {
                    ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
                    tmplc.add(comi);
                    kmlci.put(comi.Language, tmplc);
                } else {
                    ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
                    tmplc.add(comi);
                    kmlci.put(comi.Language, tmplc);
                }
            }


            // ListComicItem für Rückgabe generieren
            ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
            // Wir wollen jetzt alle auf der Local Language hier haben
            if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
                // Language codes from the server are compared in upper case, so the device
                // language is upper-cased first. For example, a German locale gives "de", which
                // becomes "DE". The group list itself becomes the start of the result and is then
                // removed from the map so it is not added a second time below.
                lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
                kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
            }

            // Nun müssen wir noch alle mit der Sprache EN nehmen..
            if (kmlci.get("EN") != null) {
                // English follows the device language. If the device language is already English,
                // its group was taken and removed above, so this check finds nothing and no item
                // appears twice.
                lc1.addAll(kmlci.get("EN"));
                kmlci.remove("EN");
            }

            //jetzt alle anderen Übersetzungen hinzu ...
            for (String key : kmlci.keySet()) {
                // The remaining language groups come in HashMap iteration order, which is
                // unspecified and can change between runs. Only the device-language-then-EN prefix
                // is stable.
                lc1.addAll(kmlci.get(key));
            }

            catalog.setProductList(lc1);


            return catalog;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null is returned only for the caught exceptions: an invalid query URI, an invalid cover
        // or image URL, network or read errors, and any malformed or wrongly typed JSON. A single
        // bad product therefore discards the whole catalog. Runtime exceptions such as
        // NumberFormatException are not caught here.
        return null;

    }




	/**
	 * Fetches the list of new products from the store service, parses the JSON
	 * response into catalog and comic items, and filters and orders them for the
	 * current locale.
	 */
	public static CatalogItem queryNewProductsGet(Context context) {
		String url = "https://" + serviceAdress(context) + "StoreService/QueryNewProducts";
		String publisherID = context.getString(R.string.PublisherID);

		// "0" means no publisher restriction. Any other value is appended as a path segment, so
		// "5" gives ".../QueryNewProducts/5".
		if (!publisherID.equals("0")) {
			url += ("/" + publisherID);
		}

		try {
			// validates the URL syntax
			new URI(url);

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			// This is a blocking network call on the calling thread, so it must run off the
			// Android main thread, where the platform rejects network access.
			HttpResponse response = client.execute(get);
			String newsTemp = EntityUtils.toString(response.getEntity());
			client.getConnectionManager().shutdown();

			JSONObject jsonproductobject = new JSONObject(newsTemp);

			JSONObject products = null;
			JSONArray list = null;

			CatalogItem catalog = new CatalogItem();
			// A missing, null or zero ErrorCode counts as success, and only then are products
			// parsed. Any other code takes the else branch with no products added.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0) {

				if (!jsonproductobject.isNull("Products")) {
					products = jsonproductobject.getJSONObject("Products");
				}
				if (products == null) {
					products = new JSONObject();
				}

				if (!products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					// LastUpdate is in seconds and Date wants milliseconds. The multiply is done
					// in long, so "60" gives 60000 ms after the epoch without int overflow.
					Date d = new Date(Long.parseLong(date) * 1000);
					catalog.setDate(d);
				}

				if (!products.isNull("List")) {
					list = products.getJSONArray("List");
				}
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						ComicItem ci = new ComicItem();
						if (!list.getJSONObject(i).isNull("Age")) {
							ci.Age = list.getJSONObject(i).getString("Age");
						}
						if (!list.getJSONObject(i).isNull("AssociatedComics")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedComics").length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("ID")) {
									associatedComics.ID = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getInt("ID");
								}
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Subtitle")) {
									associatedComics.Subtitle = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Subtitle");
								}
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Title")) {
									associatedComics.Title = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Title");
								}
								ci.associatedComics.add(associatedComics);
							}
						}
						if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedProducts").length(); h++) {
								// AssociatedProducts, Genres and PartsOfMultipartComic keep the
								// server's order and duplicates, because every entry is appended
								// as given.
								ci.AssociatedProducts.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("Author")) {
							ci.Author = list.getJSONObject(i).getString("Author");
						}

						if (!list.getJSONObject(i).isNull("Coloring")) {
							ci.Coloring = list.getJSONObject(i).getString("Coloring");
						}
						if (!list.getJSONObject(i).isNull("CoverArtist")) {
							ci.CoverArtist = list.getJSONObject(i).getString("CoverArtist");
						}
						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							ci.CoverThumbURL = new IndexURL();
							// A cover URL that java.net.URL cannot parse throws
							// MalformedURLException, which abandons the whole catalog rather than
							// just this item.
							ci.CoverThumbURL.url = new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
						}
						if (!list.getJSONObject(i).isNull("Description")) {
							ci.Description = list.getJSONObject(i).getString("Description");
						}
						if (!list.getJSONObject(i).isNull("Direction")) {
							// parseBoolean yields true only for the text "true" in any case. A
							// JSON true reads back as "true", but any other text such as "1" or
							// "yes" gives false.
							ci.Direction = Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
						}
						if (!list.getJSONObject(i).isNull("Download")) {
							ci.Download = list.getJSONObject(i).getInt("Download");
						}
						if (!list.getJSONObject(i).isNull("Drawings")) {
							ci.Drawings = list.getJSONObject(i).getString("Drawings");
						}
						// Unlike the parseBoolean fields, getBoolean throws JSONException for a
						// value that is neither a boolean nor the string "true"/"false", and that
						// ends the whole query with null.
						if (!list.getJSONObject(i).isNull("FlatAllowed")) {
							ci.FlatAllowed = list.getJSONObject(i).getBoolean("FlatAllowed");
						}
						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("Genres").length(); h++) {
								ci.Genres.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("Genres").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("HasFear")) {
							ci.HasFear = Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
						}
						if (!list.getJSONObject(i).isNull("HasSex")) {
							ci.HasSex = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
						}
						if (!list.getJSONObject(i).isNull("HasSounds")) {
							ci.HasSounds = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
						}
						if (!list.getJSONObject(i).isNull("HasViolence")) {
							ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
						}
						if (!list.getJSONObject(i).isNull("ID")) {
							ci.ID = list.getJSONObject(i).getInt("ID");
						}
						if (!list.getJSONObject(i).isNull("Inking")) {
							ci.Inking = list.getJSONObject(i).getString("Inking");
						}
						if (!list.getJSONObject(i).isNull("IsColored")) {
							ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
						}
						if (!list.getJSONObject(i).isNull("IsLocked")) {
							ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
						}
						if (!list.getJSONObject(i).isNull("IsPhysical")) {
							ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
						}
						if (!list.getJSONObject(i).isNull("IsTrail")) {
							ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
						}
						if (!list.getJSONObject(i).isNull("Language")) {
							ci.Language = list.getJSONObject(i).getString("Language");
						}
						if (!list.getJSONObject(i).isNull("LastReadPage")) {
							ci.LastReadPage = list.getJSONObject(i).getInt("LastReadPage");
						}
						if (!list.getJSONObject(i).isNull("LastReadPanel")) {
							ci.LastReadPanel = list.getJSONObject(i).getInt("LastReadPanel");
						}
						if (!list.getJSONObject(i).isNull("LastTimeRead")) {
							ci.LastTimeRead = list.getJSONObject(i).getInt("LastTimeRead");
						}
						if (!list.getJSONObject(i).isNull("LastUpdate")) {
							ci.LastUpdate = list.getJSONObject(i).getInt("LastUpdate");
						}
						if (!list.getJSONObject(i).isNull("Likes")) {
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						}
						if (!list.getJSONObject(i).isNull("MarketID")) {
							ci.MarketID = list.getJSONObject(i).getString("MarketID");
						}
						// This flag decides whether the item can pass any of the filters below,
						// and it uses strict getBoolean, so an unparseable value fails the whole
						// query.
						if (!list.getJSONObject(i).isNull("NeedsAgeVerification")) {
							ci.NeedsAgeVerification = list.getJSONObject(i).getBoolean("NeedsAgeVerification");
						}
						if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
							ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt("NrSoldDuringPeriod");
						}
						if (!list.getJSONObject(i).isNull("OriginalTitle")) {
							ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
						}
						if (!list.getJSONObject(i).isNull("Pages")) {
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						}
						if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); h++) {
								ci.PartsOfMultipartComic.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); h++) {
								JSONArray PhysicalExtensionSet = list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
								PhysicalExtensionSet phs = new PhysicalExtensionSet();
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("ID")) {
									phs.ID = PhysicalExtensionSet.getJSONObject(h).getInt("ID");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("IsbnGtinPN")) {
									phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(h).getString("IsbnGtinPN");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OnStock")) {
									phs.OnStock = PhysicalExtensionSet.getJSONObject(h).getInt("OnStock");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OptionSet")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet").length(); g++) {
										JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet");
										OptionSet os = new OptionSet();
										if (!OptionSet.getJSONObject(g).isNull("OptionName")) {
											os.OptionName = OptionSet.getJSONObject(g).getString("OptionName");
										}
										if (!OptionSet.getJSONObject(g).isNull("OptionType")) {
											os.OptionType = OptionSet.getJSONObject(g).getString("OptionType");
										}
										phs.OptionSet.add(os);
									}
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("PeriodOfSupply")) {
									phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(h).getInt("PeriodOfSupply");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices").length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices");
										RegionalPrices rp = new RegionalPrices();
										if (!RegionalPrices.getJSONObject(g).isNull("Currency")) {
											rp.Currency = RegionalPrices.getJSONObject(g).getString("Currency");
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Price")) {
											// Price and Tax are read as text and parsed with
											// Float.parseFloat. A malformed number throws
											// NumberFormatException, which is not among the caught
											// exceptions and reaches the caller.
											rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Price"));
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Territory")) {
											rp.Territory = RegionalPrices.getJSONObject(g).getString("Territory");
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Tax")) {
											rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Tax"));
										}
										phs.RegionalPrices.add(rp);
									}
								}
								ci.PhysicalExtensionSet.add(phs);
							}
						}
						if (!list.getJSONObject(i).isNull("PriceList")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i).getJSONArray("PriceList");
								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull("Currency")) {
									sp.Currency = PriceList.getJSONObject(h).getString("Currency");
								}
								if (!PriceList.getJSONObject(h).isNull("Value")) {
									// Value is narrowed from double to float, so a price such as
									// 1.99 is stored as the nearest float rather than exactly.
									sp.Value = (float) PriceList.getJSONObject(h).getDouble("Value");
								}
								ci.PriceList.add(sp);
							}
						}
						if (!list.getJSONObject(i).isNull("Publisher")) {
							ci.Publisher = list.getJSONObject(i).getString("Publisher");
						}
						if (!list.getJSONObject(i).isNull("PublisherId")) {
							ci.PublisherId = list.getJSONObject(i).getInt("PublisherId");
						}
						if (!list.getJSONObject(i).isNull("RateCount")) {
							ci.RateCount = list.getJSONObject(i).getInt("RateCount");
						}
						if (!list.getJSONObject(i).isNull("Rated")) {
							ci.Rated = Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
						}
						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString("ReleaseDate");
							// This is the same seconds-to-milliseconds step as LastUpdate.
							// ReleaseDateInt below keeps the raw seconds as an int, which getInt
							// only accepts while the value fits in 32 bits.
							Date d = new Date(Long.parseLong(date) * 1000);
							ci.ReleaseDate = d;
							ci.ReleaseDateInt = list.getJSONObject(i).getInt("ReleaseDate");
						}
						if (!list.getJSONObject(i).isNull("Serie")) {
							ci.Serie = list.getJSONObject(i).getString("Serie");
						}
						if (!list.getJSONObject(i).isNull("SerieId")) {
							ci.SerieId = list.getJSONObject(i).getInt("SerieId");
						}
						if (!list.getJSONObject(i).isNull("SeriesCurrentParts")) {
							ci.SeriesCurrentParts = list.getJSONObject(i).getInt("SeriesCurrentParts");
						}
						if (!list.getJSONObject(i).isNull("SeriesTotalParts")) {
							ci.SeriesTotalParts = list.getJSONObject(i).getInt("SeriesTotalParts");
						}
						if (!list.getJSONObject(i).isNull("Subtitle")) {
							ci.Subtitle = list.getJSONObject(i).getString("Subtitle");
						}
						if (!list.getJSONObject(i).isNull("Teaser")) {
							ci.Teaser = list.getJSONObject(i).getString("Teaser");
						}
						if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); h++) {
								JSONArray TerritoryList = list.getJSONObject(i).getJSONArray("TerritoryExceptions");
								TerritoryException territoryException = new TerritoryException();
								if (!TerritoryList.getJSONObject(h).isNull("AltPriceTier")) {
									territoryException.AltPriceTier = TerritoryList.getJSONObject(h).getInt("AltPriceTier");
								}
								if (!TerritoryList.getJSONObject(h).isNull("Locked")) {
									territoryException.Locked = TerritoryList.getJSONObject(h).getBoolean("Locked");
								}
								if (!TerritoryList.getJSONObject(h).isNull("TerritoryID")) {
									territoryException.TerritoryID = TerritoryList.getJSONObject(h).getInt("TerritoryID");
								}
								ci.TerritoryExceptions.add(territoryException);
							}
						}
						if (!list.getJSONObject(i).isNull("Textadaption")) {
							ci.Textadaption = list.getJSONObject(i).getString("Textadaption");
						}
						if (!list.getJSONObject(i).isNull("Title")) {
							ci.Title = list.getJSONObject(i).getString("Title");
						}
						if (!list.getJSONObject(i).isNull("Translator")) {
							ci.Translator = list.getJSONObject(i).getString("Translator");
						}
						if (!list.getJSONObject(i).isNull("Version")) {
							ci.Version = list.getJSONObject(i).getInt("Version");
						}
						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i).getJSONArray("VideoUrls");
								IndexVideo iv = new IndexVideo();
								if (!VideoList.getJSONObject(h).isNull("Typ")) {
									iv.index = VideoList.getJSONObject(h).getInt("Typ");
								}
								if (!VideoList.getJSONObject(h).isNull("URL")) {
									iv.url = VideoList.getJSONObject(h).getString("URL");
								}
								ci.VideoList.add(iv);
							}
						}
						// Which items are kept depends on the MarketIDSuffix resource of this
						// build. Every branch drops items that need age verification.
						if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
							if (ci.Serie.equals("The Walking Dead") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
							// The series names checked here are all distinct, so an item matches
							// at most one condition and is added at most once.
							if (ci.Serie.equals("Star Wars") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Essentials") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Sonderband") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Masters Series") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);

							if (ci.Serie.equals("Jedi") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Episode 1") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars: The Clone Wars") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else if (context.getString(R.string.innerapp).equals("Amazon") & context.getString(R.string.MarketIDSuffix).equals("de.syvelin")) {
							// Only items whose ID is in this fixed set are kept. The IDs are
							// distinct, so each item is added at most once.
							if (ci.ID == 102 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 103 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 104 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 105 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 106 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 107 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 108 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 873 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 874 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 881 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 137 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 138 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 139 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 140 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 724 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 725 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 163 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 164 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 165 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 905 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 907 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 908 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 894 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 920 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1020 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1021 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1022 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1023 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1024 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1025 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else {
							// With no build-specific filter, every item that does not need age
							// verification is kept in server order before regrouping.
							if (!ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						}
					}
				}
			} else {
				// The error code and optional message are stored on the returned catalog, so
				// callers must check them as well as null to tell a failure from an empty result.
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				if (!jsonproductobject.isNull("Message")) {
					catalog.setMessage(jsonproductobject.getString("Message"));
				}
			}
			// Regrouping runs on both paths, so an error catalog still has its product list
			// replaced by a regrouped copy.
			ArrayList<ComicItem> lc = catalog.getProductList();

			// group the products by language
			HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
			for (ComicItem comi : lc) {
				// Items with no Language are grouped under the null key, which HashMap accepts, so
				// they land among the remaining languages and are not dropped.
				if (kmlci.get(comi.Language) != null) {
					ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				} else {
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}

			// device language first, then English, then all others
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
			// getLanguage() returns a lower-case ISO code such as "de", so it is upper-cased to
			// "DE" to match the Language values used as keys.
			if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
				// The device-language list taken from the map becomes the head of the result, and
				// later groups are appended to that same list.
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			// Because the device-language group was removed above, an English device adds the
			// English items only once and this step is skipped.
			if (kmlci.get("EN") != null) {
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			}

			// The remaining languages follow HashMap iteration order, which is unspecified and can
			// differ between runs, though each group keeps the response order internally.
			for (String key:kmlci.keySet()){
				lc1.addAll(kmlci.get(key));
			}
			catalog.setProductList(lc1);


			return catalog;

		} catch (URISyntaxException e) {
			e.printStackTrace();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null is returned for bad URI syntax, malformed cover URLs, I/O failures and JSON errors.
		// Callers must handle a null result.
		return null;
	}


    public static CatalogItem queryBoughtProductsGet(String AcsToken , Context context) {
    	SessionSingleton application = SessionSingleton.getApplication(context);
    	String url = "https://" + serviceAdress(context) + "StoreService/QueryBoughtProducts";
    	HttpClient httpclient=null;
    	HttpGet httpget=null;
    	HttpResponse response=null;
    	String result=null;
    	JSONObject jsonproductobject=null;
    	JSONArray jsonproducts=null;
    	
		CatalogItem catalogItem = new CatalogItem();
		
    	
    	try {
        	URI uri = new URI(url);
        	
            httpclient = new DefaultHttpClient();
            httpget = new HttpGet(uri.toString());
            
            httpget.setHeader("Content-type", "text/json");
            httpget.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", AcsToken));
            response = httpclient.execute(httpget);
            
            // Test auf abgelaufenes Token - falls noetig neu holen
            if (response.getStatusLine().getStatusCode() == 401) {
            	try {
	    			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	        String pass1 = app_preferences.getString("password", "");
	    	        String email = app_preferences.getString("email", "");
	    	        ShopUser loginUser = new ShopUser();
	    	        loginUser.EMail=email;
	    	        loginUser.Password=pass1;
	    		    application.setToken(Connection.getACSTokenPost(loginUser, context));
            	}
	            catch(Exception ex) {}
            	
	            httpclient.getConnectionManager().shutdown();
	            httpclient = new DefaultHttpClient();
	            httpget = new HttpGet(uri.toString());
	            
	            httpget.setHeader("Content-type", "text/json");
	            httpget.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));
	            response = httpclient.execute(httpget);

            }
            
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);
            httpclient.getConnectionManager().shutdown();
            jsonproductobject = new JSONObject(result);
            jsonproducts=null;
            
            if(!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode") != 0) {
            	catalogItem.setErrorCode(jsonproductobject.getInt("ErrorCode"));
    			if(!jsonproductobject.isNull("Message")) catalogItem.setMessage(jsonproductobject.getString("Message"));
            }
            else {
            	ComicItem ci = null;
            	
            	if(!jsonproductobject.isNull("BoughtProducts")) jsonproducts = jsonproductobject.getJSONArray("BoughtProducts");
            	
            		if (jsonproducts != null) {
            		   for (int i=0;i<jsonproducts.length();i++){ 
            			ci= new ComicItem();
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Age")) ci.Age=jsonproducts.getJSONObject(i).getString("Age"); 

            			//AssociatedComics
            			if(!jsonproducts.getJSONObject(i).isNull("AssociatedComics")){
            				AssociatedComics as;
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").length(); ++a){
            					as= new AssociatedComics();
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("ID")) as.ID=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getInt("ID");
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("Subtitle")) as.Subtitle=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getString("Subtitle");
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("Title")) as.Title=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getString("Title");
            					ci.associatedComics.add(as);
            				}
            			}

            			//AssociatedProducts
            			if(!jsonproducts.getJSONObject(i).isNull("AssociatedProducts")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("AssociatedProducts").length(); ++a){
            				ci.AssociatedProducts.add(jsonproducts.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(a));
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Author")) ci.Author=jsonproducts.getJSONObject(i).getString("Author");
            			if(!jsonproducts.getJSONObject(i).isNull("Coloring")) ci.Coloring=jsonproducts.getJSONObject(i).getString("Coloring"); 
            			if(!jsonproducts.getJSONObject(i).isNull("CoverArtist")) ci.CoverArtist=jsonproducts.getJSONObject(i).getString("CoverArtist"); 
               		    
            			if(!jsonproducts.getJSONObject(i).isNull("CoverThumbURL")) {
                		    ci.CoverThumbURL = new IndexURL();
            			    ci.CoverThumbURL.url = new URL((jsonproducts.getJSONObject(i).getString("CoverThumbURL")));
            			}
            			if(!jsonproducts.getJSONObject(i).isNull("CoverURL")) {
                		    ci.CoverURL = new IndexURL();
            			    ci.CoverURL.url = new URL((jsonproducts.getJSONObject(i).getString("CoverURL")));
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("Description")) ci.Description=jsonproducts.getJSONObject(i).getString("Description");
            			if(!jsonproducts.getJSONObject(i).isNull("Direction")) ci.Direction = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("Direction")); 
            			if(!jsonproducts.getJSONObject(i).isNull("Download")) ci.Download= jsonproducts.getJSONObject(i).getInt("Download"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Drawings")) ci.Drawings =jsonproducts.getJSONObject(i).getString("Drawings"); 
            			if(!jsonproducts.getJSONObject(i).isNull("FlatAllowed")) ci.FlatAllowed= jsonproducts.getJSONObject(i).getBoolean("FlatAllowed"); 
               		    
            			//Genres
            			if(!jsonproducts.getJSONObject(i).isNull("Genres")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("Genres").length(); ++a){
            				ci.Genres.add(jsonproducts.getJSONObject(i).getJSONArray("Genres").getInt(a));
            				}
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("HasFear")) ci.HasFear= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasFear")); 
            			if(!jsonproducts.getJSONObject(i).isNull("HasSex")) ci.HasSex= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasSex"));
            			if(!jsonproducts.getJSONObject(i).isNull("HasSounds")) ci.HasSounds= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasSounds"));
            			if(!jsonproducts.getJSONObject(i).isNull("HasViolence")) ci.HasViolence= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasViolence"));
            			if(!jsonproducts.getJSONObject(i).isNull("ID")) ci.ID= jsonproducts.getJSONObject(i).getInt("ID");
            			if(!jsonproducts.getJSONObject(i).isNull("Inking")) ci.Inking= jsonproducts.getJSONObject(i).getString("Inking"); 
               			if(!jsonproducts.getJSONObject(i).isNull("IsColored")) ci.IsColored = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsColored"));      			    
            			if(!jsonproducts.getJSONObject(i).isNull("IsLocked")) ci.IsLocked = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsLocked")); 
               			if(!jsonproducts.getJSONObject(i).isNull("IsPhysical")) ci.IsPhysical=Boolean.parseBoolean( jsonproducts.getJSONObject(i).getString("IsPhysical")); 

               			if(!jsonproducts.getJSONObject(i).isNull("IsTrail")) ci.IsTrail= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsTrail")); 
            			if(!jsonproducts.getJSONObject(i).isNull("Language")) ci.Language = jsonproducts.getJSONObject(i).getString("Language"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastReadPage")) ci.LastReadPage = jsonproducts.getJSONObject(i).getInt("LastReadPage"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastReadPanel")) ci.LastReadPanel = jsonproducts.getJSONObject(i).getInt("LastReadPanel");
               			if(!jsonproducts.getJSONObject(i).isNull("LastTimeRead")) ci.LastTimeRead = jsonproducts.getJSONObject(i).getInt("LastTimeRead"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastUpdate")) ci.LastUpdate = jsonproducts.getJSONObject(i).getInt("LastUpdate"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Likes")) ci.Likes = jsonproducts.getJSONObject(i).getInt("Likes"); 
            			if(!jsonproducts.getJSONObject(i).isNull("MarketID")) ci.MarketID = jsonproducts.getJSONObject(i).getString("MarketID"); 
            			if(!jsonproducts.getJSONObject(i).isNull("NeedsAgeVerification")) ci.NeedsAgeVerification = jsonproducts.getJSONObject(i).getBoolean("NeedsAgeVerification"); 
               			if(!jsonproducts.getJSONObject(i).isNull("NrSoldDuringPeriod")) ci.NrSoldDuringPeriod = jsonproducts.getJSONObject(i).getInt("NrSoldDuringPeriod"); 
               			if(!jsonproducts.getJSONObject(i).isNull("OriginalTitle")) ci.OriginalTitle = jsonproducts.getJSONObject(i).getString("OriginalTitle"); 
               			if(!jsonproducts.getJSONObject(i).isNull("Pages")) ci.Pages = jsonproducts.getJSONObject(i).getInt("Pages");
            			
             			//PartsOfMultipartComic
            			if(!jsonproducts.getJSONObject(i).isNull("PartsOfMultipartComic")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); ++a){
            				ci.PartsOfMultipartComic.add(jsonproducts.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(a));
	            			}
            			}
 
            			//Physical extension set
            			if(!jsonproducts.getJSONObject(i).isNull("PhysicalExtensionSet")){
    					for (int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); ++a) {
    						JSONArray fi = jsonproducts.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
    						PhysicalExtensionSet phs = new PhysicalExtensionSet();
		    				
		    				if (!fi.getJSONObject(a).isNull("ID")) {
		    				    phs.ID= fi.getJSONObject(a).getInt("ID");
		    				}

		    				if (!fi.getJSONObject(a).isNull("IsbnGtinPN")) {
		    				    phs.IsbnGtinPN = fi.getJSONObject(a).getString("IsbnGtinPN");
		    				}
		    				
		    				if (!fi.getJSONObject(a).isNull("OnStock")) {
		    					phs.OnStock = fi.getJSONObject(a).getInt("OnStock");
		    				}

		            		//OptionSet
	            			if(!fi.getJSONObject(a).isNull("OptionSet") ){
	            				for(int g=0; g<fi.getJSONObject(a).getJSONArray("OptionSet").length(); ++g){
    						JSONArray os = fi.getJSONObject(a).getJSONArray("OptionSet");
    						OptionSet os1 = new OptionSet();
		    				if (!os.getJSONObject(g).isNull("OptionName")) {
		    					os1.OptionName = os.getJSONObject(g).getString("OptionName") ;
		    				}
		    				if (!os.getJSONObject(g).isNull("OptionType")) {
		    					os1.OptionType = os.getJSONObject(g).getString("OptionType");
		    				}
    						phs.OptionSet.add(os1);
	            				}
	            			}

		    			
		    				if (!fi.getJSONObject(a).isNull("PeriodOfSupply")) {
		    				    phs.PeriodOfSupply = fi.getJSONObject(a).getInt("PeriodOfSupply");
		    				}

		            		//RegionalPrices
	            			if(!fi.getJSONObject(a).isNull("RegionalPrices")){
	            				for(int g=0; g<fi.getJSONObject(a).getJSONArray("RegionalPrices").length(); ++g){
    						JSONArray rp = fi.getJSONObject(a).getJSONArray("RegionalPrices");
    						RegionalPrices rp1 = new RegionalPrices();
	    					if (!rp.getJSONObject(g).isNull("Currency")) {
	    					    rp1.Currency = rp.getJSONObject(g).getString("Currency");
	    					}
	    					if (!rp.getJSONObject(g).isNull("Price")) {
	    					    rp1.Price = Float.parseFloat(rp.getJSONObject(g).getString("Price"));
	    					}
	    					if (!rp.getJSONObject(g).isNull("Territory")) {
	    					    rp1.Territory = rp.getJSONObject(g).getString("Territory");
	    					}
	    					if (!rp.getJSONObject(g).isNull("Tax")) {
	    					    rp1.Tax = Float.parseFloat(rp.getJSONObject(g).getString("Tax"));
	    					}
    						phs.RegionalPrices.add(rp1);
	            				}
	            			}
    						ci.PhysicalExtensionSet.add(phs);
	            			}
            			}
            			
 
            			//PriceList
            			if(!jsonproducts.getJSONObject(i).isNull("PriceList")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PriceList").length(); ++a){
            					JSONArray PriceList = jsonproducts.getJSONObject(i).getJSONArray("PriceList");
            					ShopPrice sp=new ShopPrice();
    					if (!PriceList.getJSONObject(a).isNull("Currency")) {
    						sp.Currency = PriceList.getJSONObject(a).getString("Currency");
	    					}
	    					if (!PriceList.getJSONObject(a).isNull("Value")) {
	    					    sp.Value = (float)PriceList.getJSONObject(a).getDouble("Value");
	    					}
		    				ci.PriceList.add(sp);
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Publisher")) ci.Publisher = jsonproducts.getJSONObject(i).getString("Publisher");
            			if(!jsonproducts.getJSONObject(i).isNull("PublisherId")) ci.PublisherId = jsonproducts.getJSONObject(i).getInt("PublisherId");
               		    
            			if(!jsonproducts.getJSONObject(i).isNull("RateCount")) ci.RateCount = jsonproducts.getJSONObject(i).getInt("RateCount");
            			if(!jsonproducts.getJSONObject(i).isNull("Rated")) ci.Rated = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("Rated")); 

            			if(!jsonproducts.getJSONObject(i).isNull("ReleaseDate")){
           			    String releasedate = jsonproducts.getJSONObject(i).getString("ReleaseDate");
           			    Date d = new Date((long)Long.parseLong(releasedate)*1000);
               		    ci.ReleaseDate = d;
               		    ci.ReleaseDateInt= jsonproducts.getJSONObject(i).getInt("ReleaseDate");
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("Serie")) ci.Serie= jsonproducts.getJSONObject(i).getString("Serie"); 
            			if(!jsonproducts.getJSONObject(i).isNull("SerieId")) ci.SerieId= jsonproducts.getJSONObject(i).getInt("SerieId");
            			if(!jsonproducts.getJSONObject(i).isNull("SeriesCurrentParts")) ci.SeriesCurrentParts= jsonproducts.getJSONObject(i).getInt("SeriesCurrentParts");
            			if(!jsonproducts.getJSONObject(i).isNull("SeriesTotalParts")) ci.SeriesTotalParts = jsonproducts.getJSONObject(i).getInt("SeriesTotalParts");
            			if(!jsonproducts.getJSONObject(i).isNull("Subtitle")) ci.Subtitle= jsonproducts.getJSONObject(i).getString("Subtitle");
            			if(!jsonproducts.getJSONObject(i).isNull("Teaser")) ci.Teaser= jsonproducts.getJSONObject(i).getString("Teaser");
            			
            			//TerritoryExceptions
            			if(!jsonproducts.getJSONObject(i).isNull("TerritoryExceptions")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); ++a){
            					JSONArray TerritoryList = jsonproducts.getJSONObject(i).getJSONArray("TerritoryExceptions");
            					TerritoryException territoryException = new TerritoryException();
    					if (!TerritoryList.getJSONObject(a).isNull("AltPriceTier")) {
    					    territoryException.AltPriceTier = TerritoryList.getJSONObject(a).getInt("AltPriceTier");
	    					}
	    					if (!TerritoryList.getJSONObject(a).isNull("Locked")) {
	    					    territoryException.Locked = TerritoryList.getJSONObject(a).getBoolean("Locked");
	    					}
	    					if (!TerritoryList.getJSONObject(a).isNull("TerritoryID")) {
	    					    territoryException.TerritoryID = TerritoryList.getJSONObject(a).getInt("TerritoryID");
	    					}
		    				ci.TerritoryExceptions.add(territoryException);
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Textadaption")) ci.Textadaption =jsonproducts.getJSONObject(i).getString("Textadaption");
            			if(!jsonproducts.getJSONObject(i).isNull("Title")) ci.Title= jsonproducts.getJSONObject(i).getString("Title"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Translator")) ci.Translator= jsonproducts.getJSONObject(i).getString("Translator");
            			if(!jsonproducts.getJSONObject(i).isNull("Version")) ci.Version = jsonproducts.getJSONObject(i).getInt("Version"); 

            			//VideoUrls
            			if(!jsonproducts.getJSONObject(i).isNull("VideoUrls")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("VideoUrls").length(); ++a){
            					JSONArray VideoList = jsonproducts.getJSONObject(i).getJSONArray("VideoUrls");
        					IndexVideo iv= new IndexVideo();
        					if (!VideoList.getJSONObject(a).isNull("Typ")) {
        					    iv.index= VideoList.getJSONObject(a).getInt("Typ");
	    					}
	    					if (!VideoList.getJSONObject(a).isNull("URL")) {
	    					    iv.url= VideoList.getJSONObject(a).getString("URL");
	    					}

    					ci.VideoList.add(iv);
        				}
        			}
           			
        			
					if(ci.IsLocked){
						try{
		    				application.getDbHelper().open();	

		    				application.getDbHelper().deleteBookfromDB(ci.ID);
							
		    				application.getDbHelper().close();
		    				
		    			}catch(Exception ex){
		    				ex.printStackTrace();
		    				try{ application.getDbHelper().close(); }catch(Exception e2){}
		    			}
		    			
		    			FileHandler.deleteBookfromSD(context,ci.ID);
		    			
					}
					else{
						if(context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")){
								if(ci.Serie.equals("The Walking Dead"))
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
								
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.starwars")){
								if(ci.Serie.equals("Star Wars"))
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
								}
								if(ci.Serie.equals("Star Wars Essentials"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Sonderband"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Masters Series"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Jedi"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Episode 1"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars: The Clone Wars"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}

							}else if(context.getString(R.string.MarketIDSuffix).equals("de.mosaik")){
								if(ci.PublisherId == 12)
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.splitter")){
								if(ci.PublisherId == 13)
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.ehapa")){
								if(ci.PublisherId == 7){
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
								}
								
							}else if(context.getString(R.string.innerapp).equals("Amazon")
									& context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
									){
								if(ci.ID == 102)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 103)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 104)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 105)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 106)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 107)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 108)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 873)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 874)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 881)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 137)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 138)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 139)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 140)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 724)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 725)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 163)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 164)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 165)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 905)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 907)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 908)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 894)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 920)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1020)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1021)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1022)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 1023)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1024)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 1025)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								
							}
							else{
								
								SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    			        String country = app_preferences.getString("AppCountry", "");
		    			        
								if(ci.PublisherId == 7 & (country.equals("Deutschland") | country.equals("Schweiz") | country.equals("Österreich"))){
									catalogItem.getProductList().add(ci);
								}else if(ci.PublisherId != 7)
								if (ci.NeedsAgeVerification != true){
								    catalogItem.getProductList().add(ci);
								}
							}
					}
				}
            		}
            	}
            ArrayList<ComicItem> lc = catalogItem.getProductList();
            
            // Sort by language: device language first, then English, then the rest
            HashMap<String,ArrayList<ComicItem>> kmlci = new HashMap<String,ArrayList<ComicItem>>();
			for(ComicItem comi :lc ){
				if(kmlci.get(comi.Language) != null){
					ArrayList<ComicItem> tmplc =  kmlci.get(comi.Language) ;
					tmplc.add(comi);
					kmlci.put(comi.Language,tmplc);
				}
				else{
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language,tmplc);
				}
			}
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
			if(kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null){
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());				
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			if(kmlci.get("EN") != null){
				lc1.addAll(kmlci.get("EN")) ;				
				kmlci.remove("EN");
			}
			for(String key :kmlci.keySet() ){
				lc1.addAll(kmlci.get(key));
			}
			catalogItem.setProductList(lc1);
            return catalogItem;
            
        } catch (JSONException | URISyntaxException | MalformedURLException e) {
			return new CatalogItem();
		} catch (IOException e) {
			return new CatalogItem();
		}
        
    }

/**
 * Static helper that talks to the store service over HTTP and turns its JSON reply into a
 * CatalogItem.
 */
  // Fetches the top download product list from the store service, parses the JSON reply into a
  // catalog of comic items, filters them for the current market and orders them by language.
  public static CatalogItem queryTopDownloadProductsGet(Context Kontext){
		String URI = "https://" + serviceAdress(Kontext) + "VelaStoreService/QueryTopDownloadProducts";
		String PublisherID = Kontext.getString(R.string.PublisherID);
		// The publisher resource "0" means no publisher segment is appended; any other value, e.g.
		// "12", gives ".../QueryTopDownloadProducts/12".
		if (!PublisherID.equals("0")) URI = URI.concat("/"+ PublisherID);
		
      try {

          // Validates the address before the request is sent
          new URI(URI);
          HttpClient httpclient = new DefaultHttpClient();
          HttpGet httpget = new HttpGet(URI);
          httpget.setHeader("Content-type", "text/json");

          // Blocking network call, so this method must not run on the main thread.
          HttpResponse response = httpclient.execute(httpget);
          HttpEntity entity = response.getEntity();

              // Reads the whole response body into memory before parsing.
              String contents = EntityUtils.toString(entity);
              httpclient.getConnectionManager().shutdown();
              // The body must be a single JSON object at top level; anything else throws
              // JSONException and the method returns null.
              JSONObject jsonproductobject = new JSONObject(contents);

              JSONObject productlist = null;
              JSONArray complist =null;
              
              
              // Created before the error check so the error branch can still return a catalog
              // carrying the error code and message.
              CatalogItem Catalog = new CatalogItem();
              // A missing or null ErrorCode counts as success, as does the value 0; any other
              // value takes the error branch.
              if (jsonproductobject.isNull("ErrorCode") || (jsonproductobject.getInt("ErrorCode") == 0) ) {
               
              	if (!jsonproductobject.isNull("Products")){
          	    	productlist = jsonproductobject.getJSONObject("Products");
          	    }
              	if (productlist == null){
          	    	productlist = new JSONObject();
          	    }
              	if (!productlist.isNull("LastUpdate")){
          	    	String lastupdate = productlist.getString("LastUpdate");
          	    	// LastUpdate is in seconds and Date expects milliseconds, so it is scaled by
          	    	// 1000 as a long, e.g. "1400000000" gives 1400000000000 ms, well beyond the
          	    	// int range.
          	    	Date lastupdatedate = new Date(Long.parseLong(lastupdate) * 1000);
          	    	Catalog.setDate(lastupdatedate);
          	    } 
          	    if (!productlist.isNull("List")){
          	    	complist = productlist.getJSONArray("List");
          	    }
              	
          	    // Iterate over the returned Comics
               if (complist != null){
              // Comics are handled in server order, and that order is kept within each language
              // group below.
              for (int i =0; i < complist.length(); i++){
              	 

                 ComicItem ci = new ComicItem();


                 if (!complist.getJSONObject(i).isNull("Age")) {
                      ci.Age = complist.getJSONObject(i).getString("Age");
                 }

                 //ci.AssociatedComics
                  if (!complist.getJSONObject(i).isNull("AssociatedComics")) {
                     // An associated comic entry is added even when none of its fields are
                     // present, so entries may hold only default values.
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("AssociatedComics").length(); j++) {
                    	 AssociatedComics ac = new AssociatedComics();
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("ID")) {
                           ac.ID= complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getInt("ID");
                         }
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Subtitle")) {
                        	 ac.Subtitle = complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Subtitle");
                         }
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Title")) {
                             ac.Title = complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Title");
                         }
                         ci.associatedComics.add(ac);
                      }
                 }

                  //ci.AssociatedProducts
                  if (!complist.getJSONObject(i).isNull("AssociatedProducts")) {
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("AssociatedProducts").length(); j++) {
                         // Each element must be an integer; a non-numeric element throws
                         // JSONException, which discards the whole catalog, not just this comic.
                         ci.AssociatedProducts.add(complist.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(j));
                      }
                 }

                 if (!complist.getJSONObject(i).isNull("Author")) {
                         ci.Author = complist.getJSONObject(i).getString("Author");
                 }
                 if (!complist.getJSONObject(i).isNull("Coloring")) {
                         ci.Coloring = complist.getJSONObject(i).getString("Coloring");
                 }
                 if (!complist.getJSONObject(i).isNull("CoverArtist")) {
                      ci.CoverArtist = complist.getJSONObject(i).getString("CoverArtist");
                 }
                 if (!complist.getJSONObject(i).isNull("CoverThumbURL")) {
                   // A cover address that is not a valid URL throws MalformedURLException and
                   // makes the whole method return null.
                   ci.CoverThumbURL = new IndexURL();
                   ci.CoverThumbURL.url = new URL(complist.getJSONObject(i).getString("CoverThumbURL"));
                  }
                  if (!complist.getJSONObject(i).isNull("CoverURL")) {
                   ci.CoverURL = new IndexURL();
                   ci.CoverURL.url = new URL(complist.getJSONObject(i).getString("CoverURL"));
                 }
                 if (!complist.getJSONObject(i).isNull("Description")) {
                     ci.Description = complist.getJSONObject(i).getString("Description");
                 }
                 if (!complist.getJSONObject(i).isNull("Direction")) {
                     // Boolean.parseBoolean is true only for "true" in any letter case, so a JSON
                     // true and the string "true" both work, and any other value becomes false.
                     ci.Direction = Boolean.parseBoolean(complist.getJSONObject(i).getString("Direction"));
                 }

                 if (!complist.getJSONObject(i).isNull("Download")) {
                   ci.Download = complist.getJSONObject(i).getInt("Download");
                 }
                 if (!complist.getJSONObject(i).isNull("Drawings")) {
                 ci.Drawings = complist.getJSONObject(i).getString("Drawings");
                 }
                 if (!complist.getJSONObject(i).isNull("FlatAllowed")) {
                 // Unlike the parseBoolean fields, getBoolean accepts only a JSON boolean or the
                 // strings "true"/"false"; other values throw JSONException.
                 ci.FlatAllowed = complist.getJSONObject(i).getBoolean("FlatAllowed");
                 }
                  //ci.Genres
                  if (!complist.getJSONObject(i).isNull("Genres")) {
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("Genres").length(); j++) {
                         ci.Genres.add(complist.getJSONObject(i).getJSONArray("Genres").getInt(j));
                      }
                  }
                  if (!complist.getJSONObject(i).isNull("HasFear")) {
                 ci.HasFear = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasFear"));
                  }

                  if (!complist.getJSONObject(i).isNull("HasSex")) {
                 ci.HasSex = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasSex"));
                 }
                 if (!complist.getJSONObject(i).isNull("HasSounds")) {
                 ci.HasSounds = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasSounds"));
                 }

                 if (!complist.getJSONObject(i).isNull("HasViolence")) {
                 ci.HasViolence = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasViolence"));
                 }
                  if (!complist.getJSONObject(i).isNull("ID")) {
                 ci.ID = complist.getJSONObject(i).getInt("ID");
                 }
                 if (!complist.getJSONObject(i).isNull("Inking")) {
                 ci.Inking = complist.getJSONObject(i).getString("Inking");
                 }
                 if (!complist.getJSONObject(i).isNull("IsColored")) {
                 ci.IsColored = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsColored"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsLocked")) {
                 ci.IsLocked = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsLocked"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsPhysical")) {
                 ci.IsPhysical = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsPhysical"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsTrail")) {
                 ci.IsTrail = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsTrail"));
                 }
                 if (!complist.getJSONObject(i).isNull("Language")) {
                 ci.Language = complist.getJSONObject(i).getString("Language");
                 }
                 if (!complist.getJSONObject(i).isNull("LastReadPage")) {
                ci.LastReadPage = complist.getJSONObject(i).getInt("LastReadPage");
                 }
                   if (!complist.getJSONObject(i).isNull("LastReadPanel")) {
                ci.LastReadPanel = complist.getJSONObject(i).getInt("LastReadPanel");
                 }
                   if (!complist.getJSONObject(i).isNull("LastTimeRead")) {
                ci.LastTimeRead = complist.getJSONObject(i).getInt("LastTimeRead");
                 }
                 if (!complist.getJSONObject(i).isNull("LastUpdate")) {
                ci.LastUpdate = complist.getJSONObject(i).getInt("LastUpdate");
                 }
                 if (!complist.getJSONObject(i).isNull("Likes")) {
                 ci.Likes = complist.getJSONObject(i).getInt("Likes");
                 }
                 if (!complist.getJSONObject(i).isNull("MarketID")) {
                 ci.MarketID = complist.getJSONObject(i).getString("MarketID");
                 }
                  if (!complist.getJSONObject(i).isNull("NeedsAgeVerification")) {
                 // Read with getBoolean, so it must be a JSON boolean or "true"/"false"; the
                 // market filter below depends on this flag.
                 ci.NeedsAgeVerification = complist.getJSONObject(i).getBoolean("NeedsAgeVerification");
                  }
                   if (!complist.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                 ci.NrSoldDuringPeriod = complist.getJSONObject(i).getInt("NrSoldDuringPeriod");
                  }
                  if (!complist.getJSONObject(i).isNull("OriginalTitle")) {
                 ci.OriginalTitle = complist.getJSONObject(i).getString("OriginalTitle");
                  }
                  if (!complist.getJSONObject(i).isNull("Pages")) {
                 ci.Pages = complist.getJSONObject(i).getInt("Pages");
                  }
                  //ci.PartsOfMultipartComic
                  if (!complist.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); j++) {
                          ci.PartsOfMultipartComic.add(complist.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(j));
                       }
                  }
                  // Physical extension sets are parsed and stored in the comic item
                   if (!complist.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); j++) {
                    	  JSONArray tmparray = complist.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
                          PhysicalExtensionSet phs = new PhysicalExtensionSet();
                          if (!tmparray.getJSONObject(j).isNull("ID")) {
                         phs.ID= tmparray.getJSONObject(j).getInt("ID");
                         }
                       if (!tmparray.getJSONObject(j).isNull("IsbnGtinPN")) {
                    	   phs.IsbnGtinPN = tmparray.getJSONObject(j).getString("IsbnGtinPN");
                         }
                       if (!tmparray.getJSONObject(j).isNull("OnStock")) {
                    	   phs.OnStock = tmparray.getJSONObject(j).getInt("OnStock");
                         }
                       

                       if (!tmparray.getJSONObject(j).isNull("OptionSet")) {
                          for (int k=0; k < tmparray.getJSONObject(j).getJSONArray("OptionSet").length(); k++) {
                        	  JSONArray tmparray2 = tmparray.getJSONObject(j).getJSONArray("OptionSet");
                        	  OptionSet os = new OptionSet();
                              if (!tmparray2.getJSONObject(k).isNull("OptionName")) {
                            	  os.OptionName= tmparray2.getJSONObject(k).getString("OptionName");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("OptionType")) {
                            	  os.OptionType = tmparray2.getJSONObject(k).getString("OptionType");
                             }

                        	  phs.OptionSet.add(os);
                           }
                       }
                       if (!tmparray.getJSONObject(j).isNull("PeriodOfSupply")) {
                    	   phs.PeriodOfSupply = tmparray.getJSONObject(j).getInt("PeriodOfSupply");
                         }
                       if (!tmparray.getJSONObject(j).isNull("RegionalPrices")) {
                          for (int k=0; k < tmparray.getJSONObject(j).getJSONArray("RegionalPrices").length(); k++) {
                        	  JSONArray tmparray2 = tmparray.getJSONObject(j).getJSONArray("RegionalPrices");
                        	  RegionalPrices rp = new RegionalPrices();
                              if (!tmparray2.getJSONObject(k).isNull("Currency")) {
                            	  rp.Currency= tmparray2.getJSONObject(k).getString("Currency");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("Price")) {
                            	    // Price and Tax are read as strings and parsed, so a numeric
                            	    // JSON value is accepted through its text form.
                            	    rp.Price = Float.parseFloat(tmparray2.getJSONObject(k).getString("Price"));
                           }
                              if (!tmparray2.getJSONObject(k).isNull("Territory")) {
                            	  rp.Territory = tmparray2.getJSONObject(k).getString("Territory");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("Tax")) {
                            	  rp.Tax = Float.parseFloat(tmparray2.getJSONObject(k).getString("Tax"));
                             }


                        	  phs.RegionalPrices.add(rp);
                           }
                       }

                    	  ci.PhysicalExtensionSet.add(phs);
                       }
                 }
                  //ci.PriceList
                  if (!complist.getJSONObject(i).isNull("PriceList")) {
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PriceList").length(); j++) {
                    	  JSONArray tmparray = complist.getJSONObject(i).getJSONArray("PriceList");
                    	  ShopPrice pricelist = new ShopPrice();
                    	  if (!tmparray.getJSONObject(j).isNull("Currency")){
                    		  pricelist.Currency = tmparray.getJSONObject(j).getString("Currency");
                    	  }
                          if (!tmparray.getJSONObject(j).isNull("Value")){
                        	  // The JSON number is narrowed from double to float, e.g. 2.99 is
                        	  // kept as the nearest float, not exactly 2.99.
                        	  pricelist.Value = (float) tmparray.getJSONObject(j).getDouble("Value");
                     	  }
                          ci.PriceList.add(pricelist);

                      }
                  }
                 if (!complist.getJSONObject(i).isNull("Publisher")) {
                 ci.Publisher = complist.getJSONObject(i).getString("Publisher");
                 }
                 if (!complist.getJSONObject(i).isNull("PublisherId")) {
                ci.PublisherId = complist.getJSONObject(i).getInt("PublisherId");
                 }
                 if (!complist.getJSONObject(i).isNull("RateCount")) {
                ci.RateCount = complist.getJSONObject(i).getInt("RateCount");
                 }
                 if (!complist.getJSONObject(i).isNull("Rated")) {
                 ci.Rated = Boolean.parseBoolean(complist.getJSONObject(i).getString("Rated"));
                }
                  // The release date is sent in seconds; it is kept both as a date and as the raw value
                  if (!complist.getJSONObject(i).isNull("ReleaseDate")){
                    	 String releaseint = complist.getJSONObject(i).getString("ReleaseDate");
                     	 // Seconds are scaled to milliseconds as a long, e.g. 1400000000 gives a
                     	 // Date at 1400000000000 ms.
                     	 Date releasedate = new Date(Long.parseLong(releaseint) * 1000);
                   	    
                  		
                  			ci.ReleaseDate = releasedate;
                  			// The same field is also stored unscaled, in seconds, as an int.
                  			ci.ReleaseDateInt = complist.getJSONObject(i).getInt("ReleaseDate");
                    	 
                  }
                  if (!complist.getJSONObject(i).isNull("Serie")) {
                     ci.Serie = complist.getJSONObject(i).getString("Serie");
                  }
                   if (!complist.getJSONObject(i).isNull("SerieId")) {
                     ci.SerieId = complist.getJSONObject(i).getInt("SerieId");
                  }
                    if (!complist.getJSONObject(i).isNull("SeriesCurrentParts")) {
                  ci.SeriesCurrentParts = complist.getJSONObject(i).getInt("SeriesCurrentParts");
                  }
                     if (!complist.getJSONObject(i).isNull("SeriesTotalParts")) {
                  ci.SeriesTotalParts = complist.getJSONObject(i).getInt("SeriesTotalParts");
                  }
                     if (!complist.getJSONObject(i).isNull("Subtitle")) {
                  ci.Subtitle = complist.getJSONObject(i).getString("Subtitle");
                   }
                     if (!complist.getJSONObject(i).isNull("Teaser")) {
                  ci.Teaser = complist.getJSONObject(i).getString("Teaser");
                   }
                     if (!complist.getJSONObject(i).isNull("TerritoryExceptions")) {
                         for (int j=0; j < complist.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); j++) {
                             JSONArray tmparray = complist.getJSONObject(i).getJSONArray("TerritoryExceptions");
                             TerritoryException territoryException = new TerritoryException();
                             if (!tmparray.getJSONObject(j).isNull("AltPriceTier")) {
                                  territoryException.AltPriceTier= tmparray.getJSONObject(j).getInt("AltPriceTier");
                               }
                             if (!tmparray.getJSONObject(j).isNull("Locked")) {
                                  territoryException.Locked= tmparray.getJSONObject(j).getBoolean("Locked");
                               }
                             if (!tmparray.getJSONObject(j).isNull("TerritoryID")) {
                                  territoryException.TerritoryID= tmparray.getJSONObject(j).getInt("TerritoryID");
                               }
                             // Each territory exception is kept even when all of its fields are
                             // absent.
                             ci.TerritoryExceptions.add(territoryException);
                          }
                     }

                     if (!complist.getJSONObject(i).isNull("Textadaption")) {
                 ci.Textadaption = complist.getJSONObject(i).getString("Textadaption");
                  }
                     if (!complist.getJSONObject(i).isNull("Title")) {
                 ci.Title = complist.getJSONObject(i).getString("Title");
                 }
                 if (!complist.getJSONObject(i).isNull("Translator")) {
                 ci.Translator = complist.getJSONObject(i).getString("Translator");
                 }
                 if (!complist.getJSONObject(i).isNull("Version")) {
                 ci.Version = complist.getJSONObject(i).getInt("Version");
                 }


                  if (!complist.getJSONObject(i).isNull("VideoUrls")) {
                 for (int j =0; j < complist.getJSONObject(i).getJSONArray("VideoUrls").length(); j++){
                		 JSONArray tmparray = complist.getJSONObject(i).getJSONArray("VideoUrls");
                	  	IndexVideo iv = new IndexVideo();
                       
                        if (!tmparray.getJSONObject(j).isNull("Typ")){
                        	iv.index = tmparray.getJSONObject(j).getInt("Typ");
                      	  }
                        if (!tmparray.getJSONObject(j).isNull("URL")){
                      	  iv.url = tmparray.getJSONObject(j).getString("URL");
                    	  }
                        // Video entries without "Typ" or "URL" are still added, with those fields
                        // at their defaults.
                        ci.VideoList.add(iv);

                  	}
                }
                  // Keep only the comics that belong to the current market
                  if (Kontext.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead" )){
                   	  // In every market branch, comics that need age verification are never added
                   	  // to the catalog.
                   	  if (ci.Serie.equals("The Walking Dead") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                  } else if (Kontext.getString(R.string.MarketIDSuffix).equals("de.starwars" )){
                    	  // The series names are distinct, so a comic matches at most one of these
                    	  // checks and is added at most once.
                    	  if (ci.Serie.equals("Star Wars") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Essentials") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Sonderband") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Masters Series") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Jedi") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Episode 1") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars: The Clone Wars") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                   } else if (Kontext.getString(R.string.innerapp).equals("Amazon") &
                		   Kontext.getString(R.string.MarketIDSuffix).equals( "de.syvelin" )){
                	   // Only the comic IDs listed here pass. Each ID appears once, so a comic is
                	   // added at most once.
                	   if (ci.ID== 102 & (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 103 & (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 104& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 105& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 106& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 107& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 108& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 873& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 874& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 881& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 137& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 138& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 139& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 140& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 724& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 725& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 163& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 164& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 165& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 905& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 907& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 908& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 894& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 920& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 1020& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1021& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1022& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1023& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1024& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 1025& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);

                   } else {
                	   // Default market: every comic without age verification is kept, whatever
                	   // its series or ID.
                	   if (!ci.NeedsAgeVerification ) Catalog.getProductList().add(ci);
                   }
             }
              
             }
            
              }
              else
              {
            	  
            	  // Reached only when ErrorCode is present and non-zero. The product list stays as
            	  // the new catalog left it, and the language grouping below still runs on it.
            	  Catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
            	  if (!jsonproductobject.isNull("Message"))
            	  {
            		  Catalog.setMessage(jsonproductobject.getString("Message"));
            	  }
              }
              // Group by language: device language first, then English, then the rest
              ArrayList<ComicItem> lc = Catalog.getProductList();
              // Keys are the server's language codes as sent. HashMap allows a null key, so comics
              // without a language are grouped together and end up among the remaining languages.
              HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
              for (ComicItem comi: lc){
            	  if (kmlci.get(comi.Language)!=null){
            		  ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
            		  tmplc.add(comi);
            		  kmlci.put(comi.Language, tmplc);
            	  }
            	  else {
            		  ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
            		  tmplc.add(comi);
            		  kmlci.put(comi.Language, tmplc);
            	  }
              }
              ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
              // getLanguage returns a lower-case code, e.g. "de", so it is upper-cased to "DE" to
              // match the server's codes. Server codes in another case never match.
              if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase())!=null){
            	  // Uses the group's own list, so the later addAll calls append to it. It is
            	  // removed from the map so the loop at the end does not add it a second time.
            	  lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
            	  kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
              }
             
              // English comes second. If the device language is already English its group was
              // removed above, so English comics are not added twice.
              if (kmlci.get("EN")!=null){
            	  lc1.addAll(kmlci.get("EN"));
            	  kmlci.remove("EN");

              }
              // The remaining languages follow in HashMap iteration order, which is unspecified
              // and may differ between runs.
              Set<String> kset = kmlci.keySet();
              for (String key: kset){
            	  lc1.addAll(kmlci.get(key));
              }
              // Replaces the filtered list with the reordered one; the set of comics is the same
              // and only the order changes.
              Catalog.setProductList(lc1);
              return Catalog;
      } catch (URISyntaxException e){
           e.printStackTrace();
      } catch (MalformedURLException g) {
          g.printStackTrace();
      } catch (IOException l) {
          l.printStackTrace();
      } catch (JSONException s){
        s.printStackTrace();
      }

      return null;
  }


/**
 * Holds the static method that downloads the top-rated product list from the
 * store service, parses the JSON response into catalog and comic item objects,
 * and groups the results so that the user's language comes first, then English,
 * then all other languages.
 */



	/**
	 * Returns null if the URI is invalid, an image URL is malformed, the request fails or the JSON
	 * cannot be parsed. NumberFormatException from the date parsing is not caught here and reaches
	 * the caller. A server error still returns a catalog, with an error code and an empty product
	 * list.
	 */
	public static CatalogItem queryTopRatingProducts(){
		String url="https://" + serviceAdress + "StoreService/QueryTopRatingProducts";
		try {
			// validates the URL syntax
			new URI(url);

			HttpClient connection=new DefaultHttpClient();
			HttpGet get=new HttpGet(url);
			get.setHeader("Content-type","text/json");

			HttpResponse response=connection.execute(get);
			String result=EntityUtils.toString(response.getEntity());
			connection.getConnectionManager().shutdown();

			JSONObject jsonproductobject=new JSONObject(result);

			JSONObject products=null;
			JSONArray list=null;

			CatalogItem catalog=new CatalogItem();

			// A missing ErrorCode or an ErrorCode of 0 means success. Only a nonzero code skips
			// parsing the products.
			if(!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode")!=0){
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				if(!jsonproductobject.isNull("Message"))
				catalog.setMessage(jsonproductobject.getString("Message"));
				}else{
					// If Products or its List is absent, list stays null. The catalog then keeps
					// an empty product list, and that empty list still goes through the grouping
					// below.
					if(!jsonproductobject.isNull("Products"))
						products=jsonproductobject.getJSONObject("Products");
					if(products!=null && !products.isNull("LastUpdate")){
						String date=products.getString("LastUpdate");
						// LastUpdate is in seconds since the epoch; Date needs milliseconds. For
						// example, "1300000000" becomes 1300000000000 ms.
						Date d=new Date(Long.parseLong(date)*1000);
						catalog.setDate(d);

						}
					if(products!=null && !products.isNull("List"))
					list=products.getJSONArray("List");
						



			ComicItem ci;

			if(list!=null){
				for(int i=0;i<list.length();i++){
					ci=new ComicItem();
					int j;
					if(!list.getJSONObject(i).isNull("Age"))
					ci.Age=list.getJSONObject(i).getString("Age");
					if(!list.getJSONObject(i).isNull("AssociatedComics")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("AssociatedComics").length();j++){
							AssociatedComics associatedComics=new AssociatedComics();
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("ID"))
							associatedComics.ID=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getInt("ID");
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Subtitle"))
							associatedComics.Subtitle=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Subtitle");
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Title"))
							associatedComics.Title=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Title");
							

							// The entry is added even when ID, Subtitle and Title are all absent;
							// those fields then keep their defaults.
							ci.associatedComics.add(associatedComics);
							}
						}
					if(!list.getJSONObject(i).isNull("AssociatedProducts")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("AssociatedProducts").length();j++){
							
							ci.AssociatedProducts.add(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("Author"))
					ci.Author=list.getJSONObject(i).getString("Author");
					if(!list.getJSONObject(i).isNull("Coloring"))
					ci.Coloring=list.getJSONObject(i).getString("Coloring");
					if(!list.getJSONObject(i).isNull("CoverArtist"))
					ci.CoverArtist=list.getJSONObject(i).getString("CoverArtist");
					if(!list.getJSONObject(i).isNull("CoverThumbURL")){
						ci.CoverThumbURL=new IndexURL();
						// A malformed cover URL throws MalformedURLException, and the whole call
						// returns null, not just this item.
						ci.CoverThumbURL.url=new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
					if(!list.getJSONObject(i).isNull("CoverURL")){
						ci.CoverURL=new IndexURL();
						ci.CoverURL.url=new URL(list.getJSONObject(i).getString("CoverURL"));
					}
					if(!list.getJSONObject(i).isNull("Description"))
					ci.Description=list.getJSONObject(i).getString("Description");
					if(!list.getJSONObject(i).isNull("Direction"))
					ci.Direction=Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
					if(!list.getJSONObject(i).isNull("Download"))
					ci.Download=list.getJSONObject(i).getInt("Download");
					if(!list.getJSONObject(i).isNull("Drawings"))
					ci.Drawings=list.getJSONObject(i).getString("Drawings");
					if(!list.getJSONObject(i).isNull("FlatAllowed"))
					ci.FlatAllowed=list.getJSONObject(i).getBoolean("FlatAllowed");
					if(!list.getJSONObject(i).isNull("Genres")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("Genres").length();j++){
							ci.Genres.add(list.getJSONObject(i).getJSONArray("Genres").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("HasFear"))
					ci.HasFear=Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
					if(!list.getJSONObject(i).isNull("HasSex"))
					ci.HasSex=Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
					if(!list.getJSONObject(i).isNull("HasSounds"))
					ci.HasSounds=Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
					if(!list.getJSONObject(i).isNull("HasViolence"))
					ci.HasViolence=Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
					if(!list.getJSONObject(i).isNull("ID"))
					ci.ID=list.getJSONObject(i).getInt("ID");
					if(!list.getJSONObject(i).isNull("Inking"))
					ci.Inking=list.getJSONObject(i).getString("Inking");
					if(!list.getJSONObject(i).isNull("IsColored"))
					ci.IsColored=Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
					if(!list.getJSONObject(i).isNull("IsLocked"))
					ci.IsLocked=Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
					if(!list.getJSONObject(i).isNull("IsPhysical"))
					ci.IsPhysical=Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
					if(!list.getJSONObject(i).isNull("IsTrail"))
					ci.IsTrail=Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
					if(!list.getJSONObject(i).isNull("Language"))
					ci.Language=list.getJSONObject(i).getString("Language");
					if(!list.getJSONObject(i).isNull("LastReadPage"))
					ci.LastReadPage=list.getJSONObject(i).getInt("LastReadPage");
					if(!list.getJSONObject(i).isNull("LastReadPanel"))
					ci.LastReadPanel=list.getJSONObject(i).getInt("LastReadPanel");
					if(!list.getJSONObject(i).isNull("LastTimeRead"))
					ci.LastTimeRead=list.getJSONObject(i).getInt("LastTimeRead");
					if(!list.getJSONObject(i).isNull("LastUpdate"))
					ci.LastUpdate=list.getJSONObject(i).getInt("LastUpdate");
					if(!list.getJSONObject(i).isNull("Likes"))
					ci.Likes=list.getJSONObject(i).getInt("Likes");
					if(!list.getJSONObject(i).isNull("MarketID"))
					ci.MarketID=list.getJSONObject(i).getString("MarketID");
					if(!list.getJSONObject(i).isNull("NeedsAgeVerification"))
					ci.NeedsAgeVerification=list.getJSONObject(i).getBoolean("NeedsAgeVerification");
					if(!list.getJSONObject(i).isNull("NrSoldDuringPeriod"))
					ci.NrSoldDuringPeriod=list.getJSONObject(i).getInt("NrSoldDuringPeriod");
					if(!list.getJSONObject(i).isNull("OriginalTitle"))
					ci.OriginalTitle=list.getJSONObject(i).getString("OriginalTitle");
					if(!list.getJSONObject(i).isNull("Pages"))
					ci.Pages=list.getJSONObject(i).getInt("Pages");
					if(!list.getJSONObject(i).isNull("PartsOfMultipartComic")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length();j++){
							ci.PartsOfMultipartComic.add(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("PhysicalExtensionSet")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length();j++){
							// The same array is fetched again on every pass of the loop; j indexes
							// into it.
							JSONArray PhysicalExtensionSet1=list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
							PhysicalExtensionSet phs=new PhysicalExtensionSet();
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("ID"))
							phs.ID=PhysicalExtensionSet1.getJSONObject(j).getInt("ID");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("IsbnGtinPN"))
							phs.IsbnGtinPN=PhysicalExtensionSet1.getJSONObject(j).getString("IsbnGtinPN");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("OnStock"))
							phs.OnStock=PhysicalExtensionSet1.getJSONObject(j).getInt("OnStock");
							
							int k;
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("OptionSet")){
								for(k=0;k<PhysicalExtensionSet1.getJSONObject(j).getJSONArray("OptionSet").length();k++){
									JSONArray OptionSet1=PhysicalExtensionSet1.getJSONObject(j).getJSONArray("OptionSet");
									OptionSet os=new OptionSet();
									if(!OptionSet1.getJSONObject(k).isNull("OptionName"))
									os.OptionName=OptionSet1.getJSONObject(k).getString("OptionName");
									if(!OptionSet1.getJSONObject(k).isNull("OptionType"))
									os.OptionType=OptionSet1.getJSONObject(k).getString("OptionType");
									phs.OptionSet.add(os);
									}
								}
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("PeriodOfSupply"))
							phs.PeriodOfSupply=PhysicalExtensionSet1.getJSONObject(j).getInt("PeriodOfSupply");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("RegionalPrices")){
								for(k=0;k<PhysicalExtensionSet1.getJSONObject(j).getJSONArray("RegionalPrices").length();k++){
									JSONArray RegionalPrices1=PhysicalExtensionSet1.getJSONObject(j).getJSONArray("RegionalPrices");
									RegionalPrices rp=new RegionalPrices();
									if(!RegionalPrices1.getJSONObject(k).isNull("Currency"))
									rp.Currency=RegionalPrices1.getJSONObject(k).getString("Currency");
									if(!RegionalPrices1.getJSONObject(k).isNull("Price"))
									rp.Price=Float.parseFloat(RegionalPrices1.getJSONObject(k).getString("Price"));
									if(!RegionalPrices1.getJSONObject(k).isNull("Territory"))
									rp.Territory=RegionalPrices1.getJSONObject(k).getString("Territory");
									if(!RegionalPrices1.getJSONObject(k).isNull("Tax"))
									rp.Tax=Float.parseFloat(RegionalPrices1.getJSONObject(k).getString("Tax"));
									phs.RegionalPrices.add(rp);
									}
								}
							ci.PhysicalExtensionSet.add(phs);
							}
						}
					if(!list.getJSONObject(i).isNull("PriceList")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PriceList").length();j++){

							JSONArray PriceList=list.getJSONObject(i).getJSONArray("PriceList");
							ShopPrice sp=new ShopPrice();

							if(!PriceList.getJSONObject(j).isNull("Currency"))
							sp.Currency=PriceList.getJSONObject(j).getString("Currency");

							if(!PriceList.getJSONObject(j).isNull("Value"))
							sp.Value=(float) PriceList.getJSONObject(j).getDouble("Value");

							// A price entry is added even if Currency or Value is missing.
							ci.PriceList.add(sp);
							}
						}
					if(!list.getJSONObject(i).isNull("Publisher"))
					ci.Publisher=list.getJSONObject(i).getString("Publisher");
					if(!list.getJSONObject(i).isNull("PublisherId"))
					ci.PublisherId=list.getJSONObject(i).getInt("PublisherId");
					if(!list.getJSONObject(i).isNull("RateCount"))
					ci.RateCount=list.getJSONObject(i).getInt("RateCount");
					if(!list.getJSONObject(i).isNull("Rated"))
					ci.Rated=Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
					if(!list.getJSONObject(i).isNull("ReleaseDate")){
						String date=list.getJSONObject(i).getString("ReleaseDate");
						// ReleaseDate is seconds since the epoch, like LastUpdate. ReleaseDateInt
						// keeps the raw seconds from the same field.
						Date d=new Date(Long.parseLong(date)*1000);
						ci.ReleaseDate=d;
						ci.ReleaseDateInt=list.getJSONObject(i).getInt("ReleaseDate");
						}
					if(!list.getJSONObject(i).isNull("Serie"))
					ci.Serie=list.getJSONObject(i).getString("Serie");
					if(!list.getJSONObject(i).isNull("SerieId"))
					ci.SerieId=list.getJSONObject(i).getInt("SerieId");
					if(!list.getJSONObject(i).isNull("SeriesCurrentParts"))
					ci.SeriesCurrentParts=list.getJSONObject(i).getInt("SeriesCurrentParts");
					if(!list.getJSONObject(i).isNull("SeriesTotalParts"))
					ci.SeriesTotalParts=list.getJSONObject(i).getInt("SeriesTotalParts");
					if(!list.getJSONObject(i).isNull("Subtitle"))
					ci.Subtitle=list.getJSONObject(i).getString("Subtitle");
					if(!list.getJSONObject(i).isNull("Teaser"))
					ci.Teaser=list.getJSONObject(i).getString("Teaser");
					if(!list.getJSONObject(i).isNull("TerritoryExceptions")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("TerritoryExceptions").length();j++){
							
							JSONArray TerritoryList=list.getJSONObject(i).getJSONArray("TerritoryExceptions");
							TerritoryException territoryException=new TerritoryException();

							if(!TerritoryList.getJSONObject(j).isNull("AltPriceTier"))
							territoryException.AltPriceTier=TerritoryList.getJSONObject(j).getInt("AltPriceTier");

							if(!TerritoryList.getJSONObject(j).isNull("Locked"))
							territoryException.Locked=TerritoryList.getJSONObject(j).getBoolean("Locked");

							if(!TerritoryList.getJSONObject(j).isNull("TerritoryID"))
							territoryException.TerritoryID=TerritoryList.getJSONObject(j).getInt("TerritoryID");

							// Each exception entry is added whether or not its fields were
							// present.
							ci.TerritoryExceptions.add(territoryException);

							}
						}
					if(!list.getJSONObject(i).isNull("Textadaption"))
					ci.Textadaption=list.getJSONObject(i).getString("Textadaption");
					if(!list.getJSONObject(i).isNull("Title"))
					ci.Title=list.getJSONObject(i).getString("Title");
					if(!list.getJSONObject(i).isNull("Translator"))
					ci.Translator=list.getJSONObject(i).getString("Translator");
					if(!list.getJSONObject(i).isNull("Version"))
					ci.Version=list.getJSONObject(i).getInt("Version");
					if(!list.getJSONObject(i).isNull("VideoUrls")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("VideoUrls").length();j++){
							
							JSONArray VideoList=list.getJSONObject(i).getJSONArray("VideoUrls");
							IndexVideo iv=new IndexVideo();

							// The JSON key is "Typ", which is stored in index.
							if(!VideoList.getJSONObject(j).isNull("Typ"))
							iv.index=VideoList.getJSONObject(j).getInt("Typ");

							if(!VideoList.getJSONObject(j).isNull("URL"))
							iv.url=VideoList.getJSONObject(j).getString("URL");

							ci.VideoList.add(iv);

							}
						}
					
					// Items are appended in server order. The grouping below reorders them only by
					// language.
					catalog.getProductList().add(ci);
					}
				}
			}
			// group by language: device language first, then English, then the rest
			ArrayList<ComicItem> lc=catalog.getProductList();
			HashMap<String,ArrayList<ComicItem>> kmlci=new HashMap<String,ArrayList<ComicItem>>();
			for(ComicItem comi:lc){
				// Items without a Language are grouped under the null key, which HashMap allows.
				// They end up among the remaining languages.
				if(kmlci.get(comi.Language)!=null){
					ArrayList<ComicItem> tmplc=kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}else{
					ArrayList<ComicItem> tmplc=new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}
			ArrayList<ComicItem> lc1=new ArrayList<ComicItem>();
			// Locale language codes are lowercase ("de"), while the map keys are compared in
			// uppercase ("DE"). If the device language is English, the English items are taken
			// here and the "EN" step below finds nothing.
			if(kmlci.get(Locale.getDefault().getLanguage().toUpperCase())!=null){
				// lc1 becomes the map's own list, and the English and other items are appended to
				// it. Removing the key afterwards keeps that group from being added a second time
				// by the loop below.
				lc1=kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			if(kmlci.get("EN")!=null){
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			}
			// HashMap iteration order is unspecified, so the remaining language groups come in no
			// fixed order. Items inside each group keep the server's order.
			for(String key:kmlci.keySet()){
				lc1.addAll(kmlci.get(key));
			}
			catalog.setProductList(lc1);
			return catalog;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, so callers must check for null.
		return null;
		
	}


/**
 * Handles the parsing of the input strings into our data structure
 * 
 */

	/**
	 * Fills the given user with the profile stored on the server. On a 401
	 * response the token is renewed with the stored credentials and the
	 * request is sent once more.
	 * 
	 * @param token
	 *            - the current WebApi - Token.
	 * @param su
	 *            - the user to fill.
	 * @param context
	 * @return the filled user, or null on failure
	 */
	public static ShopUser queryUserProfile(String token, ShopUser su,
			Context context) {
		SessionSingleton application = SessionSingleton
				.getApplication(context);
		String url = "https://" + serviceAdress(context) + "ShopService/QueryUserProfile";

		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpGet httpget = new HttpGet(url);

			httpget.setHeader("Content-type", "text/json");
			String tokeninput = String.format("WRAP access_token=\"%s\"", token);
			httpget.setHeader("Authorization", tokeninput);
			HttpResponse response = httpclient.execute(httpget);
			// Get response
			if (response.getStatusLine().getStatusCode() == 401) {
				try {
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(context);

					String pw = app_preferences.getString("password", "");
					String em = app_preferences.getString("email", "");
					ShopUser id = new ShopUser();
					id.EMail = em;
					id.Password = pw;
					application.setToken(Connection
							.getACSTokenPost(id, context));// nachladen
				}
				catch (Exception e) {

				}

				httpclient = new DefaultHttpClient();
				// Prepare a request object
				httpget = new HttpGet(url);

				httpget.setHeader("Content-type", "text/json");
				tokeninput = String.format("WRAP access_token=\"%s\"",
						application.getToken());
				httpget.setHeader("Authorization", tokeninput);

				response = httpclient.execute(httpget);
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0)
			{

				if (!jsonproductobject.isNull("Userprofile")) {
					JSONObject userjson;
					userjson = jsonproductobject.getJSONObject("Userprofile");
					if (!userjson.isNull("AgeVerifyStatus"))
						su.AgeVerifyStatus = userjson.getInt("AgeVerifyStatus");

					if (!userjson.isNull("AllowAppBuy"))
						su.AllowAppBuy = userjson.getBoolean("AllowAppBuy");

					if (!userjson.isNull("AppBuyMethodId"))
						su.AppBuyMethodId = userjson.getInt("AppBuyMethodId");

					if (!userjson.isNull("AppBuyPayLoad"))
						su.AppBuyPayLoad = userjson.getString("AppBuyPayLoad");

					if (!userjson.isNull("Birthday"))
						su.Birthday = userjson.getString("Birthday");

					if (!userjson.isNull("City"))
						su.City = userjson.getString("City");

					if (!userjson.isNull("Country"))
						su.Country = userjson.getString("Country");

					if (!userjson.isNull("Firstname"))
						su.Firstname = userjson.getString("Firstname");

					if (!userjson.isNull("Gender"))
						su.Gender = userjson.getString("Gender");

					if (!userjson.isNull("ID"))
						su.ID = userjson.getInt("ID");

					if (!userjson.isNull("Lastname"))
						su.Lastname = userjson.getString("Lastname");

					if (!userjson.isNull("ModifiedOn"))
						su.ModifiedOn = userjson.getInt("ModifiedOn");

					if (!userjson.isNull("Newsletter"))
						su.Newsletter = userjson.getBoolean("Newsletter");

					if (!userjson.isNull("Nickname"))
						su.Nickname = userjson.getString("Nickname");

					if (!userjson.isNull("Street"))
						su.Street = userjson.getString("Street");

					if (!userjson.isNull("Title"))
						su.Title = userjson.getString("Title");

					if (!userjson.isNull("UserId"))
						su.UserId = userjson.getInt("UserId");

					if (!userjson.isNull("Zipcode"))
						su.Zipcode = userjson.getString("Zipcode");
				}
			}
			else{
				// Handle error codes

				su.errorCode = jsonproductobject.getInt("ErrorCode");

				if (!jsonproductobject.isNull("Message"))
					su.message = jsonproductobject.getString("Message");
			}
			return su;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * collects the purchase information for the specified user.
	 * 
	 * @param token
	 *            - the current WebApi - Token.
	 * @param context
	 * @return the transaction log, or null on failure
	 */
	public static TransactionLog queryTransactionLogPost(String token, Context context) {
		String url = "https://" + serviceAdress(context) + "ShopService/QueryTransactionLog";
		TransactionLog transactionlog = null;
		SessionSingleton application = SessionSingleton
				.getApplication(context);
		
		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpPost httppost = new HttpPost(url);

			JSONObject jsonUser = new JSONObject();

			jsonUser.put("FromDate", 1);
			jsonUser.put("ToDate", System.currentTimeMillis() / 1000);

			StringEntity str = new StringEntity(jsonUser.toString());

			httppost.setEntity(str);
			httppost.setHeader("Content-type", "text/json");
			String tokeninput = String.format("WRAP access_token=\"%s\"", token);
			httppost.setHeader("Authorization", tokeninput);

			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 401) {
				try {
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(context);

					String pw = app_preferences.getString("password", "");
					String em = app_preferences.getString("email", "");
					ShopUser id = new ShopUser();
					id.EMail = em;
					id.Password = pw;
					application.setToken(Connection
							.getACSTokenPost(id, context));// nachladen
				}
				catch (Exception e) {

				}

				httpclient = new DefaultHttpClient();

				// Prepare a request object
				httppost = new HttpPost(url);

				httppost.setEntity(str);
				httppost.setHeader("Content-type", "text/json");
				tokeninput = String.format("WRAP access_token=\"%s\"",
						application.getToken());
				httppost.setHeader("Authorization", tokeninput);

				response = httpclient.execute(httppost);
			}

			String jsonString = EntityUtils.toString(response.getEntity());

			JSONObject jsontransactionobject = new JSONObject(jsonString);

			JSONArray jsonarray;
			// handle ErrorCode in JSON

			jsonarray = new JSONArray();
			transactionlog = new TransactionLog();

			if (jsontransactionobject.isNull("ErrorCode")
					|| jsontransactionobject.getInt("ErrorCode") == 0) {
				if (!jsontransactionobject.isNull("CustomerTransactions"))
					jsonarray = jsontransactionobject
							.getJSONArray("CustomerTransactions");

				if (jsonarray != null)
					for (int i = 0; i < jsonarray.length(); i++) {
						CustomerTransactions ct = new CustomerTransactions();
						jsontransactionobject = jsonarray.getJSONObject(i);
						if (!jsontransactionobject.isNull("BillingAddr")) {
							BillingAddr billingAddr = new BillingAddr();

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Additional"))
								billingAddr.Additional = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Additional");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Address1"))
								billingAddr.Address1 = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"Address1");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Address2"))
								billingAddr.Address2 = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"Address2");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("City"))
								billingAddr.City = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"City");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Country"))
								billingAddr.Country = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Country");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Firstname"))
								billingAddr.Firstname = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Firstname");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("ID"))
								billingAddr.ID = jsontransactionobject
										.getJSONObject("BillingAddr").getInt(
												"ID");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Lastname"))
								billingAddr.Lastname = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Lastname");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Province"))
								billingAddr.Province = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Province");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Telefon"))
								billingAddr.Telefon = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Telefon");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Zipcode"))
								billingAddr.Zipcode = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Zipcode");

							ct.BillingAddr = billingAddr;
						}
						// add the billing address

						if (!jsontransactionobject.isNull("Country"))
							ct.Country = jsontransactionobject
									.getString("Country");

						if (!jsontransactionobject.isNull("Currency"))
							ct.Currency = jsontransactionobject
									.getString("Currency");

						if (!jsontransactionobject.isNull("Date"))
							ct.Date = jsontransactionobject.getLong("Date");

						if (!jsontransactionobject.isNull("DeliveryAddr")) {
							DeliveryAddr deliveryAddr = new DeliveryAddr();

							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Additional"))
								deliveryAddr.Additional = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Additional");

							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Address1"))
								deliveryAddr.Address1 = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Address1");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Address2"))
								deliveryAddr.Address2 = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Address2");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("City"))
								deliveryAddr.City = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("City");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Country"))
								deliveryAddr.Country = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Country");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Firstname"))
								deliveryAddr.Firstname = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Firstname");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("ID"))
								deliveryAddr.ID = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getInt("ID");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Lastname"))
								deliveryAddr.Lastname = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Lastname");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Province"))
								deliveryAddr.Province = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Province");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Telefon"))
								deliveryAddr.Telefon = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Telefon");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Zipcode"))
								deliveryAddr.Zipcode = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Zipcode");

							ct.DeliveryAddr = deliveryAddr;
						}
						// add the delivery address

						if (!jsontransactionobject.isNull("EURPrice"))
							ct.EURPrice = jsontransactionobject
									.getDouble("EURPrice");

						if (!jsontransactionobject.isNull("ID"))
							ct.ID = jsontransactionobject.getInt("ID");

						if (!jsontransactionobject.isNull("NumberOf"))
							ct.NumberOf = jsontransactionobject
									.getInt("NumberOf");

						if (!jsontransactionobject.isNull("Platform"))
							ct.Platform = jsontransactionobject
									.getString("Platform");

						if (!jsontransactionobject.isNull("Price"))
							ct.Price = jsontransactionobject.getDouble("Price");
						if (!jsontransactionobject.isNull("ProdExtID"))
							ct.ProdExtID = jsontransactionobject
									.getInt("ProdExtID");

						if (!jsontransactionobject.isNull("ProductID"))
							ct.ProductID = jsontransactionobject
									.getInt("ProductID");

						if (!jsontransactionobject.isNull("PublisherID"))
							ct.PublisherID = jsontransactionobject
									.getInt("PublisherID");

						if (!jsontransactionobject.isNull("Receipt"))
							ct.Receipt = jsontransactionobject
									.getString("Receipt");

						if (!jsontransactionobject.isNull("SetNumber"))
							ct.SetNumber = jsontransactionobject
									.getInt("SetNumber");

						if (!jsontransactionobject.isNull("Tax"))
							ct.Tax = jsontransactionobject.getInt("Tax");

						if (!jsontransactionobject.isNull("Type"))
							ct.Type = jsontransactionobject.getString("Type");

						if (!jsontransactionobject.isNull("UserID"))
							ct.UserID = jsontransactionobject.getInt("UserID");

						transactionlog.customerTransactions.add(ct);
					}
			} else {
				transactionlog.ErrorCode = jsontransactionobject
						.getInt("ErrorCode");

				if (!jsontransactionobject.isNull("Message"))
					transactionlog.Message = jsontransactionobject
							.getString("Message");
			}
		}

		catch (URISyntaxException e) {
			e.printStackTrace();
			transactionlog = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			transactionlog = null;
		} catch (IOException e) {
			e.printStackTrace();
			transactionlog = null;
		} catch (JSONException e) {
			e.printStackTrace();
			transactionlog = null;
		}

		return transactionlog;
	}

	public static CatalogItem queryProductVersionsGET(Context context) {
		String jsonString = "";
		CatalogItem catalog = null;

		String PublisherID = context.getString(R.string.PublisherID);
		String url = "https://" + serviceAdress(context) + "ShopService/QueryProductsVersions";
		if (!PublisherID.equals("0"))
			url = url.concat("/" + PublisherID);
		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpGet httpget = new HttpGet(url);

			httpget.setHeader("Content-type", "text/json");
			HttpResponse response = httpclient.execute(httpget);

			jsonString = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(jsonString);

			catalog = new CatalogItem();

			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0)
			{
				if (!jsonproductobject.isNull("Products")) {
					JSONObject productjson;
					productjson = jsonproductobject.getJSONObject("Products");
					if (!productjson.isNull("LastUpdate"))
						catalog.LastUpdate = productjson.getInt("LastUpdate");
					if (!productjson.isNull("List")) {
						for (int i = 0; i < productjson.getJSONArray("List")
								.length(); i++) {
							ComicItem comicItem = new ComicItem();

							if (!productjson.getJSONArray("List")
									.getJSONObject(i)
									.isNull("HasSpecialMarket"))
								comicItem.HasSpecialMarket = productjson
										.getJSONArray("List")
										.getJSONObject(i)
										.getBoolean("HasSpecialMarket");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("ID"))
								comicItem.ID = productjson
										.getJSONArray("List")
										.getJSONObject(i).getInt("ID");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("LastUpdate"))
								comicItem.LastUpdate = productjson
										.getJSONArray("List")
										.getJSONObject(i).getLong("LastUpdate");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i)
									.isNull("NrSoldDuringPeriod"))
								comicItem.NrSoldDuringPeriod = productjson
										.getJSONArray("List")
										.getJSONObject(i)
										.getInt("NrSoldDuringPeriod");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("Version"))
								comicItem.Version = productjson
										.getJSONArray("List")
										.getJSONObject(i).getInt("Version");
							catalog.getProductList().add(comicItem);

						}
					}
				}
			} else {
				// Handle error codes

				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));

				if (!jsonproductobject.isNull("Message"))
					catalog.setMessage(jsonproductobject.getString("Message"));
			}
			return catalog;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}



	public static ArrayList<Genre> queryGenresGet(String language){
		String url = "https://" + serviceAdress + "ShopService/QueryGenres/" + language ;
		ArrayList<Genre> genreList = new ArrayList<Genre>();
		try {

			// validates the URL
			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			HttpResponse response = connection.execute(get);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray genres  = null;

			if(!jsonproductobject.isNull("Genres")){
				genres = jsonproductobject.getJSONArray("Genres");
			}

			if(genres != null){
				for(int i =0;i<=genres.length()-1;i++){

					Genre g = new Genre();

					if(!genres.getJSONObject(i).isNull("Title")){
						g.Title = genres.getJSONObject(i).getString("Title");
					}

					if(!genres.getJSONObject(i).isNull("ID")){
						g.Id = genres.getJSONObject(i).getInt("ID");
					}
					
					genreList.add(g);

				}
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return genreList;
	}
	
	public static ArrayList<Genre> queryGenresParse(String JSONString) {
		ArrayList<Genre> genreList = new ArrayList<Genre>();
		
		try {
			String result = JSONString;
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray genres  = null;
			
			if(!jsonproductobject.isNull("Genres")){
				genres = jsonproductobject.getJSONArray("Genres");
			}
			
			
			if(genres != null){
				for(int i =0;i<=genres.length()-1;i++){
					
					Genre g = new Genre();
					
					if(!genres.getJSONObject(i).isNull("Title")){
						g.Title = genres.getJSONObject(i).getString("Title");
					}
					
					if(!genres.getJSONObject(i).isNull("ID")){
						g.Id = genres.getJSONObject(i).getInt("ID");
					}
					
					genreList.add(g);
					
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return genreList;
	}

	public static Territories queryTerritoriesGET(){

		try {
			
			String url = "https://" + serviceAdress + "ShopService/QueryTerritories";
			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			HttpResponse response = connection.execute(get);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray territoriesArray  = null;
			Territories territories = new Territories();

			if(!jsonproductobject.isNull("Territories")){
				territoriesArray = jsonproductobject.getJSONArray("Territories");
			}


			if(territories != null){
				for(int i =0;i<=territoriesArray.length()-1;i++){

					Territorie g = new Territorie();

					if(!territoriesArray.getJSONObject(i).isNull("Currency")){
						g.Currency = territoriesArray.getJSONObject(i).getString("Currency");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ID")){
						g.ID = territoriesArray.getJSONObject(i).getInt("ID");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ShortName")){
						g.ShortName = territoriesArray.getJSONObject(i).getString("ShortName");
					}

					
					territories.territorie.add(g);

				}
				
				return territories;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
public static Territories queryTerritoriesParse(String JSONString){
		
		try {
			
			String result = JSONString;
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray territoriesArray  = null;
			Territories territories = new Territories();

			if(!jsonproductobject.isNull("Territories")){
				territoriesArray = jsonproductobject.getJSONArray("Territories");
			}


			if(territories != null){
				for(int i =0;i<=territoriesArray.length()-1;i++){

					Territorie g = new Territorie();

					if(!territoriesArray.getJSONObject(i).isNull("Currency")){
						g.Currency = territoriesArray.getJSONObject(i).getString("Currency");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ID")){
						g.ID = territoriesArray.getJSONObject(i).getInt("ID");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ShortName")){
						g.ShortName = territoriesArray.getJSONObject(i).getString("ShortName");
					}

					
					territories.territorie.add(g);

				}
				
				return territories;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean updateUserProfilePost(String token, ShopUser su, Context context){

		boolean ret = false;

		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://" + serviceAdress(context) + "ShopService/UpdateUserProfile";

			new URI(url);
			
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			
			JSONObject jsonUser= new JSONObject();


			if(su.AllowAppBuy)
				jsonUser.put("AllowAppBuy", su.AllowAppBuy);
			if(su.AppBuyMethodId !=0)
				jsonUser.put("AppBuyMethodId", su.AppBuyMethodId);
			if(!su.AppBuyPayLoad.equals(""))
				jsonUser.put("AppBuyPayLoad", su.AppBuyPayLoad);
			else
				jsonUser.put("AppBuyPayLoad", "testload");

			if(!su.Birthday.equals(""))
				jsonUser.put("Birthday", su.Birthday);
			if(!su.City.equals(""))
				jsonUser.put("City", su.City);
			if(!su.Country.equals(""))
				jsonUser.put("Country", su.Country);
			if(!su.Firstname.equals(""))
				jsonUser.put("Firstname", su.Firstname);
			if(!su.Gender.equals(""))
				jsonUser.put("Gender", su.Gender);
			if(su.ID !=0)
				jsonUser.put("ID", su.ID);
			if(!su.Lastname.equals(""))
				jsonUser.put("Lastname", su.Lastname);
			if(su.ModifiedOn !=0)
				jsonUser.put("ModifiedOn", su.ModifiedOn);

			if(su.Newsletter)
				jsonUser.put("Newsletter", su.Newsletter);
			if(!su.Nickname.equals(""))
				jsonUser.put("Nickname", su.Nickname);
			if(!su.Street.equals(""))
				jsonUser.put("Street", su.Street);
			if(!su.Title.equals(""))
				jsonUser.put("Title", su.Title);
			if(su.UserId != 0)
				jsonUser.put("UserId", su.UserId);
			if(!su.Zipcode.equals(""))
				jsonUser.put("Zipcode", su.Zipcode);

			StringEntity entity = new StringEntity(jsonUser.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);
			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				connection.getConnectionManager().shutdown();
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}


			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);

			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")==0)
					ret = true;
			}

		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static boolean buyProductsPost(int id, String token, String signedData,String signature, Context context){
		boolean ret = false;

		SessionSingleton application = SessionSingleton.getApplication(context);


		try{

			String url = "https://" + serviceAdress(context) + "ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("Signature", signature);
			jsonbuy.put("SignedData", signedData);
			jsonbuy.put("TransactionType", context.getString(R.string.TransactionType));

			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);
			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}


			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")== 0)
					ret = true;
				else
					ret = false;
			}else{
				ret = false;
			}
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static boolean buyFreeProductsPost(int id, String token, Context context){
		boolean ret = false;
		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://" + serviceAdress(context) + "ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("TransactionType", "AndroidMarketplace");


			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);

			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}

			EntityUtils.toString(response.getEntity());
			
			ret = true;
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static boolean buyAmazonPost(int id, String token, Context context,String AMZNPurchaseToken, String AMZNUserId){
		boolean ret = false;
		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://" + serviceAdress(context) + "ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("AMZNPurchaseToken", AMZNPurchaseToken);
			jsonbuy.put("AMZNUserId", AMZNUserId);
			jsonbuy.put("TransactionType", "AmazonMarketplace");

			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);

			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")== 0)
					ret = true;
				else
					ret = false;
			}else{
				ret = false;
			}
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static boolean putImageToSD(Context context, IndexURL url, int BookId, ImageDownloadTask.Download typ) throws IOException{

	    boolean success = true;

	    if(typ == ImageDownloadTask.Download.Image | typ == ImageDownloadTask.Download.Thumb | typ == ImageDownloadTask.Download.Sound){
	        try {
	        	DownloadContent(context,url,BookId,typ);
	        	ATTEMPTS = 15;
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            putImageToSD(context,url,BookId, typ);
	        }
	    }else{
	        try {
	        	DownloadExportFile(context,url,BookId);
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            success = putImageToSD(context,url,BookId, typ);
	        } catch (Exception e) {
	            if( ATTEMPTS > 0 ) {
	                ATTEMPTS--;
	                try {
	                    Thread.sleep(2000);
	                } catch (InterruptedException e1) {
	                    e1.printStackTrace();
	                }
	                success = putImageToSD(context,url,BookId, typ);
	            }else{
	                success = false;
	                ATTEMPTS = 15;
	            }               
	        }

	    }
	    return success;
	}
	
	public static boolean putStoreImageToSD(Context context, IndexURL url, int BookId, StoreImageDownloadTask.storeDownload typ) throws IOException{

	    boolean success = true;

	    if(typ == StoreImageDownloadTask.storeDownload.IMAGE | typ == StoreImageDownloadTask.storeDownload.THUMB | typ == StoreImageDownloadTask.storeDownload.COVER){
	        try {
	        	DownloadStoreImages(context,url,BookId,typ);
	        	ATTEMPTS = 15;
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            putStoreImageToSD(context,url,BookId, typ);
	        }
	    }
	        
	    return success;
	}


	
	
	public static void DownloadContent(Context context,IndexURL url,int BookId,ImageDownloadTask.Download typ) throws IOException
	{	 
	
	InputStream input_s = null;
    HttpsURLConnection conexion;
    
    
	try {
		conexion = (HttpsURLConnection) url.url.openConnection();
		 int length = conexion.getContentLength();	 
		 SessionSingleton ss = SessionSingleton.getApplication(context);
		 ss.getDls().setDownloadMaxSize(length);
		 input_s = conexion.getInputStream();
		 File dir=null;
		 if(typ == ImageDownloadTask.Download.Image)
			 dir = context.getExternalFilesDir("images/"+BookId);
		 else if(typ == ImageDownloadTask.Download.Thumb)
			 dir = context.getExternalFilesDir("thumbs/"+BookId);
		 else
			 dir = context.getExternalFilesDir("sounds/"+BookId);
		 
		 if(!dir.exists())
			 dir.mkdirs();
		 if(dir.canWrite()){
			 File file = null;
			 if(typ == ImageDownloadTask.Download.Image)
				 file = new File(dir,"image_"+url.index );
			 else if(typ == ImageDownloadTask.Download.Thumb)
				 file = new File(dir,"thumb_"+url.index );
			 else
				 file = new File(dir,"sound_"+url.index );
			 
			 boolean existingFileNew =!file.exists();
			 boolean existingFileSize = file.exists() && file.length() != length;
			
			 if(existingFileSize| existingFileNew){
			 try {
				 if(typ == ImageDownloadTask.Download.Sound){
					// sounds are stored as they are, everything else Base64-encoded
			        FileOutputStream fos = new FileOutputStream(file);
					final int BUFFER_SIZE = 8192; // 8 kb
	    			byte[] buffer = new byte[BUFFER_SIZE];
	    			
	    			int bytesRead;
	    			try {
	    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
		    			fos.write(buffer, 0, bytesRead);
	    			}
	    			} finally {
	    			fos.close();
	    			}
				 }else{
					 
					
					FileOutputStream fos = new FileOutputStream( file );
					Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );
	
					final int BUFFER_SIZE = 8192; // 8 kb
	    			byte[] buffer = new byte[BUFFER_SIZE];
	    			
	    			int bytesRead;
	    			try {
	    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
		    			b64os.write(buffer, 0, bytesRead);
	    			}
	    			b64os.close();
	    			} finally {
	    			fos.close();
	    			}
				 }
     			
			}catch(Exception ex){
				ex.printStackTrace();
				throw ex;
			}
			}
			 if(ss.getUpdateViewHandler()!=null){
                 Message msg = new Message();
                 msg.arg1 = url.index;
 	 			 ss.getUpdateViewHandler().sendMessage(msg);
			 }
		 }
	 
	 }catch (Exception e1) {
		throw new IOException(e1);
	}finally{
		if(input_s != null)
			input_s.close();
	}
			
	}
	
	public static void DownloadStoreImages(Context context,IndexURL url,int BookId,StoreImageDownloadTask.storeDownload typ) throws IOException
	{	 
	InputStream input_s = null;
    HttpsURLConnection conexion;
    
    try {
		conexion = (HttpsURLConnection) url.url.openConnection();
		 int length = conexion.getContentLength();	 
		 SessionSingleton ss = SessionSingleton.getApplication(context);
		 ss.getDls().setDownloadMaxSize(length);
		 input_s = conexion.getInputStream();
		 File dir = context.getExternalFilesDir("store/"+BookId);
		 if(!dir.exists())
			 dir.mkdirs();
		 if(dir.canWrite()){
			 File file = null;
			 if(typ == StoreImageDownloadTask.storeDownload.COVER)
				 file = new File(dir,"cover" );
			 else if(typ == StoreImageDownloadTask.storeDownload.THUMB)
				 file = new File(dir,"thumb" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURE)
				 file = new File(dir,"feature" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABBIG)
				 file = new File(dir,"featuretabbig" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABSMALL)
				 file = new File(dir,"featuretabsmall" );
			 else
				 file = new File(dir,"image"  );
			 
			 boolean existingFileNew =!file.exists();
			 boolean existingFileSize = file.exists() && file.length() != length;
			 
			 if(existingFileSize| existingFileNew)
			 try {
			 
				FileOutputStream fos = new FileOutputStream( file );
				Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );

				final int BUFFER_SIZE = 8192; // 8 kb
    			byte[] buffer = new byte[BUFFER_SIZE];
    			int bytesRead;
    			try {
    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
	    			b64os.write(buffer, 0, bytesRead);
    			}
    			b64os.close();
    			} finally {
    			fos.close();
    			}
	    		
	    		
			}catch(Exception e){
			}
			
			if(ss.getUpdateViewHandler()!=null){
                Message msg = new Message();
	 			ss.getUpdateViewHandler().sendMessage(msg);
			}
			
		 }
	 
	 input_s.close();
	 }catch (Exception e1) {
	}
	}
	
		public static void DownloadExportFile(Context context,IndexURL url,int BookId) throws Exception
		{	 
		InputStream input_s = null;
	    HttpsURLConnection conexion;
	    
	    try {
			conexion = (HttpsURLConnection) url.url.openConnection();
			int length = conexion.getContentLength();	 
			SessionSingleton ss = SessionSingleton.getApplication(context);
			ss.getDls().setDownloadMaxSize(length);
			input_s = conexion.getInputStream();
			 File dir = context.getExternalFilesDir("export/"+BookId);
			 if(!dir.exists())
				 dir.mkdirs();
			 if(dir.canWrite()){
				 File file = new File(dir,"comicexport" );
				 boolean existingFileNew =!file.exists();
				 boolean existingFileSize = file.exists() && file.length() != length;

				 if(existingFileSize| existingFileNew)
				 try {
				 
					FileOutputStream fos = new FileOutputStream( file );
					Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );
					final int BUFFER_SIZE = 8192; // 8 kb
    				byte[] buffer = new byte[BUFFER_SIZE];
    				int bytesRead;
    				try {
    				while ((bytesRead = input_s.read(buffer)) > 0 ) {
	    				b64os.write(buffer, 0, bytesRead);
	    				ss.getDls().setDownloadSize((int)file.length());
    				}
    				b64os.close();
    				} finally {
    				fos.close();
    				}
    				ATTEMPTS = 15;
				}catch(Exception e){
						throw e;
				}
			}	 
				 input_s.close();
		 }catch (Exception e1) {
			throw e1;
		}
	 }

	public static ProductItem loadProductGet(int productID, String token, Context context) {
		
		SessionSingleton application=SessionSingleton.getApplication(context);
		 
		String requestURL="https://" + serviceAdress(context) + "StoreService/LoadProduct/"+productID;
		URI uri1;
		try {
			uri1 = new URI(requestURL);
			
			HttpClient connection = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestURL);
           
           get.setHeader("Content-type", "text/json");
           get.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

	 		
	 		HttpResponse response = connection.execute(get);
	 		
	 		if(response.getStatusLine().getStatusCode()==401){
	 			//Token expires
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password","");
					String email  =app_preferences.getString("email","");
					ShopUser loginUser = new ShopUser();
					loginUser.EMail=email;
					loginUser.Password=pass1;
					application.setToken(getACSTokenPost(loginUser,context));
					
				} catch(Exception ex){
					
				}  
				 
	 			connection = new DefaultHttpClient();
	            get = new HttpGet(requestURL);
	 			
	            get.setHeader("Content-type", "text/json"); 
	 			get.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));
	 			response = connection.execute(get);
	 		}
	 		
            String finalResult = EntityUtils.toString(response.getEntity());
            
            JSONObject jsonproductobject = new JSONObject(finalResult);
            
            ProductItem productContent = new ProductItem();
            JSONObject contentObject = null;
            ArrayList<IndexURL> thumbURLs = new ArrayList<IndexURL>();
            
            if (!jsonproductobject.isNull("ErrorCode")	&& jsonproductobject.getInt("ErrorCode") != 0) {
            	productContent.errorCode=jsonproductobject.getInt("ErrorCode");
            	if (!jsonproductobject.isNull("Message"))
            		productContent.message = jsonproductobject.getString("Message");
            	return productContent;
            }
            
            if (!jsonproductobject.isNull("LoadProduct"))
            	contentObject = jsonproductobject.getJSONObject("LoadProduct");
            
            
            if (contentObject != null) {
            	if (!contentObject.isNull("MarketID"))
            		productContent.marketID = contentObject.getString("MarketID");
            	if (!contentObject.isNull("ProductID"))
            		productContent.productID = contentObject.getInt("ProductID");
            	if (!contentObject.isNull("Version"))
            		productContent.version = contentObject.getInt("Version");
            	if (!contentObject.isNull("TextfileURLs"))
            		for (int i=0; i<contentObject.getJSONArray("TextfileURLs").length(); i++)
                    	productContent.textFileURLs.add(new IndexURL(new URL(contentObject.getJSONArray("TextfileURLs").getJSONObject(i).getString("URL")),0));
            	if (!contentObject.isNull("ImageURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ImageURLs").length(); i++)
                    	productContent.imageURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ImageURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ImageURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("ThumbnailURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ThumbnailURLs").length(); i++)
            			productContent.thumbURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("SoundURLs"))
            		for (int i=0; i<contentObject.getJSONArray("SoundURLs").length(); i++)
            			productContent.soundURLs.add(new IndexURL(new URL(contentObject.getJSONArray("SoundURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("SoundURLs").getJSONObject(i).getInt("Index")));
            }
            
            return productContent;
            
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	public static ProductItem loadProductTrialGet(int productID) {		
		String requestURL="https://" + serviceAdress + "StoreService/LoadProductTrial/"+productID;
		URI uri1;
		try {
			uri1 = new URI(requestURL);
			HttpClient connection = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestURL);
            get.setHeader("Content-type", "text/json"); 
	 		HttpResponse response = connection.execute(get);
            String finalResult = EntityUtils.toString(response.getEntity());
            
            if (finalResult.length()>20) {
            	
            	JSONObject jsonproductobject = new JSONObject(finalResult);
            
            	ProductItem productContent = new ProductItem();
            	JSONObject contentObject = null;
            	ArrayList<IndexURL> thumbURLs = new ArrayList<IndexURL>();
            
            	if (!jsonproductobject.isNull("ErrorCode")	&& jsonproductobject.getInt("ErrorCode") != 0) {
            		productContent.errorCode=jsonproductobject.getInt("ErrorCode");
            		if (!jsonproductobject.isNull("Message"))
            			productContent.message = jsonproductobject.getString("Message");
            		return productContent;
            	}
            
            if (!jsonproductobject.isNull("LoadProduct"))
            	contentObject = jsonproductobject.getJSONObject("LoadProduct");
            
            
            if (contentObject != null) {
            	if (!contentObject.isNull("MarketID"))
            		productContent.marketID = contentObject.getString("MarketID");
            	if (!contentObject.isNull("ProductID"))
            		productContent.productID = contentObject.getInt("ProductID");
            	if (!contentObject.isNull("Version"))
            		productContent.version = contentObject.getInt("Version");
            	if (!contentObject.isNull("TextfileURLs"))
            		for (int i=0; i<contentObject.getJSONArray("TextfileURLs").length(); i++)
                    	productContent.textFileURLs.add(new IndexURL(new URL(contentObject.getJSONArray("TextfileURLs").getJSONObject(i).getString("URL")),0));
            	if (!contentObject.isNull("ImageURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ImageURLs").length(); i++)
                    	productContent.imageURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ImageURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ImageURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("ThumbnailURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ThumbnailURLs").length(); i++)
            			productContent.thumbURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("SoundURLs"))
            		for (int i=0; i<contentObject.getJSONArray("SoundURLs").length(); i++)
            			productContent.soundURLs.add(new IndexURL(new URL(contentObject.getJSONArray("SoundURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("SoundURLs").getJSONObject(i).getInt("Index")));
            }
            
            return productContent;
            }
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}
			
	
	
	/**User login
	 * 
	 * @param token access token of the user
	 * @return true if the user is registered and not locked
	 */
	public static boolean loginGet(String token) {

		String requestURL = "https://" + serviceAdress + "StoreService/Login";
		boolean isuservalid = false;
		URI uri1;
		
		try {
			uri1 = new URI(requestURL);

			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(requestURL);

			get.setHeader("Content-type", "text/json");
			get.setHeader("Authorization",
					String.format("WRAP access_token=\"%s\"", token));
			HttpResponse response = connection.execute(get);

			

			String finalResult = EntityUtils.toString(response.getEntity());

			JSONObject jsonuserobject = new JSONObject(finalResult);

			JSONObject contentObject = null;
			ShopUser su = new ShopUser();

			if (!jsonuserobject.isNull("ErrorCode")&& jsonuserobject.getInt("ErrorCode") != 0) {
				return false;
				
			}
				

			if (!jsonuserobject.isNull("User"))
				contentObject = jsonuserobject.getJSONObject("User");

			if (contentObject != null) {
				if (!contentObject.isNull("Email"))
					su.EMail = contentObject.getString("Email");
				if (!contentObject.isNull("IsDeleted"))
					su.IsDeleted = Boolean.parseBoolean(contentObject.getString("IsDeleted"));
				if (!contentObject.isNull("IsLocked"))
					su.IsLocked = Boolean.parseBoolean(contentObject.getString("IsLocked"));
				if (!contentObject.isNull("Language"))
					su.Language = contentObject.getString("Language");
				if (!contentObject.isNull("Password"))
					su.Password = contentObject.getString("Password");
				if (!contentObject.isNull("Registration"))
					su.Registration = Boolean.parseBoolean(contentObject.getString("Registration"));
			}

				if (su.Registration && !su.IsLocked)
					isuservalid = true;
				else
					isuservalid = false;

			return isuservalid;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isuservalid;
	}
	
	
	/**Register the user, then request an ACS token for the new account
	 * 
	 * @param user user information
	 * @param context
	 * @return server response, or "error"
	 */
	public static String registerPost(ShopUser user,Context context) {
		
		String requestURL = "https://" + serviceAdress(context) + "StoreService/Register";
		URI uri1;
		try {
			uri1 = new URI(requestURL);

			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(requestURL);
		
			
			String versionName = "";
		    
		    try {
		        PackageInfo packageInfo = context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0);
		      versionName = packageInfo.versionName;
		    } 
		    catch (PackageManager.NameNotFoundException e) {
		        Log.e("tag", e.getMessage());
		    }
			JSONObject jsons = new JSONObject();
			jsons.put("Email", user.EMail);
			jsons.put("Language", "DE");
			jsons.put("Password", user.Password);
			jsons.put("Registration", "true");
			if(context.getString(R.string.MarketIDSuffix).equals("de.ehapa"))
				jsons.put("CreatedApp", "PublisherA/SeriesA "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.splitter"))
				jsons.put("CreatedApp", "PublisherB/Catalog "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead"))
				jsons.put("CreatedApp", "PublisherC/SeriesC "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.starwars"))
				jsons.put("CreatedApp", "PublisherD/SeriesD "+versionName);
			else
				jsons.put("CreatedApp", versionName);
			jsons.put("CreatedDevice", Build.MANUFACTURER+" "+Build.PRODUCT);
			jsons.put("CreatedPlatform", "Android");
			
			HttpEntity entity = new StringEntity(jsons.toString());
			post.setEntity(entity);
			post.setHeader("Accept", "text/json");
			post.setHeader("Content-type", "text/json");
			
			HttpResponse response = connection.execute(post);
	 		
            String finalResult = EntityUtils.toString(response.getEntity());
            
            if(getACSTokenPost(user,context).equals("error401")){
            	// registration not usable: remove it and try again, a limited number of times
            	if(REGRTY <=0){
            		REGRTY = 15;
            		return "error";
            	}
            	REGRTY--;
            	deRegisterPost(user,"");
            	return registerPost(user, context);   
            }
           
        	REGRTY = 15;
        	return finalResult;}
		catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "error";	
	}


	/**
	 * @param user the user to deregister
	 * @param token access token, sent only if not empty
     * @return the service response, or "error" on failure
     */
	public static String deRegisterPost(ShopUser user, String token) {
		String url = "https://" + serviceAdress + "ShopService/Deregister";
		try {
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject loginUser = new JSONObject();
			loginUser.put("Email", user.EMail);
			loginUser.put("Language", "DE");
			loginUser.put("Password", user.Password);
			loginUser.put("Registration", "true");

			HttpEntity entity = new StringEntity(loginUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			if(token.length() != 0)
				login.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);

			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "error";
	}

	public static ArrayList<Integer> loadReadingStatePost(int bookId, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		String url = "https://" + serviceAdress(context) + "ShopService/LoadReadingState/" + bookId;
        ArrayList<Integer> array = new ArrayList<Integer>();
        ArrayList<Integer> lastRead = new ArrayList<Integer>();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String lpage = "lastPage" + bookId;
		String lpanel = "lastPanel" + bookId;
		int pagelocal = Integer.parseInt(pref.getString(lpage, "0"));
		int panellocal = Integer.parseInt(pref.getString(lpanel, "0"));
		
		lastRead.add(pagelocal);
		lastRead.add(panellocal);
		
		try {
			HttpClient con = new DefaultHttpClient();
			HttpGet login = new HttpGet(url);
    		login.setHeader("Content-type", "application/json");

            login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));
			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){	
				}
				
				con.getConnectionManager().shutdown();
				con = new DefaultHttpClient();
				login = new HttpGet(url);

	    		login.setHeader("Content-type", "text/json");
	    		
                login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
					
				response = con.execute(login);
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);
			JSONObject jsonobject = null;

			if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode") == 0) {
					
				if (!jsonproductobject.isNull("ReadingState")) {
					jsonobject = jsonproductobject.getJSONObject("ReadingState");
				}
				
				if(jsonobject != null){
					if (!jsonobject.isNull("LastReadPage")){
						array.add(jsonobject.getInt("LastReadPage")); 						
					}else{
						array.add(pagelocal);
					}
					
					if (!jsonobject.isNull("LastReadPanel")){
						array.add(jsonobject.getInt("LastReadPanel"));
					}else{
						array.add(panellocal);
					}
				}
			}
			
		}catch (MalformedURLException e){
            array = lastRead;
        } catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			array = lastRead;
		}

		if (array.isEmpty())
			array = lastRead;
		return array;
	}

	public static String saveReadingStatePost(int bookId, int page, int panel, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			String url = "https://" + serviceAdress(context) + "ShopService/SaveReadingState";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject region = new JSONObject();
			region.put("LastReadPage", page);
			region.put("LastReadPanel", panel);
			region.put("ProductID", bookId);

			HttpEntity entity = new StringEntity(region.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
					
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpPost(url);
					
				login.setEntity(entity);

				login.setHeader("Content-type", "text/json");
	    		
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));

				response = con.execute(login);		
			}
			
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "End";
	}

	public static boolean changePasswordPost(ShopUser user, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			new URI("https://" + serviceAdress(context) + "ShopService/ChangePassword");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://" + serviceAdress(context) + "ShopService/ChangePassword");

			JSONObject changePasswordUser = new JSONObject();
			changePasswordUser.put("EmailAddress", user.EMail);
			changePasswordUser.put("NewPassword", user.Password);
			changePasswordUser.put("OldPassword", user.OldPassword);

			HttpEntity entity = new StringEntity(changePasswordUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			login.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpPost("https://" + serviceAdress(context) + "ShopService/ChangePassword");
				login.setEntity(entity);

				login.setHeader("Content-type", "text/json");
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));

				response = con.execute(login);				
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			if (!jsonproductobject.isNull("ErrorCode"))
				if (jsonproductobject.getInt("ErrorCode") == 0)
					return true;
				else 
					return false;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String changeProfilPost(ShopUser user) {
		try {
			new URI("https://" + serviceAdress + "ShopService/ChangeProfile");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://" + serviceAdress + "ShopService/ChangeProfile");

			JSONObject changePasswordUser = new JSONObject();
			changePasswordUser.put("Email", user.EMail);
			changePasswordUser.put("Password", user.Password);

			HttpEntity entity = new StringEntity(changePasswordUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			HttpResponse response = con.execute(login);
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "End";
	}

	public static String resetPasswordPost(ShopUser user) {
		try {
			new URI("https://" + serviceAdress + "ShopService/ResetPassword");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://" + serviceAdress + "ShopService/ResetPassword");

			HttpEntity entity = new StringEntity(user.EMail);
			login.setEntity(entity);
			login.setHeader("Content-type", "text/json");

			HttpResponse response = con.execute(login);
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return "End";
	}

	public static String rateProductPost(boolean like, int productID, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			String url = "https://" + serviceAdress(context) + "ShopService/RateProduct";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject rate = new JSONObject();
			rate.put("Like", like + "");
			rate.put("ProductID", productID);

			HttpEntity entity = new StringEntity(rate.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpPost(url);
						
				login.setEntity(entity);
				login.setHeader("Content-type", "text/json");
	    		
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
				
				response = con.execute(login);		
			}

			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "End";
	}

	public static ShopUser requestAgeVerificationGET(String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);

		try {
			String url = "https://" + serviceAdress(context) + "ShopService/QueryUserProfile";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpGet login = new HttpGet(url);
        
        	login.setHeader("Content-type", "text/json");
        	login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));
			        	
			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpGet(url);
						
	        	login.setHeader("Content-type", "text/json");
	    		login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
					
				response = con.execute(login);		
			}
			String result = EntityUtils.toString(response.getEntity());
	
			JSONObject jsonproductobject = new JSONObject(result);

			ShopUser user = new ShopUser();
			if (!jsonproductobject.isNull("ErrorCode")) {
				if (jsonproductobject.getInt("ErrorCode") == 0) {}
				else{
					user.errorCode = jsonproductobject.getInt("ErrorCode");
					
					if (!jsonproductobject.isNull("Message")) {
						user.message =jsonproductobject.getString("Message");
					}
				}
			}

			return user;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Used tracker service to send user events
	 */
	public static void tracker(String app_id ,String osID ,String marketID
			,String device ,String device_os ,String appVersion
			,String languageCode, String trackerID, String event
			,String event_created ,String eventHint) {

		String url = "https://" + serviceAdress + "tracker";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);

			JSONObject trackObject = new JSONObject();
			trackObject.put("ma_appid", app_id);
			trackObject.put("ma_osid", osID);
			trackObject.put("ma_marketid", marketID);
			trackObject.put("ma_device", device);
			trackObject.put("ma_device_os", device_os);
			trackObject.put("ma_appversion", appVersion);
			trackObject.put("ma_language", languageCode);
			trackObject.put("ma_trackerid", trackerID);
			trackObject.put("ma_event", event);
			trackObject.put("ma_event_created ", event_created);
			trackObject.put("ma_eventhint", eventHint);

			HttpEntity entity = new StringEntity(
					"payload=" + URLEncoder.encode(trackObject.toString(), "UTF-8"));

			request.setEntity(entity);
			request.setHeader("Accept", "text/json");
			request.setHeader("Content-type", "application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			String result = EntityUtils.toString(response.getEntity());
			System.out.println(result);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param tracker the event to send to the tracker service
	 * @return success
	 */
	public static boolean tracker(TrackerObject tracker) {
		boolean ret = false;
		String url = "http://" + serviceAdress + "tracker";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);

			JSONObject trackObject = new JSONObject();
			trackObject.put("ma_appid", tracker.appID);
			trackObject.put("ma_osid", tracker.osID);
			trackObject.put("ma_marketid", tracker.marketID);
			trackObject.put("ma_device", tracker.device);
			trackObject.put("ma_device_os", tracker.device_os);
			trackObject.put("ma_appversion", tracker.appVersion);
			trackObject.put("ma_language", tracker.languageCode);
			trackObject.put("ma_trackerid", tracker.trackerID);
			trackObject.put("ma_event", tracker.event);
			trackObject.put("ma_event_created ", tracker.eventCreated);
			trackObject.put("ma_eventhint", tracker.eventHint);

			HttpEntity entity = new StringEntity(
					"payload=" + URLEncoder.encode(trackObject.toString(), "UTF-8"));

			request.setEntity(entity);
			request.setHeader("Accept", "text/json");
			request.setHeader("Content-type", "application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			String result = EntityUtils.toString(response.getEntity());
			System.out.println(result);
			
			if(result.contains("0"))
				ret = true;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * send the queued user events to the service; events that fail stay queued
	 */
	public static void sendTracker(Context context){		
		Singleton session = Singleton.getSession();
		ArrayList<TrackerObject> mtrackerStrack = new ArrayList<TrackerObject>();
		
		for (TrackerObject tracker : session.trackerStack) {
			if(!tracker(tracker))
				mtrackerStrack.add(tracker);
		}
		
		session.trackerStack = mtrackerStrack;	
		Singleton.serializeSingleton(context);
	}

}
