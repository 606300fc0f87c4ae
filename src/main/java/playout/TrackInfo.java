/*
 * Stores seven track properties under fixed keys such as name, mimeType and mediaType in a
 * Hashtable built by the constructor; get looks them up by key.
 */
package playout;

import java.util.Hashtable;

/*
 * Holds track info in a Hashtable.
 * 
 * Null values are stored as empty strings
 * (Hashtables don't allow null values)
 */
public final class TrackInfo {
	
	public Hashtable<String, String> metadata = null;

	public TrackInfo(String name, String description, String highQualityStreamUrl, String lowQualityStreamUrl, String imageUrl, String mimeType, String mediaType) {
		this.metadata = new Hashtable<String, String>();
		this.metadata.put("name", name == null ? "" : name);
		this.metadata.put("description", description == null ? "" : description);
		this.metadata.put("highQualityStreamUrl", highQualityStreamUrl == null ? "" : highQualityStreamUrl);
		this.metadata.put("lowQualityStreamUrl", lowQualityStreamUrl == null ? "" : lowQualityStreamUrl);
		this.metadata.put("imageUrl", imageUrl == null ? "" : imageUrl);
		this.metadata.put("mimeType", mimeType == null ? "" : mimeType);
		this.metadata.put("mediaType", mediaType == null ? "" : mediaType);
	}
	
	public final String get(String key) {
		// Returns null only for a key other than the seven set in the constructor, since each of
		// those holds at least an empty string.
		return this.metadata.get(key);
	}
	
}
