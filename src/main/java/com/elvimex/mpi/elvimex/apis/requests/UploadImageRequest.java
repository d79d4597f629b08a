/*
 * Sends the same upload body as UploadMediaRequest, only to the image upload URL.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class UploadImageRequest extends UploadMediaRequest {
    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.UPLOAD_IMAGE_URL;
    }
}
