/*
 * Playout item that first runs the base parse, then copies type, title, artist, album, image URL
 * and the buyUrl1 attribute into fields. toString lists those fields except the title.
 */
package playout;

import org.w3c.dom.Element;

public final class PlayoutItem extends BaseItem {

	public String type;
	public String artist;
	public String buyUrl;
	public String album;
	public String imageUrl;

    public PlayoutItem() {
            super();
    }
	
	@Override
	public final void parse(Element item) {
		// The base parse runs first so status, time and duration are filled before the
		// item-specific attributes.
		super.parse(item);
		this.type = item.getAttribute("type");
		this.title = item.getAttribute("title");
		// eg for music
		this.artist = item.getAttribute("artist");
		this.buyUrl = item.getAttribute("buyUrl1");
		this.album = item.getAttribute("album");
		this.imageUrl = item.getAttribute("imageUrl");
	}
	
	@Override
	public final String toString() {
		return new StringBuilder()
	    .append("PlayoutItem{")
        .append("artist='").append(this.artist).append('\'')
        .append(", type='").append(this.type).append('\'')
        .append(", buyUrl1='").append(this.buyUrl).append('\'')
        .append(", album='").append(this.album).append('\'')
        .append(", imageUrl='").append(this.imageUrl).append('\'')
        .append('}').toString();
	}

}
