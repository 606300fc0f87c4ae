package counts;

/**
 * One day's counts of the SDK's work, as kept by the analytics counts table.
 */
public final class DayCounts {
    public final int day;
    public int authCount;
    public int configCount;
    public int decimationCount;
    public int poiCount;
    public int scheduleFailedCount;
    public int connectivityScheduleFailedCount;
    public int activityScheduleFailedCount;
    public int deviceScheduleFailedCount;
    public int locationCount;
    public int activityCount;
    public int geofenceCount;
    public int profilesCount;

    public DayCounts(final int day) {
        this.day = day;
    }
}
