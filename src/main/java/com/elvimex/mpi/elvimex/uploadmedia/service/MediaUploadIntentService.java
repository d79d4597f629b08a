/*
 * Uploads one local file per intent with an HTTP PUT, streaming it as a fixed-length block-blob
 * body, and reports the outcome to the ResultReceiver passed in the intent. The mediaFormat extra
 * chooses both the Content-Type and the family of result codes: mp4, jpg and jpeg give MEDIA_*
 * codes, and png gives THUMBNAIL_* codes. getIntentData copies each intent's values into fields,
 * and bundleData reads them back so every reply carries that request's file name and row_id.
 * isIntentServiceRunning is set here and cleared by the receiver.
 */
package com.elvimex.mpi.elvimex.uploadmedia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

public class MediaUploadIntentService extends IntentService {
    /**
     * Set at the start of every intent. Nothing in this class resets it.
     */
    public static boolean isIntentServiceRunning;
    //Result codes
    public static final int MEDIA_UPLOAD_SUCCESS=2;
    public static final int MEDIA_UPLOAD_ERROR=3;
    public static final int THUMBNAIL_UPLOAD_SUCCESS=4;
    public static final int THUMBNAIL_UPLOAD_ERROR=5;
    public static final int MEDIA_UPLOAD_FILENOTFOUND=10;
    public static final int THUMBNAIL_UPLOAD_FILENOTFOUND=11;
    public static final int MEDIA_UPLOAD_ENTITY_TOO_LARGE=12;

    /**
     * These fields hold the current intent's values. IntentService handles one intent at a time on
     * its worker thread, so each intent overwrites them.
     */
    private String azureURL,mediaFormat,fileAbsolutePath,fileName;
    private ResultReceiver receiver;
    private int row_id;

    //Constructor
    public MediaUploadIntentService(){
        // The name passed to super names the worker thread.
        super(MediaUploadIntentService.class.getName());
    }

    //Intent service method
    @Override
    protected void onHandleIntent(Intent intent) {
        isIntentServiceRunning = true;
        getIntentData(intent);
        // A null fileAbsolutePath makes the File constructor throw NullPointerException before any
        // result is sent.
        File file = new File(fileAbsolutePath);
        if(file.exists()){
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                URL url = new URL(azureURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Length", ""+file.length());
                // Fixed-length mode streams the body without buffering it, so exactly
                // file.length() bytes must be written.
                connection.setFixedLengthStreamingMode(file.length());
                connection.setRequestProperty("x-ms-blob-type", "BlockBlob");
                connection.setRequestProperty("Host", "mediastore.example");
                // Formats are matched after trimming and ignoring case. Any other format sets no
                // Content-Type.
                if(mediaFormat.trim().equalsIgnoreCase("mp4"))
                    connection.setRequestProperty("Content-Type", "video/mp4");
                else if(mediaFormat.trim().equalsIgnoreCase("png"))
                    connection.setRequestProperty("Content-Type", "image/png");
                else if((mediaFormat.trim().equalsIgnoreCase("jpg"))||(mediaFormat.trim().equalsIgnoreCase("jpeg")))
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                connection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream ());
                // Each chunk is the smaller of the bytes available and 2048*2048 = 4,194,304. For
                // a 10,485,760-byte file the reads are 4,194,304, then 4,194,304, then 2,097,152.
                // After that available() is 0, read returns 0 and the loop ends. An empty file
                // writes nothing.
                int uploadSize = Math.min(fileInputStream.available(), 2048 * 2048);
                byte [] buffer = new byte[uploadSize];
                int bytesRead = fileInputStream.read(buffer, 0, uploadSize);
                try {
                    //loop repeats till all bytes are transferred
                    while (bytesRead > 0) {
                        //write to the outputstream the bytes that were read
                        outputStream.write(buffer, 0, bytesRead);
                        uploadSize = Math.min(fileInputStream.available(), 2048 * 2048);
                        bytesRead = fileInputStream.read(buffer, 0, uploadSize);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any write failure is reported as too large with code -1. The return skips
                    // reading the response, and finally still closes the input stream.
                    receiver.send(MEDIA_UPLOAD_ENTITY_TOO_LARGE, bundleData(-1, e.getMessage()));
                    return;
                }
                // This finishes the request and blocks until the server replies.
                int serverResponseCode = connection.getResponseCode();
                String serverResponseMessage = connection.getResponseMessage();
                Log.i("uploadFile", "HTTP Response is : "+ serverResponseMessage + ": " + serverResponseCode);
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
                if((mediaFormat.trim().equalsIgnoreCase("mp4"))||(mediaFormat.trim().equalsIgnoreCase("jpg"))||(mediaFormat.trim().equalsIgnoreCase("jpeg"))){
                    // Only 201 counts as success. A 413 maps to MEDIA_UPLOAD_ENTITY_TOO_LARGE for
                    // media and thumbnails alike, and any other status is an error.
                    if(serverResponseCode==201)
                        receiver.send(MEDIA_UPLOAD_SUCCESS, bundleData(serverResponseCode, serverResponseMessage));
                    else if(serverResponseCode ==  413)
                        receiver.send(MEDIA_UPLOAD_ENTITY_TOO_LARGE, bundleData(serverResponseCode, serverResponseMessage));
                    else
                        receiver.send(MEDIA_UPLOAD_ERROR, bundleData(serverResponseCode, serverResponseMessage));
                }
                else if(mediaFormat.trim().equalsIgnoreCase("png")){
                    if(serverResponseCode==201)
                        receiver.send(THUMBNAIL_UPLOAD_SUCCESS, bundleData(serverResponseCode, serverResponseMessage));
                    else if(serverResponseCode ==  413)
                        receiver.send(MEDIA_UPLOAD_ENTITY_TOO_LARGE, bundleData(serverResponseCode, serverResponseMessage));
                    else
                        receiver.send(THUMBNAIL_UPLOAD_ERROR, bundleData(serverResponseCode, serverResponseMessage));
                }
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                // OutOfMemoryError and SSLException are both sent as too large with -1, whatever
                // the format.
                receiver.send(MEDIA_UPLOAD_ENTITY_TOO_LARGE, bundleData(-1, e.getMessage()));
            }catch (SSLException e){
                e.printStackTrace();
                receiver.send(MEDIA_UPLOAD_ENTITY_TOO_LARGE, bundleData(-1, e.getMessage()));
            }catch (Exception e) {
                e.printStackTrace();
                // Other exceptions, such as a malformed URL or a failed connection, get the error
                // code for their format. The message may be null.
                if((mediaFormat.trim().equalsIgnoreCase("mp4"))||(mediaFormat.trim().equalsIgnoreCase("jpg"))||(mediaFormat.trim().equalsIgnoreCase("jpeg"))){
                    receiver.send(MEDIA_UPLOAD_ERROR, bundleData(-1, e.getMessage()));
                }
                else if(mediaFormat.trim().equalsIgnoreCase("png")){
                    receiver.send(THUMBNAIL_UPLOAD_ERROR, bundleData(-1, e.getMessage()));
                }
            }finally {
                // On the success path the stream was already closed once. Closing it again here,
                // or failing to, is ignored.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        else{
            // A missing file gets code -1 with a fixed message, and its format picks media or
            // thumbnail.
            if((mediaFormat.trim().equalsIgnoreCase("mp4"))||(mediaFormat.trim().equalsIgnoreCase("jpg"))||(mediaFormat.trim().equalsIgnoreCase("jpeg"))){
                receiver.send(MEDIA_UPLOAD_FILENOTFOUND, bundleData(-1, "FILE NOT FOUND"));
            }
            else if(mediaFormat.trim().equalsIgnoreCase("png")){
                receiver.send(THUMBNAIL_UPLOAD_FILENOTFOUND, bundleData(-1, "FILE NOT FOUND"));
            }
        }
    }

    // getting values from intent
    private void getIntentData(Intent intent) {
        azureURL = intent.getStringExtra("mediaURL");
        // A missing receiver leaves this null, and any later send would throw
        // NullPointerException.
        receiver =  intent.getParcelableExtra("receiver");
        fileAbsolutePath = intent.getStringExtra("fileAbsolutePath");
        mediaFormat = intent.getStringExtra("mediaFormat");
        fileName = intent.getStringExtra("fileName");
        // Defaults to 0 when the extra is absent.
        row_id=intent.getIntExtra("row_id",0);
    }

    // Sending data to bundle
    private Bundle bundleData(int responseCode, String responseMessage) {
        // These keys must match the ones read by the receiver's getIntentData.
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode",responseCode);
        bundle.putString("responseMessage",responseMessage);
        bundle.putString("fileName",fileName);
        bundle.putInt("row_id",row_id);
        return bundle;
    }
}
