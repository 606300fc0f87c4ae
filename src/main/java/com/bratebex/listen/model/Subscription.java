/*
 * A subscription record mapped by Gson, whose identity is its entity metadata list; the accessors
 * read the first entry of that list. The constructor builds a local subscription for one entity id
 * and stamps updatedAt with the current UTC time. It uses the same pattern that compareTo parses,
 * so sorting puts the most recently updated subscription first.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class Subscription implements Comparable<Subscription> {

    public String type;
    public int id;
    public String value;
    @SerializedName("region_code")
    public String regionCode;
    public String source;
    @SerializedName("entity_metadata")
    public ArrayList<EntityMetadata> entityMetadata;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Only the metadata and updatedAt are set; every other field stays null or 0.
     */
    public Subscription(int entityId) {
        entityMetadata = new ArrayList<>();
        entityMetadata.add(new EntityMetadata(entityId));

        // The formatter uses GMT with a literal 'Z', so the string parses back in compareTo with
        // the same pattern.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            updatedAt = df.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no metadata entry.
     */
    public AudibleItem getAudible() {
        if (entityMetadata != null && entityMetadata.size() > 0) {
            return entityMetadata.get(0).data;
        }
        return null;
    }

    /**
     * Returns -1 when there is no metadata entry.
     */
    public int getEntityId() {
        if (entityMetadata != null && entityMetadata.size() > 0) {
            return entityMetadata.get(0).entityId;
        }
        return -1;
    }

    public int getId() {
        return id;
    }

    public boolean isAudible() {
        if (entityMetadata != null && entityMetadata.size() > 0) {
            final String entityType = entityMetadata.get(0).entityType;
            // A null entity type on the first entry counts as not audible.
            return "podcast_episode".equals(entityType) || "boxset_episode".equals(entityType) || "listenagain".equals(entityType);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", value=" + value +
                ", regionCode='" + regionCode + '\'' +
                ", source='" + source + '\'' +
                ", entityMetadata=" + entityMetadata +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    /**
     * Two entries with the same entityId compare equal even if their type, data or updatedAt
     * differ.
     */
    public class EntityMetadata {
        @SerializedName("entity_id")
        public int entityId;
        @SerializedName("entity_type")
        public String entityType;
        public String updatedAt;
        public AudibleItem data;

        public EntityMetadata(int entityId) {
            this.entityId = entityId;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final EntityMetadata that = (EntityMetadata) o;
            return entityId == that.entityId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityId);
        }

        @Override
        public String toString() {
            return "EntityMetadata{" +
                    "entityId=" + entityId +
                    ", entityType='" + entityType + '\'' +
                    ", updatedAt='" + updatedAt + '\'' +
                    '}';
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Subscription that = (Subscription) o;
        // Equality means the same entity ids in the same order; type, id and value are ignored.
        return Objects.equals(entityMetadata, that.entityMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityMetadata);
    }

    @Override
    public int compareTo(Subscription other) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return df.parse(other.updatedAt).compareTo(df.parse(updatedAt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
