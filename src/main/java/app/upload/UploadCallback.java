package app.upload;

/**
 * The outcome of one upload: onSuccess when the server took the payload, run when it did not;
 * either way the payload is saved again with its sent flag.
 */
public interface UploadCallback extends Runnable {
    void onSuccess();
}
