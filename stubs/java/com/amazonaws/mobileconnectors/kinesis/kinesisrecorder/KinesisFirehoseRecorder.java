/*
 * Stand-in for AWS's Kinesis Firehose recorder, with no network. Records are kept in the directory
 * it is given, one file each under firehose/<stream>/; submitting delivers them to the local
 * stand-in of each stream, firehose-delivered/<stream>/, and removes them from the recorder.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class KinesisFirehoseRecorder {
    private final File pending;
    private final File delivered;

    public KinesisFirehoseRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentials) {
        pending = new File(directory, "firehose");
        delivered = new File(directory, "firehose-delivered");
        if (!pending.isDirectory() && !pending.mkdirs()) {
            throw new AmazonClientException("cannot keep records in " + pending, null);
        }
    }

    public synchronized void saveRecord(String record, String streamName) {
        File stream = new File(pending, streamName);
        stream.mkdirs();
        File file = new File(stream, System.nanoTime() + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(record.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("cannot save record", e);
        }
    }

    public synchronized void submitAllRecords() {
        File[] streams = pending.listFiles();
        for (File stream : streams == null ? new File[0] : streams) {
            File target = new File(delivered, stream.getName());
            target.mkdirs();
            File[] records = stream.listFiles();
            for (File record : records == null ? new File[0] : records) {
                if (!record.renameTo(new File(target, record.getName()))) {
                    throw new AmazonClientException("cannot deliver " + record, null);
                }
            }
        }
    }
}
