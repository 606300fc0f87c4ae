/*
 * Parses a settings response and sets three fields from its root element: error when the root is
 * named error, loggedOut when it is named logout (ignoring case), and popupMessage from the root's
 * message attribute, or null without one. Observers are notified only after a successful parse; a
 * parse or read failure is just logged, leaving the fields as they were and observers untold.
 */
package com.bratebex.listen.model;

import com.google.android.gms.internal.ads.AppLog;

import java.io.IOException;

import app.advert.Feed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SettingsFeed extends Feed {
    public boolean error = false;
    public String popupMessage;
    public boolean loggedOut = false;

    @Override
    public void parseData(InputSource pis) {
        try {
            Document doc = builder.parse(pis);
            Element docElem = doc.getDocumentElement();
            this.error = docElem.getNodeName().equalsIgnoreCase("error");
            if (docElem.hasAttribute("message")) {
                this.popupMessage = docElem.getAttribute("message");
            } else {
                this.popupMessage = null;
            }
            this.loggedOut = docElem.getNodeName().equalsIgnoreCase("logout");
            NodeList children = docElem.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                children.item(i);
            }
            setChanged();
            notifyObservers(null);
        } catch (SAXException e) {
            AppLog.error(e.getMessage());
        } catch (IOException e) {
            AppLog.error(e.getMessage());
        }
    }
}
