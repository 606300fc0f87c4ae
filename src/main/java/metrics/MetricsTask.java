package metrics;

public class MetricsTask {
}
