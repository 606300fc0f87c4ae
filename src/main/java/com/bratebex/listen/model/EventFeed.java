package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.io.IOException;

import app.advert.Feed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EventFeed extends Feed {
	
	// --------------------- Instance variables ---------------------
    
    private ListenMainApplication app;

    // --------------------- Implementation ---------------------
    
    public EventFeed() {
		super();
		
		// Assumes the running application object is a ListenMainApplication; any other type throws
		// ClassCastException here.
		app = (ListenMainApplication) MainApplication.instance;
	}

	/**
     * Parses the event data and notifies observers with its full screen HTML.
     * 
     * @param source {@link InputSource} containing the data to parse
     */
	@Override
	public void parseData(InputSource source) {

		AppLog.debug("PRE parseData()");        

        try {
            // Parse data
            Document document = builder.parse(source);
            Element root = document.getDocumentElement();
            
            // Only an instream root holds the event
            if (root.getNodeName().equalsIgnoreCase("instream")) {
            	
            	AppLog.debug("PRE root.getNodeName().equalsIgnoreCase(\"instream\")");

            	EventItem item = new EventItem();
            	item.populate(root);

            	// setChanged must come before notifyObservers, or Observable skips notifying. The
            	// value passed may be null when the feed has no fullscreenhtml child.
            	setChanged();
            	notifyObservers(item.fullscreenhtml);
            } 

        } catch (SAXException e) {
        	
        	// Parse and I/O errors are only logged; observers get no notification in that case.
        	AppLog.error(e.getMessage());
        	        	
        } catch (IOException e) {
        	
        	AppLog.error(e.getMessage());
        }

	}
	
}
