/*
 * Sends the same upload body as UploadMediaRequest, only to the audio upload URL.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class UploadAudioRequest extends UploadMediaRequest {
    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.UPLOAD_AUDIO_URL;
    }
}
