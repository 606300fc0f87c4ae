/*
 * Alarm record that round-trips through a dash-separated string. The constructor reads fields by
 * position, and serialize writes them in the same order.
 */
package util;

import java.util.Arrays;

public final class AlarmEntry {

  public int id = 0;
  public boolean[] repeatDays;
  public boolean oneOff;
  public int hour;
  public int minute;
  public boolean enabled;
  public String stationId;
  public int snoozeMins = -1;
  public String name = null;
  public long alarmTime;

  /**
   * Expected layout: id, seven day booleans, oneOff, hour, minute, enabled, then either alarmTime
   * alone (13 fields) or stationId, snoozeMins, name and an optional alarmTime. With fewer than 12
   * fields parsing throws ArrayIndexOutOfBoundsException, and a non-numeric number field throws
   * NumberFormatException.
   */
  public AlarmEntry(String text) {
    String[] array = text.split("-");
    id = Integer.parseInt(array[0]);
    repeatDays = new boolean[7];
    for (int i = 1; i < 8; i++) {
      repeatDays[i - 1] = Boolean.parseBoolean(array[i]);
    }
    oneOff = Boolean.parseBoolean(array[8]);
    hour = Integer.parseInt(array[9]);
    minute = Integer.parseInt(array[10]);
    enabled = Boolean.parseBoolean(array[11]);
    // Example: "...-st--1-Wake-1700" splits into "st", "", "1", "Wake", "1700", so shift is 1:
    // snoozeMins is parsed from "-1", name is index 15, and alarmTime is present when there are 17
    // fields.
    if (array.length >= 15) {
      // A negative snoozeMins brings its own dash, so "-1" splits into an empty field and "1".
      int shift = array[13].isEmpty() ? 1 : 0;
      stationId = array[12];
      snoozeMins = Integer.parseInt(shift == 1 ? "-" + array[14] : array[13]);
      name = array[14 + shift];
      if (array.length == 16 + shift) {
        alarmTime = Long.parseLong(array[15 + shift]);
      }
    }
    else if (array.length == 13) {
      alarmTime = Long.parseLong(array[12]);
    }
  }

  /**
   * Writes the station, snooze and name fields only when both stationId and name are non-null;
   * otherwise only alarmTime, which matches the constructor's 13-field case. A snoozeMins of -1 is
   * written as "--1", which the constructor's shift handles.
   */
  public String serialize() {
    StringBuilder stringBuilder = new StringBuilder("");
    stringBuilder.append(id).append("-");
    if (repeatDays != null) {
      for (int i = 0; i < this.repeatDays.length; i++) {
        stringBuilder.append(String.valueOf(this.repeatDays[i])).append("-");
      }
    }
    stringBuilder.append(String.valueOf(oneOff)).append("-").append(hour).append("-").append(minute)
        .append("-").append(enabled);
    if (stationId != null && name != null) {
      stringBuilder.append("-").append(stationId).append("-").append(snoozeMins).append("-").append(name)
          .append("-").append(alarmTime);
    }
    else {
      stringBuilder.append("-").append(alarmTime);
    }
    return stringBuilder.toString();
  }

  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("AlarmEntry{").append("id=").append(id).append(", hour=").append(hour)
        .append(", minute=").append(minute).append(", oneOff=").append(oneOff).append(", repeatDays=")
        .append(Arrays.toString(repeatDays)).append(", stationId='").append(stationId).append('\'')
        .append(", snoozeMins=").append(snoozeMins).append(", name='").append(name).append('\'')
        .append(", enabled=").append(enabled).append(", alarmTime=").append(alarmTime).append('}');
    return stringBuilder.toString();
  }
}
