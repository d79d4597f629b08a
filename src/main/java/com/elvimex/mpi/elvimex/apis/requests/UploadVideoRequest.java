package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

/**
 * Sends the same upload body as UploadMediaRequest, only to the video upload URL.
 */
public class UploadVideoRequest extends UploadMediaRequest {
    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.UPLOAD_VIDEO_URL;
    }
}
