package queue;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;

/**
 * Holds the message-queue client the analytics uploader sends its event batches with. A message
 * goes to the queue URL it names (the client takes the host from that URL); requests are not
 * signed, and a failed send is retried up to the given number of times.
 */
public final class QueueClient {

    public final int maxRetries;
    private AmazonSQSClient client;

    public QueueClient(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public synchronized AmazonSQSClient getClient() {
        if (client == null) {
            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setMaxErrorRetry(maxRetries);
            client = new AmazonSQSClient(new AnonymousAWSCredentials(), configuration);
        }
        return client;
    }
}
