package driving;

import vehicle.CarConnectionDetector;

/**
 * Records the user's current driving and car-connection states.
 */
public final class DrivingStatusJob implements Runnable {
    public final CarConnectionDetector detector;
    public final boolean userDriving;
    public final boolean carConnected;

    public DrivingStatusJob(final CarConnectionDetector detector, final boolean userDriving, final boolean carConnected) {
        this.detector = detector;
        this.userDriving = userDriving;
        this.carConnected = carConnected;
    }

    @Override
    public void run() {
        detector.record(userDriving, carConnected);
    }
}
