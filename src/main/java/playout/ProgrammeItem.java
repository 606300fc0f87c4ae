/*
 * Programme item that, after the base parse of status, time and duration, takes its title from the
 * element's name attribute.
 */
package playout;

import org.w3c.dom.Element;

public final class ProgrammeItem extends BaseItem {
	
	public ProgrammeItem() {
		super();
	}

	@Override
	public final void parse(Element el) {
		super.parse(el);
		this.title = el.getAttribute("name");
		String description = el.getAttribute("description");
		String imageUrl = el.getAttribute("imageUrl");
		String presenter = el.getAttribute("presenter");
	}

}
