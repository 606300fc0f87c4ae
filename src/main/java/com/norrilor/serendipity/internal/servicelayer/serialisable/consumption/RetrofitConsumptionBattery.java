/*
 * Gson-mapped record of one battery reading, with its timestamp kept as the raw string from the
 * wire and no parsing or validation.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitConsumptionBattery implements Serializable {

    private static final long serialVersionUID = -4057700947797819545L;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("type")
    public String type;

    /**
     * This is a primitive, so a reading whose JSON lacks level comes out as 0 rather than null.
     */
    @SerializedName("level")
    public int level;

    public RetrofitConsumptionBattery() {
    }

    /**
     * Arguments run timestamp, level, type, which differs from field order, so positional callers
     * must follow this list.
     */
    public RetrofitConsumptionBattery(
            String timestamp,
            int level,
            String type) {
        this.timestamp = timestamp;
        this.type = type;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Every field is quoted, level included, so a reading prints as timestamp='t', type='a',
        // level='42'.
        return "RetrofitConsumptionActivity{" +
                "timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
