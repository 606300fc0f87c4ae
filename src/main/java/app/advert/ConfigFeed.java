/*
 * Loads an XML configuration and indexes the root's child elements by tag name, passing a hosts
 * element to HostSelector instead. loadConfig chooses the source: network when asked, then cache,
 * then a bundled resource. A successful parse sends the element table to observers, and the two
 * lookups read attributes from it.
 */
package app.advert;

import android.content.Context;

import playout.HostSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ConfigFeed extends Feed {
    public Hashtable<String, Element> elements = new Hashtable<>();

    /**
     * Returns null when the element or attribute is missing; hasAttribute is checked because DOM
     * getAttribute gives an empty string for an absent attribute.
     */
    public final String getConfigValue(String str, String str2) {
        Hashtable<String, Element> hashtable = this.elements;
        if (hashtable != null && hashtable.containsKey(str)) {
            Element element = this.elements.get(str);
            if (element.hasAttribute(str2)) {
                return element.getAttribute(str2);
            }
        }
        return null;
    }

    public final boolean hasConfigValue(String str, String str2) {
        Hashtable<String, Element> hashtable = this.elements;
        return (hashtable == null || !hashtable.containsKey(str) || !this.elements.get(str).hasAttribute(str2)) ? false : true;
    }

    /**
     * Tries the network only when z is true, then the cache, then resource i; it returns true even
     * when only the resource was used.
     */
    public final boolean loadConfig(int i, Context context, String str, boolean z) {
        this.context = context;
        setUpdateInterval(-1);
        setMaxLoadErrors(1);
        setCache(context, true);
        setHostType("configHost");
        setUrl(str);
        if ((!z || !load()) && !loadFromCache()) {
            loadFromResourceSingleThread(context, i);
        }
        return true;
    }

    public final void parseNodes(NodeList nodeList) {
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            Node item = nodeList.item(i);
            // Node type 1 is an element, so text and comment nodes are skipped; a later element
            // with the same tag replaces an earlier one, and entries are never cleared here.
            if (item.getNodeType() == 1) {
                if (item.getNodeName().equalsIgnoreCase("hosts")) {
                    HostSelector.getInstance().loadHosts((Element) item);
                } else {
                    this.elements.put(item.getNodeName(), (Element) item);
                }
            }
        }
    }

    @Override // app.advert.Feed
    public final void parseData(InputStream inputStream) {
        try {
            NodeList childNodes = this.builder.parse(inputStream).getDocumentElement().getChildNodes();
            if (childNodes.getLength() > 0) {
                parseNodes(childNodes);
            }
            setChanged();
            notifyObservers(this.elements);
        } catch (SAXException e) {
            e.getMessage();
        } catch (IOException e2) {
            e2.getMessage();
        }
    }
}
