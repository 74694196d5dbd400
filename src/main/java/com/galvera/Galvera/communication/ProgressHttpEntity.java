/*
 * Wraps another HttpEntity and delegates every call to it, changing only writeTo, which hands the
 * wrapped entity a counting stream. That stream passes each write through to the real output
 * stream and adds the bytes to a running total. Once more than 1000 bytes have passed since the
 * last report, it calls the listener's onProgress with that total.
 */
package com.galvera.Galvera.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class ProgressHttpEntity implements HttpEntity {
    private HttpEntity wrappedEntity;
    private ResultListener<?> progressListener;

    public <T> ProgressHttpEntity(HttpEntity wrappedEntity, ResultListener<T> progressListener) {
        this.wrappedEntity = wrappedEntity;
        this.progressListener = progressListener;
    }

    @Override
    public final void consumeContent() throws IOException {
        wrappedEntity.consumeContent();
    }

    @Override
    public final InputStream getContent() throws IOException {
        return wrappedEntity.getContent();
    }

    @Override
    public final Header getContentEncoding() {
        return wrappedEntity.getContentEncoding();
    }

    @Override
    public final long getContentLength() {
        return wrappedEntity.getContentLength();
    }

    @Override
    public final Header getContentType() {
        return wrappedEntity.getContentType();
    }

    @Override
    public final boolean isChunked() {
        return wrappedEntity.isChunked();
    }

    @Override
    public final boolean isRepeatable() {
        return wrappedEntity.isRepeatable();
    }

    @Override
    public final boolean isStreaming() {
        return wrappedEntity.isStreaming();
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        // A new counting stream is made per call, so a repeatable entity written twice starts its
        // count from zero each time.
        wrappedEntity.writeTo(new ProgressOutputStream(outputStream, progressListener));
    }

    private final class ProgressOutputStream extends OutputStream {
        private OutputStream target;

        private ResultListener<?> progressListener;

        private long bytesWritten;

        private long lastReportedBytes;

        public <T> ProgressOutputStream(OutputStream target, ResultListener<T> progressListener) {
            this.target = target;
            this.progressListener = progressListener;
        }

        // Reports progress once more than 1000 bytes were written since the last report
        private void reportProgress() {
            // A null listener turns reporting off while bytes are still counted.
            if (progressListener != null) {
                // Example: writes of 600 and 600 bytes report 1200 after the second; 500 more
                // reach 1700, only 500 past the last report, so nothing is sent, and a final tail
                // under the threshold is never reported.
                if (this.bytesWritten - lastReportedBytes > 1000) {
                    lastReportedBytes = bytesWritten;
                    progressListener.onProgress(lastReportedBytes);
                }
            }
        }

        @Override
        public final void close() throws IOException {
            target.close();
        }

        @Override
        public final void flush() throws IOException {
            target.flush();
        }

        @Override
        public final void write(int value) throws IOException {
            target.write(value);
            bytesWritten++;
            reportProgress();
        }

        @Override
        public final void write(byte[] buffer) throws IOException {
            target.write(buffer);
            // Counts the whole array length, matching what was passed to the target.
            bytesWritten += buffer.length;
            reportProgress();
        }

        @Override
        public final void write(byte[] buffer, int offset, int count) throws IOException {
            target.write(buffer, offset, count);
            bytesWritten += count;
            reportProgress();
        }
    }
}
