/*
 * Opens an XML asset, parses it into a DOM document kept in doc, and logs the text of eight known
 * settings under each theme element. Later lookups through getNodeList and getValue search that
 * same document. value starts at 25 and becomes 32 when loading or logging fails. If opening or
 * parsing fails, doc stays null and both lookups throw.
 */
package x19.xlive;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader {
	public Float value=25F;
	Document doc;
	public  XMLReader(final Context ctx,final String file)
	{
		InputStream istr = null;
		try
		{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		istr=ctx.getAssets().open(file);

		DocumentBuilder db = dbf.newDocumentBuilder();
		 doc = db.parse(istr);
		 doc.getDocumentElement().normalize();
		 // Theme elements anywhere below the root are scanned, and their children with other names
		 // are ignored.
		 NodeList nl=doc.getDocumentElement().getElementsByTagName("theme");
		 for(int i=0;i<nl.getLength();i++)
		 {
			 Node item = nl.item(i);
			 NodeList chn = item.getChildNodes();
			 for(int c=0;c<chn.getLength();c++)
			 {
				 Node nodec=chn.item(c);
				 String nodeName=nodec.getNodeName();
				 if(nodeName.equalsIgnoreCase("background_group"))
				 {
					 // An element with no child node makes getFirstChild return null; the
					 // resulting exception ends the scan and is handled by the catch below.
					 android.util.Log.d("background_group:", nodec.getFirstChild().getNodeValue());
				 	
				 }
				 else
					 if(nodeName.equalsIgnoreCase("color_group_name"))
					 {
						 android.util.Log.d("color_group_name:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("background_contact"))
					 {
						 android.util.Log.d("background_contact:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("color_name_contact"))
					 {
						 android.util.Log.d("color_name_contact:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("color_status_contact"))
					 {
						 android.util.Log.d("color_status_contact:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("background_inc_message"))
					 {
						 android.util.Log.d("background_inc_message:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("background_out_message"))
					 {
						 android.util.Log.d("background_out_message:", nodec.getFirstChild().getNodeValue());
					 }
					 else if(nodeName.equalsIgnoreCase("color_message"))
					 {
						 android.util.Log.d("color_message:", nodec.getFirstChild().getNodeValue());
					 }
					 
			 }
		 }
		}
		catch (Exception e) {
			value=32F;
			e.printStackTrace();
		}
		finally {
			// The asset stream is closed whether or not parsing succeeded, and a failed close is
			// ignored.
			try {
				if (istr != null)
					istr.close();
			} catch (java.io.IOException e) {
			}
		}
		
	}
	
	 public NodeList getNodeList(String tagName) {
	        return doc.getElementsByTagName(tagName);
	    }
	 
	 public String getValue(String elem) {
		 // Returns the text of the first element with that name anywhere in the document; a
		 // missing name throws NullPointerException.
		 return doc.getElementsByTagName(elem).item(0).getTextContent();
	    }
}
