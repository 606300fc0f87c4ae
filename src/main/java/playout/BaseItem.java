/*
 * Reads the common attributes of a schedule XML element into public fields: the element itself,
 * the status text, the start time in epoch milliseconds, and the duration both as its original
 * text and in milliseconds. Subclasses call parse first and then add their own attributes, so
 * title is left for them to fill.
 */
package playout;

import com.google.android.gms.internal.ads.AppLog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;
import util.DateFormats;

/*
 * Base class for playout and programme items
 */
public class BaseItem {
	
	public String title;
	public long timeMillis;
	public int durationMillis;
	public String durationText;
	public String status;
	
	public Element element = null;

	public BaseItem() {
	}
	
	/* Extracts status, time and duration, if present */
	public void parse(Element item) {
        this.element = item;
		this.status = item.getAttribute("status");
		String time = item.getAttribute("time");
		if (time != null) {
			// Try the time as given, then with 'Z' replaced by -0000,
			// then with -0000 appended as well
			Calendar cal = new GregorianCalendar();
			// Each retry works on the already rewritten string, so the last attempt appends -0000
			// after any Z was replaced. If all three attempts fail, the time falls back to the
			// current moment.
			try {
				cal.setTime(DateFormats.isoFormat.parse(time));
			} catch (ParseException e) {
				try {
					time = time.replace("Z", "-0000");
					cal.setTime(DateFormats.isoFormat.parse(time));
				} catch (ParseException e1) {
					try {
						time = time + "-0000";
						cal.setTime(DateFormats.isoFormat.parse(time));
					} catch (ParseException e2) {
						AppLog.error(String.format("Can't parse time (%s) - defaulting to current time", time));
						cal.setTime(new Date());
					}
				}
			}
			this.timeMillis = cal.getTimeInMillis();
		}
		this.durationText = item.getAttribute("duration");
		if (this.durationText != null) {
			try {
				Date durationTime = DateFormats.timeFormat.parse(this.durationText);
				// For a parsed value of 1 hour, 2 minutes and 3 seconds this gives 3723 seconds,
				// so durationMillis becomes 3,723,000.
				int durationSecs = (durationTime.getHours() * 60 * 60) + (durationTime.getMinutes() * 60)
						+ (durationTime.getSeconds());
				this.durationMillis = durationSecs * 1000;
			} catch (ParseException e) {
				AppLog.error(String.format("Can't parse duration (%s) - defaulting to 00:00", this.durationText));
				this.durationMillis = 1 * 60 * 60 * 1000;
			}
		}
	}

	public BaseItem(int ignored) {
	}

}
