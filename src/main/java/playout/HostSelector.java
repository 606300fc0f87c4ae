package playout;

import com.google.android.gms.internal.ads.AppLog;
import common.HostChoice;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*

Purpose: Select an available stream host from a list.
         Keep track of hosts that are unresponsive and recently known good ones.
Notes: 

The host list of each stream is stored in the preferences as XML,
keyed by the stream id (see loadHosts()).

The HostChoice class contains the selected host and a suitable timeout.

- markError() records the time of a failure for a host
- markResponseTime() records a response time for a host

*/
public final class HostSelector {
	
	/**
	 * Lazily created singleton; the check-then-assign is unsynchronized, so two first callers on
	 * different threads could each build an instance.
	 */
	public static HostSelector instance = null;
	/**
	 * Must be set (and opened) before selectHost is called; a null store makes selectHost throw,
	 * and that is caught and logged.
	 */
	public PreferenceStore prefs = null;
	
	public static HostSelector getInstance() {
        if (instance == null) {
        	instance = new HostSelector();
        }
        return instance;
    }

	
	// Reads the list from the preference, assesses and picks a host to try first for this request
	public final HostChoice selectHost(String streamid) {
		HostChoice choice = null;
		if (this.prefs.contains(streamid)) {
			choice = new HostChoice(3, 0);
			Document doc = null;
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder builder = dbFactory.newDocumentBuilder();
                InputSource xmlSource = new InputSource();
                xmlSource.setCharacterStream(new StringReader(this.prefs.getString(streamid)));
                doc = builder.parse(xmlSource);
		        XPath xPath = XPathFactory.newInstance().newXPath();
                String expr = "host";
                try {
                    Element scope = doc.getDocumentElement();
                    // get the defaultTimeout default
                    choice.timeout = Integer.valueOf(scope.getAttribute("defaultTimeout"));
                    int exclusionTimeAfterFailure = Integer.valueOf(scope.getAttribute("exclusionTimeAfterFailure"));
                    // Only direct host children of the root element are considered, in document
                    // order.
                    NodeList nodes = (NodeList) xPath.evaluate(expr, scope, XPathConstants.NODESET);
                    int nodesize = nodes.getLength();
                    // Get each child element, and see if it has 'errortime'
                    int bestIndex = 0;
                    for (int i = 0; i < nodesize; i++) {
                        Element node = (Element) nodes.item(i);
                        String host = node.getAttribute("name");
                        // Each host is handed out once before any ranking: the first
                        // never-selected host wins and is flagged so the next call moves on to the
                        // following one.
                        if (!this.prefs.contains(streamid + "_" + host + "_selected")) {
                            // Not selected before: use this one
                            this.prefs.putBoolean(streamid + "_" + host + "_selected", true);
                            // Committed at once so the selected flag survives even if the request
                            // later fails.
                            this.prefs.commit();
                            choice.host = host;
                            break;
                        }
                        // Else, check error time and response time
                        // Clear the error once the exclusion time has passed
                        if (this.prefs.contains(streamid + "_" + host + "_errortime")) {
                        	long errtime = this.prefs.getLong(streamid + "_" + host + "_errortime");
                        	// Expired errors are removed here, so a host becomes eligible again
                        	// after exclusionTimeAfterFailure milliseconds; e.g. error at 1000
                        	// with exclusion 500 clears once the clock passes 1500. The removal is
                        	// not committed in this method.
                        	if (errtime+exclusionTimeAfterFailure < (new Date()).getTime()) {
                        		// remove this entry
                        		this.prefs.remove(streamid + "_" + host + "_errortime");
                        	}
                        }
                        // The stored response time is read but not compared; a later qualifying
                        // host simply overwrites bestIndex.
                        if (this.prefs.contains(streamid + "_" + host + "_responsetime")) {
                        	long respTime = this.prefs.getLong(streamid + "_" + host + "_responsetime");
                        	if (!this.prefs.contains(streamid + "_" + host + "_errortime")) {
                        		bestIndex = i;
                        	}
                        
                        }
                        
                        
                    }
                    // Nothing newly selected? Use the last host with a response time and no error, else the first
                    if (choice.host == null) {
                        // With bestIndex 0 and no host elements, item(0) is null and the cast
                        // fails with an exception caught below, so host remains null.
                        Element node = (Element) nodes.item(bestIndex);
                        String host = node.getAttribute("name");
                        choice.host = host;
                    }                    
                    
                } catch (XPathExpressionException e) {
                    AppLog.error(String.format("Error: %s", e.getMessage()));
                }				
			} catch (Exception e) {
				AppLog.error(e, new StringBuilder("Error: "));							
			}
		}
		return choice;
	}
	
	/**
	 * host must be a full URL; only its host part is used in the key, matching the name attribute
	 * compared in selectHost.
	 */
	public final void markError(String streamid, String host) {

		try {
			URL hosturl = new URL(host);
			this.prefs.putLong((new Date()).getTime(), streamid + "_" + hosturl.getHost() + "_errortime");
			this.prefs.commit();
		} catch (MalformedURLException e) {
			AppLog.error(String.format("Error: %s", e.getMessage()));
		}
	}
	
	/**
	 * Keyed by URL host like markError; a malformed URL is logged and nothing is stored.
	 */
	public final void markResponseTime(long responsetimemillis, String streamid, String host) {
		try {
			URL hosturl = new URL(host);
			this.prefs.putLong(responsetimemillis, streamid + "_" + hosturl.getHost() + "_responsetime");
			this.prefs.commit();
		} catch (MalformedURLException e) {
			AppLog.error(String.format("Error: %s", e.getMessage()));
		}
	}
	
	
	/**
	 * Each child element is serialized without an XML declaration and stored under its name
	 * attribute, which selectHost later looks up as the stream id.
	 */
	public final void loadHosts(Element streamHostsEl) {
		try {
			NodeList children = streamHostsEl.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node instanceof Element) {
					StringWriter sw = new StringWriter();
					Transformer trans = TransformerFactory.newInstance().newTransformer();
					trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					trans.transform(new DOMSource(node), new StreamResult(sw));
					String name = ((Element) node).getAttribute("name");
					this.prefs.putString(name, sw.toString());
				}
			}
			// Flag written after all stream entries so the same commit carries both.
			this.prefs.putBoolean("Initialised", true);
			this.prefs.commit();
		} catch (TransformerException e) {
			AppLog.error(String.format("TransformerException: %s", e.getMessage()));
		}

	}
	
}
