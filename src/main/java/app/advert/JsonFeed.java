/*
 * Reads the whole body as text and passes it to handleJsonObject when it is a JSON object; sends
 * JSON Accept and Content-type headers by default.
 */
package app.advert;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFeed<CacheResult> extends Feed<CacheResult> {

  @Override
  public final void parseData(final InputStream is) {
    final String s = getTextFromStream(is);

    try {
      is.close();
    } catch (final IOException e) {
    }

    if (s != null) {
      try {
        JSONObject json = new JSONObject(s);
        handleJsonObject(json);
      } catch (JSONException e) {
        // A top-level array is accepted without any handler; text that is neither notifies
        // observers twice, with the array error first.
        try {
          new JSONArray(s);
        } catch (JSONException ex) {
          setChanged();

          notifyObservers(ex);

          setChanged();

          notifyObservers(e);
        }
      }
    }
  }

  public void handleJsonObject(final JSONObject json) {
  }

  @Override
  public final void setContentType() {
    addHeader("Accept", "application/json");
    addHeader("Content-type", "application/json");
  }
}
