/*
 * Reads one event element of a DOM tree into public string fields: populate takes the element's
 * node name, its timestamp and type attributes, and the joined child text of any html, pasthtml,
 * social, pastsocial and fullscreenhtml child. EventFeed builds one from an instream root and
 * passes its fullscreenhtml to observers. Fields with no matching attribute or child keep null, or
 * 0 for the timestamp.
 */
package com.bratebex.listen.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventItem {

	// --------------------- Constants ---------------------
	
	private static final String HTML_TAG = "html";
	private static final String PAST_HTML_TAG = "pasthtml";
	private static final String SOCIAL_TAG = "social";
	private static final String PAST_SOCIAL_TAG = "pastsocial";
	private static final String FULL_SCREEN_HTML_TAG = "fullscreenhtml";
	
	// --------------------- Instance variables ---------------------
	
	public String type					= null;
	public String panelType				= null;
	public String html					= null;
	public String pasthtml				= null;
	public String fullscreenhtml		= null;
	public String social				= null;
	public String pastSocial			= null;
	public int timestamp				= 0; 
	
	// --------------------- Implementation ---------------------
	
	public EventItem() {
		
	}
	
	/**
	 * Non-element nodes are ignored, leaving every field at its default.
	 */
	public void populate(Node node) {
		
		if (node.getNodeType() == Node.ELEMENT_NODE) {
	
			Element element = (Element) node;
			
			type = node.getNodeName();
			
			// Integer.parseInt throws NumberFormatException when the attribute is not a base-10
			// int, such as an empty value or 12.5.
			if (element.hasAttribute("timestamp"))
				timestamp =  Integer.parseInt(element.getAttribute("timestamp"));
							
			if (element.hasAttribute("type"))
				panelType = element.getAttribute("type");
			
 			// Only direct children are scanned, and tag names match without regard to case, so
 			// HTML and Html both fill html.
 			NodeList nodes = ((Node) node).getChildNodes();
	
			for (int i = 0; i < nodes.getLength(); i++) {
				
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					
					element = (Element) nodes.item(i);
					
					if (element.getNodeName().equalsIgnoreCase(HTML_TAG)) {
	
						// The field is reset before joining, so when a tag appears twice the later
						// one replaces the earlier rather than adding to it.
						html = "";
						
						NodeList cNodes = element.getChildNodes();
						for (int ii = 0; ii < cNodes.getLength(); ii++) {
							
							Node cNode = cNodes.item(ii);
							// Values of the child nodes are joined in document order, so text
							// split into a text node abc and a CDATA node def becomes abcdef.
							html += cNode.getNodeValue();

						} 
												
					} else if(element.getNodeName().equalsIgnoreCase(PAST_HTML_TAG)) {
					
						pasthtml = "";
						
						NodeList cNodes = element.getChildNodes();
						for (int ii = 0; ii < cNodes.getLength(); ii++) {
							
							Node cNode = cNodes.item(ii);
							pasthtml += cNode.getNodeValue();

						} 						

					} else if(element.getNodeName().equalsIgnoreCase(SOCIAL_TAG)) {
						
						social = "";
						
						NodeList cNodes = element.getChildNodes();
						for (int ii = 0; ii < cNodes.getLength(); ii++) {
							
							Node cNode = cNodes.item(ii);
							social += cNode.getNodeValue();

						} 						
						
					} else if(element.getNodeName().equalsIgnoreCase(PAST_SOCIAL_TAG)) {
						
						pastSocial = "";
						
						NodeList cNodes = element.getChildNodes();
						for (int ii = 0; ii < cNodes.getLength(); ii++) {
							
							Node cNode = cNodes.item(ii);
							pastSocial += cNode.getNodeValue();

						} 						
						
					} else if(element.getNodeName().equalsIgnoreCase(FULL_SCREEN_HTML_TAG)) {
						
						fullscreenhtml = "";
						
						NodeList cNodes = element.getChildNodes();
						for (int ii = 0; ii < cNodes.getLength(); ii++) {
							
							Node cNode = cNodes.item(ii);
							fullscreenhtml += cNode.getNodeValue();
						} 				
					}					
				}
			}	
		}
		
	}
	
}
