package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;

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
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Connection {
	/*
	 * class to connect with the webservice
	 */

	static final String serviceUrl = "https://service.example/StoreService/";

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
		
		
		url1 = "http://" + ServiceAdress + "getpagebloburl/"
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
		
		url1 = "http://" + ServiceAdress + "getminipagebloburl/"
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
				try
		        {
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
		        } catch (Exception e)
		        {
		            e.printStackTrace();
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
		
		url1 = "http://" + ServiceAdress + "GetPageImageByPageNr/"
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
		
		url1 = "http://" + ServiceAdress + "GetImageMiniByPageNr/"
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
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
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
		String url = "http://" + ServiceAdress + "GetHPanel/" + pageId;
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
					panel.setPanel(Integer.parseInt(panelData.item(3)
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
	
}
