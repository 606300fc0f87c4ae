/*
 * Ad-module event record with final fields: the event type, the ad manager, and optional ad data,
 * extra data and error. The shorter constructors call the full one with a bit mask that forces the
 * optional fields they lack to null. Equality, hashing and the text form all cover the same five
 * fields in the same order.
 */
package app.ads.events;

import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.module.AdBaseManagerForModules;
import com.ad.core.module.AdDataForModules;
import com.ad.core.module.ModuleEvent;

import java.util.Map;
import java.util.Objects;

public final class ModuleEventImpl implements ModuleEvent {
    public final Error error;
    public final AdDataForModules ad;
    public final AdEvent.Type type;
    public final AdBaseManagerForModules adBaseManagerForModules;
    public final Map<String, Object> extraAdData;

    // Bits 0x4, 0x8 and 0x10 of defaults mark ad, extraAdData and error as left at their default (null)
    public ModuleEventImpl(final AdEvent.Type type, final AdBaseManagerForModules adBaseManagerForModules, final AdDataForModules ad, final Map<String, Object> extraAdData, final Error error, final int defaults) {
        this.type = type;
        this.adBaseManagerForModules = adBaseManagerForModules;
        // Example: defaults 0x18 keeps ad but nulls extraAdData and error; bits 0x1 and 0x2 are
        // never read.
        this.ad = ((defaults & 0x4) != 0x0) ? null : ad;
        this.extraAdData = ((defaults & 0x8) != 0x0) ? null : extraAdData;
        this.error = ((defaults & 0x10) != 0x0) ? null : error;
    }

    public ModuleEventImpl(final AdEvent.Type type, final AdBaseManagerForModules adBaseManagerForModules) {
        // 0x1C is 0x4 | 0x8 | 0x10, so ad, extraAdData and error all end up null.
        this(type, adBaseManagerForModules, null, null, null, 0x1C);
    }

    public ModuleEventImpl(final AdEvent.Type type, final AdBaseManagerForModules adBaseManagerForModules, final AdDataForModules ad) {
        // 0x18 nulls extraAdData and error while keeping ad.
        this(type, adBaseManagerForModules, ad, null, null, 0x18);
    }

    public ModuleEventImpl(final AdEvent.Type type, final AdBaseManagerForModules adBaseManagerForModules, final AdDataForModules ad, final Map<String, Object> extraAdData) {
        // 0x10 nulls only error.
        this(type, adBaseManagerForModules, ad, extraAdData, null, 0x10);
    }

    public ModuleEventImpl(final AdEvent.Type type, final AdBaseManagerForModules adBaseManagerForModules, final AdDataForModules ad, final Map<String, Object> extraAdData, final Error error) {
        // A mask of zero keeps every argument exactly as passed.
        this(type, adBaseManagerForModules, ad, extraAdData, error, 0);
    }

    public ModuleEventImpl() {
        // throw null raises a NullPointerException, so this constructor never yields an instance.
        throw null;
    }
    
    @Override
    public AdDataForModules getAd() {
        return this.ad;
    }
    
    @Override
    public AdBaseManagerForModules getAdBaseManagerForModules() {
        return this.adBaseManagerForModules;
    }
    
    @Override
    public Error getError() {
        return this.error;
    }
    
    @Override
    public Map<String, Object> getExtraAdData() {
        return this.extraAdData;
    }
    
    @Override
    public AdEvent.Type getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so this instanceof check keeps equals symmetric.
        if (!(o instanceof ModuleEventImpl)) {
            return false;
        }
        final ModuleEventImpl other = (ModuleEventImpl) o;
        // Every comparison is null-safe, so two events whose optional fields are all null are
        // equal when type and manager match.
        return Objects.equals(this.type, other.type)
                && Objects.equals(this.adBaseManagerForModules, other.adBaseManagerForModules)
                && Objects.equals(this.ad, other.ad)
                && Objects.equals(this.extraAdData, other.extraAdData)
                && Objects.equals(this.error, other.error);
    }
    
    @Override
    public int hashCode() {
        // Uses the same five fields as equals, each null counting as 0, so equal events always
        // hash alike.
        final AdEvent.Type type = this.type;
        int hashCode = 0;
        int hashCode2;
        if (type != null) {
            hashCode2 = type.hashCode();
        }
        else {
            hashCode2 = 0;
        }
        final AdBaseManagerForModules adBaseManagerForModules = this.adBaseManagerForModules;
        int hashCode3;
        if (adBaseManagerForModules != null) {
            hashCode3 = adBaseManagerForModules.hashCode();
        }
        else {
            hashCode3 = 0;
        }
        final AdDataForModules ad = this.ad;
        int hashCode4;
        if (ad != null) {
            hashCode4 = ad.hashCode();
        }
        else {
            hashCode4 = 0;
        }
        final Map<String, Object> extraAdData = this.extraAdData;
        int hashCode5;
        if (extraAdData != null) {
            hashCode5 = extraAdData.hashCode();
        }
        else {
            hashCode5 = 0;
        }
        final Error error = this.error;
        if (error != null) {
            hashCode = error.hashCode();
        }
        // Each earlier hash is multiplied by 31 once per later field: with only type set, hash h
        // gives h * 31^4.
        return (((hashCode2 * 31 + hashCode3) * 31 + hashCode4) * 31 + hashCode5) * 31 + hashCode;
    }
    
    @Override
    public String toString() {
        // Every field is printed, and a null field shows as "null".
        final StringBuilder sb = new StringBuilder();
        sb.append("ModuleEventImpl(type=");
        sb.append(this.type);
        sb.append(", adBaseManagerForModules=");
        sb.append(this.adBaseManagerForModules);
        sb.append(", ad=");
        sb.append(this.ad);
        sb.append(", extraAdData=");
        sb.append(this.extraAdData);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(")");
        return sb.toString();
    }
}
